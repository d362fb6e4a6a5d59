// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (the game is not served here): named values, read back with
// the game's defaults for missing keys, and written to and read from the binary NBT format.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so write and toString follow it; Minecraft's compound uses a
     * HashMap with no fixed order.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    public void m_128379_(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    public void m_128405_(String key, int v) {
        values.put(key, v);
    }

    public void m_128356_(String key, long v) {
        values.put(key, v);
    }

    public void m_128350_(String key, float v) {
        values.put(key, v);
    }

    public void m_128347_(String key, double v) {
        values.put(key, v);
    }

    public void m_128359_(String key, String v) {
        values.put(key, v);
    }

    public void m_128388_(String key, long[] v) {
        values.put(key, v);
    }

    /** put(key, Tag) */
    public Tag m_128365_(String key, Tag v) {
        values.put(key, v);
        // Minecraft returns the tag that was replaced, or null for a new key; this stub returns
        // the new one.
        return v;
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** contains(key, type): 99 matches any number */
    public boolean m_128425_(String key, int type) {
        int id = typeOf(values.get(key));
        return id == type || (type == 99 && id >= 1 && id <= 6);
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public long[] m_128467_(String key) {
        return values.get(key) instanceof long[] a ? a : new long[0];
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): an empty list when missing or of another element type */
    public ListTag m_128437_(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    private static int typeOf(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof String) return 8;
        if (v instanceof Tag t) return t.m_7060_();
        if (v instanceof long[]) return 12;
        return 0;
    }

    /** Writes this compound's entries and its end marker. */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeByte(typeOf(e.getValue()));
            out.writeUTF(e.getKey());
            writeValue(out, e.getValue());
        }
        out.writeByte(0);
    }

    private static void writeValue(DataOutput out, Object v) throws IOException {
        if (v instanceof Byte b) out.writeByte(b);
        else if (v instanceof Integer i) out.writeInt(i);
        else if (v instanceof Long l) out.writeLong(l);
        else if (v instanceof Float f) out.writeFloat(f);
        else if (v instanceof Double d) out.writeDouble(d);
        else if (v instanceof String s) out.writeUTF(s);
        else if (v instanceof CompoundTag c) c.write(out);
        else if (v instanceof long[] a) {
            out.writeInt(a.length);
            for (long l : a) out.writeLong(l);
        } else if (v instanceof ListTag list) {
            out.writeByte(list.isEmpty() ? 0 : list.get(0).m_7060_());
            out.writeInt(list.size());
            for (Tag t : list) writeValue(out, t);
        }
    }

    /** Reads a compound written by {@link #write}. */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        // Nesting depth is not limited; Minecraft's reader throws once tags nest past a fixed
        // depth.
        for (int type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.values.put(key, readValue(in, type));
        }
        return tag;
    }

    private static Object readValue(DataInput in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 10: return read(in);
            case 12: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return a;
            }
            case 9: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add((Tag) readValue(in, elementType));
                return list;
            }
            // Short, byte-array and int-array tags, which Minecraft reads, throw here.
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    @Override
    public String toString() {
        // Gives Java's map form, such as {a=1}, rather than the SNBT text {a:1} that Minecraft
        // prints.
        return values.toString();
    }
}
