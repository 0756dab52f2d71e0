/*
 * Listens to the system notification stream and rebroadcasts each accepted notification as an
 * ACTION_SEND_NOTIFICATION intent guarded by RECEIVER_PERMISSION, carrying its content view,
 * pending intent, count, id, tag and message. Posted notifications first pass
 * detectSpecialNotifications, which turns posts from this app and from three fixed packages into
 * status broadcasts. The rest go through parseNotification, which filters by the genuine-copy
 * check, clearability, blacklist, category and grouping, shrinks large bitmaps in the content view
 * by reflection, and sends the intent. Removals send an ACTION_RESET for the package, while a
 * command receiver lets permitted apps cancel a notification or request a resend of all active
 * ones to a given package. Music notifications and broadcasts go to an AbsMusicHelper chosen by
 * API level in onCreate.
 */
package fenrelia.smartlauncher.notifier;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import fenrelia.smartlauncher.library.pref;
import fenrelia.smartlauncher.library.tool;
import fenrelia.smartlauncher.notifier.music.AbsMusicHelper;
import fenrelia.smartlauncher.notifier.music.MusicHelper;
import fenrelia.smartlauncher.notifier.music.MusicHelperLegacy;
import fenrelia.smartlauncher.slVersionCheck.Controls;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

/**
 * NotificationListener is the Android service that handles the incoming or added notifications
 */
@TargetApi(18)
public class NotificationListener extends NotificationListenerService
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Action of the outgoing per-notification broadcast; the two actions below are incoming
     * commands handled by commandsReceiver.
     */
    public static final String ACTION_SEND_NOTIFICATION = "fenrelia.smartlauncher.notification";
    public static final String ACTION_REMOVE_NOTIFICATION = "fenrelia.smartlauncher.removeNotification";
    public static final String ACTION_REFRESH_NOTIFICATIONS = "fenrelia.smartlauncher.refreshNotifications";

    /**
     * Receivers of every broadcast sent from here must hold this permission, and so must senders
     * of the remove and refresh commands; the music command filter is registered without it.
     */
    public static final String RECEIVER_PERMISSION = "fenrelia.receiveNotifications";
    // Log
    private static final String TAG = "NotificationListener";

    /**
     * ACTION_RESET indicates that the intent refers to a notification that is going to be removed
     */
    static final int ACTION_RESET = 0;
    /**
     * ACTION_INCREASE indicates that the intent refers to a new notification
     */
    static final int ACTION_INCREASE = 1;
    /**
     * ACTION_SET_TO indicates that the intent refers to an update of an existing notification
     */
    static final int ACTION_SET_TO = 2;
    final static int PARCELABLE_LIMIT = 500000;
    /**
     * Upper bound in pixels for each side of a downscaled bitmap; see compressBitmapsInActions for
     * a worked example.
     */
    static final int MAX_BITMAP_SIZE = 128;
    /**
     * The intent that will be send with ACTION_SEND_NOTIFICATION
     */
    Intent notificationIntent;
    /**
     * Blacklist contaning the packages blocked
     */
    pref.Blacklist blacklist;
    /**
     * Handles the notifications of the music players
     */
    AbsMusicHelper mMusicHelper;
    /**
     * Starts true and is replaced by the first versionCheck in onCreate; while false,
     * parseNotification drops every notification.
     */
    boolean isGenuine = true;
    /**
     * Maps a group key to the number of notifications counted in it; removeGroupedNotification
     * lowers the count and drops the entry instead of keeping 0.
     */
    HashMap<String, Integer> groupedNotifications = new HashMap<>();
    /**
     * Registered twice in onCreate: once for the remove and refresh actions with
     * RECEIVER_PERMISSION, and once without a permission for the actions the music helper adds, so
     * any action reaching the default branch is one of the music helper's.
     */
    BroadcastReceiver commandsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_REMOVE_NOTIFICATION:
                    cancelNotification(intent);
                    break;
                case ACTION_REFRESH_NOTIFICATIONS:
                    // requested_by names the package that should receive the resent notifications;
                    // parseNotification targets it with setPackage.
                    String sender = intent.getStringExtra("requested_by");
                    refreshNotification(sender);
                    break;

                default:
                    mMusicHelper.processBrodcasts(intent);
                    break;
            }

        }
    };

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private void collectCountForGroupedNotification(Notification n) {
        // On older platforms nothing is counted. A notification with no group is counted under the
        // null key, which HashMap accepts.
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            String id = n.getGroup();
            Integer i = groupedNotifications.get(id);
            if (null == i)
                groupedNotifications.put(id, 1);
            else
                groupedNotifications.put(id, i + 1);

            n.getSortKey();
        }
    }

    /**
     * Not every notification is a real notification: on Android L some of them are "Group Summaries",
     * a collections of a bunch of notifications.
     *
     * @return true if the Notification object is a "Group Summary".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isAggregatedNotification(Notification n) {
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            if (null != n.getGroup() && (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not every notification is a real notification: on Android L some are subnotification of a
     * bigger "Group Summary".
     *
     * @return true if the Notification object is a subnotification of a "Group Summary".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isSubNotification(Notification n) {
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            if (null != n.getGroup() && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                //This notification is part of a collections.
                return true;
            }
        }
        return false;
    }

    /**
     * Decreases the count of the group the notification belongs to.
     *
     * @return always false
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean removeGroupedNotification(Notification n) {
        {
            if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                String id = n.getGroup();
                if (null != id) {
                    // Remove and re-put: a count of 3 becomes 2, a count of 1 is removed rather
                    // than stored as 0, and an absent group stays absent.
                    Integer i = groupedNotifications.remove(id);
                    if (null != i && i > 1) {
                        groupedNotifications.put(id, i - 1);
                    }
                }
            }
            return false;
        }

    }

    /**
     * Check if the user paid for our app
     */
    private void versionCheck() {
        isGenuine = Controls.isGenuine(this);
        // Remove the persistent notification once the app is genuine
        if (isGenuine) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(534);
        }


        if (isGenuine) {
            Controls.isUpdated(this);
        } else {
            // The Handler is bound to the calling thread's looper (the service main thread, since
            // onCreate calls this). It re-runs the check every 10000 ms until isGenuine turns
            // true, and parseNotification stays blocked until then; once genuine,
            // Controls.isUpdated runs once.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                public void run() {
                    versionCheck();
                }
            }, 10000);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void cancelNotification(Intent intent) {
        String pack = intent.getStringExtra("package");
        // id falls back to 0 when the extra is missing. From Lollipop on only key is used; below
        // it package, tag and id identify the notification, matching the extras parseNotification
        // sends.
        int id = intent.getIntExtra("id", 0);
        String tag = intent.getStringExtra("tag");
        String key = intent.getStringExtra("key");

        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
            cancelNotification(key);
        else
            cancelNotification(pack, tag, id);
    }

    /**
     * Compress BIG bitmaps embedded in remoteview
     *
     * @param rv Remoteviews to fix
     * @return 0 on success, -1 if the actions can't be read
     */
    public int compressBitmapsInActions(RemoteViews rv) {
        try {
            // Reads the private mActions list of the RemoteViews; a missing field, a null list or
            // a null rv ends up in the outer catch and gives -1.
            Field a = ReflectionUtil.getField(rv.getClass(), "mActions");
            ReflectionUtil.makeAccessible(a);
            List al = (List) a.get(rv);
            for (int i = 0; i < al.size(); i++) {
                // Each action is tried on its own: one without a value field, whose value has no
                // mObj1, or whose mObj1 is not a Bitmap throws and is skipped, leaving the others
                // untouched.
                try {
                    Object o = al.get(i);
                    Field value = ReflectionUtil.getField(o.getClass(), "value");
                    ReflectionUtil.makeAccessible(value);
                    Object obj2 = value.get(o);

                    Field mObj1 = ReflectionUtil.getField(obj2.getClass(), "mObj1");

                    ReflectionUtil.makeAccessible(mObj1);
                    Bitmap b = (Bitmap) mObj1.get(obj2);
                    // Example: a 512x512 ARGB_8888 bitmap is 1,048,576 bytes, over the 65536
                    // limit, and is replaced by min(128, 256) x min(128, 256) = 128x128; a 100x100
                    // one is 40,000 bytes and stays as it is.
                    if (b.getByteCount() > 65536) {
                        mObj1.set(obj2, Bitmap.createScaledBitmap(b,
                                Math.min(MAX_BITMAP_SIZE, b.getWidth() / 2), Math.min(MAX_BITMAP_SIZE, b.getHeight() / 2), true));

                    }


                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Shrinks bitmaps both in the action list and in the RemoteViews bitmap cache, using the same
     * 65536-byte threshold and scaling. It returns the cache's total byte count measured before
     * scaling, or Integer.MAX_VALUE if the cache can't be read; the action pass runs first
     * whatever its result.
     */
    public int compressRemoteViewBitmaps(RemoteViews rv) {
        compressBitmapsInActions(rv);
        int size = Integer.MAX_VALUE;
        try {
            Field a = ReflectionUtil.getField(rv.getClass(), "mBitmapCache");
            ReflectionUtil.makeAccessible(a);
            Object mBitmapCache = a.get(rv);

            // Replacing an element of the cache's mBitmaps list swaps the bitmap the RemoteViews
            // refers to, so scaling takes effect in place.
            Field mBitmapsF = ReflectionUtil.getField(mBitmapCache.getClass(), "mBitmaps");
            ReflectionUtil.makeAccessible(mBitmapsF);
            List<Bitmap> mBitmaps = (List<Bitmap>) mBitmapsF.get(mBitmapCache);
            // size becomes 0 only once the list has been reached, so a reflection failure before
            // this point still returns MAX_VALUE.
            size = 0;
            int c = 0;
            for (int i = 0; i < mBitmaps.size(); i++) {
                // size adds each original byte count and c the count after optional scaling, so
                // the log line shows the totals before and after.
                size += mBitmaps.get(i).getByteCount();
                if (mBitmaps.get(i).getByteCount() > 65536) {
                    mBitmaps.set(i, Bitmap.createScaledBitmap(mBitmaps.get(i),
                            Math.min(MAX_BITMAP_SIZE, mBitmaps.get(i).getWidth() / 2), Math.min(MAX_BITMAP_SIZE, mBitmaps.get(i).getHeight() / 2), true));
                }
                c += mBitmaps.get(i).getByteCount();
            }
            Log.i(TAG, "Count: " + size + " / Compressed: " + c);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, even mid-loop after some bitmaps were already scaled, reports MAX_VALUE
            // rather than a partial sum.
            size = Integer.MAX_VALUE;
        }
        return size;
    }

    /**
     * Intercepts the notifications posted by Smart Launcher apps or by this app and reports
     * that the notification listener works.
     *
     * @return true if the notification has been processed
     */
    public boolean detectSpecialNotifications(StatusBarNotification sbn) {
        String pack = sbn.getPackageName();
        // Posts from these three packages and from this app itself are used only as proof that the
        // listener receives notifications. NotificationPreferences waits for the
        // notificationListenerOk broadcast to tick its checkbox.
        if (pack.equals("fenrelia.flowerpro") ||
                pack.equals("fenrelia.flowerfree") ||
                pack.equals("fenrelia.smartlocker")) {

            sendBroadcast(new Intent("fenrelia.smartlauncher.notificationOk"), RECEIVER_PERMISSION);
        } else if (pack.equals(getPackageName())) {
            sendBroadcast(new Intent("fenrelia.smartlauncher.notificationListenerOk"), RECEIVER_PERMISSION);
        } else
            return false;
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    boolean discardFromCategory(Notification n) {
        // Below Lollipop categories are not read and nothing is discarded here; a null category is
        // kept as well.
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            if (n.category != null) {
                switch (n.category) {
                    case Notification.CATEGORY_RECOMMENDATION:
                    case Notification.CATEGORY_SERVICE:
                    case Notification.CATEGORY_ERROR:
                    case Notification.CATEGORY_SYSTEM:
                    case Notification.CATEGORY_PROMO:
                        return true;

                }
            }
        }
        return false;
    }

    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, ContentResolversMonitor.class));

        // Created before the receivers are registered, because addActions and the receiver's
        // default branch both use it.
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP))
            mMusicHelper = new MusicHelper(getApplicationContext());
        else
            mMusicHelper = new MusicHelperLegacy(getApplicationContext());
        // Remember that the listener has been enabled
        if (!pref.getBoolean(this, pref.KEY_FIRSTENABLED, false))
            pref.set(this, pref.KEY_FIRSTENABLED, true);

        blacklist = new pref.Blacklist(getApplicationContext());

        IntentFilter filters = new IntentFilter();
        filters.addAction(ACTION_REMOVE_NOTIFICATION);
        filters.addAction(ACTION_REFRESH_NOTIFICATIONS);

        // With this permission, only apps that hold it can send the remove and refresh commands.
        registerReceiver(commandsReceiver, filters, RECEIVER_PERMISSION, null);

        IntentFilter musicFilters = new IntentFilter();
        mMusicHelper.addActions(musicFilters);

        registerReceiver(commandsReceiver, musicFilters);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);

        versionCheck();
        ContentResolversMonitor.checkMissedCalls(this);
        ContentResolversMonitor.checkUnreadSms(this);
    }


    public void onDestroy() {
        super.onDestroy();
        // A single unregisterReceiver call removes both registrations of commandsReceiver made in
        // onCreate.
        unregisterReceiver(commandsReceiver);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Always called when a new notification is added or changed
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Notifications of Smart Launcher apps and of this app are handled apart
        if (!detectSpecialNotifications(sbn))
            parseNotification(sbn, false, null);
    }

    /**
     * Called when a notification is removed on the notification panel
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Runs for every removed notification, including ones that were never forwarded; a group
        // count is lowered only if its group already has an entry.
        removeGroupedNotification(sbn.getNotification());

        String pack = sbn.getPackageName();
        mMusicHelper.checkDismissedPlayer(pack);
        // Phone notifications are reset through ContentResolversMonitor with a count of 0 instead
        // of the generic reset broadcast.
        if (pack.equals("com.android.phone")) {
            // Reset the phone count
            ContentResolversMonitor.sendCount(this, "com.android.phone", 0);
        } else {
            Intent intent = new Intent();
            intent.setAction(NotificationListener.ACTION_SEND_NOTIFICATION);
            // ACTION_RESET carries only the package, so receivers reset that package as a whole,
            // not a single notification.
            intent.putExtra("action", ACTION_RESET);
            intent.putExtra("sender", pack);
            sendBroadcast(intent, NotificationListener.RECEIVER_PERMISSION);
        }
    }

    /**
     * Update blacklist on SharedPreference change
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (pref.KEY_BLACKLIST.equals(key)) {
            blacklist.reload();
        }
    }

    /**
     * synchronized because notificationIntent is one shared object changed throughout the method,
     * and it is called both from the listener callbacks and from the refresh command.
     */
    public synchronized void parseNotification(StatusBarNotification sbn, boolean refresh, String sender) {

        if (!isGenuine)
            return;
        String pack = sbn.getPackageName();

        // Handle the persistent music notifications, displaying its state if the user requires it
        boolean mMusicMessageHandled = false;
        // Non-clearable notifications still reach the music helper, but they are forwarded only
        // when it recognises the package and the request came from one of the three listed
        // packages. onNotificationPosted passes a null sender, so a live post of this kind is
        // never forwarded, only a refresh.
        if (!sbn.isClearable()) {

            // Try to parse the following notification as a music notification
            mMusicMessageHandled = mMusicHelper.parseNotificationPostedPackagename(pack);

            boolean toSmartLauncher = false;
            if (sender != null)
                if (sender.equals("fenrelia.flowerpro") ||
                        sender.equals("fenrelia.flowerfree") ||
                        sender.equals("fenrelia.smartlocker")) {
                    toSmartLauncher = true;
                }

            if (!mMusicMessageHandled || !toSmartLauncher)
                return;

        }

        // Check if the app is not in the blacklist
        if (blacklist.contains(pack))
            return;

        final Notification n = sbn.getNotification();

        // Discard promo, system and similar categories
        if (!mMusicMessageHandled && discardFromCategory(n))
            return;

        // Skip notifications that belong to a group
        if (isSubNotification(n))
            return;

        // The intent is created once and reused for every notification, and each call overwrites
        // the extras. A value can carry over from a previous notification only where a put is
        // skipped, and key and userIdCode are never set below Lollipop.
        if (notificationIntent == null) {
            notificationIntent = new Intent();
            notificationIntent.setAction(ACTION_SEND_NOTIFICATION);
        }


        // Increase the count, or set it when the notification carries a number
        if (n.number == 0)
            notificationIntent.putExtra("action", ACTION_INCREASE);
        else
            notificationIntent.putExtra("action", ACTION_SET_TO);

        // Retrieve the pendingIntent associated with the notification

        notificationIntent.putExtra("pendingIntent", n.contentIntent);
        try {
            // Bitmaps are shrunk in place before contentView is parceled into the broadcast; the
            // returned size is not used here, and a failure is only printed.
            compressRemoteViewBitmaps(n.contentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationIntent.putExtra("contentView", n.contentView);
        notificationIntent.putExtra("icon_resid", n.icon);
        notificationIntent.putExtra("tag", sbn.getTag());
        notificationIntent.putExtra("id", sbn.getId());
        // With ACTION_INCREASE this count is 0; with ACTION_SET_TO receivers take this number as
        // the count.
        notificationIntent.putExtra("count", n.number);
        if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // userIdCode is the hash code of the owning UserHandle, not a raw user id.
            notificationIntent.putExtra("userIdCode", sbn.getUser().hashCode());
            notificationIntent.putExtra("key", sbn.getKey());
        }

        int flags;
        // Flags are forwarded only from API 20 (KITKAT_WATCH) on; older platforms send -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            flags = n.flags;
        else
            flags = -1;

        notificationIntent.putExtra("sound", n.sound);
        notificationIntent.putExtra("flags", flags);
        // A refresh goes only to the requesting package and is dropped if no package was named. A
        // live post clears any package left over from a refresh, so it reaches every receiver that
        // holds the permission.
        if (refresh) {
            if (sender != null && !sender.equals(""))
                notificationIntent.setPackage(sender);
            else
                return;
        } else
            notificationIntent.setPackage(null);

        String message = "";
        // A null tickerText throws NullPointerException here and leaves the message empty.
        try {
            message = n.tickerText.toString();

        } catch (NullPointerException e) {
            Log.e(TAG, "Cannot get message from notification");
        }
        notificationIntent.putExtra("message", message);

        notificationIntent.putExtra("sender", pack);

        // The content view is inflated inside this service. If it has a TextView with id
        // android.R.id.text2, that text replaces the ticker text; any failure, including a missing
        // view, keeps the ticker text.
        if (n.contentView != null) {
            RemoteViews remoteViews = n.contentView;
            try {
                View v = remoteViews.apply(this, null);
                TextView tv = (TextView) v.findViewById(android.R.id.text2);
                message = tv.getText().toString();
                notificationIntent.putExtra("message", message);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }

        // Send the various information regarding the notification
        sendBroadcast(notificationIntent, NotificationListener.RECEIVER_PERMISSION);
    }

    /**
     * Logs the view tree depth-first, adding one leading space per level; TextViews are logged at
     * info level with their text, other views at verbose level.
     */
    void printAllIds(View ll, String tab) {
        if (ll instanceof TextView) {
            Log.i("printAllIds", "id: " + tab + ll.getId() + " (" + ll.getClass().getCanonicalName() + ") " + ((TextView) ll).getText());
        } else
            Log.v("printAllIds", "id: " + tab + ll.getId() + " (" + ll.getClass().getCanonicalName() + ")");
        if (ll instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) ll).getChildCount(); i++) {
                printAllIds(((ViewGroup) ll).getChildAt(i), tab + " ");
            }
        }
    }

    /**
     * Resends every active notification to sender through parseNotification in refresh mode, so
     * all the usual filters still apply.
     */
    protected void refreshNotification(String sender) {
        StatusBarNotification[] currentStatusBarNotification;
        try {
            // getActiveNotifications throws SecurityException when the listener is not connected,
            // which ends the refresh after logging.
            currentStatusBarNotification = getActiveNotifications();
        } catch (SecurityException e) {
            Log.e("refreshNotification", "Failed", e.fillInStackTrace());
            return;
        }
        if (currentStatusBarNotification == null) {
            Log.e("refreshNotification", "currentStatusBarNotification is null");
            return;
        } else
            for (StatusBarNotification sbn : currentStatusBarNotification) {
                parseNotification(sbn, true, sender);
            }
    }

    class SerializableRemoteView implements Serializable {


        RemoteViews remoteView;


    }

    /**
     *  A collection of utilities to access object through reflection
     *
     */
    public static class ReflectionUtil {
        /**
         * Finds a declared field of any visibility, walking up the superclasses; if no class up to
         * the root declares it, the NoSuchFieldException from the last class checked is rethrown.
         */
        public static Field getField(Class clazz, String fieldName)
                throws NoSuchFieldException {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (final NoSuchFieldException e) {
                // Try parent
                Class parent = clazz.getSuperclass();
                if (parent == null) {
                    throw e;
                } else {
                    return getField(parent, fieldName);
                }
            }
        }

        /**
         * setAccessible is called only when the field or its declaring class is not public; a
         * public field of a public class is used as it is.
         */
        public static void makeAccessible(Field field) {
            if (!Modifier.isPublic(field.getModifiers()) ||
                    !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
                field.setAccessible(true);
            }
        }
    }


}
