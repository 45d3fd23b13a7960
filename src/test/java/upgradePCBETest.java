/*
 * Runs upgradePCBE on a prepared m11.cfg and checks that the levels and version are set while
 * unrelated lines keep their place.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class upgradePCBETest
{
    @Test
    void writesLevelsAndVersionKeepingOtherKeys(@TempDir Path dir) throws Exception
    {
        Path m11 = dir.resolve("m11.cfg");
        Files.write(m11, List.of("Other.Key=kept", "Picard.NodeLevel=3", "Last.Key=kept too"));

        // Placed before the class name, -DProduct.Version becomes a system property of the child.
        Programs.run(dir, "-DProduct.Version=9.3.0.100", "upgradePCBE");
        assertEquals(List.of("Other.Key=kept", "Picard.NodeLevel=1", "Last.Key=kept too",
                "Picard.FeatureLevel=2", "PicardComponent.VersionNum=9.3.0.100"), Programs.lines(m11));

        Programs.run(dir, "upgradePCBE");
        // Without the property, the default version is written, replacing the existing line at
        // index 4 in place.
        assertEquals("PicardComponent.VersionNum=9.2.1.000", Programs.lines(m11).get(4));
    }
}
