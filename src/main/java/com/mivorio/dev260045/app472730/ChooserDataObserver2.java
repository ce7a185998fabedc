/*
 * Forwards data-set change notices to the chooser view, which redraws itself through
 * updateAppearance after the base DataSetObserver handling.
 */
package com.mivorio.dev260045.app472730;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {

    public void onChanged() {
        super.onChanged();
        chooserView.updateAppearance();
    }

    final ActivityChooserView chooserView;

    ChooserDataObserver2(ActivityChooserView activitychooserview) {
        super();
        chooserView = activitychooserview;
    }
}
