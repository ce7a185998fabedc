/*
 * For Radio103611, swaps dialog 3 for dialog 2 once stream info for an item is ready. It applies
 * that info, resets the info scroll, raises showingTrackInfo, shows the dialog and then sets the
 * title from the item's URI.
 */
package com.mivorio.dev260045.app472730;

final class ShowTrackInfoRunnable implements Runnable {

    final Radio103611 activity;
    final AudioItem item;
    final StreamInfo result;

    ShowTrackInfoRunnable(final Radio103611 activity, final AudioItem item,
            final StreamInfo result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // applyStreamInfo runs before the scroll reset and before dialog 2 is shown.
        Radio103611.applyStreamInfo(activity, item, result);
        Radio103611.resetTrackInfoScroll(activity);
        // CancelFlagListenerA and ClickFlagListenerA are the listeners that reset this flag.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(item.getUri());
    }
}
