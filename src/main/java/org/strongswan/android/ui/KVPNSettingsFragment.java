/*
 * Edits one VPN profile through a preference screen and saves it when the fragment is destroyed.
 * It loads the profile by an "_id" taken from saved state, then from the launching intent, and
 * otherwise uses the profile held by VpnConnectionManager. onCreatePreferences runs a fixed order:
 * find the preferences, open the data source and bind VpnStateService, fill the widgets from the
 * profile, then attach listeners. Activities started for a result refresh the checkboxes or
 * replace the sorted selected-apps set, which restore-default and saving also use. Saving updates
 * or inserts the profile, sends a local broadcast and sets the activity result.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.dalnolor.safebrowsingvpn.models.SafeBrowsingVpnProfile;
import com.dalnolor.safebrowsingvpn.ui.SettingsActivityNew;
import com.dalnolor.safebrowsingvpn.utils.Storage;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import battery.BatteryOptimizationHelper;

import vpn.VpnConnectionManager;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.strongswan.android.R;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.utils.IPRangeSet;
import org.strongswan.android.utils.Utils;

public class KVPNSettingsFragment extends PreferenceFragmentCompat {

    private static final String TAG = "KVPNSettingsFragment";
    /**
     * Request codes for startActivityForResult; they must differ from each other and from the
     * literal 1115 handled in onActivityResult, or results would reach the wrong branch.
     */
    private static final int REQUEST_UNINSTALL_PROTECTION = 12;
    private static final int REQUEST_SELECTED_APPS = 13;
    private DropDownPreference vpnConnectionPreference;
    private Preference selectApplicationsPreference;
    private Preference batteryOptimizationPreference;
    private Preference uninstallProtectionPreference;
    private Preference disconnectAccountPreference;
    private DisconnectAccount disconnectAccount;
    private EditTextPreference dnsPreference;
    private EditTextPreference subnetPreference;
    private Preference restoreDefaultPreference;

    private VpnProfileDataSource dataSource;
    /**
     * Stays null only if neither lookup in initializeDataSources yields a profile; saveProfile
     * inserts a new one in that case.
     */
    private VpnProfile profile;
    private VpnStateService service;
    /**
     * Replaced in initializeDataSources, by restore-default and by the app picker result; its
     * contents are written into the profile by populateProfileFromPreferences.
     */
    private SortedSet<String> selectedApps = new TreeSet<>();

    private void initializePreferences() {

        // findPreference returns null for a key missing from kvpn_settings; most uses check for
        // null, but setupValues calls vpnConnectionPreference directly, so that key must exist.
        vpnConnectionPreference = findPreference(getString(R.string.pref_app_connection_setting));
        selectApplicationsPreference = findPreference(getString(R.string.pref_select_applications));
        batteryOptimizationPreference = findPreference(getString(R.string.pref_battery_optimization));
        uninstallProtectionPreference = findPreference(getString(R.string.pref_security_setting));
        disconnectAccountPreference = findPreference(getString(R.string.pref_disconnect_account));

        dnsPreference = findPreference(getString(R.string.pref_dns_server));
        subnetPreference = findPreference(getString(R.string.pref_subnet));

        restoreDefaultPreference = findPreference(getString(R.string.pref_restore_default));

        // Hide empty categories
        for (int index = 0; index < getPreferenceScreen().getPreferenceCount(); ++index) {
            Preference preference = getPreferenceScreen().getPreference(index);
            if (preference instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) preference;
                category.setVisible(category.getPreferenceCount() > 0);
            }
        }
    }

    /**
     * The service reference arrives asynchronously after bindService, so it is null during
     * onCreatePreferences and after a disconnect; onDisconnectAccount does nothing while it is
     * null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KVPNSettingsFragment.this.service = ((VpnStateService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KVPNSettingsFragment.this.service = null;
        }
    };

    private void initializeDataSources(Bundle savedInstanceState) {

        Storage.LoadOptions(requireContext());
        dataSource = new VpnProfileDataSource(requireContext());
        dataSource.open();

        // BIND_AUTO_CREATE starts VpnStateService if needed; the connection above fills in the
        // service field later.
        requireContext().bindService(new Intent(requireContext(), VpnStateService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        // A boxed Long lets null mean "no id". Saved state is checked first, so after recreation
        // the profile saved by onSaveInstanceState reloads even when the intent carries another
        // id.
        Long id = savedInstanceState == null || !savedInstanceState.containsKey("_id") ? null : savedInstanceState.getLong("_id");
        if(id == null) {
            Bundle bundle = requireActivity().getIntent().getExtras();
            id = bundle == null || !bundle.containsKey("_id") ? null : bundle.getLong("_id");
        }

        if (id == null) {
            VpnConnectionManager vpnConnectionManager = VpnConnectionManager.getInstance(requireContext(), null);
            profile = vpnConnectionManager.profile;
        } else {
            profile = dataSource.getVpnProfile(id);
        }
        // The profile's apps and those from Utility.getSavedApps are merged; the sorted set drops
        // duplicates, so an app in both lists appears once.
        selectedApps = profile.getSelectedAppsSet();
        selectedApps.addAll(Arrays.asList(Utility.getSavedApps(requireContext())));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.kvpn_settings, rootKey);

        initializePreferences();

        // Must run before setupValues, which reads profile; preferences must already be found
        // because later steps use the fields.
        initializeDataSources(savedInstanceState);

        setupValues();

        setupClickListeners();
    }

    private boolean isBatteryOptimized() {
        return Utility.isBatteryOptimized(requireContext());
    }

    private boolean isUninstallProtectionEnabled() {
        // Options are reloaded on each check so the checkbox reflects changes made in
        // SettingsActivityNew before returning here.
        Storage.LoadOptions(requireContext());
        return Storage.isUProtected;
    }

    private void onBatteryOptimization() {
        // When Utility reports the app is not optimized, a request goes to
        // BatteryOptimizationHelper; otherwise only the checkbox is refreshed.
        if(!isBatteryOptimized()) {
            BatteryOptimizationHelper.requestDisableBatteryOptimization(this);
        } else {
            updateBatteryOptimizationPreference();
        }
    }

    private void onDisconnectAccount() {
        if(service == null || dataSource == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(getResources().getString(R.string.disconnect_account));
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
            // Kept in a field until onDestroy clears it.
            disconnectAccount = new DisconnectAccount(requireContext(), service, dataSource);
            disconnectAccount.execute();
        });
        builder.setNegativeButton(getResources().getString(R.string.no), null);
        builder.create().show();
    }

    private void onRestoreDefaultClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(getResources().getString(R.string.restore_default));
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {

            // The id and UUID of the old profile are copied to the fresh one, so saveProfile
            // updates the same row instead of inserting a new one.
            if(profile != null) {
                long id = profile.getId();
                UUID uuid = profile.getUUID();

                profile = new SafeBrowsingVpnProfile(requireContext().getPackageManager());
                profile.setId(id);
                profile.setUUID(uuid);

                profile.setUsername(Utility.getKeyUsername(requireContext()));
                // The fresh profile's apps replace the merged set without re-adding
                // Utility.getSavedApps; nothing is stored until saveProfile runs.
                selectedApps = profile.getSelectedAppsSet();

                setupValues();
            }
        });
        builder.create().show();
    }

    private void onUninstallProtection() {
        startActivityForResult(new Intent(requireContext(), SettingsActivityNew.class), REQUEST_UNINSTALL_PROTECTION);
    }

    private void populateProfileFromPreferences(VpnProfile profile) {
        // The dropdown value is an ordinal as a string, matching what setupValues writes, for
        // example "1" for the second SelectedAppsHandling constant.
        profile.setSelectedAppsHandling(Integer.parseInt(vpnConnectionPreference.getValue()));
        profile.setDnsServers(dnsPreference.getText());
        profile.setIncludedSubnets(subnetPreference.getText());
        profile.setSelectedApps(selectedApps);
    }

    private void saveProfile() {

        if (profile != null) {
            // An existing profile without a UUID gets a random one before the update.
            if (profile.getUUID() == null) {
                profile.setUUID(UUID.randomUUID());
            }
            populateProfileFromPreferences(profile);
            dataSource.updateVpnProfile(profile);
        } else {
            profile = new VpnProfile();
            populateProfileFromPreferences(profile);
            dataSource.insertProfile(profile);
        }

        // Sent through LocalBroadcastManager, so only receivers in this process see it; the extra
        // carries the id of the profile that changed.
        Intent hintDataChanged = new Intent("org.strongswan.android.VPN_PROFILES_CHANGED");
        hintDataChanged.putExtra("org.strongswan.android.VPN_PROFILES_SINGLE", profile.getId());
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(hintDataChanged);

        // The id is also returned to the caller as the activity result.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("_id", profile.getId()));
    }

    private void setupClickListeners() {
        if(vpnConnectionPreference != null) {
            vpnConnectionPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    String selectedValue = (String) newValue;
                    int index = Integer.parseInt(selectedValue);
                    // The string is used as an index into values(); a non-numeric or out-of-range
                    // value throws, is logged, and the change is rejected by returning false.
                    updateForAppHandling(VpnProfile.SelectedAppsHandling.values()[index]);
                    return true;
                } catch (Exception e) {
                    Utility.logErrorMsg("Error processing preference update", TAG, e);
                }
                return false;
            });
        }

        if (selectApplicationsPreference != null) {
            selectApplicationsPreference.setOnPreferenceClickListener(preference -> {
                Intent selectedApps = new Intent(requireContext(), SelectedApplicationsActivity.class);

                // A copy of the current set is passed as an ArrayList; the picker's answer comes
                // back in onActivityResult under the same extra name.
                selectedApps.putExtra("selected_apps_list", new ArrayList<>(this.selectedApps));
                startActivityForResult(selectedApps, REQUEST_SELECTED_APPS);
                // Returning false reports the click as not handled, so the preference's own click
                // handling also runs.
                return false;
            });
        }

        if (batteryOptimizationPreference != null) {
            batteryOptimizationPreference.setOnPreferenceClickListener(preference -> {
                onBatteryOptimization();
                return false;
            });
        }

        if(uninstallProtectionPreference != null) {
            uninstallProtectionPreference.setOnPreferenceClickListener(preference -> {
                onUninstallProtection();
                return false;
            });
        }

        if(disconnectAccountPreference != null) {
            disconnectAccountPreference.setOnPreferenceClickListener(preference -> {
                onDisconnectAccount();
                return false;
            });
        }

        if(dnsPreference != null) {
            dnsPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                // Returning false rejects the entered text, so the stored value and the widget
                // stay unchanged and only the toast appears.
                if(!validateAddresses((String) newValue)) {
                    Toast.makeText(requireContext(), R.string.alert_text_no_ips, Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            });
        }

        if(subnetPreference != null) {
            subnetPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                if(!validateSubnets((String) newValue)) {
                    Toast.makeText(requireContext(), R.string.alert_text_no_subnets, Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            });
        }

        if(restoreDefaultPreference != null) {
            restoreDefaultPreference.setOnPreferenceClickListener(preference -> {
                onRestoreDefaultClicked();
                return false;
            });
        }
    }

    private void setupValues() {
        updateBatteryOptimizationPreference();
        updateUninstallProtectionPreference();
        // Stored as the ordinal string so the change listener can parse it back with
        // Integer.parseInt.
        vpnConnectionPreference.setValue(String.valueOf(profile.getSelectedAppsHandling().ordinal()));
        updateForAppHandling(profile.getSelectedAppsHandling());
        updateDnsServer();
        updateSubnetServer();
    }

    private void updateBatteryOptimizationPreference() {
        // Looked up again by key and typed as CheckBoxPreference, so the key must map to a
        // checkbox; a null result is skipped.
        CheckBoxPreference preference = findPreference(getString(R.string.pref_battery_optimization));
        if(preference != null) {
            preference.setChecked(isBatteryOptimized());
        }
    }

    private void updateDnsServer() {
        if(dnsPreference != null) {
            dnsPreference.setText(profile.getDnsServers());
        }
    }

    private void updateForAppHandling(VpnProfile.SelectedAppsHandling selectedApps) {
        if(selectApplicationsPreference != null) {
            // The app picker is usable for every handling mode except SELECTED_APPS_DISABLE.
            selectApplicationsPreference.setEnabled(!selectedApps.equals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE));
        }
    }

    private void updateSubnetServer() {
        if(subnetPreference != null) {
            subnetPreference.setText(profile.getIncludedSubnets());
        }
    }

    private void updateUninstallProtectionPreference() {
        CheckBoxPreference preference = findPreference(getString(R.string.pref_security_setting));
        if(preference != null) {
            preference.setChecked(isUninstallProtectionEnabled());
        }
    }

    private boolean validateAddresses(String value) {
        // An empty value is accepted without parsing.
        if(value.isEmpty()) {
            return true;
        }
        String[] hostList = value.split("\\s+");
        for(String host : hostList) {
            try {
                Utils.parseInetAddress(host);
            } catch (UnknownHostException e) {
                return false;
            }
        }
        return true;
    }

    private boolean validateSubnets(String value) {
        // Empty text is accepted; otherwise IPRangeSet.fromString must return a non-null set.
        return value.isEmpty() || IPRangeSet.fromString(value) != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // result of the battery optimization request
            case 1115:
                updateBatteryOptimizationPreference();
                break;

            case REQUEST_UNINSTALL_PROTECTION:
                updateUninstallProtectionPreference();
                break;

            case REQUEST_SELECTED_APPS:
                // Only RESULT_OK replaces the set; a cancelled picker keeps the current selection.
                // The new TreeSet keeps the list sorted and free of duplicates.
                if(resultCode == Activity.RESULT_OK) {
                    ArrayList<String> selectedList = data.getStringArrayListExtra("selected_apps_list");
                    selectedApps = new TreeSet<>(selectedList);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back first in initializeDataSources, so a recreated fragment edits the same
        // profile.
        outState.putLong("_id", profile.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectAccount = null;
        // All edits are stored here, so values changed on the screen persist only when the
        // fragment is destroyed.
        saveProfile();
    }
}
