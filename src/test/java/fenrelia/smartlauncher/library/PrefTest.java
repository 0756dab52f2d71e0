package fenrelia.smartlauncher.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getIntParsesStoredStrings() {
        pref.set(app, "n", "42");
        pref.set(app, "word", "x");
        assertEquals(42, pref.getInt(app, "n"));
        assertEquals(42, pref.getInt(app, "n", 7));
        assertEquals(-1, pref.getInt(app, "missing"));
        assertEquals(7, pref.getInt(app, "missing", 7));
        assertEquals(7, pref.getInt(app, "word", 7));
    }

    @Test
    public void getBooleanRecoversAWrongType() {
        pref.set(app, "flag", "yes");
        assertTrue(pref.getBoolean(app, "flag", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("flag"));
    }

    @Test
    public void blacklistIsStoredAndReadBack() {
        pref.set(app, pref.KEY_BLACKLIST, "a;");
        pref.Blacklist blacklist = new pref.Blacklist(app);
        blacklist.add("b");
        assertEquals("a;b;", pref.get(app, pref.KEY_BLACKLIST));
        blacklist.remove("a");
        pref.Blacklist reread = new pref.Blacklist(app);
        assertTrue(reread.contains("b"));
        assertFalse(reread.contains("a"));
    }

    @Test
    public void blacklistDefaultsWhileNothingIsStored() {
        pref.Blacklist blacklist = new pref.Blacklist(app);
        assertTrue(blacklist.contains("com.android.systemui"));
        assertTrue(blacklist.contains("com.google.android.webview"));
        assertFalse(blacklist.contains("com.sonyericsson.usbux"));
    }
}
