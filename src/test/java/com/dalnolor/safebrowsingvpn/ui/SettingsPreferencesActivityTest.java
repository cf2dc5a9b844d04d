/*
 * Tests SettingsPreferencesActivity against a VPN profile stored in VpnProfileDataSource: the
 * screen shows the user, device and profile values, and saves the profile when the apps-handling
 * spinner changes. A DNS entry is stored only if the preference's change listener accepts it.
 * Selected apps come back from SelectedApplicationsActivity and must survive both a recreation and
 * a fresh launch. Before each test, VpnStateService is registered as the service that binding
 * resolves to.
 */
package com.dalnolor.safebrowsingvpn.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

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
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.SelectedApplicationsActivity;

import vpn.VpnConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Types a value as the preference's dialog does, then picks a handling, which saves. */
    private static void enterAndSave(SettingsPreferencesActivity activity, EditTextPreference preference,
                                     String value, int handling) {
        // The change listener acts as the validator: the text is kept only if it returns true,
        // which is what the preference dialog does.
        if (preference.callChangeListener(value)) {
            preference.setText(value);
        }
        ((Spinner) activity.findViewById(R.id.apps_handling)).setSelection(handling);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void serveState() {
        // Without this registration, the activity's bind to VpnStateService would not get a
        // service back.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                Robolectric.setupService(VpnStateService.class).onBind(null));
    }

    @Test
    public void showsUserAndProfileAndSavesOnlyValidAddresses() {
        Utility.setUserEmail(app, "user@example.com");
        long id = VpnConnectionManager.getInstance(app, null).profile.getId();
        SettingsPreferencesActivity activity = Robolectric.buildActivity(SettingsPreferencesActivity.class,
                new Intent(app, SettingsPreferencesActivity.class).putExtra("_id", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user@example.com", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals(Utility.getDeviceId(app), ((TextView) activity.findViewById(R.id.deviceId)).getText().toString());
        // The preferences are static fields on the activity, set when it builds its preference
        // screen.
        EditTextPreference dns = SettingsPreferencesActivity.dnsServersPreference;
        assertEquals(Config.DEFAULT_DNS_SERVER, dns.getText());
        assertEquals(Config.DEFAULT_SUBNET, SettingsPreferencesActivity.includedSubnetsPreference.getText());

        // "localhost" is not an IP address, so the summary shows the no-IPs warning and the stored
        // DNS stays the default; spinner index 2 is saved as SELECTED_APPS_DISABLE.
        enterAndSave(activity, dns, "localhost", 2);
        assertEquals(app.getString(R.string.alert_text_no_ips), dns.getSummary());
        VpnProfileDataSource source = new VpnProfileDataSource(app).open();
        VpnProfile saved = source.getVpnProfile(id);
        assertEquals(Config.DEFAULT_DNS_SERVER, saved.getDnsServers());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, saved.getSelectedAppsHandling());

        // A valid address is saved together with index 1, which maps to SELECTED_APPS_EXCLUDE.
        enterAndSave(activity, dns, "9.9.9.9", 1);
        saved = source.getVpnProfile(id);
        assertEquals("9.9.9.9", saved.getDnsServers());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE, saved.getSelectedAppsHandling());

        // an id that is not stored closes the screen, which saves nothing
        activity = Robolectric.buildActivity(SettingsPreferencesActivity.class, new Intent(app,
                SettingsPreferencesActivity.class).putExtra("_id", id + 1)).create().start().postCreate(null).get();
        // An id with no stored profile finishes the activity during creation, and no profile with
        // that id appears in the store.
        assertTrue(activity.isFinishing());
        assertNull(source.getVpnProfile(id + 1));
        source.close();
    }

    private static String appsRow(SettingsPreferencesActivity activity) {
        // The apps row shows its summary in android.R.id.text2.
        return ((TextView) activity.findViewById(R.id.select_applications).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void pickedAppsAreSavedAndKeptThroughARecreation() {
        long id = VpnConnectionManager.getInstance(app, null).profile.getId();
        Intent intent = new Intent(app, SettingsPreferencesActivity.class).putExtra("_id", id);
        ActivityController<SettingsPreferencesActivity> controller =
                Robolectric.buildActivity(SettingsPreferencesActivity.class, intent).setup();
        SettingsPreferencesActivity activity = controller.get();
        ((Spinner) activity.findViewById(R.id.apps_handling)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No applications selected", appsRow(activity));
        activity.findViewById(R.id.select_applications).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectedApplicationsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's result lists package names under "selected_apps_list", in any order.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selected_apps_list", new ArrayList<>(Arrays.asList("com.b", "com.a"))));
        assertEquals("2 applications selected", appsRow(activity));

        // After recreation the title is the default profile name and the selection is still there.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Config.DEFAULT_NAME, activity.getSupportActionBar().getTitle());
        assertEquals("2 applications selected", appsRow(activity));
        // A fresh launch reads the selection back from the stored profile.
        activity = Robolectric.buildActivity(SettingsPreferencesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 applications selected", appsRow(activity));
        VpnProfileDataSource source = new VpnProfileDataSource(app).open();
        // The store keeps the apps as a sorted set, so "com.b" and "com.a" come back as [com.a,
        // com.b].
        assertEquals("[com.a, com.b]", source.getVpnProfile(id).getSelectedAppsSet().toString());
        source.close();
    }
}
