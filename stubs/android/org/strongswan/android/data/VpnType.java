/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: the VPN types the app uses, with the features each needs.
 */
package org.strongswan.android.data;

import java.util.EnumSet;

public enum VpnType {
    /**
     * strongSwan defines more VPN types than this one.
     */
    IKEV2_EAP(EnumSet.of(VpnTypeFeature.USER_PASS));

    public enum VpnTypeFeature {
        CERTIFICATE,
        USER_PASS
    }

    private final EnumSet<VpnTypeFeature> features;

    VpnType(EnumSet<VpnTypeFeature> features) {
        this.features = features;
    }

    public boolean has(VpnTypeFeature feature) {
        return features.contains(feature);
    }
}
