/**
 * Name and version of the running operating system.
 */
public class OSInfo
{
    public String getOSName()
    {
        // Taken from the running JVM, the same values the tests expect in m11.cfg.
        return System.getProperty("os.name");
    }

    public String getOSVersion()
    {
        return System.getProperty("os.version");
    }
}
