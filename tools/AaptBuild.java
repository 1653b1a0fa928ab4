/*
 * Runs as one pass with static state that main sets first and every helper reads. main clears
 * target/aapt and reads the app's ids from R.java, which seed the aapt2 link command as stable
 * ids. Each AAR under target/aars gives its classes, its filtered and compiled resources, and its
 * R.txt keyed by package; test-aars give classes only. After linking, main parses the linked R.txt
 * into final ids, checks the app's ids against R.java, writes an R class per library package and
 * writes Robolectric's config file.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by Maven at generate-sources): puts the classes of the AARs on the class path,
 * compiles the app's and the AARs' resources with Debian's aapt2 into target/resources.ap_ (the
 * app's ids pinned to those of its hand-written R.java), writes an R class for each AAR's package
 * with the final ids, and tells Robolectric where the resources are.
 * Usage: java tools/AaptBuild.java <project dir> <framework-res.apk>
 */
public class AaptBuild {
    /**
     * Used as the stable-id prefix, the path of the hand-written R.java, the package skipped when
     * writing library R classes, and Robolectric's custom package.
     */
    static final String APP = "kr.rendanix.ndam_keybox";
    /** android:lStar (API 31), which the API 29 framework lacks: its attrs are left out of the table. */
    static final String LSTAR = "0x01010647";
    /**
     * Paths are absolute, set at the top of main before any helper runs.
     */
    static Path base, target, work;
    /** The app's ids as its R.java gives them, "type/name" -> id. */
    static Map<String, String> appIds;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        work = target.resolve("aapt");
        // Only the aapt work folder is wiped, so no compiled flat from an earlier run gets linked.
        // Unpacked class folders are overwritten, not cleared.
        deleteTree(work);
        Files.createDirectories(work.resolve("flat"));
        appIds = readAppIds();

        // Each -R is an overlay, and --auto-add-overlay lets an overlay add resources rather than
        // only override. A later -R overrides an earlier one.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", target.resolve("resources.ap_").toString(),
                "-I", args[1], "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--stable-ids", writeStableIds().toString(), "--auto-add-overlay",
                "--output-text-symbols", work.resolve("R.txt").toString()));
        // Keyed by manifest package. putIfAbsent means the first AAR in sorted file order wins
        // when two share a package.
        Map<String, List<String>> libSymbols = new TreeMap<>();
        for (Path aar : list(target.resolve("aars"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackClasses(zip, target.resolve("classes"));
                Path res = work.resolve("res").resolve(name);
                // copyResources gives false when no resource file is left after filtering, and
                // then the AAR adds no -R.
                if (copyResources(zip, res)) {
                    Path flat = work.resolve("flat").resolve(name + ".zip");
                    run("aapt2", "compile", "--dir", res.toString(), "-o", flat.toString());
                    link.addAll(List.of("-R", flat.toString()));
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // An empty R.txt means the library declares no symbols, so no R class is written
                // for it.
                if (rTxt != null && rTxt.getSize() != 0) {
                    String manifest = read(zip, zip.getEntry("AndroidManifest.xml"));
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) libSymbols.putIfAbsent(m.group(1), read(zip, rTxt).lines().collect(Collectors.toList()));
                }
            }
        }
        // Test AARs only add classes to test-classes; their resources are not linked.
        for (Path aar : list(target.resolve("test-aars"))) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                unpackClasses(zip, target.resolve("test-classes"));
            }
        }
        // The app's resources are compiled and added last, so they override same-named AAR
        // resources.
        Path appFlat = work.resolve("flat").resolve("app.zip");
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appFlat.toString());
        link.addAll(List.of("-R", appFlat.toString()));
        run(link.toArray(new String[0]));

        // "type/name" -> id, and for a styleable's attr "styleable/Styleable_attr" -> the attr's id
        Map<String, String> ids = new HashMap<>();
        // R.txt has lines "int type name id", or "int[] styleable Name { id, id }" followed by
        // "int styleable Name_attr index". array keeps the last int[] so an index line resolves to
        // an attr id. For example, "int[] styleable Foo { 0x7f010001, 0x01010000 }" then "int
        // styleable Foo_bar 1" gives styleable/Foo_bar = 0x01010000.
        String[] array = {};
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p[0].equals("int[]")) array = p[3].replaceAll("[{} ]", "").split(",");
            else if (!p[1].equals("styleable")) ids.put(p[1] + "/" + p[2], p[3]);
            else ids.put("styleable/" + p[2], array[Integer.parseInt(p[3])]);
        }
        // lStar is stripped from the resources, so the linked table lacks this styleable entry.
        // Library R.txt files still list it, and writeLibraryR would throw without an id for it.
        ids.putIfAbsent("styleable/ColorStateListItem_android_lStar", LSTAR);
        // Only names present in both maps are compared; an R.java id that linking did not produce
        // is not reported.
        checkAppIds(ids);
        for (Map.Entry<String, List<String>> lib : libSymbols.entrySet())
            if (!lib.getKey().equals(APP)) writeLibraryR(lib.getKey(), lib.getValue(), ids);

        // Robolectric reads com/android/tools/test_config.properties from the class path to find
        // the resource APK, manifest and package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP + "\n");
    }

    /** The ids of the app's R.java, in aapt2's stable-ids form. */
    static Path writeStableIds() throws IOException {
        StringBuilder out = new StringBuilder();
        // Each line reads "package:type/name = id", aapt2's stable-ids form, so linking assigns
        // exactly these ids to the app's resources.
        appIds.forEach((name, id) -> out.append(APP).append(':').append(name).append(" = ").append(id).append('\n'));
        Path file = work.resolve("stable-ids.txt");
        Files.writeString(file, out);
        return file;
    }

    static Map<String, String> readAppIds() throws IOException {
        Map<String, String> ids = new TreeMap<>();
        String type = null;
        // Only fields with a hex value match, so int[] arrays and decimal ints are left out. The
        // id is lowercased to compare with the compiled ids as text.
        Pattern cls = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(base.resolve("src/main/java/" + APP.replace('.', '/') + "/R.java"))) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (f.find()) ids.put(type + "/" + f.group(1), f.group(2).toLowerCase());
        }
        return ids;
    }

    /** Fails the build when a resource the app defines did not get the id R.java gives it. */
    static void checkAppIds(Map<String, String> compiled) {
        List<String> wrong = new ArrayList<>();
        appIds.forEach((name, id) -> {
            String got = compiled.get(name);
            if (got != null && !got.equals(id)) wrong.add(name + " is " + got + ", R.java says " + id);
        });
        if (!wrong.isEmpty()) throw new IllegalStateException("resource ids differ from R.java:\n" + String.join("\n", wrong));
    }

    /** One R class for a library, with its own symbols and the ids of the linked table. */
    static void writeLibraryR(String pkg, List<String> symbols, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        // Walks the library's own R.txt but takes every id from the linked table, because the
        // AAR's ids no longer hold. A plain symbol missing from the table gets 0, while a
        // styleable attr missing from it stops the build.
        for (int i = 0; i < symbols.size(); i++) {
            String[] p = symbols.get(i).split(" ", 4);
            // Skips lines with fewer than four fields, such as blank ones.
            if (p.length < 4) continue;
            StringBuilder cls = classes.computeIfAbsent(p[1], k -> new StringBuilder());
            if (!p[0].equals("int[]")) {
                if (!p[1].equals("styleable")) cls.append("public static int ").append(p[2]).append('=')
                        .append(ids.getOrDefault(p[1] + "/" + p[2], "0")).append(";\n");
                continue;
            }
            // a styleable: its attrs with their final ids, sorted by id as Android reads them
            List<long[]> attrs = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // Consumes the styleable's "Name_attr" lines by advancing i, so the outer loop does
            // not see them again.
            while (i + 1 < symbols.size() && symbols.get(i + 1).startsWith("int styleable " + p[2] + "_")) {
                String[] c = symbols.get(++i).split(" ");
                String id = ids.get("styleable/" + c[2]);
                if (id == null) throw new IllegalStateException("no id for " + pkg + " styleable " + c[2]);
                // Pairs each id with its original position, so the name can be found again after
                // sorting.
                attrs.add(new long[]{Long.decode(id), names.size()});
                names.add(c[2]);
            }
            // Sorting is by numeric value, held as long. For example, a at 0x7f010005 and b at
            // 0x01010000 give the array {0x01010000,0x7f010005}, with b=0 and a=1.
            attrs.sort(Comparator.comparingLong(a -> a[0]));
            cls.append("public static int[] ").append(p[2]).append("={");
            for (long[] a : attrs) cls.append(String.format("0x%08x,", a[0]));
            cls.append("};\n");
            for (int k = 0; k < attrs.size(); k++)
                cls.append("public static int ").append(names.get((int) attrs.get(k)[1])).append('=').append(k).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
        classes.forEach((type, body) -> src.append("public static final class ").append(type).append(" {\n").append(body).append("}\n"));
        // Written under target/generated-sources/r, one R.java per package.
        Path file = target.resolve("generated-sources/r/" + pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src.append("}\n"));
    }

    /** Copies an AAR's res for aapt2 of API 29: newer folders, macros and lStar left out. */
    static boolean copyResources(ZipFile zip, Path to) throws IOException {
        // Two passes: the first collects macro definitions from all values folders, and the second
        // drops those definitions and the lStar attrs, then replaces each @macro/name with its
        // value.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // Keeps files under res/ except those in -vNN folders above 29.
        List<? extends ZipEntry> entries = zip.stream().filter(e -> !e.isDirectory() && e.getName().startsWith("res/")
                && !newerThan29(e.getName())).collect(Collectors.toList());
        for (ZipEntry e : entries) {
            if (!e.getName().startsWith("res/values")) continue;
            Matcher m = macro.matcher(read(zip, e));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        Pattern use = Pattern.compile("@macro/([\\w.]+)");
        for (ZipEntry e : entries) {
            // substring(4) drops the "res/" prefix.
            Path file = to.resolve(e.getName().substring(4));
            Files.createDirectories(file.getParent());
            if (!e.getName().endsWith(".xml")) {
                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, file); }
                continue;
            }
            String text = macro.matcher(read(zip, e)).replaceAll("")
                    .replaceAll("\\s*android:lStar=\"[^\"]*\"", "").replaceAll("\\s*<attr name=\"android:lStar\"/>", "");
            Matcher m;
            while ((m = use.matcher(text)).find()) text = m.replaceFirst(Matcher.quoteReplacement(macros.get(m.group(1))));
            Files.writeString(file, text);
        }
        return !entries.isEmpty();
    }

    static boolean newerThan29(String path) {
        // The greedy folder match takes the -vNN that ends the folder name.
        // res/drawable-night-v31/ gives 31 and is dropped; res/values-v21/ and res/values/ are
        // kept.
        Matcher m = Pattern.compile("^res/[^/]*-v(\\d+)/").matcher(path);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /** Unzips classes.jar and libs/*.jar of an AAR into a class folder. */
    static void unpackClasses(ZipFile aar, Path to) throws IOException {
        for (ZipEntry jar : Collections.list(aar.entries())) {
            String n = jar.getName();
            // Only classes.jar and the jars under libs/ hold classes.
            if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
            try (ZipInputStream in = new ZipInputStream(aar.getInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // Skips jar manifests and signature files, so the unpacked folder carries no
                    // jar signatures. With REPLACE_EXISTING, a class in two jars ends up as the
                    // one copied last.
                    if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST") || e.getName().matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                    Path file = to.resolve(e.getName());
                    Files.createDirectories(file.getParent());
                    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // A missing folder gives an empty list. Sorting makes the AAR order, and with it the
        // overlay order, the same on every run.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void run(String... cmd) throws Exception {
        // inheritIO shows aapt2's output in the build log; a nonzero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        // Reverse path order deletes files before the folders that hold them.
        try (Stream<Path> s = Files.walk(dir)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }
}
