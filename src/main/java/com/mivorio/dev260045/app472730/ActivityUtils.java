package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Action bar and menu helpers of the screens. A screen's theme id is its index in the home screen's
 * station list (R.array.activity_000_classes, with titles and icons at the same index), or -1 for a
 * screen not in that list.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static int getThemeId(final Activity activity) {
        final String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
        return Arrays.asList(classNames).indexOf(activity.getClass().getSimpleName());
    }

    /** The station's title; a screen not in the list gets the app name. */
    public static String getThemeName(final Context context, final int themeId) {
        final String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        if (themeId >= 0 && themeId < titles.length) {
            return titles[themeId];
        }
        return context.getString(R.string.app_name);
    }

    public static void setupActionBar(final ActionBar actionBar, final boolean showInTabs, final boolean homeAsUp) {
        actionBar.setNavigationMode(showInTabs ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Titles the bar with the station's title, then gives it the station's icon. */
    public static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeId) {
        actionBar.setTitle(getThemeName(activity, themeId));
        updateActionBar(actionBar, themeId);
    }

    /** Gives the bar the station's icon from R.array.activity_000_icons. */
    public static void updateActionBar(final ActionBar actionBar, final int themeId) {
        if (themeId < 0) {
            return;
        }
        final TypedArray icons = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_000_icons);
        final int iconId = themeId < icons.length() ? icons.getResourceId(themeId, 0) : 0;
        icons.recycle();
        if (iconId != 0) {
            actionBar.setIcon(iconId);
        }
    }

    public static void setDisplayOptions(final ActionBar actionBar, final boolean showTitle, final boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setTitle(final ActionBar actionBar, final String title) {
        actionBar.setTitle(title);
    }

    /**
     * Handles the up item (back to the home screen) and the items of R.menu.default_options_menu;
     * returns false for any other item.
     */
    public static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                final Intent upTarget = findUpTarget(activity);
                if (upTarget == null) {
                    return false;
                }
                ActivityLauncher.launchIntent(activity, upTarget);
                return true;
            case R.id.settings:
                ActivityLauncher.launchIntent(activity, new Intent(activity, PodcastPreferences.class));
                return true;
            default:
                return false;
        }
    }

    /** The intent back to the home screen below this screen, or null for the home screen itself. */
    public static Intent findUpTarget(final Activity activity) {
        if (activity instanceof HomeActivity) {
            return null;
        }
        final Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
