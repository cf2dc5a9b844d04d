package org.strongswan.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the VPN settings of the app's profile.
 */
public class KVPNSettingsActivity extends AppCompatActivity {

    private KVPNSettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the fragment itself, so adding a new one
        // would stack a second copy; the restored one is looked up instead.
        if (savedInstanceState == null) {
            fragment = new KVPNSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        } else {
            fragment = (KVPNSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /**
     * The fragment saves the profile and sets this activity's result when it is destroyed, so it
     * is removed before the result is handed back.
     */
    @Override
    public void finish() {
        // commitNow rather than commit, because a queued removal would run only after finish.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        super.finish();
    }
}
