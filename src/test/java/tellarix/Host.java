/*
 * Runs the mod in a separate JVM, Fabric's Knot launcher on this test's own classpath, with the
 * folder as its working directory. Every line is written to the child's standard input, which is
 * then closed. The merged output is read to the end before the exit code is checked.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the mod in its launcher (as start.sh does) in a folder, feeds it console lines, returns what it printed. */
final class Host {
    private Host() {}

    static String run(Path dir, String... lines) throws Exception {
        return run(dir, List.of(), lines);
    }

    static String run(Path dir, List<String> flags, String... lines) throws Exception {
        // The hosts file path is resolved against dir, and class-data sharing is turned off for
        // the child JVM.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xshare:off",
                "-Djava.system.class.loader=net.fabricmc.loader.impl.launch.KnotClassLoader", "-Djdk.net.hosts.file=run/hosts"));
        cmd.addAll(flags);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.Knot"));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the writer ends the child's standard input after the last line.
        try (Writer in = p.outputWriter(StandardCharsets.UTF_8)) {
            for (String line : lines) in.write(line + "\n");
        }
        // Reading everything before waitFor keeps a full output pipe from stalling the child. Each
        // § and the one character after it are stripped so assertions see plain text.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("§.", "");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0, out);
        return out;
    }
}
