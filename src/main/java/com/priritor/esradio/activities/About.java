/*
 * Builds the about text from the app name and the installed package's versionName.
 */
package com.priritor.esradio.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.priritor.esradio.R;

/**
 * Shows the app name and version, opened from the tabs' menu.
 */
public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "?" when the package manager cannot find this package, so the text
            // still reads as the app name followed by " ?".
            version = "?";
        }
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.app_name) + " " + version);
    }
}
