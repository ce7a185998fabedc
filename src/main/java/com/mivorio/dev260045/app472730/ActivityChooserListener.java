package com.mivorio.dev260045.app472730;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Utility handler for user interaction with this view.
 */
final class ActivityChooserListener implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    final ActivityChooserView chooser;

    /**
     * Handle an on-click event.
     */
    @Override
    public void onClick(View view) {
        // Only the default-activity and expand buttons are expected here. Any other view throws
        // IllegalArgumentException.
        if (view == chooser.mDefaultActivityButton) {
            chooser.dismissPopup();
            // The default activity's index is looked up in the data model and chosen there. A null
            // intent launches nothing.
            Intent launchIntent = chooser.mAdapter
                    .getDataModel().chooseActivity(
                            chooser.mAdapter.getDataModel().getActivityIndex(chooser.mAdapter.getDefaultActivity()));
            if (launchIntent != null) {
                chooser.mContext.startActivity(launchIntent);
            }
        } else if (view == chooser.mExpandActivityOverflowButton) {
            // The selecting-default mode is cleared before the popup opens, so item clicks launch
            // activities instead of setting a default.
            chooser.mIsSelectingDefaultActivity = false;
            ActivityChooserView.showPopup(chooser, chooser.mInitialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Handle the dismissal of the popup.
     */
    @Override
    public void onDismiss() {
        if (chooser.mOnDismissListener != null) {
            chooser.mOnDismissListener.onDismiss();
        }
        if (chooser.mProvider != null) {
            // Let new clients know the popup is no longer showing.
            chooser.mProvider.subUiVisibilityChanged(false);
        }
    }

    /**
     * Handle an item click.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (((ActivityChooserAdapter) adapterView.getAdapter())
                .getItemViewType(position)) {
            case 0: {
                chooser.dismissPopup();
                // In selecting-default mode, picking a later item makes it the default. Position 0
                // leaves the model unchanged.
                if (chooser.mIsSelectingDefaultActivity) {
                    if (position > 0) {
                        chooser.mAdapter.getDataModel()
                                .setDefaultActivity(position);
                    }
                } else {
                    // If the default target is not shown in the
                    // popup, the first item in the model is
                    // the default action => adjust index
                    int adjustedIndex = position;
                    // For example, position 2 becomes model index 3 when the default is hidden.
                    if (!chooser.mAdapter.isShowDefaultActivity()) {
                        adjustedIndex++;
                    }
                    Intent launchIntent = chooser.mAdapter.getDataModel()
                            .chooseActivity(adjustedIndex);
                    if (launchIntent != null) {
                        chooser.mContext.startActivity(launchIntent);
                    }
                }
            } break;

            case 1: {
                // View type 1 reopens the popup with no item limit (Integer.MAX_VALUE).
                ActivityChooserView.showPopup(chooser, Integer.MAX_VALUE);
            } break;

            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Handle a long time click event.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == chooser.mDefaultActivityButton) {
            // An empty model ignores the long click. True is still returned, so the long click is
            // always consumed.
            if (chooser.mAdapter.getCount() > 0) {
                chooser.mIsSelectingDefaultActivity = true;
                ActivityChooserView.showPopup(chooser, chooser.mInitialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }

    private ActivityChooserListener(ActivityChooserView chooser) {
        this.chooser = chooser;
    }

    /* synthetic */ ActivityChooserListener(ActivityChooserView chooser, byte b) {
        // The byte argument is ignored. It only selects this overload over the private
        // constructor.
        this(chooser);
    }
}
