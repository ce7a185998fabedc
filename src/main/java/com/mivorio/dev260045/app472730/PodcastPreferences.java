/*
 * Shows the podcast settings screen from an XML resource and keeps each list setting's summary
 * showing its chosen entry. The static getDefaultPlayMode lets other code read the stored play
 * mode without opening the screen. The change listener is added in onResume and removed in
 * onPause, so summaries update only while the screen is in the foreground. onResume also refreshes
 * the play-mode summary, which covers changes made while the screen was paused.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private ListPreference playModePreference;

	public static PlaybackMode getDefaultPlayMode(Context context)
	{
		PlaybackMode defaultPlayMode = PlaybackMode.STREAM;
		
		SharedPreferences preferences =
			android.preference.PreferenceManager
				.getDefaultSharedPreferences(context);
		if (preferences != null)
		{
			// The stored string must be the name of a PlaybackMode constant, or valueOf throws
			// IllegalArgumentException; a missing key falls back to STREAM.
			defaultPlayMode = PlaybackMode.valueOf(preferences.getString(
					"DEFAULT_PLAY_MODE", PlaybackMode.STREAM.name()));
		}

		return defaultPlayMode;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.podcast_prefs);
		
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityUtils.setDisplayOptions(actionBar, true, false);
            ActivityUtils.setTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }
		
		// Kept so that onResume can set its summary; its key is the same one that
		// getDefaultPlayMode reads.
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		playModePreference.setSummary(
			playModePreference.getEntry().toString());
		
		SharedPreferences preferences =
				android.preference.PreferenceManager
					.getDefaultSharedPreferences(this);
		if (preferences != null)
		{
			// Paired with the unregister in onPause, so the activity is never left registered
			// after it stops being in the foreground.
			preferences.registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		SharedPreferences preferences =
				android.preference.PreferenceManager
					.getDefaultSharedPreferences(this);
		if (preferences != null)
		{
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// findPreference returns null for keys that are not on this screen, and instanceof is
		// false for null, so changes to those keys are ignored.
		Preference pref = findPreference(key);
	
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		ActivityTracker.onStop(this);
	}

}
