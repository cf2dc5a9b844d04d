/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: a certificate with the alias it is stored under.
 */
package org.strongswan.android.security;

import java.security.cert.X509Certificate;

public class TrustedCertificateEntry {
    private final String alias;

    /**
     * The certificate is not kept, unlike strongSwan's, which stores it.
     */
    public TrustedCertificateEntry(String alias, X509Certificate certificate) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
