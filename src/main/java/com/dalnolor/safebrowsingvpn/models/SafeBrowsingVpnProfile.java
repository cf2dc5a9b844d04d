/*
 * Creates a strongSwan VPN profile already filled with the app's default name, gateway,
 * credentials, type, subnets and DNS servers from Config.
 */
package com.dalnolor.safebrowsingvpn.models;

import android.content.pm.PackageManager;

import com.dalnolor.safebrowsingvpn.utils.Config;

import java.util.UUID;

import org.strongswan.android.data.VpnProfile;

/**
 * A VPN profile with the app's defaults.
 */
public class SafeBrowsingVpnProfile extends VpnProfile {
    public SafeBrowsingVpnProfile(PackageManager packageManager) {
        // A random UUID gives each new profile its own identity, even though all other values are
        // the same defaults.
        setUUID(UUID.randomUUID());
        setName(Config.DEFAULT_NAME);
        setGateway(Config.DEFAULT_GATEWAY);
        setUsername(Config.DEFAULT_USERNAME);
        setPassword(Config.DEFAULT_PASSWORD);
        setVpnType(Config.DEFAULT_VPN_TYPE);
        setIncludedSubnets(Config.DEFAULT_SUBNET);
        setDnsServers(Config.DEFAULT_DNS_SERVER);
    }
}
