/*
 * Builds one list row per app for the blacklist screen. Each row shows the app's label and icon
 * and a switch whose checked state means the app is not on the blacklist. getView fills a row from
 * the AppInfo at the given position. It wires the switch so that turning it off adds the package
 * to pref.Blacklist and turning it on removes it. Each adapter holds its own pref.Blacklist built
 * from the context it was given.
 */
package fenrelia.smartlauncher.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.smartlauncher.library.pref;
import fenrelia.smartlauncher.notifier.R;

import java.util.List;

public class AppInfoAdapter extends ArrayAdapter<BlacklistActivity.AppInfo> implements Filterable {

	Context mContext;
	pref.Blacklist mBlacklist;
	
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		TextView appName;
		ImageView icon;
		CompoundButton switchBox;
	}
	
	public AppInfoAdapter(Context context, int resource, List<BlacklistActivity.AppInfo> objects) {
		super(context, resource, objects);
		mContext = context;
		mBlacklist = new pref.Blacklist(context);
	}

	public AppInfoAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mBlacklist = new pref.Blacklist(context);
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
        final BlacklistActivity.AppInfo appInfo = getItem(position);
        View rowView = convertView;
		  
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row, null);
           
            holder = new ViewHolder();
            holder.appName = (TextView) rowView.findViewById(R.id.appName);
            holder.switchBox = (CompoundButton) rowView.findViewById(R.id.switch1);
            holder.icon = (ImageView) rowView.findViewById(R.id.appIcon);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
		  
		holder.appName.setText(appInfo.label);
		holder.icon.setImageDrawable(appInfo.getIconDrawable());

		//holder is recycled, so let's remove the "listener" and set the state
		holder.switchBox.setOnCheckedChangeListener(null);
		holder.switchBox.setChecked(true);
        // The switch shows on when the package is absent from the blacklist; the listener was
        // cleared above, so setting the state here writes nothing back.
        holder.switchBox.setChecked(!mBlacklist.contains(appInfo.packageName));

		//then we can set the actual listener
		holder.switchBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Off means blocked: unchecking stores the package name and checking deletes it,
				// each write going straight to pref.Blacklist.
				if(!isChecked) {
					mBlacklist.add(appInfo.packageName);
				} else {
					mBlacklist.remove(appInfo.packageName);
				}
			}
		});
		return rowView;
	}
}
