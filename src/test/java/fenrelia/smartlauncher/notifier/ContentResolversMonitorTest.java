package fenrelia.smartlauncher.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import fenrelia.smartlauncher.library.pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentResolversMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Call log or SMS store: a table that answers the query's own selection. */
    public static class TableProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, type INTEGER, new INTEGER, read INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("t", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("t", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    public static class RefusingProvider extends TableProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("READ_CALL_LOG not granted");
        }
    }

    private static void row(Uri uri, int type, int isNew, int read) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("new", isNew);
        values.put("read", read);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private List<Intent> counts() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getBroadcastIntents();
    }

    private void assertCount(Intent intent, String sender, int count) {
        assertEquals(NotificationListener.ACTION_SEND_NOTIFICATION, intent.getAction());
        assertEquals(NotificationListener.ACTION_SET_TO, intent.getIntExtra("action", -1));
        assertEquals(sender, intent.getStringExtra("sender"));
        assertEquals(count, intent.getIntExtra("count", -1));
    }

    @Test
    public void missedNewCallsAreCountedAndFollowed() {
        Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
        row(CallLog.Calls.CONTENT_URI, CallLog.Calls.MISSED_TYPE, 1, 0);
        row(CallLog.Calls.CONTENT_URI, CallLog.Calls.MISSED_TYPE, 0, 0);
        row(CallLog.Calls.CONTENT_URI, CallLog.Calls.INCOMING_TYPE, 1, 0);
        ContentResolversMonitor.checkMissedCalls(app);
        assertCount(counts().get(0), "com.android.phone", 1);

        Robolectric.buildService(ContentResolversMonitor.class).create();
        row(CallLog.Calls.CONTENT_URI, CallLog.Calls.MISSED_TYPE, 1, 0);
        List<Intent> sent = counts();
        assertEquals(2, sent.size());
        assertCount(sent.get(1), "com.android.phone", 2);
    }

    @Test
    public void unreadInboxSmsAreCounted() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        Robolectric.setupContentProvider(TableProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        row(Telephony.Sms.CONTENT_URI, Telephony.Sms.MESSAGE_TYPE_INBOX, 0, 0);
        row(Telephony.Sms.CONTENT_URI, Telephony.Sms.MESSAGE_TYPE_INBOX, 0, 1);
        row(Telephony.Sms.CONTENT_URI, Telephony.Sms.MESSAGE_TYPE_SENT, 0, 0);
        ContentResolversMonitor.checkUnreadSms(app);
        assertCount(counts().get(0), "com.example.sms", 1);
    }

    @Test
    public void settingOffSendsNothing() {
        Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
        row(CallLog.Calls.CONTENT_URI, CallLog.Calls.MISSED_TYPE, 1, 0);
        pref.set(app, pref.KEY_CALLSMS, false);
        ContentResolversMonitor.checkMissedCalls(app);
        assertTrue(counts().isEmpty());
    }

    @Test
    public void refusingProviderSendsNothing() {
        Robolectric.setupContentProvider(RefusingProvider.class, CallLog.AUTHORITY);
        ContentResolversMonitor.checkMissedCalls(app);
        assertTrue(counts().isEmpty());
    }
}
