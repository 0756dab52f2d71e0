package fenrelia.smartlauncher.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenrelia.smartlauncher.preferences.BlacklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    @Test
    public void opensTheBlacklistAndFinishes() {
        NotificationSettings activity = Robolectric.buildActivity(NotificationSettings.class).setup().get();
        assertEquals(BlacklistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
