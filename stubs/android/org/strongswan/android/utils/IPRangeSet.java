/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: a set of addresses and CIDR subnets.
 */
package org.strongswan.android.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPRangeSet {
    /**
     * Parses space-separated addresses and subnets such as "10.0.0.1 192.168.0.0/16 fd00::/8";
     * null when any part does not parse.
     */
    public static IPRangeSet fromString(String ranges) {
        for (String part : ranges.trim().split("\\s+")) {
            String[] subnet = part.split("/", -1);
            try {
                InetAddress address = Utils.parseInetAddress(subnet[0]);
                int bits = address.getAddress().length * 8;
                int prefix = subnet.length == 1 ? bits : Integer.parseInt(subnet[1]);
                if (subnet.length > 2 || prefix < 0 || prefix > bits) {
                    return null;
                }
            } catch (UnknownHostException | NumberFormatException e) {
                return null;
            }
        }
        // The parsed ranges are not kept; strongSwan's set holds them.
        return new IPRangeSet();
    }
}
