/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: CA certificates looked up in the system's CA store.
 */
package org.strongswan.android.logic;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class TrustedCertificateManager {
    private static final TrustedCertificateManager INSTANCE = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return INSTANCE;
    }

    /** The CA certificate stored under the alias, or null when there is none. */
    public X509Certificate getCACertificateFromAlias(String alias) {
        // Reloads the store each call; strongSwan's caches it.
        try {
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            return (X509Certificate) store.getCertificate(alias);
        } catch (Exception e) {
            Log.w("TrustedCertificateManager", "no CA store", e);
            return null;
        }
    }
}
