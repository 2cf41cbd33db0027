/*
 * Fills the version line by formatting the installed package's version name into the app_version
 * string.
 */
package com.eldevik.process4set.page03about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;

/** About: the app's name and version. */
public class SetAboutActivity extends GroundActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_about);
        try {
            ((TextView) findViewById(R.id.versionTextView)).setText(
                    getString(R.string.app_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package, so the checked exception is rethrown
            // unchecked rather than handled.
            throw new IllegalStateException(e);
        }
    }
}
