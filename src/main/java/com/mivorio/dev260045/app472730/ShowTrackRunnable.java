/*
 * For Radio103607, replaces dialog 3 with dialog 2 once stream info for an item arrives. The info
 * is applied, the display refreshed, the flag raised, the dialog shown and the title set from the
 * item's URI.
 */
package com.mivorio.dev260045.app472730;

final class ShowTrackRunnable implements Runnable {

    final Radio103607 activity;
    final AudioItem item;
    final StreamInfo result;

    ShowTrackRunnable(final Radio103607 activity, final AudioItem item,
            final StreamInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // applyStreamInfo comes before refreshTrackInfo, so the refresh works from the newly
        // applied info.
        Radio103607.applyStreamInfo(activity, item, result);
        Radio103607.refreshTrackInfo(activity);
        // DismissCancelListener103607 and DialogClickListener2 reset this to false.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(item.getUri());
    }
}
