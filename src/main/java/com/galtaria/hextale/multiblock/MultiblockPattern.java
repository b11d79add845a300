package com.galtaria.hextale.multiblock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * A structure drawn as plan views of each layer, bottom to top, with one character
 * per position and a key naming what each character accepts.  {@code .} is air and
 * must be empty; spaces are skipped and constrain nothing.
 *
 * <p>{@link #find} tries the four rotations, anchoring each non-air cell that
 * accepts the clicked block at the clicked position.
 */
public final class MultiblockPattern {

    /**
     * What a pattern cell must contain, plus the items to show for it in previews.
     *
     * @param shown the items this cell shows in previews: a hint only,
     *              the player may supply anything this key accepts
     */
    public record Key(java.util.function.Predicate<net.minecraft.world.level.block.state.BlockState> test,
                      java.util.function.Supplier<java.util.List<net.minecraft.world.item.ItemStack>> shown) {

        /** Air matches emptiness and shows nothing. */
        public static final Key AIR = new Key(
                net.minecraft.world.level.block.state.BlockBehaviour.BlockStateBase::isAir,
                java.util.List::of);

        /**
         * Both lambdas call block.get() only when invoked, so the key can be built before the
         * block is registered.
         */
        public static Key block(java.util.function.Supplier<? extends net.minecraft.world.level.block.Block> block) {
            return new Key(state -> state.is(block.get()),
                    () -> java.util.List.of(new net.minecraft.world.item.ItemStack(block.get())));
        }

        /**
         * Any member of a family: the block tag for the structure, the item tag for
         * its preview (the item tag names can differ from the block tag names).
         */
        public static Key tag(net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> blocks,
                              net.minecraft.tags.TagKey<net.minecraft.world.item.Item> items) {
            // Tag members are read each time the preview is asked for. An unbound item tag gives
            // an empty list, and materials() then tallies by the key itself.
            return new Key(
                    state -> state.is(blocks),
                    () -> {
                        java.util.List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.getTagOrEmpty(items)
                                .forEach(item -> out.add(new net.minecraft.world.item.ItemStack(item)));
                        return out;
                    });
        }
    }

    /** A pattern cell in the author's own numbers. */
    public record Cell(int x, int y, int z, char symbol, Key key) {
    }

    /** Where a pattern stands in the world and which way it was facing. */
    public record Placement(BlockPos origin, net.minecraft.world.level.block.Rotation rotation) {

        public static final com.mojang.serialization.Codec<Placement> CODEC =
                com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                        BlockPos.CODEC.fieldOf("origin").forGetter(Placement::origin),
                        net.minecraft.world.level.block.Rotation.CODEC.fieldOf("rotation").forGetter(Placement::rotation)
                ).apply(instance, Placement::new));

        /** The world position of a pattern cell. */
        public BlockPos at(int x, int y, int z) {
            // Rotates the pattern offset about the origin. Rotation never changes y.
            return origin.offset(new BlockPos(x, y, z).rotate(rotation));
        }
    }

    private final List<Cell> cells;
    private final int width;
    private final int height;
    private final int depth;
    private final Cell controller;

    private MultiblockPattern(List<Cell> cells, int width, int height, int depth, Cell controller) {
        // An immutable copy, so later changes to the builder's list cannot alter the pattern.
        this.cells = List.copyOf(cells);
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.controller = controller;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Cell> cells() {
        return cells;
    }

    /** The cell a successful activation turns into the live controller. */
    public Cell controller() {
        return controller;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int depth() {
        return depth;
    }

    /**
     * Finds the first placement that puts a matching non-air cell at the clicked
     * position.  Only placements anchored on the clicked block are tested, so the
     * cost is per-click and bounded, never a scan of the world.
     */
    public Optional<Placement> find(net.minecraft.world.level.Level level, BlockPos clicked) {
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(clicked);
        // Rotations are tried in Rotation.values() order and the first match wins. For a symmetric
        // pattern, NONE is always the one found.
        for (net.minecraft.world.level.block.Rotation rotation : net.minecraft.world.level.block.Rotation.values()) {
            for (Cell cell : cells) {
                // Air cells cannot anchor. Keys are compared by identity, so only Key.AIR itself
                // is skipped; any other air-matching key still counts.
                if (cell.key() == Key.AIR || !cell.key().test().test(state)) {
                    continue;
                }
                // Chosen so that placement.at(cell) lands back on the clicked position. For the
                // jar this means up to 4 rotations times 34 anchor cells, each checked against 36
                // cells.
                BlockPos origin = clicked.subtract(new BlockPos(cell.x(), cell.y(), cell.z())
                        .rotate(rotation));
                Placement placement = new Placement(origin, rotation);
                if (matches(level, placement)) {
                    return Optional.of(placement);
                }
            }
        }
        return Optional.empty();
    }

    /** Whether every cell, air cells included, matches at the placement. */
    public boolean matches(net.minecraft.world.level.Level level, Placement placement) {
        for (Cell cell : cells) {
            // Air cells are checked as well, so the hollow must actually be empty.
            if (!cell.key().test().test(level.getBlockState(
                    placement.at(cell.x(), cell.y(), cell.z())))) {
                return false;
            }
        }
        return true;
    }

    /** A key and how many pattern cells ask for it. */
    public record Material(Key key, int count) {
    }

    /**
     * Tallies the non-air cells by the first item their key shows, or by the key
     * itself when it shows nothing.
     *
     * @param layer the layer ({@code y}) to count, or a negative value for the whole form
     */
    public List<Material> materials(int layer) {
        // A LinkedHashMap keeps the tally in the order the kinds are first seen: layer, then row,
        // then column.
        java.util.Map<Object, Integer> counts = new java.util.LinkedHashMap<>();
        java.util.Map<Object, Key> keys = new java.util.HashMap<>();
        for (Cell cell : cells) {
            // && binds tighter than ||, so a cell is skipped if it is air, or if a layer is given
            // and the cell is on a different one.
            if (cell.key() == Key.AIR || layer >= 0 && cell.y() != layer) {
                continue;
            }
            java.util.List<net.minecraft.world.item.ItemStack> shown = cell.key().shown().get();
            // Keys that show the same first item merge into one entry. For example, the jar's
            // separate 'G' and 'C' glass keys make one Material of 25, and it keeps the first
            // cell's key.
            Object kind = shown.isEmpty() ? cell.key() : shown.getFirst().getItem();
            counts.merge(kind, 1, Integer::sum);
            keys.putIfAbsent(kind, cell.key());
        }
        java.util.List<Material> materials = new java.util.ArrayList<>();
        counts.forEach((kind, count) -> materials.add(new Material(keys.get(kind), count)));
        return materials;
    }

    /** How many pattern cells are hollow, in one layer or the whole form (negative layer). */
    public int hollow(int layer) {
        int hollow = 0;
        for (Cell cell : cells) {
            // Identity comparison again, so only Key.AIR cells count. The jar's hollow(-1) is 2.
            if (cell.key() == Key.AIR && (layer < 0 || cell.y() == layer)) {
                hollow++;
            }
        }
        return hollow;
    }

    public BlockPos controllerPos(Placement placement) {
        return placement.at(controller.x(), controller.y(), controller.z());
    }

    public static final class Builder {

        private final List<String[]> layers = new ArrayList<>();
        private final Map<Character, Key> keys = new HashMap<>();
        private char controller;

        private Builder() {
            // '.' is preset to air. Calling where('.') replaces it.
            keys.put('.', Key.AIR);
        }

        /**
         * Adds one plan view of the structure, a horizontal slice seen from above:
         * each string is a row along {@code z}, each character a cell along {@code x}.
         * Layers stack bottom to top.
         */
        public Builder layer(String... rows) {
            layers.add(rows);
            return this;
        }

        public Builder where(char symbol, Key key) {
            keys.put(symbol, key);
            return this;
        }

        /** Marks the symbol of the controller cell; it must appear exactly once. */
        public Builder controller(char symbol) {
            this.controller = symbol;
            return this;
        }

        public MultiblockPattern build() {
            List<Cell> cells = new ArrayList<>();
            Cell heart = null;
            int width = 0;
            int depth = 0;
            for (int y = 0; y < layers.size(); y++) {
                String[] rows = layers.get(y);
                // depth is the most rows in any layer, width the longest row, trailing spaces
                // included.
                depth = Math.max(depth, rows.length);
                for (int z = 0; z < rows.length; z++) {
                    width = Math.max(width, rows[z].length());
                    for (int x = 0; x < rows[z].length(); x++) {
                        char symbol = rows[z].charAt(x);
                        // A space adds no cell, so it constrains nothing in the world and allows
                        // ragged rows.
                        if (symbol == ' ') {
                            continue;
                        }
                        Key key = keys.get(symbol);
                        if (key == null) {
                            // An unkeyed symbol fails when the pattern is built, which is when the
                            // kind is constructed.
                            throw new IllegalStateException("No key for '" + symbol + "'");
                        }
                        Cell cell = new Cell(x, y, z, symbol, key);
                        cells.add(cell);
                        // The controller symbol must appear exactly once. A second occurrence
                        // throws, even though another symbol with the same key may repeat.
                        if (symbol == controller) {
                            if (heart != null) {
                                throw new IllegalStateException("Two controllers '" + symbol + "'");
                            }
                            heart = cell;
                        }
                    }
                }
            }
            if (heart == null) {
                throw new IllegalStateException("No controller '" + controller + "'");
            }
            // height is the number of layers, including layers that have no cells.
            return new MultiblockPattern(cells, width, layers.size(), depth, heart);
        }
    }
}
