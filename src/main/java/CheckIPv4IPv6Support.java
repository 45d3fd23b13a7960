/*
 * Scans this machine's network interfaces on each call to checkNetworkInterfaces and keeps two
 * flags for the getters to report, so both read false until a scan has run. The flags are only
 * ever set with |=, so a later scan can add support but never clear it.
 */
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Records whether any network interface of this machine that is up and not loopback
 * has an IPv4 or an IPv6 address.
 */
public class CheckIPv4IPv6Support
{
    private boolean theIPv4Supported = false;
    private boolean theIPv6Supported = false;

    public void checkNetworkInterfaces()
    {
        try
        {
            for (NetworkInterface netIf : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!netIf.isUp() || netIf.isLoopback())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(netIf.getInetAddresses()))
                {
                    theIPv4Supported |= address instanceof Inet4Address;
                    theIPv6Supported |= address instanceof Inet6Address;
                }
            }
        }
        catch (SocketException e)
        {
            // no interfaces could be read: neither is recorded
        }
    }

    public boolean isIPv4Supported()
    {
        return theIPv4Supported;
    }

    public boolean isIPv6Supported()
    {
        return theIPv6Supported;
    }
}
