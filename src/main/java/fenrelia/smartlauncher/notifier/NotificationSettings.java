/*
 * Redirects to the blacklist screen and closes itself right away.
 */
package fenrelia.smartlauncher.notifier;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import fenrelia.smartlauncher.preferences.BlacklistActivity;

/**
 * Old notification settings screen, it now opens the blacklist
 */
public class NotificationSettings extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent().setClass(this, BlacklistActivity.class));
        // finish() does not end onCreate, so the preference XML below is still loaded before the
        // activity closes.
        finish();
        addPreferencesFromResource(R.xml.pref_notifications);
    }
}
