/*
 * Turns the two AAR lists under BUILD_DIR/android into what Robolectric tests under Maven need, in
 * the order main runs the steps. The static base, build and android paths are set at the top of
 * main, and the helpers that touch files read them, so those helpers work only after main has set
 * them. Unpacking is skipped while the stamp matches. The manifest merge, the aapt run and the R
 * rewrite happen on every run. aapt writes an R.java for each package under android/r; parseR
 * reads the namespace's back into a table, and writeR writes it out again for each package,
 * keeping only the names that package wants.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Does for Maven what the Android Gradle plugin would: puts the classes of every AAR on the class paths
 * (main AARs into target/classes, test-only ones into target/test-classes), unpacks their resources,
 * merges the manifest, runs Debian's aapt to make R and the resource table for Robolectric, and writes
 * Robolectric's test_config.properties. Run by exec-maven-plugin:
 *   java tools/AndroidPrep.java BASEDIR BUILD_DIR NAMESPACE FRAMEWORK_APK
 */
public class AndroidPrep {
    /**
     * Set once in main; android is BUILD_DIR/android, which holds the AAR lists, the stamp, the
     * merged manifest, aapt's command and output, and the unpacked resources.
     */
    static Path base, build, android;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        build = Paths.get(args[1]);
        String namespace = args[2];
        String framework = args[3];
        android = build.resolve("android");
        Files.createDirectories(android);

        List<Path> mainAars = aars("aar-main.txt");
        List<Path> testAars = aars("aar-test.txt");
        // An AAR on both lists counts as main only, so its classes are unpacked once, into
        // target/classes.
        testAars.removeAll(mainAars);

        // Unpacking ~25k classes takes a while: only redo it when the AAR lists change.
        String stamp = mainAars + "\n" + testAars;
        // The stamp is the text of both lists, so a change of order alone also forces the full
        // unpack.
        Path stampFile = android.resolve("aar-stamp.txt");
        Path aarDir = android.resolve("aar");
        if (!Files.exists(stampFile) || !Files.readString(stampFile).equals(stamp)) {
            // Both class directories are deleted whole, so anything else already in them goes too.
            for (Path p : List.of(build.resolve("classes"), build.resolve("test-classes"), aarDir)) deleteTree(p);
            // Main AARs also get their resources unpacked to android/aar/NAME; test AARs pass null
            // and give classes only.
            for (Path aar : mainAars) unpack(aar, build.resolve("classes"), aarDir.resolve(name(aar)));
            for (Path aar : testAars) unpack(aar, build.resolve("test-classes"), null);
            Files.writeString(stampFile, stamp);
        }

        Path manifest = mergeManifest();
        Map<String, Path> packages = new TreeMap<>();
        // Library packages for --extra-packages: main AARs whose manifest names a package and that
        // ship an R.txt, but not the namespace itself. The TreeMap sorts them and keeps one
        // directory per package.
        for (Path aar : mainAars) {
            Path dir = aarDir.resolve(name(aar));
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
            if (pm.find() && Files.exists(dir.resolve("R.txt")) && !pm.group(1).equals(namespace)) packages.put(pm.group(1), dir);
        }

        Path rDir = android.resolve("r");
        // Cleared first, so the R files of packages that are no longer listed do not linger.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        runAapt(manifest, framework, rDir, mainAars, aarDir, packages.keySet());

        // aapt puts every resource into every package's R. Keep the namespace's R whole and cut each
        // library's R down to what its R.txt lists, as the Android Gradle plugin does.
        Path mainR = rDir.resolve(namespace.replace('.', '/')).resolve("R.java");
        Map<String, Map<String, String>> table = parseR(Files.readString(mainR));
        Map<String, Set<String>> all = new HashMap<>();
        // Wanting every name of every type keeps the namespace's R whole; it is only rewritten in
        // writeR's layout.
        table.forEach((type, fields) -> all.put(type, fields.keySet()));
        Files.writeString(mainR, writeR(namespace, table, all));
        for (Map.Entry<String, Path> e : packages.entrySet()) {
            Path r = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Map<String, Set<String>> wanted = new HashMap<>();
            for (String line : Files.readAllLines(e.getValue().resolve("R.txt"))) {
                // An R.txt line such as "int drawable icon 0x7f020000" gives w[1] = drawable and
                // w[2] = icon; lines with fewer than three words are skipped.
                String[] w = line.trim().split("\\s+");
                if (w.length >= 3) wanted.computeIfAbsent(w[1], k -> new HashSet<>()).add(w[2]);
            }
            // A name listed in R.txt but missing from the table is dropped without notice, because
            // writeR only filters the table.
            Files.writeString(r, writeR(e.getKey(), table, wanted));
        }
        writeTestConfig(manifest, namespace);
    }

    static List<Path> aars(String list) throws IOException {
        Path f = android.resolve(list);
        // A list file that does not exist means no AARs.
        if (!Files.exists(f)) return new ArrayList<>();
        // Entries are split on the platform path separator (':' on Linux), so "a.aar:b.aar" gives
        // two paths. A mutable ArrayList is needed because main calls removeAll on the test list.
        return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator))
            .filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
    }

    static String name(Path aar) {
        // Only a trailing .aar is cut: "core-1.2.aar" gives "core-1.2".
        return aar.getFileName().toString().replaceAll("\\.aar$", "");
    }

    static void unpack(Path aar, Path classes, Path resources) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and any jar under libs/ are flattened into the one class directory;
                // with REPLACE_EXISTING, a later class of the same path overwrites an earlier one.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (c.isDirectory() || c.getName().equals("META-INF/MANIFEST.MF")) continue;
                            Path out = classes.resolve(c.getName());
                            Files.createDirectories(out.getParent());
                            // Copying from the ZipInputStream reads only the current inner entry's
                            // bytes.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                } else if (resources != null && (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) {
                    Path out = resources.resolve(n);
                    Files.createDirectories(out.getParent());
                    if (n.startsWith("res/values") && n.endsWith(".xml")) {
                        // aapt v1 doesn't know the aapt2 form <id name="x"/>.
                        String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // For example, <id name="x"/> becomes <item type="id" name="x"/>.
                        Files.writeString(out, xml.replaceAll("<id\\s+name=", "<item type=\"id\" name="));
                    } else {
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    /** src/main/AndroidManifest.xml plus the application children of src/test/AndroidManifest.xml. */
    static Path mergeManifest() throws IOException {
        String main = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        Path test = base.resolve("src/test/AndroidManifest.xml");
        if (Files.exists(test)) {
            // The greedy DOTALL match takes everything from the end of the first application tag
            // to the last </application>. Nothing is merged when the test manifest has no such
            // element.
            Matcher m = Pattern.compile("<application[^>]*>(.*)</application>", Pattern.DOTALL).matcher(Files.readString(test));
            if (m.find()) main = main.replace("</application>", m.group(1) + "</application>");
        }
        Path out = android.resolve("AndroidManifest.xml");
        Files.writeString(out, main);
        return out;
    }

    static void runAapt(Path manifest, String framework, Path rDir, List<Path> mainAars, Path aarDir,
                        Set<String> packages) throws Exception {
        // -m writes R.java into package directories under -J; -F writes the resource table that
        // writeTestConfig points Robolectric at; -I links against the framework APK.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", manifest.toString(), "-I", framework, "-J", rDir.toString(),
            "-F", android.resolve("resources.ap_").toString()));
        Path ownRes = base.resolve("src/main/res");
        if (Files.isDirectory(ownRes)) cmd.addAll(List.of("-S", ownRes.toString()));
        for (Path aar : mainAars) {
            Path res = aarDir.resolve(name(aar)).resolve("res");
            // An AAR whose res folder is absent or empty adds no -S.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) cmd.addAll(List.of("-S", res.toString()));
        }
        // Makes aapt write an R.java for each library package as well, with the packages joined by
        // colons.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd));
        Path missing = android.resolve("missing-framework-attrs.txt");
        // Attempts 0 to 4 each run aapt. A failure with no missing attribute, or at attempt 4,
        // throws, so aapt runs at most five times.
        for (int attempt = 0; ; attempt++) {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() == 0) return;
            // Debian's framework-res.apk is API 29: attributes of later releases (android:lStar) are swapped
            // for local stand-ins in the unpacked AAR copies, and aapt runs again.
            Matcher m = Pattern.compile("unable to find attribute android:(\\w+)").matcher(out);
            Set<String> attrs = new TreeSet<>();
            while (m.find()) attrs.add(m.group(1));
            if (attrs.isEmpty() || attempt > 3) {
                System.err.println(out);
                throw new IllegalStateException("aapt failed; its command is in " + android.resolve("aapt-command.txt"));
            }
            // Appended, never cleared, so the file gathers names across runs and builds.
            Files.writeString(missing, String.join("\n", attrs) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            try (Stream<Path> files = Files.walk(aarDir)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String xml = Files.readString(f), fixed = xml;
                    for (String a : attrs) {
                        // <attr name="android:lStar"/> becomes <attr name="android_lStar"
                        // format="float"/>, and each android:lStar="..." use is removed with its
                        // leading whitespace. The patched copies stay under aarDir while the stamp
                        // matches.
                        fixed = fixed.replace("<attr name=\"android:" + a + "\"/>", "<attr name=\"android_" + a + "\" format=\"float\"/>")
                            .replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
                    }
                    if (!fixed.equals(xml)) Files.writeString(f, fixed);
                }
            }
        }
    }

    /** type -> name -> initializer, from aapt's R.java. */
    static Map<String, Map<String, String>> parseR(String src) {
        // Block comments are stripped first so that text inside them cannot match the field
        // patterns.
        src = src.replaceAll("(?s)/\\*.*?\\*/", "");
        Map<String, Map<String, String>> table = new LinkedHashMap<>();
        // Relies on aapt's layout: each nested class ends with a brace on its own line at four
        // spaces of indent.
        Matcher types = Pattern.compile("(?s)public static final class (\\w+) \\{(.*?)\\n    \\}").matcher(src);
        while (types.find()) {
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher f = Pattern.compile("(?s)public static final (int(?:\\[\\])?) (\\w+)\\s*=\\s*(.*?);").matcher(types.group(2));
            while (f.find()) fields.put(f.group(2), f.group(1) + " " + f.group(2) + " = " + f.group(3).replaceAll("\\s+", " ").trim());
            table.put(types.group(1), fields);
        }
        return table;
    }

    static String writeR(String pkg, Map<String, Map<String, String>> table, Map<String, Set<String>> wanted) {
        // Fields are written as public static without final, so their values are not compile-time
        // constants.
        StringBuilder sb = new StringBuilder("/* Made by tools/AndroidPrep.java from aapt's output. */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> type : table.entrySet()) {
            // A type that the package wants nothing from is skipped at 614, so no empty class is
            // written; fields follow the table's order, not R.txt's.
            Set<String> names = wanted.getOrDefault(type.getKey(), Set.of());
            List<String> fields = type.getValue().entrySet().stream().filter(e -> names.contains(e.getKey()))
                .map(Map.Entry::getValue).collect(Collectors.toList());
            if (fields.isEmpty()) continue;
            sb.append("    public static final class ").append(type.getKey()).append(" {\n");
            for (String f : fields) sb.append("        public static ").append(f).append(";\n");
            sb.append("    }\n");
        }
        return sb.append("}\n").toString();
    }

    static void writeTestConfig(Path manifest, String namespace) throws IOException {
        // Robolectric looks for com/android/tools/test_config.properties on the test class path.
        Path dir = build.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("test_config.properties"),
            "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=" + namespace + "\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every child (a/b/c) before its parent (a/b), so each directory is
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
