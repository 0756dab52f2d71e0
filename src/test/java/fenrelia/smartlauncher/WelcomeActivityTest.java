package fenrelia.smartlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import fenrelia.smartlauncher.notifier.NotificationPreferences;
import fenrelia.smartlauncher.notifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private welcomeActivity start() {
        return Robolectric.buildActivity(welcomeActivity.class).setup().get();
    }

    @Test
    public void withHostButtonOpensSettingsAndRemovesItself() {
        Packages.install("fenrelia.flowerfree", "Host");
        welcomeActivity activity = start();
        Button button = activity.findViewById(R.id.getSL);
        assertEquals("ENABLE NOTIFICATIONS", button.getText().toString());

        ((CheckBox) activity.findViewById(R.id.removeAfterApply)).setChecked(true);
        button.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationPreferences.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, welcomeActivity.class)));
    }

    @Test
    public void withoutHostDialogOffersTheStore() {
        welcomeActivity activity = start();
        activity.findViewById(R.id.getSL).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.downloadSLFree),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("market://details?id=fenrelia.flowerfree&referrer=utm_source%3Dfenrelia.smartlauncher.notifier",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutStoreToastInsteadOfCrash() {
        welcomeActivity activity = start();
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.showPopup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Play Store not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonCloses() {
        welcomeActivity activity = start();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
