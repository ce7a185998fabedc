/*
 * Starts activities for callers, either from a ready Intent or from a class name resolved against
 * the app's package. Both paths call ActivityTracker.prepare and then ActivityTracker.launch with
 * an IntentRequest wrapping the activity and intent. A named class that is not an Activity is
 * instead instantiated, and its runIntent methods are called reflectively.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(final Activity activity, final Intent intent) {
        com.mivorio.dev260045.app472730.ActivityTracker.prepare();
        com.mivorio.dev260045.app472730.ActivityTracker.launch(activity, new IntentRequest(activity, intent));
    }

    public static void launchActivityByName(final Activity activity, String activityClassName, final String activityTitle) {
        String str = activity.getPackageName();
        // The name is resolved relative to the app package, so package com.example with name
        // Settings gives com.example.Settings.
        String fullClassName = str + "." + activityClassName;
        try {
            Class activityClass = Class.forName(fullClassName);
            if (Activity.class.isAssignableFrom(activityClass)) {
                final Intent intent = new Intent(activity, activityClass);
                // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP: if the activity already exists in
                // the task, the activities above it are finished instead of a new copy being
                // stacked.
                intent.addFlags(0x4000000);
                com.mivorio.dev260045.app472730.ActivityTracker.prepare();
                com.mivorio.dev260045.app472730.ActivityTracker.launch(activity, new IntentRequest(activity, intent));
            } else {
                // Needs an accessible no-arg constructor, otherwise the outer catch ends the call
                // with nothing run.
                final Object obj = activityClass.newInstance();
                final Method methods[] = activityClass.getDeclaredMethods();
                for (Method m : methods) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            // Every declared method named runIntent gets the activity as its only
                            // argument; an exception thrown inside one is dropped, and the loop
                            // moves on to the next method.
                            m.invoke(obj, activity);
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String str2 = "Unknown class '" + fullClassName + "' for '" + activityTitle + "' activity.";
        } catch (InstantiationException | IllegalAccessException e) {
            // ignore
        }
    }
}
