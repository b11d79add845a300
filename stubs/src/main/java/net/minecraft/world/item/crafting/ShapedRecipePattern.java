// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * A crafting shape: rows of key characters, space for an empty cell. Empty outer rows and columns
 * are cut off, and the shape also matches mirrored left to right.
 */
public final class ShapedRecipePattern {
    private record Data(Map<String, Ingredient> key, List<String> pattern) { }

    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = RecordCodecBuilder.<Data>mapCodec(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(Data::key),
            Codec.STRING.listOf(1, 3).fieldOf("pattern").forGetter(Data::pattern)
    ).apply(i, Data::new)).flatXmap(ShapedRecipePattern::unpack, pattern -> pattern.data.map(DataResult::success)
            .orElseGet(() -> DataResult.error(() -> "Cannot encode unpacked shaped recipe")));

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> CELL_CODEC =
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC);

    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ShapedRecipePattern decode(RegistryFriendlyByteBuf buf) {
            int width = buf.readVarInt();
            int height = buf.readVarInt();
            List<Optional<Ingredient>> cells = new ArrayList<>(width * height);
            for (int i = 0; i < width * height; i++) cells.add(CELL_CODEC.decode(buf));
            return new ShapedRecipePattern(width, height, cells, Optional.empty());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ShapedRecipePattern pattern) {
            buf.writeVarInt(pattern.width);
            buf.writeVarInt(pattern.height);
            for (Optional<Ingredient> cell : pattern.ingredients) CELL_CODEC.encode(buf, cell);
        }
    };

    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final Optional<Data> data;
    private final boolean symmetrical;

    private ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        boolean symmetrical = true;
        for (int y = 0; y < height && symmetrical; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) {
                    symmetrical = false;
                    break;
                }
            }
        }
        this.symmetrical = symmetrical;
    }

    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        // Rows of any width pass this stub, while Minecraft rejects a pattern wider than three
        // columns.
        int width = rows.getFirst().length();
        for (String row : rows) {
            if (row.length() != width) return DataResult.error(() -> "Pattern rows must be the same width");
        }
        int left = width, right = -1, top = rows.size(), bottom = -1;
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width; x++) {
                if (rows.get(y).charAt(x) != ' ') {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) return DataResult.error(() -> "Empty pattern");
        Map<Character, Ingredient> key = new LinkedHashMap<>();
        // This stub accepts key symbols that the pattern never uses, which Minecraft's unpacking
        // reports as an error.
        for (Map.Entry<String, Ingredient> entry : data.key().entrySet()) {
            if (entry.getKey().length() != 1 || entry.getKey().equals(" "))
                return DataResult.error(() -> "Bad key symbol: '" + entry.getKey() + "'");
            key.put(entry.getKey().charAt(0), entry.getValue());
        }
        List<Optional<Ingredient>> cells = new ArrayList<>();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                char c = rows.get(y).charAt(x);
                if (c == ' ') {
                    cells.add(Optional.empty());
                } else if (key.containsKey(c)) {
                    cells.add(Optional.of(key.get(c)));
                } else {
                    return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                }
            }
        }
        return DataResult.success(new ShapedRecipePattern(right - left + 1, bottom - top + 1, cells, Optional.of(data)));
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != (int) ingredients.stream().filter(Optional::isPresent).count()) return false;
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || !symmetrical && matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<Optional<Ingredient>> ingredients() {
        return ingredients;
    }
}
