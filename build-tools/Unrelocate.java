// Build tool: the served kotlin-android-extensions jar is built for the embeddable compiler, whose
// IntelliJ classes live under org.jetbrains.kotlin.com.intellij. kotlin-maven-plugin runs the plain
// compiler (com.intellij), so this rewrites that prefix back in every class file's constant pool.
// Usage: java Unrelocate.java in.jar out.jar
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

public class Unrelocate {
    private static final String[][] PREFIXES = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."}
    };

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (entry.getName().endsWith(".class")) data = rewriteClass(data);
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static byte[] rewriteClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.length);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());       // magic
        out.writeInt(in.readInt());       // minor, major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(rename(in.readUTF())); break;                  // Utf8
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt()); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;           // 8-byte constants take two slots
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        out.flush();
        return buffer.toByteArray();
    }

    private static String rename(String value) {
        for (String[] prefix : PREFIXES) value = value.replace(prefix[0], prefix[1]);
        return value;
    }
}
