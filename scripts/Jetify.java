/*
 * Rewrites the class files of a jar so that constant-pool strings naming the old support fragment
 * package name the AndroidX fragment package instead. The rewritten classes are written as loose
 * files under an output directory. main walks the jar and passes each class's bytes to rewrite.
 * rewrite copies the constant pool entry by entry, changes text only in UTF-8 entries, then copies
 * the rest of the class unchanged.
 */
import java.io.*;
import java.util.zip.*;

/**
 * Points a pre-AndroidX library jar at AndroidX, as Android's Jetifier does for a Gradle build: every class name
 * "android/support/v4/app/..." in the class files' constant pools becomes "androidx/fragment/app/...". Glide 3.8.0 needs
 * this (its Fragment and FragmentActivity overloads). Usage: java scripts/Jetify.java in.jar outDir
 */
public class Jetify {
    static final String FROM = "android/support/v4/app/", TO = "androidx/fragment/app/";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Resources and the manifest are dropped, so the output directory holds classes
                // only.
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                File out = new File(args[1], e.getName());
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // On a ZipInputStream, readAllBytes stops at the end of the current entry, so
                    // each call yields exactly one class.
                    os.write(rewrite(in.readAllBytes()));
                }
            }
        }
    }

    static byte[] rewrite(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Magic number, then the minor and major version read as one int.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool indexes run from 1 to count-1, because index 0 is never used.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Descriptors such as "Landroid/support/v4/app/Fragment;" are UTF-8 entries too,
                // so they change as well; writeUTF writes the new length prefix.
                case 1: out.writeUTF(in.readUTF().replace(FROM, TO)); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                // Long and double constants take two pool slots, hence the extra i++.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant pool tag " + tag);
            }
        }
        // The rest of the class refers to pool entries by index, and indexes are unchanged, so it
        // can be copied as is.
        out.write(in.readAllBytes());
        return buf.toByteArray();
    }
}
