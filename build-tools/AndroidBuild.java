/*
 * Build-time tool, run by Maven with `java AndroidBuild.java <command> ...` (a single-file program).
 *
 *   unpack <aarDir> <unpackedDir> <classesDir>
 *       Unzips every AAR into <unpackedDir>/<name>, merges its classes.jar and libs/*.jar into
 *       <classesDir>, and rewrites its res/ so that Debian's aapt (v1) accepts it.
 *   link <manifest> <appRes> <unpackedDir> <frameworkRes> <genDir> <apk> <testConfig> <handKeptPackages>
 *       Links the app's and the libraries' resources with aapt into <apk>, writes the R classes of
 *       the library packages (the app's own R.java and the hand-kept ones stay as they are) and the
 *       test_config.properties that Robolectric reads.
 *
 * aapt v1 insists that attr is type 0x01, while the hand-kept R classes use 0x7f03 for attrs, as the
 * original build did. public.xml pins the attrs at 0x7f01 with R.java's entry index, and after
 * linking this tool swaps the type ids 1 and 3 of package 0x7f in resources.arsc, in every compiled
 * XML of the apk and in the generated R sources.
 */

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {

    /**
     * A missing argument throws ArrayIndexOutOfBoundsException. Set.of throws on a repeated
     * package, so "a,b,a" fails, and an empty eighth argument gives a set holding only "".
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "unpack" -> unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            case "link" -> link(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), args[4],
                    Path.of(args[5]), Path.of(args[6]), Path.of(args[7]), Set.of(args[8].split(",")));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    // ---- unpack ----

    static void unpack(Path aarDir, Path unpackedDir, Path classesDir) throws IOException {
        Files.createDirectories(classesDir);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so the AARs are processed in name order; with REPLACE_EXISTING in unzip, a
            // class in a later jar overwrites the same path from an earlier one.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // Only a trailing ".aar" is removed, so core.aar unpacks to unpackedDir/core.
            Path dest = unpackedDir.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            // unzip closes the stream itself through its try-with-resources.
            unzip(Files.newInputStream(aar), dest, name -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dest.resolve("classes.jar"))) jars.add(dest.resolve("classes.jar"));
            if (Files.isDirectory(dest.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dest.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // Only entries starting with META-INF/MANIFEST are skipped, so each jar's manifest
                // stays out of the merged tree; other META-INF files still overwrite one another.
                unzip(Files.newInputStream(jar), classesDir, name -> !name.startsWith("META-INF/MANIFEST"));
            }
            Path res = dest.resolve("res");
            if (Files.isDirectory(res)) rewriteRes(res);
        }
    }

    static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> wanted) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || !wanted.test(e.getName())) continue;
                // The normalized path must stay under dest, so an entry such as "../x" stops the
                // unpack with an IOException instead of writing outside dest.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
                Files.createDirectories(out.getParent());
                // ZipInputStream signals end of stream at the end of the current entry, so only
                // this entry's bytes are copied.
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The three rewrites aapt v1 needs in the AndroidX and Material res folders. */
    static void rewriteRes(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml, StandardCharsets.UTF_8);
            // The parent folder's name selects the rewrite, so values, values-v21 and values-night
            // all take the first branch.
            String dir = xml.getParent().getFileName().toString();
            String out = text;
            if (dir.startsWith("values")) {
                // Only the self-closing form with name as the first attribute is matched, e.g. <id
                // name="x"/> becomes <item type="id" name="x"/>.
                out = out.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Within each <attr> tag naming an android: attribute, the format is dropped, e.g.
                // <attr name="android:textColor" format="color"/> becomes <attr
                // name="android:textColor"/>. quoteReplacement keeps a $ or \ in the tag literal.
                out = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(out)
                        .replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            } else {
                // Outside values folders every "@id/ reference becomes "@+id/, so the reference
                // also declares the id.
                out = out.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not rewritten.
            if (!out.equals(text)) Files.writeString(xml, out, StandardCharsets.UTF_8);
        }
    }

    // ---- link ----

    static void link(Path manifest, Path appRes, Path unpackedDir, String frameworkRes, Path genDir,
                     Path apk, Path testConfig, Set<String> handKept) throws Exception {
        String appPackage = manifestPackage(manifest);
        // The app's res is the first -S; libraries follow in sorted folder order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "--no-crunch", "-M", manifest.toString(), "-I", frameworkRes,
                "-S", appRes.toString()));
        List<String> packages = new ArrayList<>();
        List<Path> libs;
        try (Stream<Path> s = Files.list(unpackedDir)) {
            libs = s.sorted().toList();
        }
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            // A library whose res is missing or holds no regular file at any depth adds no -S and
            // no package.
            if (!Files.isDirectory(res) || isEmptyTree(res)) continue;
            cmd.add("-S");
            cmd.add(res.toString());
            // Each library with resources must have an AndroidManifest.xml with a package
            // attribute, or manifestPackage stops the build. A package is added once, in order of
            // first appearance, and never when it is the app's or hand-kept.
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            if (!pkg.equals(appPackage) && !handKept.contains(pkg) && !packages.contains(pkg)) packages.add(pkg);
        }
        // Wiped first so R sources of a library that was removed do not remain.
        deleteTree(genDir);
        Files.createDirectories(genDir);
        Files.createDirectories(apk.getParent());
        // With no library packages, --extra-packages gets an empty string.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", genDir.toString(),
                "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's output to the build log; a nonzero exit stops before any source
        // or apk is changed.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The app's own R.java stays the one in src; only the library packages' R classes are kept.
        Files.delete(genDir.resolve(appPackage.replace('.', '/')).resolve("R.java"));
        // Both ids are rewritten in one pass with appendReplacement, so a value is not swapped and
        // then swapped back: 0x7f010004 becomes 0x7f030004 and 0x7f030010 becomes 0x7f010010.
        Pattern id = Pattern.compile("0x7f0([13])([0-9a-f]{4})");
        try (Stream<Path> s = Files.walk(genDir)) {
            for (Path r : s.filter(f -> f.toString().endsWith(".java")).toList()) {
                String text = Files.readString(r);
                Matcher m = id.matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, "0x7f0" + (m.group(1).equals("1") ? "3" : "1") + m.group(2));
                m.appendTail(sb);
                // Every .java under genDir is written back, even when nothing matched.
                Files.writeString(r, sb.toString());
            }
        }
        swapApk(apk);

        Files.createDirectories(testConfig.getParent());
        // Absolute paths, so the properties work whatever directory the tests run from.
        Files.writeString(testConfig, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The first package="..." in the file wins; if there is none, the build stops.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static boolean isEmptyTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.noneMatch(Files::isRegularFile);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists children before their parents, so every directory is empty by
            // the time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    // ---- swapping type ids 1 and 3 of package 0x7f ----

    static int swapId(int v) {
        // Ids outside package 0x7f are kept, e.g. 0x01010000 stays as it is.
        if ((v >>> 24) != 0x7f) return v;
        int type = (v >>> 16) & 0xff;
        // The mask keeps the package and entry bytes: 0x7f010005 becomes 0x7f030005.
        if (type == 1) return (v & 0xff00ffff) | 0x00030000;
        if (type == 3) return (v & 0xff00ffff) | 0x00010000;
        return v;
    }

    static void swapApk(Path apk) throws IOException {
        // All entries are read into memory before the same path is opened for writing, because
        // opening it truncates the file. LinkedHashMap keeps the entry order.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        Map<String, Integer> methods = new HashMap<>();
        try (ZipFile zip = new ZipFile(apk.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                try (InputStream in = zip.getInputStream(e)) {
                    entries.put(e.getName(), in.readAllBytes());
                }
                methods.put(e.getName(), e.getMethod());
            }
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                // wrap shares the entry's array, so the swaps change the very bytes written below.
                // Android resource chunks are little-endian.
                ByteBuffer b = ByteBuffer.wrap(e.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getKey().equals("resources.arsc")) swapTable(b);
                else if (e.getKey().endsWith(".xml") && b.limit() >= 8 && b.getShort(0) == 0x0003) swapXml(b);
                ZipEntry ze = new ZipEntry(e.getKey());
                // ZipOutputStream needs size and CRC before a STORED entry; the CRC is taken after
                // the swap, over the bytes as written. Every other entry is written with the
                // default DEFLATED method.
                if (methods.get(e.getKey()) == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(e.getValue());
                    ze.setMethod(ZipEntry.STORED);
                    ze.setSize(e.getValue().length);
                    ze.setCrc(crc.getValue());
                }
                out.putNextEntry(ze);
                out.write(e.getValue());
                out.closeEntry();
            }
        }
    }

    /** Res_value at off: size u16, res0 u8, dataType u8, data u32. */
    static void swapValue(ByteBuffer b, int off) {
        int type = b.get(off + 3) & 0xff;
        // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) {
            b.putInt(off + 4, swapId(b.getInt(off + 4)));
        }
    }

    static void swapXml(ByteBuffer b) {
        // The file chunk's header size is the offset of its first child; each step moves by the
        // child's size field.
        int off = b.getShort(2) & 0xffff;
        while (off < b.limit()) {
            int type = b.getShort(off) & 0xffff;
            int headerSize = b.getShort(off + 2) & 0xffff;
            int size = b.getInt(off + 4);
            if (type == 0x0180) {                       // RES_XML_RESOURCE_MAP_TYPE
                // The resource map is a run of u32 attribute ids after the chunk header.
                for (int i = off + headerSize; i < off + size; i += 4) b.putInt(i, swapId(b.getInt(i)));
            } else if (type == 0x0102) {                // RES_XML_START_ELEMENT_TYPE
                int ext = off + headerSize;
                // The element extension holds attributeStart, attributeSize and attributeCount at
                // +8, +10 and +12; inside each attribute the typed value starts at +12, after
                // namespace, name and rawValue.
                int attrStart = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < attrCount; i++) swapValue(b, ext + attrStart + i * attrSize + 12);
            } else if (type == 0x0104) {                // RES_XML_CDATA_TYPE
                // The CDATA extension is a u32 string index followed by the typed value.
                swapValue(b, off + headerSize + 4);
            }
            off += size;
        }
    }

    static void swapTable(ByteBuffer b) {
        int off = b.getShort(2) & 0xffff;
        while (off < b.limit()) {
            int type = b.getShort(off) & 0xffff;
            int size = b.getInt(off + 4);
            // Only the app's package 0x7f is changed; any other package chunk is skipped.
            if (type == 0x0200 && b.getInt(off + 8) == 0x7f) swapPackage(b, off);
            off += size;
        }
    }

    static void swapPackage(ByteBuffer b, int pkg) {
        int headerSize = b.getShort(pkg + 2) & 0xffff;
        int end = pkg + b.getInt(pkg + 4);
        // Type names: type id n is string n-1 of the type string pool; swap strings 0 and 2.
        int typeStrings = pkg + b.getInt(pkg + 8 + 4 + 256);
        // The offsets array starts after the pool header, 4 bytes per string, so string 2 is at
        // offsets+8.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int s0 = b.getInt(offsets);
        b.putInt(offsets, b.getInt(offsets + 8));
        b.putInt(offsets + 8, s0);

        // The pool chunks after the header match neither type below and are only stepped over.
        int off = pkg + headerSize;
        while (off < end) {
            int type = b.getShort(off) & 0xffff;
            int chunkHeader = b.getShort(off + 2) & 0xffff;
            int size = b.getInt(off + 4);
            if (type == 0x0202 || type == 0x0201) {     // RES_TABLE_TYPE_SPEC_TYPE, RES_TABLE_TYPE_TYPE
                // Byte 8 is the type id in both spec and type chunks.
                int id = b.get(off + 8) & 0xff;
                if (id == 1) b.put(off + 8, (byte) 3);
                else if (id == 3) b.put(off + 8, (byte) 1);
            }
            if (type == 0x0201) {
                int count = b.getInt(off + 12);
                // entryCount sits at +12 and entriesStart at +16; the entry offsets array follows
                // the chunk header.
                int entriesStart = off + b.getInt(off + 16);
                for (int i = 0; i < count; i++) {
                    int eo = b.getInt(off + chunkHeader + i * 4);
                    // -1 marks an entry absent in this configuration.
                    if (eo == -1) continue;
                    int entry = entriesStart + eo;
                    int entrySize = b.getShort(entry) & 0xffff;
                    int flags = b.getShort(entry + 2) & 0xffff;
                    // A map entry carries the parent at +8 and the map count at +12; maps start
                    // after entrySize bytes, 12 each: a u32 name and an 8-byte value.
                    if ((flags & 0x0001) != 0) {        // FLAG_COMPLEX: a map entry
                        b.putInt(entry + 8, swapId(b.getInt(entry + 8)));        // parent
                        int maps = b.getInt(entry + 12);
                        for (int m = 0; m < maps; m++) {
                            int map = entry + entrySize + m * 12;
                            b.putInt(map, swapId(b.getInt(map)));                // name (an attr)
                            swapValue(b, map + 4);
                        }
                    } else {
                        // A simple entry's value follows its header directly.
                        swapValue(b, entry + entrySize);
                    }
                }
            }
            off += size;
        }
    }
}
