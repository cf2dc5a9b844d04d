/*
 * Checks that HomeActivity's buttons open the right screens, and that a sign-in result starts a
 * token task that registers the device with a licence server. JUnit builds a new test instance for
 * each method, so each test gets a freshly set-up home screen from the field. signIn returns a
 * user to the screen and polls until its progress dialog closes, once against a real local server
 * process and once against a port where nothing is listening.
 */
package com.dalnolor.safebrowsingvpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.preference.PreferenceManager;

import com.dalnolor.library.singlesignon.Params;
import com.dalnolor.library.singlesignon.SingleSignOnActivity;
import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.inapp.InAppStartUpActivityNew;
import com.dalnolor.safebrowsingvpn.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.strongswan.android.ui.KVPNSettingsActivity;

import vpn.VpnConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    /**
     * Clicks a button and returns the class name of the activity it started with startActivity.
     */
    private String opened(int button) {
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensEachScreenItOffers() {
        home.findViewById(R.id.btn_sign_in).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SingleSignOnActivity.class.getName(), signIn.getComponent().getClassName());
        // The home screen asks the sign-in screen to offer Google sign-in.
        assertTrue(((Params) signIn.getParcelableExtra("extra_params")).showGoogleSignIn);
        assertEquals(InAppStartUpActivityNew.class.getName(), opened(R.id.btn_licence));
        assertEquals(KVPNSettingsActivity.class.getName(), opened(R.id.btn_vpn_settings));
        home.findViewById(R.id.btn_profile).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsPreferencesActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is given the id of the VpnConnectionManager's profile under "_id".
        assertEquals(VpnConnectionManager.getInstance(home, null).profile.getId(), profile.getLongExtra("_id", 0));
    }

    /** Answers the sign-in screen with a new user and waits for the token task to finish. */
    private Dialog signIn(String email, String serverUrl) throws Exception {
        // The token task reads the licence server address from this preference.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("server_url", serverUrl).apply();
        home.findViewById(R.id.btn_sign_in).performClick();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // getResult is read straight away, so the create task has to be complete by the time the
        // call returns.
        Intent result = new Intent().putExtra("user",
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret").getResult());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, result);
        // The progress dialog is shown while the token task runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Up to 500 rounds of 20 ms sleep and an idle; the task runs off the main thread, so both
        // steps are needed for its completion to be seen.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(email, Utility.getUserEmail(home));
        return progress;
    }

    @Test
    public void aSignedInUserGetsATokenAndRegistersTheDevice() throws Exception {
        // Runs the server from source in a separate JVM with port 0. Its first output line is
        // "listening on " followed by its base URL.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/AppServer.java", "0").redirectErrorStream(true).start();
        try {
            String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine()
                    .replace("listening on ", "");

            assertFalse(signIn("home-ann@example.com", url).isShowing());
            // The devices endpoint answers with a one-line JSON array of registered device ids.
            String devices = new Scanner(new URL(url + "devices").openStream()).nextLine();
            assertEquals("[\"" + Utility.getDeviceId(home) + "\"]", devices);
        } finally {
            // The server process is destroyed even when an assertion fails.
            server.destroy();
        }
    }

    @Test
    public void withTheServerDownTheErrorIsLoggedAndTheDialogCloses() throws Exception {
        int closedPort;
        // The socket takes a free port and closes at once, so the address refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        assertFalse(signIn("home-bob@example.com", "http://127.0.0.1:" + closedPort + "/").isShowing());
        // When the server cannot be reached, SaveToServerTask logs an error and the dialog still
        // closes.
        assertTrue(ShadowLog.getLogsForTag("SaveToServerTask").stream().anyMatch(log -> log.type == Log.ERROR));
    }
}
