/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: address parsing without name look-ups.
 */
package org.strongswan.android.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class Utils {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    /** Parses a numeric IPv4 or IPv6 address; a host name is refused, never looked up. */
    public static InetAddress parseInetAddress(String address) throws UnknownHostException {
        if (IPV4.matcher(address).matches()) {
            return InetAddress.getByName(address);
        }
        if (IPV6.matcher(address).matches()) {
            // in brackets an address that does not parse fails at once instead of being looked up
            return InetAddress.getByName("[" + address + "]");
        }
        throw new UnknownHostException("not a numeric address: " + address);
    }
}
