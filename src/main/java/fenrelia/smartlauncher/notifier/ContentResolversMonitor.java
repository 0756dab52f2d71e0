package fenrelia.smartlauncher.notifier;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.Telephony;
import android.util.Log;

import fenrelia.smartlauncher.library.pref;

/**
 * ContentResolversMonitor watches the call log and the SMS store and sends the launcher the number
 * of missed calls and of unread messages, in the broadcast that NotificationListener uses.
 */
public class ContentResolversMonitor extends Service {
    private static final String TAG = "ContentResolversMonitor";

    ContentObserver callsObserver;
    ContentObserver smsObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        Handler handler = new Handler();
        callsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                checkMissedCalls(ContentResolversMonitor.this);
            }
        };
        smsObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                checkUnreadSms(ContentResolversMonitor.this);
            }
        };
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callsObserver);
        getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, smsObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(callsObserver);
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the number of missed calls that the user has not seen yet.
     */
    public static void checkMissedCalls(Context context) {
        int count = count(context, CallLog.Calls.CONTENT_URI,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"});
        sendCount(context, "com.android.phone", count);
    }

    /**
     * Sends the number of inbox messages not read yet, as the default SMS app's count.
     */
    public static void checkUnreadSms(Context context) {
        int count = count(context, Telephony.Sms.CONTENT_URI,
                Telephony.Sms.TYPE + " = ? AND " + Telephony.Sms.READ + " = ?",
                new String[]{String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX), "0"});
        sendCount(context, Telephony.Sms.getDefaultSmsPackage(context), count);
    }

    /**
     * @return the number of matching rows, or -1 when calls and SMS are switched off, the provider
     * refuses or gives no cursor
     */
    private static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (!pref.getBoolean(context, pref.KEY_CALLSMS, true))
            return -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, selectionArgs, null);
            return cursor == null ? -1 : cursor.getCount();
        } catch (SecurityException e) {
            Log.w(TAG, "No access to " + uri, e);
            return -1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sends the launcher a count to set for the sender; a negative count sends nothing.
     */
    static void sendCount(Context context, String sender, int count) {
        if (count < 0)
            return;
        Intent intent = new Intent(NotificationListener.ACTION_SEND_NOTIFICATION);
        intent.putExtra("action", NotificationListener.ACTION_SET_TO);
        intent.putExtra("count", count);
        intent.putExtra("sender", sender);
        context.sendBroadcast(intent, NotificationListener.RECEIVER_PERMISSION);
    }
}
