/*
 * Rewrites resource ids so that an aapt v1 link can reproduce the ids of existing R.java files in
 * which attr is not type 0x01. main runs one of two passes at different times. pins reads the
 * R.java files and the res dirs, writes a public.xml with the attr type byte and 0x01 exchanged
 * plus placeholder resources, and prints the attr type. retype takes that printed value after aapt
 * has built the apk and applies the same exchange to resources.arsc, to binary XML entries and to
 * the generated R.java files. Both passes use swap, which is its own inverse, so applying it twice
 * restores an id.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Pins the ids of shipped R.java files in an aapt (v1) link, run as a single-file program
 * (java tools/AaptIds.java ...) by tools/aapt-link.sh.
 *
 * aapt v1 aborts ("First type is not attr!") unless attr is type 0x01 of the package, while an
 * R.java made by aapt2 has attr at another type (0x7f04 here). So the two types trade places:
 *
 *   pins OUT_PUBLIC_XML RES_DIRS R.java...
 *       writes a public.xml pinning every id of the R.java files whose resource one of the
 *       RES_DIRS (colon separated: the app's and every library's) defines, with the type byte of
 *       attr and of type 0x01 swapped; the others get a placeholder there (listed in missing-resources.txt two folders up); prints
 *       the attr type of the R.java files (the swap partner).
 *   retype ATTR_TYPE APK GEN_DIR
 *       after aapt: swaps the two type bytes back in resources.arsc, in every compiled XML of
 *       the apk and in every R.java under GEN_DIR, so the apk carries the ids of the R.java files.
 */
public class AaptIds {
    /**
     * Bad arguments end with exit code 2. Only the attr type is printed to stdout, and pins and
     * retype write their progress to stderr, so a caller can capture the value alone.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 3 && args[0].equals("pins")) {
            List<Path> rFiles = new ArrayList<>();
            // Arguments from index 3 on are R.java paths. With exactly three arguments the list is
            // empty, pins writes a public.xml with no pins, and 0x01 is printed.
            for (int i = 3; i < args.length; i++) {
                rFiles.add(Paths.get(args[i]));
            }
            System.out.println(String.format("0x%02x", pins(Paths.get(args[1]), args[2].split(":"), rFiles)));
        } else if (args.length == 4 && args[0].equals("retype")) {
            // Integer.decode accepts the 0x form that pins prints, e.g. 0x04.
            retype(Integer.decode(args[1]), Paths.get(args[2]), Paths.get(args[3]));
        } else {
            System.err.println("usage: AaptIds pins OUT_XML RES_DIR R.java... | retype ATTR_TYPE APK GEN_DIR");
            System.exit(2);
        }
    }

    // ---------------------------------------------------------------- pins

    private static final Pattern CLASS = Pattern.compile("public\\s+static\\s+final\\s+class\\s+(\\w+)");
    /**
     * Captures the field name and its hex or decimal value; each line is matched once, so only the
     * first field on a line is read.
     */
    private static final Pattern FIELD =
            Pattern.compile("public\\s+static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");

    /**
     * Checks every field for three kinds of conflict and collects the errors rather than stopping
     * at the first: a type must keep a single type byte, a type/name must keep a single id, and an
     * id must keep a single type/name. A pin repeated with identical values is accepted silently.
     */
    static int pins(Path out, String[] resDirs, List<Path> rFiles) throws Exception {
        // Maps type to (R field name to resource name), filled from all res dirs; when two dirs
        // define the same field, the earlier dir wins.
        Map<String, Map<String, String>> names = new HashMap<>();
        for (String dir : resDirs) {
            if (!dir.isEmpty()) {
                resNames(Paths.get(dir), names);
            }
        }
        List<String> missing = new ArrayList<>();
        // Sorted by unsigned id, so public.xml lists the pins in id order whatever the order of
        // the R files.
        Map<Integer, String[]> byId = new TreeMap<>(Integer::compareUnsigned);
        Map<String, Integer> byName = new HashMap<>();
        // Holds the first type byte seen for each type; later fields of that type are compared
        // against it.
        Map<String, Integer> typeIds = new HashMap<>();
        List<String> errors = new ArrayList<>();
        for (Path r : rFiles) {
            String type = null;
            for (String line : Files.readAllLines(r)) {
                Matcher c = CLASS.matcher(line);
                if (c.find()) {
                    // A class line sets the current type for the fields that follow, until the
                    // next class line.
                    type = c.group(1).equals("id_2") ? "id" : c.group(1); // decompiler's name for id
                    continue;
                }
                Matcher f = FIELD.matcher(line);
                // Styleable ints are indexes into attr arrays, not resource ids, so they are never
                // pinned; fields before any class line are ignored as well.
                if (type == null || type.equals("styleable") || !f.find()) {
                    continue;
                }
                int id = Integer.decode(f.group(2));
                // putIfAbsent returns the byte recorded earlier, or null for the first field of
                // this type.
                Integer t = typeIds.putIfAbsent(type, (id >> 16) & 0xff);
                String name = names.getOrDefault(type, Map.of()).get(f.group(1));
                if (name == null && !type.equals("id")) { // not defined yet: reserved by a placeholder
                    missing.add(type + "/" + f.group(1));
                }
                // Without a res definition the field name itself becomes the resource name; a res
                // style Theme.App instead maps field Theme_App back to Theme.App.
                name = name == null ? f.group(1) : name;
                String key = type + "/" + name;
                if (t != null && t != ((id >> 16) & 0xff)) {
                    errors.add(r + ": " + key + " has type 0x" + Integer.toHexString((id >> 16) & 0xff)
                            + ", other " + type + " ids have 0x" + Integer.toHexString(t));
                }
                Integer old = byName.put(key, id);
                if (old != null && old != id) {
                    errors.add(key + " pinned to 0x" + Integer.toHexString(old) + " and 0x" + Integer.toHexString(id));
                }
                String[] prev = byId.put(id, new String[] {type, name});
                if (prev != null && !(prev[0] + "/" + prev[1]).equals(key)) {
                    errors.add("0x" + Integer.toHexString(id) + " given to " + prev[0] + "/" + prev[1] + " and " + key);
                }
            }
        }
        if (!errors.isEmpty()) {
            throw new IllegalStateException("conflicting ids:\n  " + String.join("\n  ", errors));
        }
        // 0 is returned only when no R file has an attr class, and 0 is never a valid type byte.
        int attrType = typeIds.getOrDefault("attr", 0);
        if (attrType == 0) { // no attr pinned: give attr the lowest type id the R files leave free
            attrType = 1;
            // Example: types pinned at 0x01, 0x02 and 0x03 leave attr at 0x04.
            while (typeIds.containsValue(attrType)) {
                attrType++;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<!-- generated from the shipped R.java files; attr type 0x")
                .append(Integer.toHexString(attrType)).append(" swapped with 0x01 for aapt v1 -->\n<resources>\n");
        // Each pin is written through swap, so attr ids land on type 0x01 and the type that held
        // 0x01 moves to attrType.
        for (Map.Entry<Integer, String[]> e : byId.entrySet()) {
            xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n",
                    e.getValue()[0], e.getValue()[1], swap(e.getKey(), attrType)));
            // The matching <item type="id"> also declares the id, which is why ids are never
            // counted as missing above.
            if (e.getValue()[0].equals("id")) { // aapt v1 checks pins before it reads @+id in layouts
                xml.append(String.format("  <item type=\"id\" name=\"%s\" />%n", e.getValue()[1]));
            }
        }
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n"));
        // With out at X/pins/values/public.xml, the pins dir is X/pins and this list lands at
        // X/missing-resources.txt.
        Path missingFile = out.getParent().getParent().resolveSibling("missing-resources.txt");
        Files.write(missingFile, missing);
        // reserve writes values/placeholders.xml without creating that folder, so it depends on
        // the createDirectories above having made it, as happens when out sits in the pins dir's
        // values folder.
        reserve(out.getParent().getParent(), missing);
        System.err.println("AaptIds: pinned " + byId.size() + " ids from " + rFiles.size() + " R.java file(s); "
                + missing.size() + " not defined in any res yet, reserved by placeholders (" + missingFile + ")");
        // Returned for main to print; retype later receives this same value.
        return attrType;
    }

    /**
     * Writes a plain placeholder into the pins res dir for each resource that no res defines yet,
     * so that its pinned id stays reserved: without it aapt gives that id to some library resource.
     * A real resource in src/main/res (the first -S) takes the place of its placeholder.
     */
    static void reserve(Path pinsDir, List<String> missing) throws IOException {
        // Value-type placeholders are collected into one values file, while file-based types get
        // one file each.
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each file placeholder declares the android namespace so that its android: attributes
        // resolve.
        String ns = " xmlns:android=\"http://schemas.android.com/apk/res/android\"";
        for (String m : missing) {
            String type = m.substring(0, m.indexOf('/'));
            String name = m.substring(m.indexOf('/') + 1);
            String file = switch (type) {
                case "layout" -> "<View" + ns + " android:layout_width=\"match_parent\" android:layout_height=\"match_parent\" />";
                // A transparent color element serves as the drawable placeholder.
                case "drawable" -> "<color" + ns + " android:color=\"#00000000\" />";
                case "anim" -> "<set" + ns + " />";
                case "font" -> "<font-family" + ns + " />";
                // xml and menu share one case; only the root tag differs.
                case "xml", "menu" -> "<" + (type.equals("menu") ? "menu" : "PreferenceScreen") + ns + " />";
                // Value types yield null here and are handled by the second switch.
                default -> null;
            };
            if (file != null) {
                Files.createDirectories(pinsDir.resolve(type));
                Files.writeString(pinsDir.resolve(type).resolve(name + ".xml"),
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + file + "\n");
                continue;
            }
            values.append(switch (type) {
                case "string" -> "  <string name=\"" + name + "\"></string>\n";
                case "color" -> "  <color name=\"" + name + "\">#00000000</color>\n";
                case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>\n";
                case "bool" -> "  <bool name=\"" + name + "\">false</bool>\n";
                case "integer" -> "  <integer name=\"" + name + "\">0</integer>\n";
                case "array" -> "  <array name=\"" + name + "\" />\n";
                case "style" -> "  <style name=\"" + name + "\" />\n";
                // The attr placeholder lists many formats, so values of any of those formats can
                // be given to it.
                case "attr" -> "  <attr name=\"" + name + "\" format=\"reference|string|integer|color|boolean|dimension|float\" />\n";
                // An unknown type stops the run rather than leaving its pinned id unreserved.
                default -> throw new IllegalStateException("no placeholder for " + m);
            });
        }
        // Written even when nothing is missing, in which case it holds an empty resources element.
        Files.writeString(pinsDir.resolve("values").resolve("placeholders.xml"), values.append("</resources>\n"));
    }

    /** Adds type -> (R field name -> resource name) of each resource in resDir (style "A.B" is field A_B). */
    static void resNames(Path resDir, Map<String, Map<String, String>> names) throws Exception {
        // A nonexistent dir adds nothing, so such paths in RES_DIRS are tolerated.
        if (!Files.isDirectory(resDir)) {
            return;
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        List<Path> files;
        try (Stream<Path> s = Files.walk(resDir, 2)) {
            files = s.filter(Files::isRegularFile).sorted().toList();
        }
        for (Path f : files) {
            String dir = f.getParent().getFileName().toString();
            String fileName = f.getFileName().toString();
            // In a file folder the type is the part before the first qualifier and the name is the
            // file name up to its first dot, e.g. drawable-hdpi/ic_x.9.png gives drawable/ic_x.
            if (!dir.equals("values") && !dir.startsWith("values-")) {
                String base = fileName.contains(".") ? fileName.substring(0, fileName.indexOf('.')) : fileName;
                add(names, dir.split("-")[0], base);
                continue;
            }
            if (!fileName.endsWith(".xml")) {
                continue;
            }
            // "*" returns every descendant element, so elements nested inside others are visited
            // too.
            NodeList all = dbf.newDocumentBuilder().parse(f.toFile()).getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Element el = (Element) all.item(i);
                String name = el.getAttribute("name");
                String tag = el.getTagName();
                // android: names refer to framework attrs. Only the declare-styleable element
                // itself is skipped; its nested attr children still reach the switch and are
                // recorded as attr.
                if (name.isEmpty() || name.startsWith("android:") || tag.equals("declare-styleable")) {
                    continue;
                }
                String type = switch (tag) {
                    // An item takes its type attribute, e.g. <item type="id" name="x"/> gives
                    // id/x.
                    case "item" -> el.getAttribute("type");
                    case "string-array", "integer-array" -> "array";
                    // enum and flag values inside an attr also produce R.id fields, so they are
                    // counted as id.
                    case "enum", "flag" -> "id";
                    default -> tag;
                };
                add(names, type, name);
            }
        }
    }

    private static void add(Map<String, Map<String, String>> names, String type, String name) {
        // Mirrors R field naming, e.g. Theme.App.Dark becomes Theme_App_Dark.
        String field = name.replace('.', '_').replace('-', '_').replace(':', '_');
        names.computeIfAbsent(type, k -> new HashMap<>()).putIfAbsent(field, name);
    }

    /** Swaps type byte 0x01 and attrType for ids of package 0x7f. */
    static int swap(int id, int attrType) {
        // Ids outside package 0x7f, such as framework 0x01 ids, keep their value, and attrType 1
        // leaves nothing to exchange.
        if ((id >>> 24) != 0x7f || attrType == 1) {
            return id;
        }
        int t = (id >> 16) & 0xff;
        // With attrType 4, 0x7f040012 becomes 0x7f010012, 0x7f010003 becomes 0x7f040003, and
        // 0x7f020005 is unchanged.
        int nt = t == 1 ? attrType : t == attrType ? 1 : t;
        return (id & 0xff00ffff) | (nt << 16);
    }

    // ---------------------------------------------------------------- retype

    static void retype(int attrType, Path apk, Path genDir) throws IOException {
        // With attr already at type 0x01, pins changed nothing, so the apk and the R files stay as
        // they are.
        if (attrType == 1) {
            return;
        }
        // The new apk is built next to the old one and moved over it only after every entry has
        // been written.
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        int xmls = 0;
        try (ZipFile in = new ZipFile(apk.toFile());
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                byte[] data;
                try (InputStream is = in.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // The first two bytes, read little endian, give the chunk type: 0x0002 for the
                // table, and 0x0003 with an 8-byte header for binary XML. All other entries are
                // copied unchanged.
                if (data.length >= 8 && b.getShort(0) == 0x0002 && e.getName().equals("resources.arsc")) {
                    table(b, attrType);
                } else if (data.length >= 8 && b.getShort(0) == 0x0003 && b.getShort(2) == 8) {
                    xml(b, attrType);
                    xmls++;
                }
                // Every rewrite is done in place, so the data length never changes and each entry
                // is re-added with just its name and method.
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream needs the size, compressed size and CRC before data for STORED
                // entries; for deflated entries they are computed while writing.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // Matches each package 0x7f literal and rewrites it through swap, always as eight
        // lowercase hex digits.
        Pattern hex = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})");
        int rs = 0;
        List<Path> javas;
        try (Stream<Path> s = Files.walk(genDir)) {
            javas = s.filter(p -> p.getFileName().toString().equals("R.java")).toList();
        }
        for (Path p : javas) {
            Matcher m = hex.matcher(Files.readString(p));
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                int id = swap((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16), attrType);
                m.appendReplacement(sb, String.format("0x%08x", id));
            }
            m.appendTail(sb);
            Files.writeString(p, sb);
            // Counts R.java files rewritten, whether or not any literal in them changed.
            rs++;
        }
        System.err.printf("AaptIds: type 0x01 <-> 0x%02x in resources.arsc, %d compiled XML files, %d R.java%n",
                attrType, xmls, rs);
    }

    /** RES_TABLE_TYPE: walk packages. */
    static void table(ByteBuffer b, int attrType) {
        // Top-level chunks follow the table header; pos advances by each chunk's size up to the
        // total size at offset 4.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.getInt(4)) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            // Only the app package 0x7f is rewritten; other packages are skipped.
            if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) {
                pkg(b, pos, attrType);
            }
            pos += size;
        }
    }

    static void pkg(ByteBuffer b, int start, int attrType) {
        int headerSize = b.getShort(start + 2) & 0xffff;
        int end = start + b.getInt(start + 4);
        // type names: type id n is string n-1 of the typeStrings pool; swap two string offsets
        int pool = start + b.getInt(start + 8 + 4 + 256);
        // The typeStrings offset follows the 8-byte chunk header, the 4-byte id and the 256-byte
        // name. The pool's string count is at its offset 8.
        int count = b.getInt(pool + 8);
        // Type n is string n-1, so attrType may not exceed the string count.
        if (attrType > count) {
            throw new IllegalStateException("attr type 0x" + Integer.toHexString(attrType)
                    + " but the table has only " + count + " types");
        }
        // The string offset array starts right after the pool header. Exchanging entries 0 and
        // attrType-1 gives type 1 the name attr and gives attrType the old type 1 name.
        int offs = pool + (b.getShort(pool + 2) & 0xffff);
        int o1 = b.getInt(offs);
        b.putInt(offs, b.getInt(offs + 4 * (attrType - 1)));
        b.putInt(offs + 4 * (attrType - 1), o1);

        // Each spec and type chunk holds its type id at byte 8, which is exchanged with the same
        // mapping swap uses.
        for (int pos = start + headerSize; pos < end; ) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0202 || type == 0x0201) { // RES_TABLE_TYPE_SPEC_TYPE, RES_TABLE_TYPE_TYPE
                int id = b.get(pos + 8) & 0xff;
                b.put(pos + 8, (byte) (id == 1 ? attrType : id == attrType ? 1 : id));
            }
            if (type == 0x0201) {
                entries(b, pos, attrType);
            }
            pos += size;
        }
    }

    /**
     * Rewrites every entry of one ResTable_type in place. The offset array after the header
     * locates each entry relative to entriesStart, which is stored at offset 16.
     */
    static void entries(ByteBuffer b, int start, int attrType) {
        int headerSize = b.getShort(start + 2) & 0xffff;
        int flags = b.get(start + 9) & 0xff;
        if ((flags & 0x03) != 0) { // FLAG_SPARSE / FLAG_OFFSET16: aapt2 only
            throw new IllegalStateException("unsupported ResTable_type flags " + flags);
        }
        int count = b.getInt(start + 12);
        int entriesStart = start + b.getInt(start + 16);
        for (int i = 0; i < count; i++) {
            // Offset -1 (0xFFFFFFFF) marks an entry absent in this configuration.
            int off = b.getInt(start + headerSize + 4 * i);
            if (off == -1) {
                continue; // NO_ENTRY
            }
            // Each entry starts with its header size and flags; the entry body begins size bytes
            // further on.
            int e = entriesStart + off;
            int size = b.getShort(e) & 0xffff;
            int eflags = b.getShort(e + 2) & 0xffff;
            if ((eflags & 0x0001) != 0) { // FLAG_COMPLEX: ResTable_map_entry
                ref(b, e + 8, attrType); // parent
                int n = b.getInt(e + 12);
                for (int k = 0; k < n; k++) {
                    // Each ResTable_map is 12 bytes: a 4-byte name followed by an 8-byte
                    // Res_value.
                    int m = e + size + 12 * k;
                    ref(b, m, attrType);      // ResTable_map.name (attr / id key)
                    value(b, m + 4, attrType); // ResTable_map.value
                }
            } else {
                // A simple entry has one Res_value right after its header.
                value(b, e + size, attrType);
            }
        }
    }

    /** RES_XML_TYPE: resource map and typed attribute values. */
    static void xml(ByteBuffer b, int attrType) {
        // Walks the chunks that follow the 8-byte file header; only the three chunk kinds below
        // hold ids.
        int end = b.getInt(4);
        for (int pos = 8; pos < end; ) {
            int type = b.getShort(pos) & 0xffff;
            int headerSize = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE
                // The resource map is an array of 4-byte attr ids, one per attribute name string.
                for (int p = pos + headerSize; p < pos + size; p += 4) {
                    ref(b, p, attrType);
                }
            } else if (type == 0x0102) { // RES_XML_START_ELEMENT_TYPE
                int ext = pos + headerSize;
                // attributeStart, attributeSize and attributeCount follow the ns and name fields.
                // Each attribute's typed Res_value starts 12 bytes in, after ns, name and
                // rawValue.
                int attrStart = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int attrCount = b.getShort(ext + 12) & 0xffff;
                for (int k = 0; k < attrCount; k++) {
                    value(b, ext + attrStart + k * attrSize + 12, attrType);
                }
            } else if (type == 0x0104) { // RES_XML_CDATA_TYPE
                // The CDATA extension holds a 4-byte data string index before its Res_value.
                value(b, pos + headerSize + 4, attrType);
            }
            pos += size;
        }
    }

    static void ref(ByteBuffer b, int at, int attrType) {
        // Rewrites one 32-bit id in place; swap leaves ids outside 0x7f alone, so framework
        // references pass through unchanged.
        b.putInt(at, swap(b.getInt(at), attrType));
    }

    /** Res_value: remap references and attribute references (plain and dynamic). */
    static void value(ByteBuffer b, int at, int attrType) {
        // dataType is the fourth byte of a Res_value. Reference 0x01, attribute 0x02, dynamic
        // reference 0x07 and dynamic attribute 0x08 carry an id in the data word at offset 4;
        // every other type holds literal data.
        int dataType = b.get(at + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            ref(b, at + 4, attrType);
        }
    }
}
