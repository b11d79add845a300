// Plain stand-in of the host (Minecraft), written from Hextale's calls.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** NBT as a data format: numbers keep their width, booleans are bytes, int arrays read as lists. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return switch (value) {
            case Byte b -> new ByteTag(b);
            // A short becomes an IntTag here, where Minecraft makes a ShortTag.
            case Short s -> new IntTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            default -> new DoubleTag(value.doubleValue());
        };
    }

    @Override public Tag createInt(int value) { return new IntTag(value); }
    @Override public Tag createLong(long value) { return new LongTag(value); }
    @Override public Tag createFloat(float value) { return new FloatTag(value); }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        // Always a ListTag, even for a list of ints; Minecraft's NbtOps packs a list of only
        // bytes, ints or longs into the matching array tag.
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.box());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.value());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag list) return DataResult.success(new ArrayList<>(list));
        if (input instanceof IntArrayTag array) {
            List<Tag> out = new ArrayList<>();
            for (int i : array.getAsIntArray()) out.add(new IntTag(i));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String key : tag.keySet()) out.put(key, tag.get(key));
        return DataResult.success(out);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
