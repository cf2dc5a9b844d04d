/*
 * Part of the stand-in for the open-source IKEv2 VPN client's classes (org.strongswan.android),
 * which no registry serves: the picker of the apps a VPN profile applies to. It lists the
 * installed apps with check boxes, starts from the "selected_apps_list" extra, and on leaving
 * returns the checked packages under the same key with RESULT_OK.
 */
package org.strongswan.android.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectedApplicationsActivity extends AppCompatActivity {
    private final List<String> packages = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager packageManager = getPackageManager();
        List<String> labels = new ArrayList<>();
        // Apps are read on the main thread here; strongSwan's picker loads them in the background.
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            packages.add(app.packageName);
            labels.add(app.loadLabel(packageManager) + "\n" + app.packageName);
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selected_apps_list");
        for (int i = 0; i < packages.size(); i++) {
            listView.setItemChecked(i, selected != null && selected.contains(packages.get(i)));
        }
        setContentView(listView);
    }

    @Override
    public void finish() {
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < packages.size(); i++) {
            if (listView.isItemChecked(i)) {
                selected.add(packages.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected_apps_list", selected));
        super.finish();
    }
}
