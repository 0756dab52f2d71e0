/*
 * Shows the notification settings screen and verifies that the notification listener really
 * receives notifications. When opened with ACTION_CHECK_NOTIFICATION, it only prompts the user to
 * enable the listener, or closes at once if the listener has run before. Otherwise onCreate loads
 * the preference XML, and each onResume calls checkAccessibilityState. That method posts and
 * cancels a test notification and ticks the KEY_EXTRA box when the listener answers with its
 * notificationListenerOk broadcast, using a receiver that onPause unregisters. Helper methods
 * check accessibility service state and installed package versions, and show tutorial and upgrade
 * dialogs.
 */
package fenrelia.smartlauncher.notifier;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fenrelia.smartlauncher.library.pref;
import fenrelia.smartlauncher.library.tool;
import fenrelia.smartlauncher.preferences.BlacklistActivity;

public class NotificationPreferences extends PreferenceActivity {

    /**
     * Intent action that puts the activity into prompt-only mode; see manageStart.
     */
    static final String ACTION_CHECK_NOTIFICATION = "fenrelia.checknotifications";
    String action;
    BroadcastReceiver receiver;
    /**
     * Minimum versionCode accepted by isSmartLauncherInstalled before it shows the upgrade dialog.
     */
    int neededcode = 72;

    /**
     * Returns true when the check action took over. The preferences are then never loaded, and
     * onResume skips the listener check because action equals ACTION_CHECK_NOTIFICATION. Below API
     * 18 the action is ignored and false is returned.
     */
    private boolean manageStart() {
        action = "n";
        try {
            action = getIntent().getAction();
            // action must not stay null, because onResume calls equals on it.
            if (action == null) action = "";
        } catch (Exception e) {
        }
        if (tool.atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) && action.equals(ACTION_CHECK_NOTIFICATION)) {
            // KEY_FIRSTENABLED is set by NotificationListener.onCreate, so it is true once the
            // listener has been created at least once.
            if (!pref.getBoolean(this, pref.KEY_FIRSTENABLED, false)) {

                AlertDialog.Builder builder = tool.createBuilder(this);
                builder.setMessage(getString(R.string.enableNotification));
                builder.setPositiveButton(getString(R.string.next), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(
                                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);
                        // Hides this activity's window and finishes it, so only the system
                        // settings screen remains.
                        getWindow().getDecorView().setVisibility(View.GONE);
                        finish();

                    }
                });
                // Not cancelable, so the Back key does not dismiss it; Next is the only way out.
                builder.setCancelable(false);
                builder.show();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Unchecks the "ExtraNotification" preference and posts a test notification; the preference
     * gets checked again when the notification listener reports that it received it.
     */
    public void checkAccessibilityState() {
        // This is reached only when manageStart returned false, so the preference XML is loaded
        // and findPreference finds the checkbox.
        CheckBoxPreference enabled = (CheckBoxPreference) findPreference(pref.KEY_EXTRA);
        if (tool.atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2))
            enabled.setSummary(R.string.ExtraNotificationSummary43);


        // Unchecked first, so the box shows the listener as working only after a fresh answer
        // during this resume.
        enabled.setChecked(false);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                CheckBoxPreference enabled = (CheckBoxPreference) findPreference(pref.KEY_EXTRA);
                enabled.setChecked(true);
            }
        };
        IntentFilter intentFilter = new IntentFilter(
                "fenrelia.smartlauncher.notificationListenerOk");
        // A new receiver is registered on each resume and released in onPause, which keeps the
        // registrations paired.
        registerReceiver(receiver, intentFilter);

        // Built with the deprecated Notification constructor and setLatestEventInfo; its content
        // intent reopens this screen.
        final Notification notification = new Notification(
                R.drawable.transparent, "Checking notification status",
                100);
        notification.defaults = 0;
        notification.setLatestEventInfo(this,
                "Checking notification status", "Just a test, ignore it.",
                PendingIntent.getActivity(this, 1, new Intent(this,
                                NotificationPreferences.class),
                        0));

        // Posted to the handler so notify and cancelAll run after onResume returns, when the
        // receiver is already registered.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // The notification tag and ID of the Notification
                final String NOTIFICATION_TAG = "notificationTest";
                final int NOTIFICATION_ID = 50;


                mNotificationManager.notify(
                        NOTIFICATION_TAG,
                        NOTIFICATION_ID,
                        notification);
                try {
                    // The listener only needs the post event, so the test notification is removed
                    // at once; cancelAll removes every notification this app has posted.
                    mNotificationManager.cancelAll();
                } catch (SecurityException e) {
                    // cancelAll may throw a SecurityException
                    e.fillInStackTrace();
                }

            }
        });

    }


    @SuppressWarnings("deprecation")
    public void initPrefOldVersion(Bundle savedInstanceState) {
        // Old version
        addPreferencesFromResource(R.xml.pref_notify);
        CheckBoxPreference callSMS = (CheckBoxPreference) findPreference(pref.KEY_CALLSMS);
        callSMS.setChecked(pref.getBoolean(this, pref.KEY_CALLSMS, true));
        CheckBoxPreference enabled = (CheckBoxPreference) findPreference(pref.KEY_EXTRA);
        enabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // API 18+ opens the notification listener settings; older versions show the
                // accessibility tutorial instead.
                if (tool.atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                    Intent intent = new Intent(
                            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                } else {
                    showTutorial();
                }
                // Returning false keeps the tap from changing the checkbox; only
                // checkAccessibilityState's receiver ever checks it.
                return false;
            }
        });
    }

    /**
     * Returns true if accessibility and this app's service are enabled; this doesn't check if the
     * app is responding
     * @return true if this app's accessibility service is enabled
     */
    public boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        // Expected component string, compared case-insensitively against each colon-separated
        // entry of the enabled services setting.
        final String service = getPackageName() + "/.NoficationService";
        try {
            // A missing ACCESSIBILITY_ENABLED setting leaves 0, and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        final TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {

            final String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // Example: "a.b/.Svc:<this package>/.NoficationService" splits into two entries,
                // and the second one matches.
                while (mStringColonSplitter.hasNext()) {
                    String componentName = mStringColonSplitter.next();
                    if (componentName.equalsIgnoreCase(service))
                        return true;
                }
            }
        }

        return false;

    }

    public boolean isSmartLauncherInstalled() {
        PackageInfo pi;
        // Checks the first package, then the second; if either is installed the result is true,
        // and a versionCode below neededcode only adds the upgrade dialog. Example: versionCode 70
        // shows the dialog and still returns true.
        try {
            pi = getPackageManager().getPackageInfo("fenrelia.flowerpro", 0);
            if (pi.versionCode < neededcode)
                showUpgrade();
            return true;
        } catch (Exception e) {
        }

        try {
            pi = getPackageManager().getPackageInfo("fenrelia.flowerfree", 0);

            if (pi.versionCode < neededcode)
                showUpgrade();

            return true;

        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!manageStart())
            initPrefOldVersion(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // receiver is null when checkAccessibilityState never ran, as in check mode.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    @Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen arg0,
                                         Preference preference) {
        // The blackList key opens the blacklist screen; super still handles the click afterwards.
        if (preference.getKey().equals("blackList")) {
            startActivity(new Intent(this, BlacklistActivity.class));
        }

        return super.onPreferenceTreeClick(arg0, preference);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Make sure the monitor service is running
        if (startService(new Intent(this, ContentResolversMonitor.class)) != null) {

        }
        if (!action.equals(ACTION_CHECK_NOTIFICATION)) {

            checkAccessibilityState();
        }
    }



    /**
     * Shows a dialog suggesting the user to enable the service within Android accessibility settings.
     */
    public void showTutorial() {

        AlertDialog.Builder builder = tool.createBuilder(this);
        builder.setTitle(R.string.tutorial_title);
        ImageView view = new ImageView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setImageResource(R.drawable.tutorial);
        builder.setView(view);
        view.setLayoutParams(lp);

        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent x = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(x);
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The dialog's only button opens the system accessibility settings; this activity stays open.
     */
    public void showUpgrade() {
        AlertDialog.Builder builder = tool.createBuilder(this);
        builder.setMessage("You need to Upgrade SmartLauncher");
        builder.setPositiveButton("Exit",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent x = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(x);
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }


}
