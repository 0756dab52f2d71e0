/*
 * Shows a setup screen that turns on the notification plugin only when one of the packages in
 * HOSTS is installed. Otherwise it offers a store page where the host can be installed. The main
 * button checks installed packages, then either opens NotificationPreferences or shows a dialog
 * whose OK button launches the market intent. When the removeAfterApply box is ticked, the
 * activity finishes and disables its own component, without killing the app, so it cannot be
 * started again until re-enabled.
 */
package fenrelia.smartlauncher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import fenrelia.smartlauncher.notifier.NotificationPreferences;
import fenrelia.smartlauncher.notifier.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class welcomeActivity extends Activity {
    private static final String TAG = "WizardActivity";

    static final boolean AUTOMATICALLY_SETON_STANDARDALONE = true;
    static final int REQ_CODE_SETLOCKSCREEN = 9001;

    /**
     * isHostInstalled checks these packages in order and stops at the first installed one.
     */
    public static ArrayList<String> HOSTS =
            new ArrayList<String>(Arrays.asList(
			new String[]{"fenrelia.flowerpro", "fenrelia.flowerfree"}
	));

    public static boolean atLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    private void enableNotificationPlugin() {
        // The preferences screen is started before this activity finishes and disables itself.
        // DONT_KILL_APP keeps the process alive while that screen opens.
        startActivity(new Intent().setClass(this, NotificationPreferences.class));
        if (((CheckBox) findViewById(R.id.removeAfterApply)).isChecked()) {
            finish();
            getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(),welcomeActivity.class.getName()),PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        }
    }


    private boolean isHostInstalled() {
        for (String s : HOSTS)
            if (isInstalled(getBaseContext(), s))
                return true;
        return false;
    }

    public static boolean isInstalled(Context context, String str) {
        try {
            context.getPackageManager().getApplicationInfo(str, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void rateThisApp() {
        // Tries the market: scheme first and falls back to the web store page when no app can
        // handle it.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public Intent marketIntentBuilder() {
        String target = "fenrelia.flowerfree";
        // The referrer is URL-encoded inside the id parameter. With own package p, the URI ends in
        // &referrer=utm_source%3Dp, where %3D decodes to '='.
        target+="&referrer=utm_source%3D"+getPackageName();

        return new Intent()
                .setData(Uri.parse("market://details?id=" + target));
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_no_sl);

        ((Button) findViewById(R.id.getSL)).setText(getString(R.string.enableNotificationButton).toUpperCase(Locale.getDefault()));
        findViewById(R.id.getSL)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isHostInstalled()) {
                            enableNotificationPlugin();
                        } else {
                            showPopup();
                        }
                    }
                });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((ImageView) findViewById(R.id.wallpaper)).setImageDrawable(new ColorDrawable(0xff464691));

        ImageView preview = (ImageView) findViewById(R.id.preview);
        // getIdentifier returns 0 when no drawable named "preview" exists.
        int resId = getResources().getIdentifier("preview", "drawable",
                getPackageName());
        try {
            preview.setImageResource(resId);

        } catch (Exception | OutOfMemoryError e) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // If full-size loading fails, including with OutOfMemoryError, it retries with
            // inSampleSize 4. That quarters each dimension, leaving one sixteenth of the pixels.
            options.inSampleSize = 4;
            preview.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId, options));
        }

        ((LinearLayout) findViewById(R.id.rotateWithActivity)).setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    /**
     * The dialog has only an OK button. Dismissing it any other way does nothing.
     */
    public void showPopup() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(R.string.downloadSLFree);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                startPlayStore();
            }
        });
        alertDialogBuilder.show();
    }

    protected void startPlayStore() {
        try {
            startActivity(marketIntentBuilder());
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Play Store not available");
            Toast.makeText(getBaseContext(), "Play Store not available.", Toast.LENGTH_SHORT).show();
        }
    }
}
