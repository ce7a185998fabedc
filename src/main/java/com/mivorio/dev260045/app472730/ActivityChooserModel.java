/*
 * Keeps the activities that can handle one intent, plus a history of past choices stored as XML in
 * a private app file. setIntent queries the package manager and hands the list and the history to
 * the sorter. chooseActivity and setDefaultActivity each append a record, rewrite the file and
 * sort again. Each sort updates historySize and notifies registered observers, such as the chooser
 * view. setIntent must come first, because both recording methods copy or index the list it
 * builds.
 */
package com.mivorio.dev260045.app472730;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activities that take an intent, ordered by the choices kept in a history file in the app's
 * files (oldest record first); the first one is the default.
 */
final class ActivityChooserModel extends DataSetObservable {
    private static final String TAG = "ActivityChooserModel";
    /**
     * Cap on stored records: when a 51st record is added, the oldest one is dropped.
     */
    private static final int HISTORY_MAX_SIZE = 50;

    private final Context context;
    private final String historyFileName;
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    /**
     * Gets the activity list and the history on every sort, so the order of activities after
     * setIntent or a new record comes from it.
     */
    private final PlaylistsListener sorter = new ChooserPlaylistsListener(this, (byte) 0);
    /**
     * Template for every launch intent: chooseActivity copies it and only sets the component, so
     * the action and extras carry over.
     */
    private Intent intent;
    /**
     * Record count of the last history that was sorted; the view shows its default button only
     * when this is above zero.
     */
    private int historySize;

    ActivityChooserModel(Context context, String historyFileName) {
        this.context = context;
        this.historyFileName = historyFileName;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        // Each call rebuilds the list from new wrappers, so nothing from the previous intent's
        // entries survives.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            activities.add(new WeightedResolveInfo(this, info));
        }
        sortActivities(readHistory());
    }

    public int getActivityCount() {
        return activities.size();
    }

    public ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    /**
     * Matches by identity, not equals, so the argument must be an instance returned by getActivity
     * since the last setIntent; any other instance gives -1.
     */
    public int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    public ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    public int getHistorySize() {
        return historySize;
    }

    /** Records the choice and returns the intent that starts the chosen activity. */
    public Intent chooseActivity(int index) {
        // Requires setIntent first; copying leaves the stored intent untouched when the component
        // is set.
        Intent launchIntent = new Intent(intent);
        launchIntent.setComponent(componentOf(activities.get(index)));
        addRecord(launchIntent.getComponent(), 1.0f);
        return launchIntent;
    }

    /** Records the activity with the weight that puts it before the current default. */
    public void setDefaultActivity(int index) {
        WeightedResolveInfo chosen = activities.get(index);
        // Example: a default weight of 5.0 and a chosen weight of 2.0 give a record of 4.0, the
        // gap plus 1.0. Index 0 exists whenever index is valid.
        addRecord(componentOf(chosen), activities.get(0).weight - chosen.weight + 1.0f);
    }

    private static ComponentName componentOf(WeightedResolveInfo activity) {
        return new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
    }

    private void sortActivities(List<ComponentTimeWeight> history) {
        historySize = history.size();
        // The sort runs before notifyChanged, so observers read the new order.
        sorter.onPlaylistsLoaded(activities, history);
        notifyChanged();
    }

    /** The file is read again before each write, so models of other screens lose no records. */
    private void addRecord(ComponentName activity, float weight) {
        List<ComponentTimeWeight> history = readHistory();
        history.add(new ComponentTimeWeight(activity, System.currentTimeMillis(), weight));
        // Trims from the front, which is the oldest end because records are appended in time
        // order.
        while (history.size() > HISTORY_MAX_SIZE) {
            history.remove(0);
        }
        try {
            // MODE_PRIVATE replaces the whole file, which is why the full list read above is
            // written back.
            FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "historical-records");
                for (ComponentTimeWeight record : history) {
                    serializer.startTag(null, "historical-record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "historical-record");
                }
                serializer.endTag(null, "historical-records");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + historyFileName, e);
        }
        // Sorts with the in-memory list even when the write failed, so this session still sees the
        // choice.
        sortActivities(history);
    }

    /**
     * Returns an empty list when no file exists yet; on a read or XML error, the records parsed
     * before the error are kept.
     */
    private List<ComponentTimeWeight> readHistory() {
        List<ComponentTimeWeight> history = new ArrayList<ComponentTimeWeight>();
        try {
            FileInputStream in = context.openFileInput(historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    // Only historical-record start tags count; the enclosing historical-records
                    // tag and any other tags are skipped.
                    if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                        history.add(new ComponentTimeWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // No choice recorded yet.
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "Cannot read " + historyFileName, e);
        }
        return history;
    }
}
