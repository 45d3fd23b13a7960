/*
 * Drives the PCBEConfig console dialogue through Programs.runAtTerminal, feeding each run's
 * answers as newline-separated typed lines, and then checks the printed messages and the m11.cfg
 * left in the temporary directory. Expected messages are looked up through Programs.message, so
 * the assertions follow the resource bundle's wording rather than fixed text. Runs inside one test
 * share the directory, so a later run sees the configuration written by an earlier one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The interactive set-up reads from the console, so each run is made under a pseudo-terminal.
 */
class PCBEConfigInteractiveTest
{
    @TempDir
    Path dir;

    private String setUp(String answers, String... args) throws Exception
    {
        // The arguments are joined with spaces into one shell command, so with none given the
        // command is the class name followed by a space.
        Programs.Run run = Programs.runAtTerminal(dir, answers, "PCBEConfig " + String.join(" ", args));
        // Passing the output as the failure message shows the whole dialogue when the exit code is
        // not 0.
        assertEquals(0, run.exitCode(), run.output());
        return run.output();
    }

    private static void assertSeen(String output, String... keys)
    {
        for (String key : keys)
        {
            assertTrue(output.contains(Programs.message(key)), key + " not seen in:\n" + output);
        }
    }

    private List<String> m11() throws Exception
    {
        return Programs.lines(dir.resolve("m11.cfg"));
    }

    @Test
    void firstRunAsksForCredentialsAndSerialPort() throws Exception
    {
        // refused username, differing confirmation, port 1 not confirmed, then Other
        String output = setUp("ab\nadmin\nsecret1\nsecret2\nsecret1\nsecret1\n1\nn\n3\n/dev/ttyUSB0\ny\n");

        assertSeen(output, "TITLE", "INVALID_USERNAME", "PASSWORD_ERROR", "SELECT_SERIAL", "SERIAL_OTHER",
                "CONFIRM_SETTINGS");
        assertTrue(m11().containsAll(List.of("Picard.Username=admin", "Picard.Password=" + Programs.SECRET1_MD5,
                "MicroLinkPowerSource.DeviceURL=RS232://localhost:/dev/ttyUSB0:smart",
                "MicroLinkPowerSource.SerialPort=/dev/ttyUSB0")), m11().toString());
    }

    @Test
    void laterRunLogsInBeforeChanges() throws Exception
    {
        // A non-interactive run first stores admin and secret1, so the interactive runs below must
        // log in before changing anything.
        Programs.run(dir, "PCBEConfig", "user=admin", "pass=secret1", "signal=Serial", "port=/dev/ttyS0");

        // wrong pair, then a new username and the same password
        String output = setUp("admin\nwrong1\nadmin\nsecret1\ny\noperator\nn\n2\ny\n");
        assertSeen(output, "LOGINERROR", "PROMPT_NEW_USERNAME", "PROMPT_NEW_PASSWORD");
        assertTrue(m11().containsAll(List.of("Picard.Username=operator", "Picard.Password=" + Programs.SECRET1_MD5,
                "MicroLinkPowerSource.SerialPort=/dev/ttyS1")), m11().toString());

        // a new password, with a differing confirmation first
        output = setUp("operator\nsecret1\nn\ny\nnewpass\nother1\nnewpass\nnewpass\n1\ny\n");
        assertSeen(output, "PASSWORD_ERROR");
        assertTrue(m11().containsAll(List.of("Picard.Username=operator", "Picard.Password=" + Programs.NEWPASS_MD5)),
                m11().toString());
    }

    @Test
    void skipKernelCheckOffersUsbBehindAWarning() throws Exception
    {
        // USB, override refused: the configuration is asked again without it
        setUp("adebr\nbjhtvz9\nmotwus2\n9\nv\n2\nd\n", "skip_kernel_check");
        assertTrue(m11().contains("MicroLinkPowerSource.SerialPort=/dev/ttyS0"), m11().toString());

        String output = setUp("adqos\nuikzyz9\nz\nm\n4\nh\n", "skip_kernel_check");
        assertSeen(output, "KERNEL_USB_PANIC_WARNING", "CONFIRM_OVERRIDE");
        assertTrue(output.contains("[2]: USB"), output);
        // The message is a format string filled with the JVM's os.version, the same value the
        // program sees.
        assertTrue(output.contains(String.format(Programs.message("KERNEL_VERSION_UNKNOWN"),
                System.getProperty("os.version"))), output);
        assertTrue(m11().containsAll(List.of("MicroLinkPowerSource.DeviceURL=USB://localhost",
                "MicroLinkPowerSource.SerialPort=USB", "MicroLinkPowerSource.ProtocolId=4")), m11().toString());
    }

    @Test
    void endOfInputStopsTheSetUp() throws Exception
    {
        // no console at all, then input ending at the password and at a y/n question
        assertEquals(1, Programs.run(dir, "PCBEConfig").exitCode());
        assertEquals(1, Programs.runAtTerminal(dir, "admin\n", "PCBEConfig").exitCode());
        // Input that ends before the set-up finishes must leave no m11.cfg behind.
        assertFalse(dir.resolve("m11.cfg").toFile().exists());

        Programs.run(dir, "PCBEConfig", "user=admin", "pass=secret1", "signal=Serial", "port=/dev/ttyS0");
        List<String> before = m11();
        Programs.Run run = Programs.runAtTerminal(dir, "admin\nsecret1\n", "PCBEConfig");
        assertEquals(1, run.exitCode(), run.output());
        // Comparing whole line lists checks that an interrupted later run rewrote nothing, not
        // even the order of lines.
        assertEquals(before, m11());
    }
}
