/*
 * Runs the sign-out steps in order on a background thread: stop the connection, drop the stored
 * profile, wipe the app's preference file, then clear the recorded email.
 */
package org.strongswan.android.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnolor.safebrowsingvpn.utils.Constants;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import vpn.VpnConnectionManager;

/**
 * Off the main thread: ends the VPN connection, deletes the app's stored profile and forgets the
 * signed-in account.
 */
public class DisconnectAccount extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final VpnStateService service;
    private final VpnProfileDataSource dataSource;

    public DisconnectAccount(Context context, VpnStateService service, VpnProfileDataSource dataSource) {
        this.context = context.getApplicationContext();
        this.service = service;
        this.dataSource = dataSource;
    }

    @Override
    protected Void doInBackground(Void... params) {
        service.disconnect();
        // getInstance reads the profile id from the preference file, so this lookup must come
        // before the clear below; after the clear, getInstance would insert and record a new
        // default profile instead.
        dataSource.deleteVpnProfile(VpnConnectionManager.getInstance(context, null).profile);
        context.getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        Utility.setUserEmail(context, null);
        return null;
    }
}
