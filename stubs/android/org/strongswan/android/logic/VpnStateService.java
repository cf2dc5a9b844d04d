/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves. The VPN engine is not rebuilt: this bound service only keeps whether a
 * connection is up, and disconnect() ends it.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class VpnStateService extends Service {
    private final IBinder binder = new LocalBinder();
    private boolean connected;

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets a flag only; strongSwan's stops the daemon.
     */
    public void disconnect() {
        Log.i("VpnStateService", "disconnect, was connected: " + connected);
        connected = false;
    }
}
