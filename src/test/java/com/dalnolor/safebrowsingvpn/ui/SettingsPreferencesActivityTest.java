package com.dalnolor.safebrowsingvpn.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import vpn.VpnConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Types a value as the preference's dialog does, then picks a handling, which saves. */
    private static void enterAndSave(SettingsPreferencesActivity activity, EditTextPreference preference,
                                     String value, int handling) {
        if (preference.callChangeListener(value)) {
            preference.setText(value);
        }
        ((Spinner) activity.findViewById(R.id.apps_handling)).setSelection(handling);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsUserAndProfileAndSavesOnlyValidAddresses() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                Robolectric.setupService(VpnStateService.class).onBind(null));
        Utility.setUserEmail(app, "user@example.com");
        long id = VpnConnectionManager.getInstance(app, null).profile.getId();
        SettingsPreferencesActivity activity = Robolectric.buildActivity(SettingsPreferencesActivity.class,
                new Intent(app, SettingsPreferencesActivity.class).putExtra("_id", id)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user@example.com", ((TextView) activity.findViewById(R.id.username)).getText().toString());
        assertEquals(Utility.getDeviceId(app), ((TextView) activity.findViewById(R.id.deviceId)).getText().toString());
        EditTextPreference dns = SettingsPreferencesActivity.dnsServersPreference;
        assertEquals(Config.DEFAULT_DNS_SERVER, dns.getText());
        assertEquals(Config.DEFAULT_SUBNET, SettingsPreferencesActivity.includedSubnetsPreference.getText());

        enterAndSave(activity, dns, "localhost", 2);
        assertEquals(app.getString(R.string.alert_text_no_ips), dns.getSummary());
        VpnProfileDataSource source = new VpnProfileDataSource(app).open();
        VpnProfile saved = source.getVpnProfile(id);
        assertEquals(Config.DEFAULT_DNS_SERVER, saved.getDnsServers());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, saved.getSelectedAppsHandling());

        enterAndSave(activity, dns, "9.9.9.9", 1);
        saved = source.getVpnProfile(id);
        assertEquals("9.9.9.9", saved.getDnsServers());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE, saved.getSelectedAppsHandling());
        source.close();
    }
}
