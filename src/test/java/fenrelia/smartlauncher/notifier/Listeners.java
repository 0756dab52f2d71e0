package fenrelia.smartlauncher.notifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/** Starts NotificationListener as Android does, posts notifications to it, reads what it sends. */
public class Listeners {
    /** The licence check answers paid only for an app that the Play Store installed. */
    public static void installFromPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    public static NotificationListener start() {
        return Robolectric.buildService(NotificationListener.class).create().get();
    }

    public static Notification.Builder notification(String text) {
        return new Notification.Builder(RuntimeEnvironment.getApplication())
                .setSmallIcon(android.R.drawable.star_on).setTicker(text).setContentText(text);
    }

    public static StatusBarNotification sbn(String pack, int id, Notification n) {
        return new StatusBarNotification(pack, pack, id, "tag", 1000, 0, n,
                Process.myUserHandle(), null, 0);
    }

    public static StatusBarNotification post(NotificationListener listener, String pack, Notification n) {
        StatusBarNotification sbn = sbn(pack, 7, n);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    public static Intent last(String action) {
        List<Intent> sent = sent(action);
        return sent.get(sent.size() - 1);
    }

    public static List<Intent> sent(String action) {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }
}
