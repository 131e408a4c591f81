// The Android steps of the Maven build (run by exec-maven-plugin with the JDK's single-file launcher):
//   prepare BASEDIR TARGET [INCLUDE]  mirrors src/main/java less build/not-compiled.txt (but the files that
//                           the optional list INCLUDE names, to try them) into TARGET/src-main and
//                           unpacks the AARs that maven-dependency-plugin copied to TARGET/aar/{main,test};
//   aapt BASEDIR TARGET     packages src/main/res with the libraries' res through Debian's aapt (Android 10's
//                           aapt1), pinning the ids of the committed R.java with a generated values/public.xml.
// The facts behind each step are in README.md.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    static final String APP_PACKAGE = "fr.sytavio.lifetrack";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Both paths are made absolute and normalized so the startsWith and contains checks in
        // mirrorSources compare like with like; args[1] and args[2] are read for every command, so
        // a call with fewer than three arguments fails here before the switch.
        Path base = Paths.get(args[1]).toAbsolutePath().normalize(), target = Paths.get(args[2]).toAbsolutePath().normalize();
        switch (args[0]) {
            case "prepare" -> {
                // The optional INCLUDE path is used as given, so it resolves against the working
                // directory rather than BASEDIR; main and test AARs are unpacked into separate
                // classes directories.
                mirrorSources(base, target, args.length > 3 ? Paths.get(args[3]) : null);
                unpackAars(target.resolve("aar/main"), target.resolve("classes"));
                unpackAars(target.resolve("aar/test"), target.resolve("test-classes"));
            }
            case "aapt" -> aapt(base, target);
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    // ---- sources ----

    /** Copies src/main/java to TARGET/src-main, leaving out the files that build/not-compiled.txt names. */
    static void mirrorSources(Path base, Path target, Path include) throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("src-main");
        // Entries of not-compiled.txt and of the include list are relative to the app package
        // directory, e.g. "ui/Foo.kt" stands for src/main/java/fr/sytavio/lifetrack/ui/Foo.kt.
        Path appDir = src.resolve(APP_PACKAGE.replace('.', '/'));
        Set<Path> left = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("build/not-compiled.txt"))) {
            line = line.strip();
            // Blank lines and lines starting with # are skipped; each entry is normalized so it
            // equals the paths Files.walk yields under the normalized src.
            if (!line.isEmpty() && !line.startsWith("#")) left.add(appDir.resolve(line).normalize());
        }
        if (include != null && Files.exists(include))
            for (String line : Files.readAllLines(include)) if (!line.isBlank()) left.remove(appDir.resolve(line.strip()).normalize());
        // Every copy that should exist is recorded, so the sweep at the end can delete copies of
        // files that are now excluded or gone from src.
        Set<Path> kept = new HashSet<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // An entry excludes the file it names or, when it names an existing directory,
                // every file below it; a directory entry counts only while that directory exists
                // in src.
                if (left.contains(file) || left.stream().anyMatch(p -> file.startsWith(p) && Files.isDirectory(p))) continue;
                Path copy = out.resolve(src.relativize(file));
                kept.add(copy);
                byte[] bytes = Files.readAllBytes(file);
                // A copy is rewritten only when its bytes differ, so unchanged files keep their
                // modification times.
                if (!Files.exists(copy) || !Arrays.equals(bytes, Files.readAllBytes(copy))) {
                    Files.createDirectories(copy.getParent());
                    Files.write(copy, bytes);
                }
            }
        }
        // Only regular files are deleted; directories emptied by the sweep stay.
        if (Files.exists(out)) try (Stream<Path> files = Files.walk(out)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                if (!kept.contains(file)) Files.delete(file);
        }
    }

    // ---- AARs ----

    /** Unzips each AAR's res/, R.txt, manifest and jars beside it, and the jars' classes into classesDir. */
    static void unpackAars(Path aarRoot, Path classesDir) throws Exception {
        // A scope with no AAR directory is skipped.
        if (!Files.isDirectory(aarRoot)) return;
        for (Path dir : list(aarRoot)) {
            // Each subdirectory is expected to hold one .aar; the first by sorted name is used,
            // and a directory without one is skipped.
            Path aar = list(dir).stream().filter(p -> p.toString().endsWith(".aar")).findFirst().orElse(null);
            if (aar == null) continue;
            // The marker is named after the AAR's MD5, so an unchanged AAR is skipped on the next
            // run, while a new version finds no marker and is unpacked afresh.
            Path marker = dir.resolve(".unpacked-" + md5(aar));
            if (Files.exists(marker)) continue;
            // Everything but the AAR is removed, the previous marker and earlier extracted files
            // included, so nothing of an older version remains beside it.
            for (Path old : list(dir)) if (!old.equals(aar)) deleteTree(old);
            List<Path> jars = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Only resources, R.txt, the manifest and jars are extracted; e.g.
                    // "libs/extra.jar" is kept, "assets/..." is not.
                    boolean wanted = n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")
                            || n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"));
                    if (!wanted || e.isDirectory()) continue;
                    Path to = dir.resolve(n);
                    Files.createDirectories(to.getParent());
                    // Files.copy reads the ZipInputStream only to the end of the current entry, so
                    // the loop can go on to the next.
                    Files.copy(zip, to, StandardCopyOption.REPLACE_EXISTING);
                    if (n.endsWith(".jar")) jars.add(to);
                }
            }
            // All jars are merged into one classes directory; a class present in two jars ends up
            // as the copy unpacked last.
            for (Path jar : jars) unzipClasses(jar, classesDir);
            // Created only after every jar is unpacked, so a run that fails midway leaves no
            // marker and the AAR is unpacked again next time.
            Files.createFile(marker);
        }
    }

    static void unzipClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("module-info.class") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path to = classesDir.resolve(n);
                Files.createDirectories(to.getParent());
                Files.copy(zip, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- aapt ----

    static void aapt(Path base, Path target) throws Exception {
        Path work = target.resolve("aapt");
        Files.createDirectories(work);

        // aapt1 knows the API-29 attributes only: a tiny add-on apk declares the newer ones in use
        // (android:lStar in library colour lists, android:dataExtractionRules in the manifest).
        Path extra = work.resolve("framework-extra.apk");
        // Built once per TARGET: an existing framework-extra.apk is reused, so changing the attrs
        // below needs it deleted first.
        if (!Files.exists(extra)) {
            Path dir = work.resolve("framework-extra");
            write(dir.resolve("AndroidManifest.xml"), "<manifest package=\"android\"/>\n");
            write(dir.resolve("res/values/attrs.xml"), "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
                    + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n"
                    + "  <attr name=\"dataExtractionRules\" format=\"reference\"/>\n"
                    + "  <public type=\"attr\" name=\"dataExtractionRules\" id=\"0x0101063e\"/>\n</resources>\n");
            // The add-on's package is "android"; it is later passed with -I beside the framework
            // so aapt can resolve those attributes.
            run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                    "-S", dir.resolve("res").toString(), "-F", extra.toString()));
        }

        // The app's res plus a public.xml that gives every committed R.java name its committed id.
        Path appRes = work.resolve("res-app");
        // Cleared first so a resource deleted from src/main/res does not linger in the copy;
        // public.xml is written into the copy, never into src/main/res.
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        write(appRes.resolve("values/public.xml"), publicXml(base.resolve("src/main/java/fr/sytavio/lifetrack/R.java"), base.resolve("src/main/res")));

        // The manifest given to aapt: the app's, with the test-only activity that createComposeRule() starts.
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        // The test activity is inserted before the closing application tag; a manifest without
        // that tag is passed on unchanged.
        manifest = manifest.replace("</application>",
                "    <activity android:name=\"androidx.activity.ComponentActivity\" android:exported=\"true\"/>\n    </application>");
        write(work.resolve("AndroidManifest.xml"), manifest);

        // The libraries' res, copied and patched for aapt1 (aapt2's <id name=.../> becomes <item type="id" .../>).
        Path libRes = work.resolve("res-lib");
        // Cleared so libraries dropped since the last run leave no res behind.
        deleteTree(libRes);
        // The app's res is the first -S, and each library res is appended after it in sorted order
        // per scope; -m puts each R.java under its package's directory inside -J, which the moves
        // at the end rely on.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--non-constant-id", "-M", work.resolve("AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", extra.toString(), "-S", appRes.toString()));
        // TreeSets keep --extra-packages sorted and free of duplicates, e.g. two AARs with one
        // package add it once.
        Set<String> mainPackages = new TreeSet<>(), testPackages = new TreeSet<>();
        for (String scope : List.of("main", "test")) {
            Path root = target.resolve("aar").resolve(scope);
            if (!Files.isDirectory(root)) continue;
            for (Path dir : list(root)) {
                Path res = dir.resolve("res");
                if (Files.isDirectory(res) && !list(res).isEmpty()) {
                    // Copies are kept apart by scope and AAR directory name, so a main and a test
                    // library of the same name do not clash.
                    Path copy = libRes.resolve(scope).resolve(dir.getFileName()).resolve("res");
                    copyTree(res, copy);
                    patchIds(copy);
                    cmd.add("-S");
                    cmd.add(copy.toString());
                }
                Path rTxt = dir.resolve("R.txt");
                // Only a library with a non-empty R.txt gets an R class generated; its package
                // comes from the first package attribute in its manifest.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find()) (scope.equals("main") ? mainPackages : testPackages).add(m.group(1));
                }
            }
        }
        // A package needed by both scopes counts as main, so its R stays in the main generated
        // sources; e.g. main {a} and test {a, b} leave test {b}.
        testPackages.removeAll(mainPackages);
        Set<String> all = new TreeSet<>(mainPackages);
        all.addAll(testPackages);
        Path gen = target.resolve("generated-sources/aapt"), testGen = target.resolve("generated-test-sources/aapt");
        // Both output trees are rebuilt from scratch so R classes of removed libraries disappear.
        deleteTree(gen);
        deleteTree(testGen);
        Files.createDirectories(gen);
        cmd.addAll(List.of("--extra-packages", String.join(":", all), "-J", gen.toString(),
                "-F", work.resolve("resources.ap_").toString()));
        run(cmd);

        // The committed R.java is the app's R; test-only packages' R classes go to the test sources.
        deleteTree(gen.resolve(APP_PACKAGE.replace('.', '/')));
        for (String p : testPackages) {
            Path from = gen.resolve(p.replace('.', '/')), to = testGen.resolve(p.replace('.', '/'));
            Files.createDirectories(to);
            // Only files are moved; the emptied package directories stay in gen.
            for (Path f : list(from)) if (Files.isRegularFile(f)) Files.move(f, to.resolve(f.getFileName()));
        }
    }

    /** values/public.xml from R.java: each committed name with its committed id (aapt refuses a name res/ lacks). */
    static String publicXml(Path rJava, Path res) throws IOException {
        // definedNames lets an R field be written back under the resource's real name, e.g. field
        // Theme_App of class style becomes name Theme.App.
        Map<String, String> defined = definedNames(res);
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        // The field pattern needs "int" followed by a space, so int[] fields such as styleable
        // arrays never match.
        Pattern cls = Pattern.compile("public static final class (\\w+)"), field = Pattern.compile("public static int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            // The type is the class line seen last; a field before any class line is ignored.
            if (c.find()) type = c.group(1);
            else if (f.find() && type != null) {
                String name = defined.getOrDefault(type + "/" + f.group(1), f.group(1));
                // The decimal id is printed as eight hex digits, e.g. 2130837504 becomes
                // 0x7f020000.
                out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, Long.parseLong(f.group(2))));
            }
        }
        return out.append("</resources>\n").toString();
    }

    /** type/field-name -> resource name, for every resource that res/ defines. */
    static Map<String, String> definedNames(Path res) throws IOException {
        Map<String, String> names = new HashMap<>();
        // string-array and integer-array come before string and integer because alternation tries
        // in order, and \b would also let "string" match the start of "string-array".
        Pattern element = Pattern.compile("<(string-array|integer-array|string|plurals|color|style|dimen|bool|integer|array|item)\\b[^>]*?name=\"([^\"]+)\"[^>]*>");
        Pattern typeAttr = Pattern.compile("type=\"(\\w+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // kind is the directory name up to its first dash, e.g. drawable-hdpi gives
                // drawable and values-fr gives values.
                String dir = file.getParent().getFileName().toString(), kind = dir.split("-")[0], fileName = file.getFileName().toString();
                if (kind.equals("values")) {
                    Matcher m = element.matcher(Files.readString(file));
                    while (m.find()) {
                        String t = m.group(1);
                        // An item counts only with a type attribute, e.g. <item type="id"
                        // name="x"/>; items inside a style carry none and are skipped.
                        if (t.equals("item")) {
                            Matcher ta = typeAttr.matcher(m.group());
                            if (!ta.find()) continue;
                            t = ta.group(1);
                        }
                        // Both array kinds share R's array class.
                        if (t.equals("string-array") || t.equals("integer-array")) t = "array";
                        // The key uses R's field form, with dots and dashes turned into
                        // underscores; a later file defining the same key overwrites the earlier
                        // entry.
                        names.put(t + "/" + m.group(2).replace('.', '_').replace('-', '_'), m.group(2));
                    }
                } else {
                    // A file resource is named after its file without the extension, and a
                    // nine-patch loses the whole .9.png, e.g. icon.9.png gives icon.
                    String name = fileName.replaceAll("\\.9\\.png$|\\.[^.]+$", "");
                    names.put(kind + "/" + name, name);
                }
            }
        }
        return names;
    }

    static void patchIds(Path res) throws IOException {
        for (Path dir : list(res)) {
            // Only values directories are patched.
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path file : list(dir)) {
                // Every file in a values directory is read as text and written back only when at
                // least one <id .../> was replaced.
                String text = Files.readString(file), patched = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!patched.equals(text)) Files.writeString(file, patched);
            }
        }
    }

    // ---- helpers ----

    static void run(List<String> cmd) throws Exception {
        // stderr is merged into stdout so one reader drains everything.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child never blocks on a full pipe; lines
        // containing "is beyond type entryCount" are dropped from what is printed.
        List<String> lines = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).lines()
                .filter(l -> !l.contains("is beyond type entryCount")).collect(Collectors.toList());
        int rc = p.waitFor();
        // Output is printed only after the process ends, and before the exit code is checked, so a
        // failing run still shows its messages.
        lines.forEach(System.out::println);
        if (rc != 0) throw new IllegalStateException(cmd.get(0) + " " + cmd.get(1) + " failed with exit code " + rc);
    }

    static List<Path> list(Path dir) throws IOException {
        // Sorted so the unpacking order and the order of -S arguments are the same on every run.
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source still yields an empty target directory, so callers can rely on it
        // existing.
        if (!Files.exists(from)) { Files.createDirectories(to); return; }
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path q = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(q);
                else Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each child before its parent, so every directory is empty when
            // deleted; a missing path is a no-op.
            for (Path q : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(q);
        }
    }

    static String md5(Path file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[1 << 16];
            // read returns -1 at the end; the buffer is never empty, so 0 cannot occur.
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
        }
        // Lower-case hex of the 16-byte digest, used in the marker name.
        return HexFormat.of().formatHex(md.digest());
    }
}
