/*
 * Starts each program as a child java process in the test's directory with the compiled classes on
 * its class path. It writes the given input to the child's standard input and closes it, then
 * waits and returns the exit code with stdout and stderr combined. runAtTerminal wraps the same
 * command in script so the program gets a pseudo-terminal.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

/**
 * Runs the built programs as their users do: a separate java process in a given directory,
 * or the same under a pseudo-terminal (util-linux script) with typed answers.
 */
final class Programs
{
    record Run(int exitCode, String output) {}

    private static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    /**
     * Resolved once against the test's own working directory, so the path stays valid after the
     * child starts in another directory.
     */
    private static final String CLASSES = Paths.get("target", "classes").toAbsolutePath().toString();
    private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("PCBEConfig", Locale.US);

    /** MD5 hex of "secret1" and of "newpass", as md5sum gives them */
    static final String SECRET1_MD5 = "e5e86212b9af265ceaa0d65f329d0f32";
    static final String NEWPASS_MD5 = "e6053eb8d35e02ae40beeeacef203c1a";

    private Programs() {}

    static String message(String key)
    {
        return MESSAGES.getString(key);
    }

    static Run run(Path dir, String... args) throws Exception
    {
        List<String> command = new ArrayList<>(List.of(JAVA, "-cp", CLASSES));
        command.addAll(Arrays.asList(args));
        return start(dir, command, "");
    }

    static Run runAtTerminal(Path dir, String answers, String args) throws Exception
    {
        String java = "'" + JAVA + "' -cp '" + CLASSES + "' " + args;
        // -q keeps script quiet, -e returns the child's exit code instead of script's own, -c runs
        // the command through a shell, and /dev/null discards the typescript.
        return start(dir, List.of("script", "-qec", java, "/dev/null"), answers);
    }

    static List<String> lines(Path file) throws IOException
    {
        return Files.readAllLines(file, StandardCharsets.UTF_8);
    }

    private static Run start(Path dir, List<String> command, String input) throws Exception
    {
        Path output = dir.resolve("program.out");
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectErrorStream(true).redirectOutput(output.toFile()).start();
        try (OutputStream stdin = process.getOutputStream())
        {
            // Closing stdin after the answers gives the program end of input, which the
            // end-of-input tests rely on.
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        if (!process.waitFor(20, TimeUnit.SECONDS))
        {
            // Descendants are killed first, since under script the java process is a child that
            // could outlive the kill.
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
            try (InputStream start = Files.newInputStream(output))
            {
                throw new AssertionError("still running after 20 s:\n" + new String(start.readNBytes(4000)));
            }
        }
        return new Run(process.exitValue(), Files.readString(output));
    }
}
