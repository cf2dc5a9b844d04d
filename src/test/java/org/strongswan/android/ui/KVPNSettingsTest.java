/*
 * Drives KVPNSettingsActivity under Robolectric against the real VpnStateService binder and the
 * app's SQLite profile store. Each test opens the screen and feeds values through the preferences'
 * change listeners, as their dialogs would. It then finishes the activity and reads the saved
 * profile back, either from the app's in-memory profile or straight from strongswan.db. The checks
 * cover saving on leave with its result and broadcast, address and subnet validation, the
 * app-handling dropdown, picked apps, restoring defaults and disconnecting the account.
 */
package org.strongswan.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.utils.Config;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import vpn.VpnConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class KVPNSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric binds no service by itself: bindService gets the real state service's binder. */
    @Before
    public void serveState() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                Robolectric.setupService(VpnStateService.class).onBind(null));
    }

    /** Opens the screen as HomeActivity does: no extras, so the app's one profile is edited. */
    private KVPNSettingsActivity open() {
        KVPNSettingsActivity activity = Robolectric.buildActivity(KVPNSettingsActivity.class,
                new Intent(app, KVPNSettingsActivity.class)).setup().get();
        // Runs the work the screen posted to the main looper during setup, before the test reads
        // any preference.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the key from its string resource in the fragment held in android.R.id.content. The
     * cast to T is unchecked, so a wrong type fails only where the result is used.
     */
    private static <T extends Preference> T pref(KVPNSettingsActivity activity, int key) {
        return ((KVPNSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference(activity.getString(key));
    }

    /** What the preference's own dialog does with a typed or picked value. */
    private static boolean enter(Preference preference, String value) {
        // A false from the change listener means the input is refused and nothing is stored, which
        // is what the real dialog does.
        if (!preference.callChangeListener(value)) {
            return false;
        }
        // Any preference that is not an EditTextPreference is cast to DropDownPreference.
        if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).setText(value);
        } else {
            ((DropDownPreference) preference).setValue(value);
        }
        return true;
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private VpnProfile stored(long id) {
        // A fresh data source reads the row from the database, not from an object the screen
        // holds. The result is null once the row is deleted.
        VpnProfileDataSource source = new VpnProfileDataSource(app).open();
        VpnProfile profile = source.getVpnProfile(id);
        source.close();
        return profile;
    }

    private VpnProfile appProfile() {
        return VpnConnectionManager.getInstance(app, null).profile;
    }

    private long rows() {
        // Counts rows of the vpnprofile table directly; try-with-resources closes the database
        // handle.
        try (SQLiteDatabase db = app.openOrCreateDatabase("strongswan.db", Context.MODE_PRIVATE, null)) {
            return DatabaseUtils.queryNumEntries(db, "vpnprofile");
        }
    }

    @Test
    public void editsTheAppsProfileAndSavesItOnLeaving() {
        ArrayList<Intent> broadcasts = new ArrayList<>();
        // Collects every local profiles-changed broadcast so their number after leaving can be
        // checked.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("org.strongswan.android.VPN_PROFILES_CHANGED"));
        KVPNSettingsActivity activity = open();
        long id = appProfile().getId();
        EditTextPreference dns = pref(activity, R.string.pref_dns_server);
        assertEquals(Config.DEFAULT_DNS_SERVER, dns.getText());
        assertEquals(Config.DEFAULT_SUBNET, ((EditTextPreference) pref(activity, R.string.pref_subnet)).getText());
        // With the default app handling, picking applications is disabled.
        assertFalse(pref(activity, R.string.pref_select_applications).isEnabled());

        assertTrue(enter(dns, "9.9.9.9"));
        // Finishing saves the profile; idle runs whatever finishing posted to the main looper
        // before the checks.
        activity.finish();
        idle();
        // Leaving returns RESULT_OK with the profile id under "_id" and sends exactly one
        // broadcast naming that id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
        assertEquals(1, broadcasts.size());
        assertEquals(id, broadcasts.get(0).getLongExtra("org.strongswan.android.VPN_PROFILES_SINGLE", -1));
        assertEquals("9.9.9.9", stored(id).getDnsServers());
        // A new screen reads the saved value back.
        assertEquals("9.9.9.9", ((EditTextPreference) pref(open(), R.string.pref_dns_server)).getText());
        // extras without an id still open the app's profile
        activity = Robolectric.buildActivity(KVPNSettingsActivity.class,
                new Intent(app, KVPNSettingsActivity.class).putExtra("from", "home")).setup().get();
        assertEquals("9.9.9.9", ((EditTextPreference) pref(activity, R.string.pref_dns_server)).getText());
    }

    @Test
    public void addressesAndSubnetsAreCheckedWithoutLookUps() {
        KVPNSettingsActivity activity = open();
        EditTextPreference dns = pref(activity, R.string.pref_dns_server);
        // Accepted inputs: empty, IPv4, IPv6, and several addresses split by any run of
        // whitespace.
        for (String valid : new String[]{"", "8.8.8.8", "2001:db8::1", "1.1.1.1  ::1"}) {
            assertTrue(valid, enter(dns, valid));
        }
        // localhost would resolve if it were looked up
        for (String invalid : new String[]{"localhost", "dns.google", "1.2.3", "256.1.1.1", "1.1.1.1 x", "::g"}) {
            // Resetting makes the checked toast come from this attempt only.
            ShadowToast.reset();
            assertFalse(invalid, enter(dns, invalid));
            assertEquals(app.getString(R.string.alert_text_no_ips), ShadowToast.getTextOfLatestToast());
        }
        // Refused input leaves the last accepted value in place.
        assertEquals("1.1.1.1  ::1", dns.getText());

        EditTextPreference subnets = pref(activity, R.string.pref_subnet);
        // A bare address without a prefix, and IPv4 and IPv6 entries mixed in one value, are
        // accepted.
        for (String valid : new String[]{"", "10.0.0.0/8", "10.1.2.3 fd00::/64 192.168.0.0/16"}) {
            assertTrue(valid, enter(subnets, valid));
        }
        // Refused inputs: an IPv4 prefix above 32, two slashes, a host name and a trailing word.
        for (String invalid : new String[]{"10.0.0.0/33", "10.0.0.0/8/8", "localhost/32", "10.0.0.0/8 net"}) {
            ShadowToast.reset();
            assertFalse(invalid, enter(subnets, invalid));
            assertEquals(app.getString(R.string.alert_text_no_subnets), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("10.1.2.3 fd00::/64 192.168.0.0/16", subnets.getText());
    }

    @Test
    public void dropdownValueIsTheHandlingOrdinal() {
        // The dropdown stores each handling as its ordinal written as a string, so "0" is the
        // first.
        for (VpnProfile.SelectedAppsHandling handling : VpnProfile.SelectedAppsHandling.values()) {
            KVPNSettingsActivity activity = open();
            DropDownPreference dropdown = pref(activity, R.string.pref_app_connection_setting);
            assertTrue(enter(dropdown, String.valueOf(handling.ordinal())));
            // Application picking is enabled for every handling except SELECTED_APPS_DISABLE.
            assertEquals(handling != VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE,
                    pref(activity, R.string.pref_select_applications).isEnabled());
            // "3" is refused, so the choice made just above stays.
            assertFalse(enter(dropdown, "3"));
            activity.finish();
            // No idle is needed here: the app's in-memory profile holds the choice right after
            // finish.
            assertEquals(handling, appProfile().getSelectedAppsHandling());
        }

        // set on the profile screen; shown here, kept through a recreation and an untouched leave
        VpnProfile profile = appProfile();
        // Written to the database directly, as another screen would do, then opened with an
        // explicit _id.
        profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
        VpnProfileDataSource source = new VpnProfileDataSource(app).open();
        source.updateVpnProfile(profile);
        source.close();
        ActivityController<KVPNSettingsActivity> controller = Robolectric.buildActivity(KVPNSettingsActivity.class,
                new Intent(app, KVPNSettingsActivity.class).putExtra("_id", profile.getId())).setup();
        // "1" is SELECTED_APPS_EXCLUDE's ordinal, as the dropdown shows it.
        assertEquals("1", ((DropDownPreference) pref(controller.get(), R.string.pref_app_connection_setting)).getValue());
        // recreate rebuilds the activity, and the value must survive that.
        KVPNSettingsActivity activity = controller.recreate().get();
        assertEquals("1", ((DropDownPreference) pref(activity, R.string.pref_app_connection_setting)).getValue());
        // Leaving without edits still returns the id and keeps EXCLUDE, so an untouched save does
        // not reset the handling.
        activity.finish();
        assertEquals(profile.getId(), shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE, appProfile().getSelectedAppsHandling());
    }

    @Test
    public void pickedAppsAreKeptAndOfferedAgain() {
        KVPNSettingsActivity activity = open();
        // "2" is the ordinal of a handling that enables picking applications.
        enter(pref(activity, R.string.pref_app_connection_setting), "2");
        // The click starts SelectedApplicationsActivity for a result, which is answered below with
        // the apps in reverse order.
        pref(activity, R.string.pref_select_applications).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectedApplicationsActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selected_apps_list", new ArrayList<>(Arrays.asList("com.b", "com.a"))));
        activity.finish();

        activity = open();
        // The stored list is offered back sorted, com.a before com.b.
        pref(activity, R.string.pref_select_applications).performClick();
        assertEquals(Arrays.asList("com.a", "com.b"), shadowOf(activity).getNextStartedActivityForResult()
                .intent.getStringArrayListExtra("selected_apps_list"));
        activity.finish();
        // The saved set also lists the apps in sorted order.
        assertEquals("[com.a, com.b]",
                appProfile().getSelectedAppsSet().toString());
    }

    @Test
    public void restoreDefaultsKeepsIdAndUuid() {
        VpnProfile before = appProfile();
        KVPNSettingsActivity activity = open();
        EditTextPreference dns = pref(activity, R.string.pref_dns_server);
        // Every setting is changed, including one picked app, before the defaults are restored.
        enter(dns, "9.9.9.9");
        enter(pref(activity, R.string.pref_subnet), "10.0.0.0/8");
        enter(pref(activity, R.string.pref_app_connection_setting), "2");
        pref(activity, R.string.pref_select_applications).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_apps_list", new ArrayList<>(Arrays.asList("com.a"))));
        // Restoring first asks for confirmation, which answerYes accepts.
        pref(activity, R.string.pref_restore_default).performClick();
        answerYes();
        // The screen shows the defaults at once, with handling ordinal "0".
        assertEquals(Config.DEFAULT_DNS_SERVER, dns.getText());
        assertEquals("0", ((DropDownPreference) pref(activity, R.string.pref_app_connection_setting)).getValue());
        activity.finish();
        // Read from the database: the defaults go into the same row, keeping the id and UUID, and
        // no second row is added.
        VpnProfile after = stored(before.getId());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, after.getSelectedAppsHandling());
        assertTrue(after.getSelectedAppsSet().isEmpty());
        assertEquals(before.getUUID(), after.getUUID());
        assertEquals(Config.DEFAULT_SUBNET, after.getIncludedSubnets());
        assertEquals(Config.DEFAULT_GATEWAY, after.getGateway());
        assertEquals(1, rows());
    }

    @Test
    public void disconnectAccountAsksThenRuns() {
        // AsyncTasks run at once on the calling thread, so the disconnect work ends before
        // answerYes returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The email gives an account to disconnect; it must be gone afterwards.
        Utility.setUserEmail(app, "user@example.com");
        long id = appProfile().getId();
        KVPNSettingsActivity activity = open();
        pref(activity, R.string.pref_disconnect_account).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog shows the disconnect_account text as its message.
        assertEquals(app.getString(R.string.disconnect_account),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answerYes();
        // Accepting deletes the profile row and clears the stored email.
        assertNull(stored(id));
        assertNull(Utility.getUserEmail(app));
        // leaving updates no row; the next visit inserts a fresh profile with the defaults
        activity.finish();
        assertNull(stored(id));
        open();
        // The new profile gets a different id, and its row is the only one.
        assertNotEquals(id, appProfile().getId());
        assertEquals(1, rows());
    }
}
