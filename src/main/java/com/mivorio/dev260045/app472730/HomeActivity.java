/*
 * Lists the station titles from a resource array, loads an icon for each row, and opens the
 * station whose class name sits at the same index in a parallel array. Icons come through
 * IconLoader with an LRU drawable cache, and ActivityUtils gets the first chance to handle options
 * menu items.
 */
package com.mivorio.dev260045.app472730;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's start: lists the stations with their icons and opens the chosen one.
 */
public class HomeActivity extends SherlockListActivity {
    private String[] classNames;
    private String[] titles;
    private IconLoader iconLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // classNames and titles are read by the same position, so both arrays must have the same
        // order and length.
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        titles = getResources().getStringArray(R.array.activity_000_titles);
        iconLoader = new IconLoader(new LruDrawableCache(this), this);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
                // Clears any icon a recycled row still holds and tags the view with its current
                // position before the load starts.
                icon.setImageDrawable(null);
                icon.setTag(position);
                iconLoader.loadIcon(position, new TagMatchingDrawableTarget(icon, position));
                return row;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item only when ActivityUtils does not.
        return ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        ActivityLauncher.launchActivityByName(this, classNames[position], titles[position]);
    }
}
