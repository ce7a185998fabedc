/*
 * Forwards changes from the data source this observer is registered on to the chooser's own
 * adapter. The base method runs first, then mAdapter notifies its observers, so views bound to
 * that adapter redraw or clear.
 */
package com.mivorio.dev260045.app472730;

import android.database.DataSetObserver;

/**
 * Passes each data change or invalidation through to chooser.mAdapter unchanged.
 */
final class ChooserDataObserver extends DataSetObserver {
    /**
     * Used only to reach chooser.mAdapter. It must be non-null when a notification arrives.
     */
    final ActivityChooserView chooser;

    ChooserDataObserver(ActivityChooserView activityChooserView) {
        this.chooser = activityChooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.chooser.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.chooser.mAdapter.notifyDataSetInvalidated();
    }
}
