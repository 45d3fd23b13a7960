/*
 * Runs PCBEConfig with key=value command-line arguments through Programs.run, each test in its own
 * temporary directory. Each test checks the exit code, the printed messages, m11.cfg line for
 * line, and comps.m11. A completed command-line set-up exits with 1 here, while argument errors
 * exit with 2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PCBEConfigTest
{
    private static final String MICROLINK = "com.apcc.m11.components.MicroLinkPowerSource.MicroLinkPowerSource";
    private static final String ALI = "com.apcc.m11.components.AliCommunication.Ali";

    @TempDir
    Path dir;

    private Programs.Run configure(String... args) throws Exception
    {
        // The class name goes first so that the arguments reach PCBEConfig's main rather than the
        // java launcher.
        return Programs.run(dir, Stream.concat(Stream.of("PCBEConfig"), Stream.of(args)).toArray(String[]::new));
    }

    @Test
    void commandLineWritesM11CfgAndEditsCompsM11() throws Exception
    {
        // MICROLINK is listed twice, with two other power-source entries before it. The expected
        // result keeps ALI and one MICROLINK, which is what CompsM11Edit's deleteEntry (removing
        // every copy) followed by addEntry would give.
        Files.write(dir.resolve("comps.m11"), List.of(ALI,
                "com.apcc.m11.components.USBPowerSource.USBPowerSource",
                "com.apcc.m11.components.PowerSource.PowerSource", MICROLINK, MICROLINK));

        Programs.Run run = configure("user=admin", "pass=secret1", "signal=Serial", "port=/dev/ttyS1");

        assertEquals(1, run.exitCode(), run.output());
        // The real path resolves any symbolic link in the temporary directory's path, and the
        // expected host.* values are compared against it.
        String home = dir.toRealPath().toString();
        // The order is checked too, so the program must write these keys in exactly this sequence
        // to a file that did not exist.
        assertEquals(List.of("PicardComponent.VersionNum=9.2.1.601",
                "PicardComponent.OSName=" + System.getProperty("os.name"),
                "PicardComponent.OSVersion=" + System.getProperty("os.version"),
                "Picard.Username=admin",
                "Picard.Password=" + Programs.SECRET1_MD5,
                "DiscoveryListener.ListenerPort=2161",
                "DiscoveryListener.VersionOid=.3.4.100.5",
                "Notifier.NotifierExe=notifier",
                "MicroLinkPowerSource.DeviceURL=RS232://localhost:/dev/ttyS1:smart",
                "MicroLinkPowerSource.SerialPort=/dev/ttyS1",
                "MicroLinkPowerSource.ProtocolId=1",
                "httpcomp.PortNumber=3052",
                "Picard.NodeLevel=1",
                "Picard.FeatureLevel=2",
                "host.ExeDirectory=" + home + "/bin",
                "host.ComponentDirectory=" + home + "/comp",
                "host.ApplicationDirectory=" + home,
                "OSShutdownerlet.ShutdownExe=" + home + "/bin/shutdown"), Programs.lines(dir.resolve("m11.cfg")));
        assertEquals(List.of(ALI, MICROLINK), Programs.lines(dir.resolve("comps.m11")));
    }

    @Test
    void storedCredentialsGuardLaterRuns() throws Exception
    {
        configure("user=admin", "pass=secret1", "signal=Serial", "port=/dev/ttyS1");
        Path m11 = dir.resolve("m11.cfg");
        List<String> stored = Programs.lines(m11);

        // A wrong password must change nothing, even though the signal and port differ from the
        // stored ones.
        Programs.Run wrong = configure("user=admin", "pass=secret2", "signal=USB_NO_KERNEL_CHECK", "port=x");
        assertTrue(wrong.output().contains(Programs.message("LOGINERROR")), wrong.output());
        assertEquals(stored, Programs.lines(m11));

        // With the right pair, the USB choice replaces the serial settings while the stored
        // password hash stays the same.
        Programs.Run right = configure("user=admin", "pass=secret1", "signal=USB_NO_KERNEL_CHECK", "port=x", "start");
        assertEquals(1, right.exitCode(), right.output());
        List<String> rewritten = Programs.lines(m11);
        assertTrue(rewritten.contains("Picard.Password=" + Programs.SECRET1_MD5));
        assertTrue(rewritten.contains("MicroLinkPowerSource.DeviceURL=USB://localhost"));
        assertTrue(rewritten.contains("MicroLinkPowerSource.SerialPort=USB"));
        assertTrue(rewritten.contains("MicroLinkPowerSource.ProtocolId=4"));

        // the agent's init script, or its stand-in from stubs/, is run by "start"
        Assumptions.assumeTrue(Files.isExecutable(Paths.get("/etc/init.d/PBEAgent")));
        Path log = dir.resolve("PBEAgent.log");
        // Polls for up to 50 × 100 ms, about 5 s, since the script may write its log after the
        // program has exited.
        for (int i = 0; i < 50 && !Files.exists(log); i++)
        {
            Thread.sleep(100);
        }
        assertEquals(List.of("start"), Programs.lines(log));
    }

    @Test
    void badArgumentsPrintTheirMessageAndWriteNothing() throws Exception
    {
        // Only the usage text's first line is sought in the output.
        String usage = Programs.message("COMMAND_USAGE_MESSAGE").split("\n")[0];

        Programs.Run tooFew = configure("user=admin", "pass=secret1", "signal=Serial");
        // Three arguments are one short of the four the command line needs here.
        assertEquals(2, tooFew.exitCode());
        assertTrue(tooFew.output().contains(usage), tooFew.output());

        Programs.Run badSignal = configure("user=admin", "pass=secret1", "signal=Parallel", "port=x");
        assertEquals(2, badSignal.exitCode());
        assertTrue(badSignal.output().contains(usage), badSignal.output());

        // Plain USB is refused with the kernel version message, unlike USB_NO_KERNEL_CHECK in the
        // previous test.
        Programs.Run usb = configure("user=admin", "pass=secret1", "signal=USB", "port=x");
        assertEquals(2, usb.exitCode());
        assertTrue(usb.output().contains(String.format(Programs.message("KERNEL_VERSION_UNKNOWN"),
                System.getProperty("os.version"))), usb.output());

        Programs.Run shortName = configure("user=ab", "pass=secret1", "signal=Serial", "port=x");
        assertTrue(shortName.output().contains(Programs.message("INVALID_USERNAME")), shortName.output());

        // None of the four refused runs may have created m11.cfg.
        assertFalse(Files.exists(dir.resolve("m11.cfg")));
    }
}
