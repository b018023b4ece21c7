// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtIo (not the real class): reads and writes named binary tags, gzip-compressed or plain.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NbtIo {
    /** readCompressed */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) { return m_128928_(data); }
    }
    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException { try (InputStream in = new FileInputStream(file)) { return m_128939_(in); } }
    /** writeCompressed */
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) { m_128941_(tag, data); }
    }
    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException { try (OutputStream out = new FileOutputStream(file)) { m_128947_(tag, out); } }
    /** read: one named root compound */
    public static CompoundTag m_128928_(DataInput input) throws IOException {
        byte type = input.readByte();
        // An end byte at the root gives an empty compound here; Minecraft's NbtIo throws the
        // root-must-be-compound IOException instead.
        if (type == Tag.TAG_END) return new CompoundTag();
        input.readUTF();
        if (readPayload(input, type, 0) instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    /** write: one named root compound (empty name) */
    public static void m_128941_(CompoundTag tag, DataOutput output) throws IOException { output.writeByte(tag.m_7060_()); output.writeUTF(""); tag.m_6434_(output); }

    static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(in.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                // Minecraft's NbtIo throws when a list has the end element type and a nonzero
                // count; this stub reads that many end markers.
                byte element = in.readByte(); int n = in.readInt(); List<Tag> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(readPayload(in, element, depth + 1));
                return new ListTag(list, element);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> map = new LinkedHashMap<>(); byte t;
                while ((t = in.readByte()) != Tag.TAG_END) { String key = in.readUTF(); map.put(key, readPayload(in, t, depth + 1)); }
                return new CompoundTag(map);
            }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }
}
