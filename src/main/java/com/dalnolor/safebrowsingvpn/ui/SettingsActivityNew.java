/*
 * Shows the uninstall-protection option as a checkbox bound to Storage's static flag, which is
 * loaded before it is shown and saved on each change.
 */
package com.dalnolor.safebrowsingvpn.ui;

import android.os.Bundle;
import android.widget.CheckBox;

import com.dalnolor.safebrowsingvpn.R;
import com.dalnolor.safebrowsingvpn.utils.Storage;

/**
 * The uninstall-protection setting.
 */
public class SettingsActivityNew extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);
        // The flag is static and starts false, so it has to be loaded before the checkbox reads
        // it.
        Storage.LoadOptions(this);
        CheckBox uninstallProtection = findViewById(R.id.uninstall_protection);
        uninstallProtection.setChecked(Storage.isUProtected);
        // Each toggle is written back at once, so no separate save step is needed when the screen
        // closes.
        uninstallProtection.setOnCheckedChangeListener((button, checked) -> {
            Storage.isUProtected = checked;
            Storage.SaveOptions(this);
        });
    }
}
