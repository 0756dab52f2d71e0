/*
 * Lists every installed application with a switch per row that puts the package on or takes it off
 * the blacklist. onCreate attaches an AppInfoAdapter over mAppInfoList and, unless apps are
 * already loaded, starts LoadAppInfoAsync. That task fills the same list on a worker thread,
 * reports progress in loadingInfo, sorts the list and then reveals it along with the search item.
 * onStop cancels the load, and onResume starts a fresh one when the last one was cancelled before
 * finishing.
 */
package fenrelia.smartlauncher.preferences;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import fenrelia.smartlauncher.library.pref;
import fenrelia.smartlauncher.library.tool;
import fenrelia.smartlauncher.notifier.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BlacklistActivity extends Activity {
    private static final String TAG = "BlacklistActivity";    
    
    ListView lv;
    ProgressBar progressBar;
    TextView loadingInfo;
    PackageManager pm;
    MenuItem searchItem;
    private static final boolean FAST_LOAD = true;
    private boolean appLoaded;
    private boolean searchiItemVisible;
    LinkedList<AppInfo> mAppInfoList = new LinkedList<AppInfo>();
    LoadAppInfoAsync mAppInfoAsync;
    private static final String KEY_APPLIST = null;
    /**
     * Number of installed apps counted by the last completed loading loop, or -1 until one
     * finishes; a later run that sees the same count skips the loop and only sorts.
     */
    private int nApp = -1;

	@Override
	public void onBackPressed(){					
		finish();
		System.exit(0);
	}
	/**
	 * Walks the view tree depth first, detaching each background drawable's callback and emptying
	 * every ViewGroup; AdapterView subclasses are left alone because they do not support
	 * removeAllViews.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}	

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    		getWindow().setStatusBarColor(0xFF2591B0);
        }
        if(tool.atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			ActionBar actionBar = getActionBar();
	        actionBar.setBackgroundDrawable(new ColorDrawable(0xFF2EB3D9));
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setTitle("Blacklist");
        } else {
        	setTitle("Blacklist");
        } 

        setContentView(R.layout.blacklist);
        pm = getApplicationContext().getPackageManager();
        lv = (ListView) findViewById(R.id.appListView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingInfo = (TextView) findViewById(R.id.loadingInfo);
        LinearLayout head = (LinearLayout) getLayoutInflater().inflate(R.layout.header, null);
        // The header is added before setAdapter and marked not selectable, so the ListView wraps
        // the adapter in a HeaderViewListAdapter and taps on the header reach no item listener.
        lv.addHeaderView(head, null, false);
        AppInfoAdapter adapter = new AppInfoAdapter(this, 0, mAppInfoList);
        lv.setAdapter(adapter);

        // On a new instance appLoaded is false and nApp is -1, so the else branch starts the load
        // and the search item stays hidden until it ends.
        if (appLoaded || nApp != -1) {
        	progressBar.setVisibility(View.GONE);
        	loadingInfo.setVisibility(View.GONE);
        	lv.setVisibility(View.VISIBLE);
        	searchiItemVisible = true;
        } else {
        	mAppInfoAsync = new LoadAppInfoAsync(getBaseContext());
        	mAppInfoAsync.execute();
        	searchiItemVisible = false;
        }
        
        OnItemClickListener itemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            	Log.d("AppInfoAdapter", "toggle by onClick");
            	// Toggling the row's switch fires the listener set in AppInfoAdapter.getView, so a
            	// tap anywhere on a row updates the blacklist just as a tap on the switch does.
            	CompoundButton chb = (CompoundButton) view.findViewById(R.id.switch1);
            	chb.toggle();
            }
        };
        
        
        OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// the position includes the header row, so look the item up through the list
				Log.d("BlackListActivity", "long press: " + ((AppInfo) parent.getItemAtPosition(position)).packageName);
				
				return false;
			}
		};
        
        lv.setOnItemClickListener(itemClickListener);
        lv.setOnItemLongClickListener(itemLongClickListener);
        // Math.max keeps the divider at least one pixel tall when half a dp converts to zero
        // pixels on a low-density screen.
        lv.setDividerHeight(Math.max(1, tool.dpToPx(0.5f)));
    }
	
	@SuppressLint("NewApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        searchItem = menu.findItem(R.id.search);
        // The menu may be built before or after the load ends; searchiItemVisible carries the
        // state in the first case, and onPostExecute shows searchItem directly in the second.
        searchItem.setVisible(searchiItemVisible);
		if(tool.atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
    		SearchView sv = (SearchView) searchItem.getActionView();
            if(sv != null) {
	    		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						sv.clearFocus();
						return false;
					}
					@Override
					public boolean onQueryTextChange(String newText) {
						// A non-empty query jumps back to the top so the first matches are in
						// view. The filter then passes through the header wrapper to
						// AppInfoAdapter, whose ArrayAdapter filter matches against each AppInfo's
						// toString: the label, or else the package name.
						if (!newText.isEmpty()) {
							lv.setSelection(0);
						}
						((HeaderViewListAdapter)lv.getAdapter()).getFilter().filter(newText);
						return true;
					}
				});
            } 
        }        
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The action-bar home arrow enabled in onCreate ends the activity the same way the
            // back key does.
            case android.R.id.home:
                // app icon in action bar clicked
                onBackPressed();
                ret = true;
                break;
        }

        return ret;
    }
	
	/**
	 * Row model for one installed package; as an inner class it reads the activity's
	 * PackageManager and resources. isInblackList is the membership seen at load time and only
	 * drives the sort order, while the switch state is read from pref.Blacklist each time a row is
	 * bound.
	 */
	public class AppInfo {
		String packageName;
		String label;
		boolean isInblackList;
		
		public AppInfo(Drawable icon, String packageName, String label, boolean isInblackList) {
			this.packageName = packageName;
			this.label = label;
			this.isInblackList = isInblackList;
		}

		public AppInfo(String packageName, boolean isInblackList) {
			this.packageName = packageName;
			this.isInblackList = isInblackList;
			loadResource();
		}

		/**
		 * Loads the icon on every call rather than caching it; a package that can no longer be
		 * found gets the launcher-missing drawable.
		 */
		public Drawable getIconDrawable() {
			Drawable icon;
			try {
				ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
				icon = ai.loadIcon(pm);
			} catch (NameNotFoundException e) {
				icon = getResources().getDrawable(R.drawable.ic_launcher_missing);
			}
        	return icon;
		}
		
		/**
		 * Fills label only when it is unset, falling back to the package name if PackageManager no
		 * longer knows the package, so entries built by the loader have a label for the sort
		 * comparator.
		 */
		public void loadResource() {
			if (label == null) {
				ApplicationInfo ai = null;
				try {
					ai = pm.getApplicationInfo(packageName, 0);
				} catch (NameNotFoundException e) {
					label = packageName;
					Log.w("AppInfo", "No info available for " + packageName);
					return;
				}
				label = ai.loadLabel(pm).toString();
			}
		}
		
		public String toString() {
		    return label != null ? label : packageName;
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// A load that onStop cancelled starts again, and locks the screen again until it ends.
		if (!appLoaded && mAppInfoAsync != null && mAppInfoAsync.isCancelled()) {
			mAppInfoAsync = new LoadAppInfoAsync(getBaseContext());
			mAppInfoAsync.execute();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		// Stops loading once the activity is no longer visible; cancel(true) may interrupt the
		// worker thread. onResume starts an unfinished load again.
		if (mAppInfoAsync != null) {
			mAppInfoAsync.cancel(true);
		}
		super.onStop();
	}
	
	/**
	 * Fills mAppInfoList on a worker thread. onPreExecute and onPostExecute run on the UI thread
	 * and bracket the load with a screen-on flag and an orientation lock.
	 */
	public class LoadAppInfoAsync extends AsyncTask<Object, String, Boolean> {

		private final static String TAG = "LoadAppInfoAsync";
		Context mContext;
		pref.Blacklist blacklist;
		
		public LoadAppInfoAsync(Context context) {
			mContext = context;
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {

			long t = System.currentTimeMillis();
			
			// Cleared at the start, so onResume treats this run as unfinished until onPostExecute
			// sets it again.
			appLoaded = false;
			
			blacklist = new pref.Blacklist(getApplicationContext());
			
			Intent i = new Intent(Intent.ACTION_MAIN, null);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			
			List<ApplicationInfo> packs = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	
			//cycle through all the programs and store the application info to that list
			int size = packs.size();
			// Runs the loop only when the installed count differs from nApp; with an equal count
			// the list from the earlier run is kept and only re-sorted.
			if (nApp != size) {
				int iApp = 1;
				for (ApplicationInfo p : packs) {
					AppInfo newInfo = new AppInfo(p.packageName, blacklist.contains(p.packageName));
					mAppInfoList.add(newInfo);
					// iApp++ is post-increment, so with 120 apps the messages read the loadingInfo
					// text, two spaces and then 1/120 up to 120/120.
					publishProgress(getResources().getString(R.string.loadingInfo) + "  " + iApp++ + "/" + size);
					
					// Checked after each app; a cancel empties the partial list and leaves nApp
					// unchanged, so the next run loads everything again.
					if (isCancelled()) {
						mAppInfoList.clear();
						return false;
					}
				}
				nApp = size;
			}
			
			publishProgress(getResources().getString(R.string.sortingInfo));
			
			// Blacklisted apps come first, then each group sorts by case-insensitive label: a
			// blacklisted "Zebra" sorts before an allowed "alpha", and "alpha" sorts before
			// "Beta".
			Collections.sort(mAppInfoList, new Comparator<AppInfo>() {
				@SuppressLint("DefaultLocale")
				@Override
				public int compare(AppInfo arg0, AppInfo arg1) {
					if(arg0.isInblackList == arg1.isInblackList) {
						return (arg0.label.toLowerCase().compareTo(arg1.label.toLowerCase()));
					} else {
						return ((arg0.isInblackList) ? -1: 1);
					}
				}
			});
			
			Log.d(TAG, "Time elapsed " + (System.currentTimeMillis() - t));

			return true;
		}
		
		/**
		 * A result of false means the loop stopped on cancellation and cleared the list; null means
		 * the task was cancelled before it ran.
		 */
		@Override
		protected void onCancelled(Boolean result) {
			// TRUE.equals also covers a null result, so the list is redrawn unless the loop had
			// already finished when the cancel was seen.
			if (!Boolean.TRUE.equals(result)) {
				lv.invalidate();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "onPostExecute");
			// Success reveals the list in place of the progress views; a false result empties the
			// list and replaces the progress text with Error.
			if (result) {
				appLoaded = true;
				lv.invalidate();
				progressBar.setVisibility(View.GONE);
				loadingInfo.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
	        	if (searchItem != null) {
					searchItem.setVisible(true);
				} else {
					searchiItemVisible = true;
				}
			} else {
				mAppInfoList.clear();
				loadingInfo.setText("Error");
			}
			// Either way, the orientation lock and screen-on flag set in onPreExecute are lifted.
			BlacklistActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
			BlacklistActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		protected void onPreExecute() {
			BlacklistActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Locks the current orientation for as long as the load runs, while still letting the
			// sensor flip it by 180 degrees.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				BlacklistActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				BlacklistActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		
		/**
		 * Shows the latest message from publishProgress; each call in doInBackground passes
		 * exactly one string.
		 */
		protected void onProgressUpdate(String... message) {
			loadingInfo.setText(message[0]);
		}
    }
    
    public class MyPackageItemInfo extends PackageItemInfo {
    	ApplicationInfo mAppInfo;
    	
    	public ApplicationInfo getApplicationInfo() {
			return mAppInfo;
		}
		
		protected void setApplicationInfo(ApplicationInfo appInfo) {
			mAppInfo = appInfo;
		}
    	
    }
}
