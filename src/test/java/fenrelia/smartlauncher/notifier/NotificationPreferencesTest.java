package fenrelia.smartlauncher.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.TextView;

import fenrelia.smartlauncher.library.pref;
import fenrelia.smartlauncher.preferences.BlacklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {
    static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    private static void click(NotificationPreferences activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
    }

    @Test
    public void settingsShowAndOpenWhatTheyName() {
        pref.set(RuntimeEnvironment.getApplication(), pref.KEY_CALLSMS, false);
        NotificationPreferences activity = Robolectric.buildActivity(NotificationPreferences.class).setup().get();
        assertEquals(ContentResolversMonitor.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertFalse(((CheckBoxPreference) activity.findPreference(pref.KEY_CALLSMS)).isChecked());

        click(activity, "blackList");
        assertEquals(BlacklistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CheckBoxPreference extra = (CheckBoxPreference) activity.findPreference(pref.KEY_EXTRA);
        click(activity, pref.KEY_EXTRA);
        assertEquals(LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(extra.isChecked());

        activity.sendBroadcast(new Intent("fenrelia.smartlauncher.notificationListenerOk"));
        ShadowLooper.idleMainLooper();
        assertTrue(extra.isChecked());
    }

    @Test
    public void checkEntryAsksToEnableTheListener() {
        Intent check = new Intent(NotificationPreferences.ACTION_CHECK_NOTIFICATION);
        NotificationPreferences activity = Robolectric.buildActivity(NotificationPreferences.class, check).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.enableNotification),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkEntryFinishesOnceEnabled() {
        pref.set(RuntimeEnvironment.getApplication(), pref.KEY_FIRSTENABLED, true);
        Intent check = new Intent(NotificationPreferences.ACTION_CHECK_NOTIFICATION);
        assertTrue(Robolectric.buildActivity(NotificationPreferences.class, check).setup().get().isFinishing());
    }
}
