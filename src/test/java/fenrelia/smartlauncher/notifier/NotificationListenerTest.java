package fenrelia.smartlauncher.notifier;

import static fenrelia.smartlauncher.notifier.Listeners.notification;
import static fenrelia.smartlauncher.notifier.Listeners.post;
import static fenrelia.smartlauncher.notifier.Listeners.sent;
import static fenrelia.smartlauncher.notifier.NotificationListener.ACTION_SEND_NOTIFICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import fenrelia.smartlauncher.library.pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forwardsANotification() {
        Listeners.installFromPlayStore();
        NotificationListener listener = Listeners.start();
        StatusBarNotification sbn = post(listener, "com.example.chat", notification("Hello").setNumber(3).build());

        Intent sent = sent(ACTION_SEND_NOTIFICATION).get(0);
        assertEquals("com.example.chat", sent.getStringExtra("sender"));
        assertEquals(NotificationListener.ACTION_SET_TO, sent.getIntExtra("action", -1));
        assertEquals(3, sent.getIntExtra("count", -1));
        assertEquals("Hello", sent.getStringExtra("message"));
        assertEquals("tag", sent.getStringExtra("tag"));
        assertEquals(7, sent.getIntExtra("id", -1));
        assertEquals(sbn.getKey(), sent.getStringExtra("key"));

        post(listener, "com.example.chat", notification("Again").build());
        assertEquals(NotificationListener.ACTION_INCREASE, sent(ACTION_SEND_NOTIFICATION).get(1).getIntExtra("action", -1));
    }

    @Test
    public void skipsBlacklistedPromoGroupedAndOngoing() {
        Listeners.installFromPlayStore();
        new pref.Blacklist(app).add("com.example.blocked");
        NotificationListener listener = Listeners.start();
        post(listener, "com.example.blocked", notification("a").build());
        post(listener, "com.example.shop", notification("b").setCategory(Notification.CATEGORY_PROMO).build());
        post(listener, "com.example.chat", notification("c").setGroup("g").build());
        post(listener, "com.example.sync", notification("d").setOngoing(true).build());
        assertTrue(sent(ACTION_SEND_NOTIFICATION).isEmpty());
    }

    @Test
    public void unpaidForwardsNothingUntilTheCheckPasses() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(534, notification("Unlicensed").build());
        NotificationListener listener = Listeners.start();
        post(listener, "com.example.chat", notification("Hello").build());
        assertTrue(sent(ACTION_SEND_NOTIFICATION).isEmpty());

        Listeners.installFromPlayStore();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(shadowOf(manager).getNotification(534));
        post(listener, "com.example.chat", notification("Hello").build());
        assertEquals(1, sent(ACTION_SEND_NOTIFICATION).size());
    }

    @Test
    public void removalResetsTheAppAndZeroesThePhone() {
        NotificationListener listener = Listeners.start();
        listener.onNotificationRemoved(Listeners.sbn("com.example.chat", 7, notification("a").build()));
        listener.onNotificationRemoved(Listeners.sbn("com.android.phone", 1, notification("b").build()));

        List<Intent> sent = sent(ACTION_SEND_NOTIFICATION);
        assertEquals("com.example.chat", sent.get(0).getStringExtra("sender"));
        assertEquals(NotificationListener.ACTION_RESET, sent.get(0).getIntExtra("action", -1));
        assertEquals("com.android.phone", sent.get(1).getStringExtra("sender"));
        assertEquals(NotificationListener.ACTION_SET_TO, sent.get(1).getIntExtra("action", -1));
        assertEquals(0, sent.get(1).getIntExtra("count", -1));
    }

    @Test
    public void launcherCommandsCancelAndRefresh() {
        Listeners.installFromPlayStore();
        NotificationListener listener = Listeners.start();
        StatusBarNotification chat = Listeners.sbn("com.example.chat", 7, notification("Hello").build());
        StatusBarNotification mail = Listeners.sbn("com.example.mail", 8, notification("Mail").build());
        shadowOf(listener).addActiveNotification(chat);
        shadowOf(listener).addActiveNotification(mail);

        app.sendBroadcast(new Intent(NotificationListener.ACTION_REMOVE_NOTIFICATION).putExtra("key", chat.getKey()));
        ShadowLooper.idleMainLooper();
        assertEquals(1, listener.getActiveNotifications().length);

        app.sendBroadcast(new Intent(NotificationListener.ACTION_REFRESH_NOTIFICATIONS)
                .putExtra("requested_by", "fenrelia.flowerfree"));
        List<Intent> sent = sent(ACTION_SEND_NOTIFICATION);
        assertEquals(1, sent.size());
        assertEquals("com.example.mail", sent.get(0).getStringExtra("sender"));
        assertEquals("fenrelia.flowerfree", sent.get(0).getPackage());
    }

    @Test
    public void selfCheckAnswersAndHostsAreNotForwarded() {
        Listeners.installFromPlayStore();
        NotificationListener listener = Listeners.start();
        post(listener, app.getPackageName(), notification("Checking").build());
        post(listener, "fenrelia.flowerpro", notification("Host").build());
        assertEquals(1, sent("fenrelia.smartlauncher.notificationListenerOk").size());
        assertEquals(1, sent("fenrelia.smartlauncher.notificationOk").size());
        assertTrue(sent(ACTION_SEND_NOTIFICATION).isEmpty());
    }

    @Test
    public void blacklistWrittenElsewhereIsReloaded() {
        Listeners.installFromPlayStore();
        NotificationListener listener = Listeners.start();
        new pref.Blacklist(app).add("com.example.chat");
        ShadowLooper.idleMainLooper();
        post(listener, "com.example.chat", notification("Hello").build());
        assertTrue(sent(ACTION_SEND_NOTIFICATION).isEmpty());
    }
}
