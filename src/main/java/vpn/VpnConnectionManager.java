package vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnolor.safebrowsingvpn.models.SafeBrowsingVpnProfile;
import com.dalnolor.safebrowsingvpn.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;

/**
 * Holds the app's one VPN profile: made once with the app's defaults, stored in the profile
 * database and recorded in the app's preference file, then loaded from there.
 */
public class VpnConnectionManager {
    /** Told of connection changes by the VPN engine, which this build does not hold. */
    public interface Listener {
    }

    /**
     * This is null only while the constructor runs. Afterwards it holds either the stored profile
     * or the newly inserted one.
     */
    public VpnProfile profile;

    private VpnConnectionManager(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_FILE_NAME, Context.MODE_PRIVATE);
        // The database is opened on every construction and closed in the finally block, even when
        // a JSONException is thrown.
        VpnProfileDataSource dataSource = new VpnProfileDataSource(context).open();
        try {
            if (prefs.getBoolean(Constants.PREF_IS_PROFILE_SAVED, false)) {
                // If the saved JSON has no id, optLong gives 0.
                profile = dataSource.getVpnProfile(new JSONObject(prefs.getString(Constants.PREF_PROFILE, "{}"))
                        .optLong(Constants.KEY_ID));
            }
            // The saved flag may be set while its id no longer matches a stored row; that case
            // also ends here and inserts a new profile.
            if (profile == null) {
                profile = dataSource.insertProfile(new SafeBrowsingVpnProfile(context.getPackageManager()));
                // The id written here is the one the next construction reads back. The other
                // fields are a copy and are not read again by this class.
                JSONObject saved = new JSONObject()
                        .put(Constants.KEY_ID, profile.getId())
                        .put(Constants.KEY_NAME, profile.getName())
                        .put(Constants.KEY_GATEWAY, profile.getGateway())
                        .put(Constants.KEY_USERNAME, profile.getUsername())
                        .put(Constants.KEY_PASSWORD, profile.getPassword())
                        .put(Constants.KEY_UUID, profile.getUUID().toString())
                        .put(Constants.KEY_SUBNET, profile.getIncludedSubnets())
                        .put(Constants.KEY_DNS, profile.getDnsServers());
                // The flag is set together with the JSON in one edit, so a later read never sees
                // the flag without the profile text.
                prefs.edit().putString(Constants.PREF_PROFILE, saved.toString())
                        .putBoolean(Constants.PREF_IS_PROFILE_SAVED, true).apply();
            }
        } catch (JSONException e) {
            // This is reached only when the stored text is not valid JSON or a value cannot be
            // put; it is rethrown unchecked.
            throw new IllegalStateException(e);
        } finally {
            dataSource.close();
        }
    }

    /**
     * The profile is read from the store on each call, so it is never stale after the account was
     * disconnected.
     */
    public static VpnConnectionManager getInstance(Context context, Listener listener) {
        // Every call builds a new manager. It opens the database and may insert a row, so it is
        // disk work.
        return new VpnConnectionManager(context);
    }
}
