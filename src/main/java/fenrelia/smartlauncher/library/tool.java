/*
 * Static helpers shared across the app: API-level checks, dp/px conversion against the system
 * display density, and file and bitmap I/O under the app's private files directory. They also
 * cover package and resource lookups through PackageManager, dialog building, and small math and
 * validation utilities. Most methods stand alone. dbGet and dbRelease share a boolean flag in a
 * package-named preferences file and are meant to be called as a pair. Most failures are swallowed
 * and reported as null, -1, false or a placeholder string rather than thrown.
 */
package fenrelia.smartlauncher.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class tool {


	/**
	 * These are mutable statics used as constants, and COLOR has no initializer, so it starts at
	 * 0. The groups reuse values (INACTIVE, BLACK and NORMAL are all 0), so a value is meaningful
	 * only within its own group.
	 */
	public static int  COLOR,
				INACTIVE = 0, RUNNING = 1, FAILED = 2,
				BLACK = 0, WHITE = 1,
				NORMAL=0, BLUR=1, DARK=2;

	public static final int DIALOG_THEME = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;

	public static boolean areWeOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when no network is active, and that case counts as
		// offline.
		return activeNetworkInfo == null ? false : activeNetworkInfo.isConnected();
	}

	public static boolean atLeast(int api) {
		return Build.VERSION.SDK_INT >= api;
	}

	public static int between(int x, int min, int max) {
		// Clamps x into [min, max]. between(15, 0, 10) is 10 and between(-3, 0, 10) is 0. If min
		// exceeds max, max wins.
		return Math.min(max, Math.max(min, x));
	}

	/**
	 * The source is opened before the target is deleted, so a missing source throws
	 * FileNotFoundException and leaves the target intact. Data is copied in 1 KB chunks.
	 */
	public static final void copyFile(File file1, File file2)
			throws IOException, FileNotFoundException {
		InputStream in = new FileInputStream(file1);
		file2.delete();
		OutputStream out = new FileOutputStream(file2);

		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		Log.d("MyUtilities", "File copied to " + file2.getAbsolutePath());
	}

	/**
	 * Copies until read returns -1 at end of stream. Closing both streams is left to the caller.
	 */
	private static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@SuppressLint("NewApi")
	public static AlertDialog.Builder createBuilder(Context context) {
		// The themed Builder constructor exists from API 11 (HONEYCOMB). Older releases get the
		// default dialog theme.
		if (atLeast(Build.VERSION_CODES.HONEYCOMB)) return new AlertDialog.Builder(context, DIALOG_THEME);
		else return new AlertDialog.Builder(context);
	}

	/**
	 * Acts as a test-and-set on the "dbAvaible" flag. It returns the previous value (true if never
	 * set) and always leaves the flag false, so the first caller gets true and later callers get
	 * false until dbRelease. synchronized orders callers within this process, and commit writes
	 * before returning.
	 */
	public static synchronized boolean dbGet(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		boolean b = sharedPref.getBoolean("dbAvaible", true);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("dbAvaible", false);
		editor.commit();
		return b;
	}

	/**
	 * Sets the flag back to true so the next dbGet returns true. It must follow each dbGet that
	 * returned true.
	 */
	public static void dbRelease(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("dbAvaible", true);
		editor.commit();

	}

	/**
	 * For a directory, only the direct children are deleted and the directory itself stays.
	 * File.delete does not remove non-empty subdirectories.
	 */
	public static void deleteFile(Context ctx, String path) {
		File fileOrDirectory = new File(ctx.getFilesDir(), path);
		if (fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			for (int i = 0; i < children.length; i++) {
				new File(fileOrDirectory, children[i]).delete();
			}
		} else
			fileOrDirectory.delete();
	}

	public static void deleteFiles(Context context) {
		// Deletes each direct entry of the files directory. Non-empty subdirectories survive
		// because File.delete does not recurse.
		File f = new File(context.getFilesDir(), "");
		if (f != null) {
			File[] tmp = f.listFiles();
			for (File file : tmp)
				file.delete();
		}
	}

	public static int dpToPx(float dp) {
		// The result is truncated. At density 2.625, 10 dp is 26.25 and becomes 26 px.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap b;
		// A BitmapDrawable returns its own backing bitmap. Any other drawable is rendered into a
		// new ARGB_8888 bitmap at its intrinsic size, and a size of -1 makes createBitmap throw.
		if (drawable instanceof BitmapDrawable) {

			b = ((BitmapDrawable) drawable).getBitmap();
		} else {

			b = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(b);
			drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
			drawable.draw(c);
		}
		return b;
	}

	public static void e(String s) {
		// The message doubles as the log tag, with a period appended.
		Log.e(s, s + ".");
	}

	public static Drawable getExternalResId(String item, String pref,
			Context context) {

		SharedPreferences sharedPref = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);

		// The source package is read from the package-named preferences under the key passed as
		// pref, defaulting to this app. Any lookup failure, or an unknown item name, leaves resId
		// at 0 and returns null.
		String themepack = sharedPref.getString(pref, context.getPackageName());
		Resources res = null;
		int resId = 0;
		try {
			res = context.getPackageManager().getResourcesForApplication(
					themepack);
			resId = res.getIdentifier(item, "drawable", themepack);
		} catch (Exception e) {
		}
		if (resId <= 0)
			return null;

		return res.getDrawable(resId);
	}

	public static Typeface getFontFromFile(Context c, String name) {
		// Looks in the app's private files directory and returns null rather than throwing when
		// the file is absent.
		if (!(c.getFileStreamPath(name)).exists())
			return null;
		else
			return Typeface.createFromFile(c.getFileStreamPath(name));
	}

	/**
	 * Linear search for the first match. getIndex({4, 7, 7}, 7) is 1, and the result is -1 when b
	 * is absent.
	 */
	public static int getIndex(int[] a, int b) {
		int i;
		for (i = 0; i < a.length; i++) {
			if (a[i] == b)
				return i;
		}
		return -1;
	}

	public static int getScreenHeightPixel(Context c) {
		return c.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidthPixel(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Returns null when the package is not installed.
	 */
	public static Resources getThemeResources(Context context, String packageName) {
		Resources r = null;
		try {
			r = context.getPackageManager().getResourcesForApplication(packageName);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return r;
	}

	public static String getVersion(Context context) {
		String version = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A placeholder string replaces the version name if the app's own package cannot be
			// found.
			version = "unknow";
		}
		return version;
	}

	public static boolean isInstalled(Context context, String str) {
		// Any exception, not only NameNotFoundException, is reported as not installed.
		try {
			context.getPackageManager().getApplicationInfo(str, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {

			return false;
		}
	}

	public static boolean isPhone(Context c) {
		return c.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * True only when a file with exactly this name exists at the root of external storage.
	 */
	public static boolean isTheBoss() {
		return new File(Environment.getExternalStorageDirectory(), "itsmetheboss").exists();
	}

	public static final boolean isValidEmail(CharSequence target) {
		// Null or empty input is rejected before matching, and the pattern must match the whole
		// string.
		return !TextUtils.isEmpty(target)
				&& android.util.Patterns.EMAIL_ADDRESS.matcher(target)
						.matches();
	}

	/**
	 * Draws up to the first four bitmaps into a 144x144 grid of 72x72 cells, in the order
	 * top-left, top-right, bottom-left, bottom-right. Each bitmap is scaled to its cell. With two
	 * inputs the bottom row stays transparent, null entries leave their cell empty, and entries
	 * past the fourth are ignored.
	 */
	public static Bitmap mergeBitmaps(Context context, Bitmap[] bitmaps) {
		int amount = 4;
		if (bitmaps.length < 4) amount = bitmaps.length;

		Rect bottomRight = new Rect(72, 72, 144, 144);
		Rect bottomLeft = new Rect(0, 72, 72, 144);
		Rect topRight = new Rect(72, 0, 144, 72);
		Rect topLeft = new Rect(0, 0, 72, 72);
		Rect rect[] = {topLeft, topRight, bottomLeft, bottomRight};

		Bitmap finalBitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(finalBitmap);

		for (int i=0; i<amount; i++) {
			if (bitmaps[i] != null)
				canvas.drawBitmap(bitmaps[i], null, rect[i], null);
		}

		canvas.save();
		return finalBitmap;
	}

	public static int pxToDp(int px) {
		// The result is truncated. At density 3, 100 px gives 33 dp.
		return (int) (px / (Resources.getSystem().getDisplayMetrics().density));
	}

	/**
	 * The path is resolved under the files directory. A missing file or any other failure logs and
	 * returns null, and decodeStream also returns null for undecodable data.
	 */
	public static Bitmap readBitmapFromFile(Context context, String path) {
		Bitmap b = null;
		try {
			File fileOrDirectory = new File(context.getFilesDir(), path);
			FileInputStream f = new FileInputStream(fileOrDirectory);
			b = BitmapFactory.decodeStream(f);
			f.close();

		} catch (Exception e) {
			Log.e("readBitmapToFile", path + " not found");
		}
		return b;
	}

	/**
	 * Checks the system shared library names for two vendor markers. If one is found, it reads the
	 * public static int field of that name on View by reflection. When several markers appear, the
	 * last match wins. A missing or non-int field leaves 0, meaning no flag.
	 */
	static int resolveTransparentStatusBarFlag(Context context) {
		int ret = 0;
		String[] names = context.getPackageManager().getSystemSharedLibraryNames();
		String name = null;
		if (names != null) {
			for (String n : names) {
				if (n.equals("touchwiz")) {
					name = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
				} else if (n.startsWith("com.sonyericsson.navigationbar")) {
					name = "SYSTEM_UI_FLAG_TRANSPARENT";
				}
			}
			if (name != null) {
				try {
					Field f = View.class.getField(name);
					if (f.getType() == Integer.TYPE) ret = f.getInt(null);
				} catch (Exception e) {

				}
			}
		}
		return ret;
	}

	/**
	 * Parent directories are created first so nested paths work. JPEG at quality 100 discards
	 * transparency. Returns 0 on success and -1 on any failure.
	 */
	public static int writeBitmapToFile(Context context, String path,
			Bitmap bitmap) {

		try {
			File fileOrDirectory = new File(context.getFilesDir(),path);
			fileOrDirectory.getParentFile().mkdirs();
			FileOutputStream f = new FileOutputStream(fileOrDirectory);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, f);
			f.close();
		} catch (Exception e) {
			Log.e("writeBitmapToFile", "Error");
			return -1;
		}
		return 0;
	}

	/**
	 * Changes the bitmap in place, so it must be mutable. Each pixel becomes white, with alpha set
	 * to its integer RGB average scaled by its original alpha. For example, an opaque (90, 120,
	 * 150) pixel gets alpha 120, and at alpha 128 it gets 60.
	 */
	void greyScale(Bitmap bmpOriginal) {

		for (int x = 0; x < bmpOriginal.getWidth(); x++)
			for (int i = 0; i < bmpOriginal.getHeight(); i++) {
				int pixel = bmpOriginal.getPixel(x, i);
				int alpha = (int) (((Color.blue(pixel) + Color.red(pixel) + Color
						.green(pixel)) / 3) * (Color.alpha(pixel) / 255.0f));
				bmpOriginal.setPixel(x, i, Color.argb(alpha, 255, 255, 255));
			}

	}
}
