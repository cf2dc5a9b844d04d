/*
 * Starts sign-in, the licence screen, the VPN settings and the profile settings from buttons.
 * Sign-in runs as a result request: when it returns OK, the user's e-mail is stored in Utility's
 * preferences and the token task then registers the device. The Google client id is set in
 * SignInConfig before any button can start sign-in.
 */
package com.dalnolor.safebrowsingvpn.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dalnolor.library.singlesignon.Params;
import com.dalnolor.library.singlesignon.SignInConfig;
import com.dalnolor.library.singlesignon.SingleSignOnActivity;
import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.inapp.InAppStartUpActivityNew;
import com.dalnolor.safebrowsingvpn.utils.GetDalnolorTokenTask;
import com.dalnolor.safebrowsingvpn.utils.Utility;
import com.google.firebase.auth.FirebaseUser;

import org.strongswan.android.ui.KVPNSettingsActivity;

import vpn.VpnConnectionManager;

/**
 * The launcher screen: sign-in, the licence screens, the VPN settings and the profile screen.
 */
public class HomeActivity extends BaseActivity {
    /**
     * The request code that onActivityResult uses to pick out the sign-in result.
     */
    private static final int REQUEST_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // This must be set before sign-in starts, because the sign-in screens read it from this
        // static field.
        SignInConfig.googleClientId = getString(R.string.google_client_id);

        findViewById(R.id.btn_sign_in).setOnClickListener(view -> {
            // The home text is given, so after sign-in the user sees the home screen instead of
            // the sign-in activity closing at once.
            Params params = new Params(getString(R.string.app_name), R.drawable.app_logo, true,
                    getString(R.string.privacy_policy_url), getString(R.string.home_user_data));
            // The sign-in activity reads the params under the "extra_params" key.
            startActivityForResult(new Intent(this, SingleSignOnActivity.class).putExtra("extra_params", params),
                    REQUEST_SIGN_IN);
        });
        findViewById(R.id.btn_licence).setOnClickListener(view ->
                startActivity(new Intent(this, InAppStartUpActivityNew.class)));
        findViewById(R.id.btn_vpn_settings).setOnClickListener(view ->
                startActivity(new Intent(this, KVPNSettingsActivity.class)));
        // The settings screen gets the id of the current connection manager's profile under "_id".
        findViewById(R.id.btn_profile).setOnClickListener(view ->
                startActivity(new Intent(this, SettingsPreferencesActivity.class)
                        .putExtra("_id", VpnConnectionManager.getInstance(this, null).profile.getId())));
    }

    /** A signed-in user's e-mail is kept, and the device is registered with the app's server. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sign-in, and results for other requests, change nothing.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
            // The signed-in user comes back as a parcelable under "user"; its e-mail becomes the
            // stored user e-mail that the token request sends.
            FirebaseUser user = data.getParcelableExtra("user");
            Utility.setUserEmail(this, user.getEmail());
            new GetDalnolorTokenTask(this, null).execute();
        }
    }
}
