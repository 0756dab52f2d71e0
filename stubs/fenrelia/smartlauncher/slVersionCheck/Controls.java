package fenrelia.smartlauncher.slVersionCheck;

import android.content.Context;

/**
 * Stand-in for the maker's licence and version-check library, which can't be had. It answers
 * paid only when the package manager reports that this app was installed by the Play Store, so it
 * answers unpaid unless a test's own call sets that installer. No key or setting passes it.
 */
public class Controls {
    private static final String PLAY_STORE = "com.android.vending";

    public static boolean isGenuine(Context context) {
        return PLAY_STORE.equals(context.getPackageManager()
                .getInstallerPackageName(context.getPackageName()));
    }

    /**
     * Stands in for the maker's update check: reports the installed version as up to date.
     */
    public static boolean isUpdated(Context context) {
        return true;
    }
}
