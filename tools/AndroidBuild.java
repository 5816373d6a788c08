// Android build step, run by exec-maven-plugin (generate-sources) with the JDK's java, JDK classes only.
// Args: <target dir> <AndroidManifest.xml> <app res dir>. Library AARs come from <target>/aar/main (app)
// and <target>/aar/test (test only), copied there by maven-dependency-plugin.
// 1. Each AAR's classes.jar and libs/*.jar go into target/classes (test-only AARs: target/test-classes).
// 2. Library res are copied to target/aar-res/<aar>/res with the changes Debian's aapt v1 needs.
// 3. One aapt run (app res first) gives target/aapt/resources.ap_, R.txt and the app's R.java.
// 4. Each library package gets an R whose nested classes extend the app's, so library code reads the
//    merged ids; Robolectric finds the resources through com/android/tools/test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Turns the library AARs and the app's resources into classes, an aapt resource package and R
 * sources. main calls extract once per AAR. extract unpacks jars through unjar and rewrites
 * library res files through fix, then leaves a .done marker. main then reruns aapt only when some
 * input is newer than resources.ap_. It strips final from the app's nested R classes so that the
 * generated library R classes can extend them. The Robolectric config is rewritten on every run,
 * even when aapt is skipped.
 */
public class AndroidBuild {
    /**
     * Passed to aapt with -I, so framework resources resolve without being packaged.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Group 1 is an API-level qualifier: "values-v31" yields 31, "drawable-v21-land" yields 21,
     * and "values-land" does not match.
     */
    static final Pattern NEW_DIR = Pattern.compile("-v([0-9]+)(-|$)");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath(), manifest = Paths.get(args[1]).toAbsolutePath();
        Path appRes = Paths.get(args[2]).toAbsolutePath();
        Path aarRes = target.resolve("aar-res"), out = target.resolve("aapt");
        Path gen = target.resolve("generated-sources/aapt"), testClasses = target.resolve("test-classes");
        Set<String> mainAars = new HashSet<>();
        // Main AARs are unpacked with their res, and their file names are kept so the test pass
        // does not extract them a second time.
        for (Path aar : list(target.resolve("aar/main"), ".aar")) {
            mainAars.add(aar.getFileName().toString());
            extract(aar, target.resolve("classes"), aarRes, true);
        }
        // Test-only AARs get no res directory here, so they never reach aapt and get no R class.
        for (Path aar : list(target.resolve("aar/test"), ".aar"))
            if (!mainAars.contains(aar.getFileName().toString())) extract(aar, testClasses, aarRes, false);

        // Libraries whose R.txt names more symbols depend on the others: they go first.
        List<Path> libs = new ArrayList<>();
        // Removing ".aar" (4 chars) gives the same directory that extract writes to.
        for (String name : mainAars) libs.add(aarRes.resolve(name.substring(0, name.length() - 4)));
        Map<Path, List<String>> rtxt = new HashMap<>();
        // A library without R.txt reads as empty, sorts last and is later skipped when R classes
        // are made.
        for (Path lib : libs) rtxt.put(lib, Files.exists(lib.resolve("R.txt")) ? Files.readAllLines(lib.resolve("R.txt")) : List.of());
        // Negating the size sorts in descending order: 500 lines come before 120. Ties fall back
        // to the path string, so the -S order does not depend on HashSet iteration.
        libs.sort(Comparator.comparing((Path l) -> -rtxt.get(l).size()).thenComparing(Path::toString));

        String pkg = packageOf(manifest);
        Path apk = out.resolve("resources.ap_");
        Path assets = appRes.resolveSibling("assets");
        // Staleness takes the newest timestamp among the app res tree, the manifest and every
        // library's .done marker, which extract rewrites on each re-extraction.
        long newest = Math.max(newest(appRes), Files.getLastModifiedTime(manifest).toMillis());
        for (Path lib : libs) newest = Math.max(newest, Files.getLastModifiedTime(lib.resolve(".done")).toMillis());
        // A missing apk or a missing generated-sources dir also forces a full run.
        if (!Files.exists(apk) || !Files.isDirectory(gen) || Files.getLastModifiedTime(apk).toMillis() < newest) {
            Files.createDirectories(out);
            Files.createDirectories(gen);
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                    "--output-text-symbols", out.toString(), "-F", apk.toString(), "-S", appRes.toString()));
            // Library res dirs follow the app's -S in the sorted order.
            for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
            if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
            // The old apk goes first: if aapt fails, the next build finds no apk and rebuilds
            // instead of trusting a stale one.
            Files.deleteIfExists(apk);
            int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
            if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
            Path r = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            // Without final, the library R classes below can subclass these nested classes.
            Files.writeString(r, Files.readString(r).replace("public static final class ", "public static class "));

            Set<String> types = new HashSet<>();
            // An R.txt line looks like "int string app_name 0x7f0e0001", so token 1 is the
            // resource type ("string").
            for (String line : Files.readAllLines(out.resolve("R.txt"))) types.add(line.split(" ")[1]);
            Map<String, Set<String>> libTypes = new TreeMap<>();
            for (Path lib : libs) {
                if (rtxt.get(lib).isEmpty()) continue;
                // AARs that share a package merge into one TreeSet and therefore into one R class.
                Set<String> t = libTypes.computeIfAbsent(packageOf(lib.resolve("AndroidManifest.xml")), k -> new TreeSet<>());
                // Only types that the app's R.txt contains are kept, since each generated class
                // must extend an existing nested class of the app R.
                for (String line : rtxt.get(lib)) if (types.contains(line.split(" ")[1])) t.add(line.split(" ")[1]);
            }
            // The app package's R.java is aapt's own and must not be overwritten.
            libTypes.remove(pkg);
            for (Map.Entry<String, Set<String>> e : libTypes.entrySet()) {
                // For lib package a.b this gives "public static final class string extends
                // <pkg>.R.string {}", so a.b.R.string.x resolves to the inherited merged id.
                StringBuilder s = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
                for (String t : e.getValue())
                    s.append("    public static final class ").append(t).append(" extends ").append(pkg).append(".R.").append(t).append(" {}\n");
                Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
                Files.createDirectories(f.getParent());
                Files.writeString(f, s.append("}\n").toString());
            }
        }
        // The app manifest and the built apk are passed as the merged manifest and resource apk.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + pkg + "\n");
    }

    static List<Path> list(Path dir, String ext) throws IOException {
        // A missing directory counts as empty. Sorting gives a stable extraction order.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    static long newest(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Directories count too, so adding or removing a file in a res subdir changes the
            // result.
            return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    static String packageOf(Path manifest) throws IOException {
        // The first package="..." anywhere in the text is used, whatever element it belongs to.
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static void extract(Path aar, Path classes, Path aarRes, boolean withRes) throws IOException {
        String name = aar.getFileName().toString();
        Path lib = aarRes.resolve(name.substring(0, name.length() - 4)), done = lib.resolve(".done");
        // The AAR is skipped when its marker is newer than the AAR itself.
        if (Files.exists(done) && Files.getLastModifiedTime(done).compareTo(Files.getLastModifiedTime(aar)) > 0) return;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested stream reads the jar inside the current entry. It is left
                    // unclosed because closing it would close the outer zip.
                    unjar(new ZipInputStream(zip), classes);
                } else if (withRes && (n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                    write(lib.resolve(n), zip.readAllBytes());
                } else if (withRes && n.startsWith("res/")) {
                    String[] parts = n.split("/");
                    Matcher m = NEW_DIR.matcher(parts[1]);
                    if (parts.length != 3 || (m.find() && Integer.parseInt(m.group(1)) >= 30)) continue;
                    byte[] b = zip.readAllBytes();
                    // XML is passed through fix along with its directory name, which decides which
                    // rewrites apply.
                    if (n.endsWith(".xml")) b = fix(parts[1], new String(b, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    write(lib.resolve(n), b);
                }
            }
        }
        // The marker is written last, so a failed extraction leaves none and reruns next time.
        write(done, new byte[0]);
    }

    static void unjar(ZipInputStream jar, Path dir) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; )
            if (!e.isDirectory() && !e.getName().equals("META-INF/MANIFEST.MF")) write(dir.resolve(e.getName()), jar.readAllBytes());
    }

    // What Debian's aapt v1 does not take in library resources, written in the form it takes.
    static String fix(String dir, String xml) {
        // Outside values dirs, a reference such as android:id="@id/title" becomes "@+id/title",
        // which declares the id where it is used.
        if (!dir.startsWith("values")) return xml.replace("\"@id/", "\"@+id/");
        // <id name="x"/> becomes <item type="id" name="x"/>, and <dimen name="w">50%</dimen>
        // becomes a fraction-format dimen item.
        xml = xml.replaceAll("<id(\\s[^>]*?)\\s*/>", "<item type=\"id\"$1/>")
                .replaceAll("<id(\\s[^>]*)>([^<]*)</id>", "<item type=\"id\"$1>$2</item>")
                .replaceAll("<dimen(\\s[^>]*)>([-0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\"$1>$2</item>");
        // Only attr elements that name an android: attribute lose their format attribute.
        // quoteReplacement keeps any $ or \ in the tag literal.
        Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
        return m.appendTail(sb).toString();
    }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        // Existing files are overwritten.
        Files.write(p, b);
    }
}
