/*
 * Edits one stored strongSwan VPN profile: a preference fragment supplies the DNS server and
 * included subnet fields, while the activity's own views show the user, the device id and the
 * per-app routing choice. onCreate installs the fragment, and onPostCreate runs initialize, which
 * opens the profile data source, resolves the profile id from saved state or intent extras, loads
 * the profile into views and fields, and binds to VpnStateService. The fragment writes the two
 * static EditTextPreference fields that the activity reads, so they must be set before initialize
 * runs. Every spinner callback, every accepted app-picker result and initialize itself go through
 * updateAppsSelector, which validates the text fields and then inserts or updates the profile.
 */
package com.dalnolor.safebrowsingvpn.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.utils.Utility;

import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.security.TrustedCertificateEntry;
import org.strongswan.android.ui.KVPNSettingsActivity;
import org.strongswan.android.ui.SelectedApplicationsActivity;
import org.strongswan.android.utils.IPRangeSet;
import org.strongswan.android.utils.Utils;

/**
 * Holds the profile being edited plus working copies of its app-handling mode, selected apps and
 * certificates, which saveProfile writes back through updateProfileData.
 */
public class SettingsPreferencesActivity extends AppCompatActivity {
    /**
     * Static so the static nested SettingsFragment can hand these preferences to the activity; the
     * fragment sets them in onCreateView, and setDataToViews, verifyInput and updateProfileData
     * read them.
     */
    static EditTextPreference includedSubnetsPreference;
    static EditTextPreference dnsServersPreference;
    /**
     * A preference value change listener that shows the new value as the
     * summary of the gallery name preference.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = (preference, value) -> updateSummaryOnChange(preference, value);

    /**
     * Attaches the change listener to a preference and immediately invokes it
     * with the preference's stored value.
     *
     * @see #preferenceChangeListener
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(preferenceChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        preferenceChangeListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
    /**
     * Row id of the profile: taken from saved state, else from the intent extra "_id";
     * loadProfileData treats null or 0 as no stored profile.
     */
    private Long profileId;
    /**
     * Opened in initialize and closed in onDestroy.
     */
    private VpnProfileDataSource dataSource;
    private Spinner appsHandlingSpinner;
    private RelativeLayout selectApplicationsLayout;

    /**
     * Working copy of the per-app routing mode; its ordinal doubles as the spinner position in
     * both directions.
     */
    private VpnProfile.SelectedAppsHandling selectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;

    /**
     * Package names chosen for per-app handling, kept sorted as a TreeSet; crosses to and from
     * SelectedApplicationsActivity and saved state as an ArrayList under "selected_apps_list".
     */
    private SortedSet<String> selectedApps = new TreeSet<String>();
    private VpnProfile profile;
    /**
     * Replaced by the stored profile's type in setDataToViews; updateProfileData uses its features
     * to decide whether credential and certificate fields are written.
     */
    private VpnType vpnType = VpnType.IKEV2_EAP;

    private TrustedCertificateEntry caCertificate;
    /**
     * Set by CertificateLoadTask when it finishes: an entry for the loaded certificate, or null
     * when none could be read.
     */
    private TrustedCertificateEntry userCertificate;
    /**
     * Holds the user certificate alias only while CertificateLoadTask is pending; onPostExecute
     * clears it.
     */
    private String userCertificateAlias;
    private String localId;
    private TextView usernameView;
    private TextView deviceIdView;
    /**
     * Non-null only while bound to VpnStateService; onDestroy unbinds only in that case.
     */
    private VpnStateService vpnService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnService = ((VpnStateService.LocalBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    private void initialize(final Bundle savedInstanceState) {
        usernameView = findViewById(R.id.username);
        deviceIdView = findViewById(R.id.deviceId);
        appsHandlingSpinner = findViewById(R.id.apps_handling);
        selectApplicationsLayout = findViewById(R.id.select_applications);

        dataSource = new VpnProfileDataSource(this);
        dataSource.open();

        appsHandlingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes SelectedAppsHandling.values() directly, so the
                // spinner entries must be listed in the enum's order.
                selectedAppsHandling = VpnProfile.SelectedAppsHandling.values()[position];
                updateAppsSelector();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
                updateAppsSelector();
            }
        });

        // Opens the app picker with the current selection; the result returns to onActivityResult
        // under request code 1.
        selectApplicationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectAppsIntent = new Intent(SettingsPreferencesActivity.this, SelectedApplicationsActivity.class);
                selectAppsIntent.putExtra("selected_apps_list", new ArrayList<String>(selectedApps));
                startActivityForResult(selectAppsIntent, 1);
            }
        });

        // Bundle.getLong returns 0 when the key is absent, so saved state without "_id" falls back
        // to the extras. loadProfileData treats 0 as "no stored profile".
        profileId = savedInstanceState == null || !savedInstanceState.containsKey("_id") ? null : savedInstanceState.getLong("_id");
        if (profileId == null) {
            Bundle extras = getIntent().getExtras();
            // Extras without "_id" give 0 here, which loadProfileData treats as no profile.
            profileId = extras == null ? null : extras.getLong("_id");
        }
        loadProfileData(savedInstanceState);
        // A profile that is not stored has finished the activity; nothing is shown or saved then.
        if (isFinishing()) {
            return;
        }

        updateCredentialView();
        updateCertificateSelector();
        updateAdvancedSettings();
        updateAppsSelector();
        // BIND_AUTO_CREATE starts the service if needed; vpnService is filled in later by
        // serviceConnection's callback, not by this call.
        bindService(new Intent(this, VpnStateService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // replace keeps a single SettingsFragment in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsPreferencesActivity.SettingsFragment())
                .commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Runs after onStart, when the settings fragment has its view and so has set the preferences
     * that initialize reads.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Replaces the whole selection with the picker's result and saves through
            // updateAppsSelector; a cancelled picker leaves the selection as it was.
            selectedApps = new TreeSet<String>(data.getStringArrayListExtra("selected_apps_list"));
            updateAppsSelector();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (profile != null) {
            // Lets a recreated activity reload the same row; the selected apps written below are
            // restored at the end of loadProfileData.
            outState.putLong("_id", profile.getId());
        }
        outState.putStringArrayList("selected_apps_list", new ArrayList<String>(selectedApps));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vpnService != null) {
            unbindService(serviceConnection);
        }
        dataSource.close();
    }

    /**
     * Always returns true, so the preference system accepts every value; only an
     * EditTextPreference with key "key_gallery_name" gets the value shown as its summary.
     */
    private static boolean updateSummaryOnChange(Preference preference, Object value) {
        String stringValue = value.toString();

        if (preference instanceof EditTextPreference && preference.getKey().equals("key_gallery_name")) {
            preference.setSummary(stringValue);
        }
        return true;
    }

    /**
     * Writes nothing when verifyInput fails, leaving the error summaries it set. An existing
     * profile gets a random UUID if it has none before being updated; otherwise a new profile is
     * created, filled by updateProfileData and inserted.
     */
    private void saveProfile() {
        if (verifyInput()) {
            if (profile != null) {
                updateProfileData();
                if (profile.getUUID() == null) {
                    profile.setUUID(UUID.randomUUID());
                }
                dataSource.updateVpnProfile(profile);
            } else {
                profile = new VpnProfile();
                updateProfileData();
                dataSource.insertProfile(profile);
            }
        }
    }

    /**
     * With a stored profile, copies its values into views and working fields; with null it logs
     * and finishes the activity, which initialize detects through isFinishing.
     */
    private void setDataToViews(VpnProfile profile) {
        if (profile != null) {
            vpnType = profile.getVpnType();

            usernameView.setText(Utility.getUserEmail(this));

            deviceIdView.setText(Utility.getDeviceId(this));
            dnsServersPreference.setText(profile.getDnsServers());
            selectedAppsHandling = profile.getSelectedAppsHandling();
            selectedApps = profile.getSelectedAppsSet();
            // Apps saved through Utility are added to the profile's selection; the set keeps a
            // single entry for each package named in both.
            HashSet<String> apps = new HashSet<>(Arrays.asList(Utility.getSavedApps(this)));
            selectedApps.addAll(apps);
            Log.e("mSelectedApps", "setDataToViews: " + selectedApps);
            Log.e("mSelectedApps", "setDataToViews: "+"==>" + selectedAppsHandling);
            includedSubnetsPreference.setText(profile.getIncludedSubnets());

            // Replaces the default title set at the start of loadProfileData with the profile's
            // name.
            getSupportActionBar().setTitle(profile.getName());


        } else {
            Log.e(KVPNSettingsActivity.class.getSimpleName(), "VPN profile with id " + profileId + " not found");
            finish();
        }
    }

    /**
     * An empty string means no DNS servers and passes; otherwise the text is split on runs of
     * whitespace and each part must parse as an address, so two addresses separated by three
     * spaces give two parts and one bad part rejects the whole field.
     */
    private boolean validIpAddresses(String ips) {
        if (ips.isEmpty()) {
            return true;
        }
        String[] parts = ips.split("\\s+");
        for (String part : parts) {
            try {
                Utils.parseInetAddress(part);
            } catch (UnknownHostException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty means no included subnets and passes; otherwise the text is valid only when
     * IPRangeSet.fromString can build a set from it.
     */
    private boolean validSubnets(String subnets) {
        return subnets.isEmpty() ||
                IPRangeSet.fromString(subnets) != null;
    }

    /**
     * Reads the user certificate chain for an alias from KeyChain on a background thread, since
     * getCertificateChain blocks, then hands the result to the activity fields on the main thread.
     */
    private class CertificateLoadTask extends AsyncTask<Void, Void, X509Certificate> {
        private final Context context;
        private final String certificateAlias;

        public CertificateLoadTask(Context context, String certificateAlias) {
            this.context = context;
            this.certificateAlias = certificateAlias;
        }

        @Override
        protected X509Certificate doInBackground(Void... params) {
            X509Certificate[] certs = null;
            try {
                certs = KeyChain.getCertificateChain(context, certificateAlias);
            } catch (KeyChainException | InterruptedException e) {
                e.printStackTrace();
            }
            // Gives the end-entity certificate at index 0, or null when the lookup failed or
            // returned no chain.
            return certs != null && certs.length > 0 ? certs[0] : null;
        }

        @Override
        protected void onPostExecute(X509Certificate certificate) {
            if (certificate != null) {
                userCertificate = new TrustedCertificateEntry(certificateAlias, certificate);
            }
            else {
                userCertificate = null;
            }
            // Clearing the alias marks the load as finished, whichever way it ended.
            userCertificateAlias = null;

            updateCredentialView();
        }
    }

    /**
     * Fills fields in a fixed order: values from the stored profile first, then, whenever saved
     * state exists, the user certificate alias, local id, CA alias and selected apps from that
     * state replace them, with null where a key is missing.
     */
    private void loadProfileData(Bundle savedInstanceState) {
        String certificateAlias = null;
        String userCertificateAlias = null;
        String localId = null;

        // Default title for a new profile; setDataToViews replaces it with the stored profile's
        // name.
        getSupportActionBar().setTitle(R.string.add_profile);
        /* load the stored profile if an id was given */
        if (profileId != null && profileId != 0) {
            profile = dataSource.getVpnProfile(profileId);

            setDataToViews(profile);
            // setDataToViews has already logged and finished the activity in this case.
            if (profile == null) {
                return;
            }
            profile.getFlags();
            certificateAlias = profile.getCertificateAlias();
            localId = profile.getLocalId();
            userCertificateAlias = profile.getUserCertificateAlias();
        }

        if (savedInstanceState != null) {
            userCertificateAlias = savedInstanceState.getString("user_certificate");
            localId = savedInstanceState.getString("local_id");
        }

        // The user certificate is loaded asynchronously; the alias and local id are kept in fields
        // so updateProfileData can use them before the task ends.
        if (userCertificateAlias != null) {
            CertificateLoadTask task = new CertificateLoadTask(SettingsPreferencesActivity.this, userCertificateAlias);
            this.userCertificateAlias = userCertificateAlias;
            this.localId = localId;

            task.execute();
        }

        if (savedInstanceState != null) {
            certificateAlias = savedInstanceState.getString("certificate");
        }

        // Unlike the user certificate, the CA certificate is resolved synchronously through
        // TrustedCertificateManager; an alias that resolves to nothing shows an alert and leaves
        // caCertificate null.
        if (certificateAlias != null) {
            X509Certificate certificate;
            certificate = TrustedCertificateManager.getInstance().getCACertificateFromAlias(certificateAlias);
            if (certificate != null) {
                caCertificate = new TrustedCertificateEntry(certificateAlias, certificate);
            }
            else {
                /* there was a certificate configured, but we couldn't find it. */
                showCertificateAlert();
                caCertificate = null;
            }
        }

        // Position equals the enum ordinal, matching the mapping in onItemSelected.
        appsHandlingSpinner.setSelection(selectedAppsHandling.ordinal());
        if (savedInstanceState != null) {
            ArrayList<String> savedSelectedAppsList = savedInstanceState.getStringArrayList("selected_apps_list");
            // Saved selection replaces the one loaded from the profile and the Utility-saved apps.
            selectedApps = new TreeSet<String>(savedSelectedAppsList);
        }
    }

    /**
     * Informational only: the OK button just dismisses the dialog.
     */
    private void showCertificateAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_text_nocertfound_title);
        builder.setMessage(R.string.alert_text_nocertfound);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void updateCredentialView() {
    }

    private void updateCertificateSelector() {
    }

    private void updateAdvancedSettings() {
    }

    /**
     * Shows or hides the app selector by mode and saves the profile on each call, so mode and app
     * changes are persisted at once.
     */
    private void updateAppsSelector() {

        if (selectedAppsHandling == VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE) {
            selectApplicationsLayout.setEnabled(false);
            selectApplicationsLayout.setVisibility(View.GONE);
            saveProfile();

        } else {
            selectApplicationsLayout.setEnabled(true);
            selectApplicationsLayout.setVisibility(View.VISIBLE);
            saveProfile();
            ((TextView) selectApplicationsLayout.findViewById(android.R.id.text1)).setText(R.string.profile_select_apps);
            String selectedAppsStr;
            // Summary text depends on count: 0 and 1 have their own strings, while 3 apps gives
            // profile_select_x_apps formatted with 3.
            if (selectedApps.size() == 0) {
                selectedAppsStr = getString(R.string.profile_select_no_apps);
            } else if (selectedApps.size() == 1) {
                selectedAppsStr = getString(R.string.profile_select_one_app);
            } else {
                selectedAppsStr = getString(R.string.profile_select_x_apps, selectedApps.size());
            }
            ((TextView) selectApplicationsLayout.findViewById(android.R.id.text2)).setText(selectedAppsStr);
        }
    }

    /**
     * Copies the working state into profile before saveProfile writes it; an empty name falls back
     * to the gateway.
     */
    private void updateProfileData() {
        String gateway, username, password;

        gateway = profile.getGateway();
        profile.setName(profile.getName().isEmpty()
                ? gateway
                : profile.getName());
        profile.setGateway(gateway);
        profile.setVpnType(vpnType);

        if (vpnType.has(VpnType.VpnTypeFeature.USER_PASS)) {
            username = profile.getUsername();
            password = profile.getPassword();
            profile.setUsername(username);
            profile.setPassword(password);
        }

        // Certificate fields are written only for VPN types that have the CERTIFICATE feature.
        if (vpnType.has(VpnType.VpnTypeFeature.CERTIFICATE)) {
            // Until CertificateLoadTask has loaded the user certificate, the stored alias is kept.
            profile.setUserCertificateAlias(userCertificate == null ? profile.getUserCertificateAlias() : userCertificate.getAlias());
            profile.setLocalId(localId);
        }

        profile.setCertificateAlias(profile.getCertificateAlias());
        profile.setRemoteId(profile.getRemoteId());

        int mtu = profile.getMTU();
        int port = profile.getPort();
        int natka = profile.getNATKeepAlive();
        int flags = profile.getFlags();

        profile.setMTU(mtu);
        profile.setPort(port);
        profile.setNATKeepAlive(natka);
        profile.setFlags(flags);

        // Trimmed text is stored; blank text is stored as null, so the profile keeps no value
        // rather than an empty string.
        String includedSubnetsString = includedSubnetsPreference.getText().toString().trim();
        profile.setIncludedSubnets(includedSubnetsString.isEmpty() ? null : includedSubnetsString);
        profile.setExcludedSubnets(profile.getExcludedSubnets());
        profile.setSplitTunneling(profile.getSplitTunneling());

        // App-handling mode and selection come from the working fields, not from the profile.
        profile.setSelectedAppsHandling(selectedAppsHandling);
        profile.setSelectedApps(selectedApps);

        profile.setIkeProposal(profile.getIkeProposal());
        profile.setEspProposal(profile.getEspProposal());
        String dnsServersString = dnsServersPreference.getText().toString().trim();
        profile.setDnsServers(dnsServersString.isEmpty() ? null : dnsServersString);
    }

    /**
     * Both checks always run, so when both fields are invalid each one shows its own error
     * summary.
     */
    private boolean verifyInput() {
        boolean valid = true;

        boolean hasIncludedSubnets = validSubnets(includedSubnetsPreference.getText().toString());
        if (!hasIncludedSubnets) {
            includedSubnetsPreference.setSummary(getString(R.string.alert_text_no_subnets));
            valid = false;
        }
        boolean hasDnsServers = validIpAddresses(dnsServersPreference.getText().toString());
        if (!hasDnsServers) {
            dnsServersPreference.setSummary(getString(R.string.alert_text_no_ips));
            valid = false;
        }

        return valid;
    }

    /**
     * Inflates the preference screen and publishes its DNS and subnet preferences through the
     * activity's static fields.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Attaches the summary listener and runs it once with the stored string, or "" when
            // unset.
            bindSummary(findPreference(getString(R.string.profile_dns_servers_label)));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // PreferenceFragmentCompat builds the hierarchy in onCreate through
            // onCreatePreferences, so both lookups here find loaded preferences.
            dnsServersPreference = getPreferenceManager().findPreference("profile_dns_servers_label");
            includedSubnetsPreference = getPreferenceManager().findPreference("profile_included_subnets_label");
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
