/*
 * Turns the AAR dependencies of a plain Java build into Android build outputs: it reads the AAR
 * paths from two class-path files, copies their jar classes into the main or test class folders,
 * compiles library and app resources with aapt2, links them into one resource archive, merges
 * manifests and generates R sources. The steps run in a fixed order, because the link needs the
 * merged manifest and the compiled zips, and the library R classes need the link's symbol file.
 * The static fields are set first in main and read by the helpers. A rerun whose stamp and marker
 * file match does nothing.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run at generate-sources:
 * unpacks each AAR's classes onto the class path (test-only AARs into test-classes), merges the
 * libraries' manifest entries into the app's manifest, links all resources with aapt2 against the
 * framework, writes the R classes (the app's, the extra packages the code names, one per library)
 * and the Robolectric test config.
 *
 * Usage: java AndroidBuild.java <basedir> <frameworkRes> <appPackage> <extraPackages,...>
 */
public class AndroidBuild {
    /**
     * work is target/android, a scratch folder wiped before each full run.
     */
    static Path base, target, work;
    /**
     * Used to replace ${applicationId} in library manifests and to skip the app's own package when
     * writing library R classes.
     */
    static String appPackage;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        appPackage = args[2];
        String extraPackages = args[3];
        target = base.resolve("target");
        work = target.resolve("android");

        // A missing class-path file gives an empty list.
        List<Path> mainAars = aars(target.resolve("cp-main.txt"));
        List<Path> testAars = new ArrayList<>(aars(target.resolve("cp-test.txt")));
        // An AAR on both lists is removed from the test list by Path equality, so its classes go
        // only into classes.
        testAars.removeAll(mainAars);

        String stamp = stampOf(mainAars, testAars);
        Path stampFile = work.resolve("stamp");
        // The marker in the classes folder is also required, so emptying that folder while the
        // stamp file survives still forces a full run.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes/META-INF/android-build"))) {
            System.out.println("[android] up to date");
            return;
        }
        // Stale unzipped AARs and zips from earlier runs would otherwise be picked up again.
        deleteTree(work);
        Files.createDirectories(work);

        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        for (Path aar : mainAars) unpackClasses(aar, classes);
        for (Path aar : testAars) unpackClasses(aar, testClasses);

        // Library resources, manifests and symbol lists.
        List<String[]> libs = new ArrayList<>(); // package, R.txt path
        List<Path> flatZips = new ArrayList<>();
        List<String> libManifests = new ArrayList<>();
        int n = 0;
        for (Path aar : mainAars) {
            // The running index keeps folders apart when two AARs share a file name, e.g. 0-core
            // and 1-core.
            Path dir = work.resolve("aar/" + (n++) + "-" + aar.getFileName().toString().replace(".aar", ""));
            unzip(aar, dir, e -> e.startsWith("res/") || e.equals("R.txt") || e.equals("AndroidManifest.xml"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            // An AAR without a manifest gives no resources, permissions or R class, though its
            // classes were already unpacked.
            if (!Files.exists(manifest)) continue;
            String text = Files.readString(manifest);
            libManifests.add(text);
            // The first package attribute in the manifest text names the library's R package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
            String pkg = m.find() ? m.group(1) : null;
            if (Files.isDirectory(dir.resolve("res"))) {
                Path zip = dir.resolve("res.zip");
                run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", zip.toString());
                flatZips.add(zip);
            }
            // Only libraries with a package and a non-empty R.txt get an R class later.
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
                libs.add(new String[]{pkg, dir.resolve("R.txt").toString()});
            }
        }
        Path appZip = work.resolve("app-res.zip");
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());

        Path mergedManifest = target.resolve("AndroidManifest.xml");
        Files.writeString(mergedManifest, mergeManifests(Files.readString(base.resolve("src/main/AndroidManifest.xml")), libManifests));

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // Extra packages are passed colon-separated, so "a.b,c.d" becomes "a.b:c.d"; the text
        // symbol file written here supplies the ids for the library R classes.
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", frameworkRes,
                "--manifest", mergedManifest.toString(), "--auto-add-overlay",
                "--java", gen.toString(), "--extra-packages", extraPackages.replace(',', ':'),
                "--output-text-symbols", work.resolve("R.txt").toString(),
                "-o", target.resolve("resources.ap_").toString()));
        for (Path zip : flatZips) { link.add("-R"); link.add(zip.toString()); }
        // With auto-add-overlay, later -R inputs override earlier ones, so the app's zip goes last
        // to win over same-named library resources.
        link.add("-R"); link.add(appZip.toString());
        run(link.toArray(new String[0]));

        writeLibraryRs(gen, libs, Files.readAllLines(work.resolve("R.txt")), extraPackages);

        // Robolectric reads this properties file from the test class path to find the resource
        // archive, merged manifest and package.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + mergedManifest + "\n"
                + "android_custom_package=" + appPackage + "\n");
        // The marker and stamp are written only after every step succeeded, so a failed run leaves
        // no stamp and the next run starts over.
        Files.createDirectories(classes.resolve("META-INF"));
        Files.writeString(classes.resolve("META-INF/android-build"), stamp);
        Files.writeString(stampFile, stamp);
    }

    static List<Path> aars(Path classpathFile) throws IOException {
        if (!Files.exists(classpathFile)) return List.of();
        // Trim drops the trailing newline before the list is split on the platform path separator.
        return Arrays.stream(Files.readString(classpathFile).trim().split(File.pathSeparator))
                .filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
    }

    static String stampOf(List<Path> mainAars, List<Path> testAars) throws IOException {
        // The stamp joins both AAR lists with each path and modification time under src/main/res
        // and the manifest, sorted for a stable order, so touching any resource changes it.
        StringBuilder sb = new StringBuilder(mainAars + "|" + testAars);
        for (Path root : List.of(base.resolve("src/main/res"), base.resolve("src/main/AndroidManifest.xml"))) {
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.sorted().collect(Collectors.toList())) {
                    sb.append('|').append(p).append(':').append(Files.getLastModifiedTime(p).toMillis());
                }
            }
        }
        // hashCode gives a 32-bit int, written as at most eight hex digits.
        return Integer.toHexString(sb.toString().hashCode());
    }

    /** classes.jar and libs/*.jar go into the output folder; service files are appended. */
    static void unpackClasses(Path aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // Only classes.jar and jars under libs/ are extracted; other AAR entries are
                // ignored here.
                if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        extractJar(in, out);
                    }
                }
            }
        }
    }

    static void extractJar(ZipInputStream in, Path out) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Each jar's MANIFEST.MF is skipped so jars do not overwrite one another's.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path dest = out.resolve(e.getName()).normalize();
            // Entries whose normalized path leaves the output folder, such as ones with "..", are
            // skipped.
            if (!dest.startsWith(out)) continue;
            Files.createDirectories(dest.getParent());
            byte[] data = in.readAllBytes();
            // A service file already written by an earlier jar is appended to unless it already
            // holds the new text, so "a.Impl" plus "b.Impl" becomes "a.Impl\nb.Impl"; every other
            // file is overwritten by the last jar.
            if (e.getName().startsWith("META-INF/services/") && Files.exists(dest)) {
                String old = Files.readString(dest);
                String add = new String(data, StandardCharsets.UTF_8);
                if (!old.contains(add.trim())) Files.writeString(dest, old + "\n" + add);
            } else {
                Files.write(dest, data);
            }
        }
    }

    interface NameFilter { boolean test(String name); }

    static void unzip(Path zipPath, Path out, NameFilter filter) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // The filter sees entry names such as res/values/values.xml.
                if (e.isDirectory() || !filter.test(e.getName())) continue;
                Path dest = out.resolve(e.getName()).normalize();
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Adds each library's application components and permissions to the app's manifest, as
     * Android's manifest merger does. A component already declared is merged by its meta-data.
     */
    static String mergeManifests(String app, List<String> libs) {
        // names starts with every name in the app manifest and grows as library components are
        // added; extraMeta gathers meta-data from repeated components, keyed by component name.
        StringBuilder components = new StringBuilder();
        Set<String> permissions = new LinkedHashSet<>();
        Map<String, StringBuilder> extraMeta = new LinkedHashMap<>();
        Set<String> names = new HashSet<>();
        Matcher own = Pattern.compile("<(activity|service|provider|receiver|meta-data|uses-permission)\\s[^>]*?android:name=\"([^\"]+)\"").matcher(app);
        while (own.find()) names.add(own.group(2));
        // The backreference makes a non-self-closing element end at the first closing tag of the
        // same kind; DOTALL lets it span lines.
        Pattern element = Pattern.compile("<(activity|activity-alias|service|provider|receiver|meta-data)\\b(?:[^>]*?/>|.*?</\\1>)", Pattern.DOTALL);
        Pattern perm = Pattern.compile("<uses-permission\\b[^>]*?/>", Pattern.DOTALL);
        for (String lib : libs) {
            // Comments are stripped so commented-out elements are not matched, and
            // "${applicationId}.provider" becomes the app package plus ".provider".
            lib = lib.replaceAll("(?s)<!--.*?-->", "").replace("${applicationId}", appPackage);
            int a = lib.indexOf("<application");
            String head = a < 0 ? lib : lib.substring(0, a);
            Matcher p = perm.matcher(head);
            while (p.find()) {
                Matcher nm = Pattern.compile("android:name=\"([^\"]+)\"").matcher(p.group());
                // Permissions come only from before the application tag; the set drops repeats
                // across libraries, and names already in the app manifest or marked for removal
                // are left out.
                if (nm.find() && !names.contains(nm.group(1)) && !p.group().contains("tools:node=\"remove\"")) {
                    permissions.add("    <uses-permission android:name=\"" + nm.group(1) + "\" />");
                }
            }
            if (a < 0) continue;
            String body = lib.substring(lib.indexOf('>', a) + 1);
            Matcher m = element.matcher(body);
            while (m.find()) {
                // tools: attributes are dropped from the copied text, so the removal check reads
                // the unstripped match instead.
                String el = m.group().replaceAll("\\s+tools:[a-zA-Z]+=\"[^\"]*\"", "");
                Matcher nm = Pattern.compile("android:name=\"([^\"]+)\"").matcher(el);
                if (!nm.find() || m.group().contains("tools:node=\"remove\"")) continue;
                String name = nm.group(1);
                // The first library to declare a name wins; a later duplicate component
                // contributes only its meta-data children, and a duplicate meta-data is dropped.
                if (names.add(name)) {
                    components.append("        ").append(el).append('\n');
                } else if (!m.group(1).equals("meta-data")) {
                    Matcher meta = Pattern.compile("<meta-data\\b[^>]*?/>", Pattern.DOTALL).matcher(el);
                    while (meta.find()) {
                        extraMeta.computeIfAbsent(name, k -> new StringBuilder()).append("            ")
                                .append(meta.group().replaceAll("\\s+", " ")).append('\n');
                    }
                }
            }
        }
        String merged = components.toString();
        for (Map.Entry<String, StringBuilder> e : extraMeta.entrySet()) {
            // Components declared only in the app manifest are not in merged, so their collected
            // meta-data is skipped.
            int at = merged.indexOf("android:name=\"" + e.getKey() + "\"");
            if (at < 0) continue;
            int tagStart = merged.lastIndexOf('<', at);
            String tag = merged.substring(tagStart + 1).split("\\s", 2)[0];
            int tagEnd = merged.indexOf('>', at);
            String meta = e.getValue().toString();
            // Only meta-data entries whose name is not yet present are added.
            StringBuilder add = new StringBuilder();
            for (String line : meta.split("\n")) {
                Matcher nm = Pattern.compile("android:name=\"([^\"]+)\"").matcher(line);
                // The name check searches all of merged, not only this component.
                if (nm.find() && !merged.contains("\"" + nm.group(1) + "\"")) add.append(line).append('\n');
            }
            // A self-closing "<service ... />" is opened up into "<service ...>", the new
            // meta-data lines and "</service>".
            if (merged.charAt(tagEnd - 1) == '/') {
                merged = merged.substring(0, tagEnd - 1) + ">\n" + add + "        </" + tag + ">" + merged.substring(tagEnd + 1);
            } else {
                int close = merged.indexOf("</" + tag + ">", tagEnd);
                merged = merged.substring(0, close) + add + merged.substring(close);
            }
        }
        // quoteReplacement keeps $ or backslashes in the merged text from being read as group
        // references.
        String result = app.replaceFirst("</application>", Matcher.quoteReplacement(merged) + "    </application>");
        int appTag = result.indexOf("<application");
        // Permissions go right before the application tag, one per line.
        return result.substring(0, appTag) + String.join("\n", permissions) + "\n    " + result.substring(appTag);
    }

    /** One R class per library package, with the ids the app's link gave to its symbols. */
    static void writeLibraryRs(Path gen, List<String[]> libs, List<String> appSymbols, String extraPackages) throws IOException {
        // A line "int string app_name 0x7f0f0001" maps key string/app_name to "int 0x7f0f0001";
        // styleable lines carry int[] and a braced list.
        Map<String, String> values = new HashMap<>();
        for (String line : appSymbols) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + "/" + p[2], p[0] + " " + p[3]);
        }
        // Packages aapt2 already wrote an R for, and libraries sharing a package, are skipped.
        Set<String> done = new HashSet<>(List.of(extraPackages.split(",")));
        done.add(appPackage);
        for (String[] lib : libs) {
            if (!done.add(lib[0])) continue;
            // TreeMap orders the inner classes by resource type.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(Paths.get(lib[1]))) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                String v = values.get(p[1] + "/" + p[2]);
                // Library symbols with no id in the app link are dropped, so every value comes
                // from the link rather than the library's own R.txt.
                if (v == null) continue;
                String[] tv = v.split(" ", 2);
                // Braces are stripped and re-added, so "{ 0x1,0x2 }" becomes "{ 0x1,0x2 }" with
                // the spacing set here.
                String value = tv[0].equals("int[]") ? "{ " + tv[1].replaceAll("[{}]", "").trim() + " }" : tv[1];
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("        public static ").append(tv[0]).append(' ').append(p[2]).append(" = ").append(value).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + lib[0] + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                src.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
            }
            src.append("}\n");
            Path file = gen.resolve(lib[0].replace('.', '/') + "/R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, src.toString());
        }
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot stall the tool.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, 200));
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their folders, so each folder is empty when
            // deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
