/*
 * Connection defaults for one IKEv2 EAP VPN profile: name, gateway host, tunnel subnet and DNS
 * server. The username and password are not final, so code elsewhere can assign them at runtime.
 */
package com.dalnolor.safebrowsingvpn.utils;

import org.strongswan.android.data.VpnType;

public final class Config {
    public static final String DEFAULT_NAME = "Safebrowing VPN";
    public static final String DEFAULT_GATEWAY = "vpn.vendor.example";
    public static String DEFAULT_USERNAME =  "";
    public static String DEFAULT_PASSWORD =  "";
    public static final VpnType DEFAULT_VPN_TYPE = VpnType.IKEV2_EAP;
    public static final String DEFAULT_SUBNET = "100.83.0.1/32";
    public static final String DEFAULT_DNS_SERVER = "100.83.0.1";
}
