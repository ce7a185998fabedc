/*
 * Decides once per instance whether an activity should show home-as-up, and caches the answer. The
 * answer is yes unless the mode string is "none"; in that case an up target from
 * ActivityUtils.findUpTarget must exist. Later calls return the cached answer whatever their
 * arguments.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;

public final class HomeAsUpResolver {
    private boolean homeAsUpEnabled;
    private boolean homeAsUpResolved;

    public final boolean shouldUseHomeAsUp(Activity activity, String m) {
        if (!this.homeAsUpResolved) {
            String message = "shouldUseHomeAsUp called from " + activity;
            this.homeAsUpEnabled = !"none".equals(m) || ActivityUtils.findUpTarget(activity) != null;
            this.homeAsUpResolved = true;
        }
        return this.homeAsUpEnabled;
    }
}
