/*
 * Wraps the app's default SharedPreferences in static getters and setters, and keeps a package
 * blacklist saved as one semicolon-joined string under KEY_BLACKLIST. String reads without a
 * default fall back to "true". The int readers parse stored strings and return -1 or the given
 * default when parsing fails. Blacklist loads the stored list, or a built-in default chosen by API
 * level, when it is constructed. It keeps an in-memory ArrayList and rewrites the whole string
 * after each add or remove.
 */
package fenrelia.smartlauncher.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class pref {
    /**
     * The stored key text differs from the constant's name, so all readers and writers must go
     * through this constant to reach the same entry.
     */
    public final static String KEY_BLACKLIST = "KEY_BLACKLIST2";
    public final static String KEY_CALLSMS = "CallSMSNotification";
    public final static String KEY_FIRSTENABLED = "KEY_FIRSTENABLED";
    public final static String KEY_EXTRA = "ExtraNotification";

    /**
     * A missing key reads as the string "true". Through getInt(Context, String) that string fails
     * to parse and becomes -1.
     */
    public static String get(Context context, String s) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(s, "true");
    }

    public static String get(Context context, String s, String def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(s, def);
    }

    public static int getBackgroundDrawer(Context context) {
        // Returns 2 when the key was never set. setBackgroundDrawer writes the same key with
        // putInt, so the two stay paired by type.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("BackgroundDrawer", 2);
    }

    public static boolean getBoolean(Context context, String s, boolean bol) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // getBoolean throws if the key holds another type. The catch removes that entry, and apply
        // updates the in-memory map at once, so the second read returns bol.
        try {
            return sharedPref.getBoolean(s, bol);

        } catch (Exception e) {
            SharedPreferences.Editor spe = sharedPref.edit();
            spe.remove(s);
            spe.apply();
            return sharedPref.getBoolean(s, bol);
        }


    }

    /**
     * @param context
     * @param s
     * @return -1 if not avaible
     */
    public static int getInt(Context context, String s) {
        int i = -1;
        try {
            // A stored "5" gives 5. An absent key reads as "true" and a non-numeric value fails to
            // parse, and both leave -1.
            i = Integer.parseInt(get(context, s));
        } catch (Exception e) {
        }
        return i;
    }

    public static int getInt(Context context, String s, int def) {
        int i = def;
        try {
            // The default is passed as a string so an absent key parses back to def. A value such
            // as "abc", or one stored as an int, also yields def.
            i = Integer.parseInt(get(context, s, "" + def));
        } catch (Exception e) {
        }
        return i;
    }

    public static long getLong(Context context, String s, int def) {
        // Pairs with set(Context, String, long). The int default is widened to long.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(s, def);
    }

    /**
     * Every setter here uses apply: the in-memory value changes immediately and the disk write
     * happens in the background.
     */
    public static void set(Context context, String s, long l) {
        SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefEdit.putLong(s, l);
        sharedPrefEdit.apply();
    }

    public static void set(Context context, String s, Boolean val) {
        SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefEdit.putBoolean(s, val);
        sharedPrefEdit.apply();
    }

    public static void set(Context context, String s, String str) {
        SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefEdit.putString(s, str);
        sharedPrefEdit.apply();
    }

    public static void setBackgroundDrawer(Context context, int color) {
        SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefEdit.putInt("BackgroundDrawer", color);
        sharedPrefEdit.apply();
    }

    public static void setInt(Context context, String string, int integer) {
        SharedPreferences.Editor sharedPrefEdit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefEdit.putInt(string, integer);
        sharedPrefEdit.apply();
    }

    public static class Blacklist {
        private static final String TAG = "Blacklist";
        private final Context mContext;
        /**
         * Kept in list order. Duplicates are possible because add does not check contains.
         */
        private ArrayList<String> blacklist;

        public Blacklist(Context mContext) {
            this.mContext = mContext;
            // Loading in the constructor makes contains usable straight after construction.
            loadBlacklist();
        }

        private static final String defaultBlacklist40[] = {
                "android.uid.system",
                "com.android.systemui",
                "com.sonyericsson.usbux",
                "android",
                "com.google.android.googlequicksearchbox",
                "com.google.android.gms",
                "com.ea.games.r3_row",
                "com.antivirus",
                "com.avast.android.mobilesecurity",
                "com.android.shell"
        };

        private static final String defaultBlacklist43[] = {
                "android.uid.system",
                "com.android.systemui",
                "android",
                "com.google.android.webview",
                "com.google.android.wearable.app",
                "com.google.android.googlequicksearchbox",
                "com.ea.games.r3_row",
                "com.antivirus",
                "com.avast.android.mobilesecurity",
                "com.android.shell"
        };

        /**
         * Rewrites the whole list on every change. For example, [a, b] is stored as "a;b;".
         */
        private void apply() {
            pref.set(mContext, pref.KEY_BLACKLIST, listToString(blacklist));
        }

        public void add(String packageName) {
            Log.d(TAG, "add " + packageName);
            blacklist.add(packageName);
            apply();
        }

        public boolean contains(String packageName) {
            return blacklist.contains(packageName);
        }

        private static String arrayToString(String[] array) {
            StringBuilder builder = new StringBuilder();
            for (String s : array)
                builder.append(s).append(";");
            return builder.toString();
        }

        /**
         * split drops trailing empty strings, so "a;b;" gives [a, b]. An empty stored string gives
         * a single empty entry.
         */
        private static String[] stringToArray(String string) {
            return string.split(";");
        }

        private static String listToString(List<String> list) {
            StringBuilder builder = new StringBuilder();
            for (String s : list)
                builder.append(s).append(";");
            return builder.toString();
        }

        private void loadBlacklist() {
            String defaultString;

            // API level 18 (Android 4.3) and later get defaultBlacklist43; older releases get
            // defaultBlacklist40.
            if (tool.atLeast(18))
                defaultString = arrayToString(defaultBlacklist43);
            else
                defaultString = arrayToString(defaultBlacklist40);

            // The built-in default is used only when the key has never been written. Any stored
            // value, even one left after removing every entry, takes precedence.
            String def = pref.get(mContext, pref.KEY_BLACKLIST, defaultString);

            Log.w(TAG, def);

            String[] arr = stringToArray(def);
            blacklist = new ArrayList<>();
            for (String bl : arr) blacklist.add(bl);
        }

        public void reload() {
            loadBlacklist();
        }

        public void remove(String packageName) {
            // ArrayList.remove(Object) deletes only the first match. The string is rewritten even
            // when nothing matched.
            blacklist.remove(packageName);
            apply();
        }
    }
}
