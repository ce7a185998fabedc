/*
 * Links a two-button action view to an ActivityChooserModel through an adapter. Model changes
 * reach the view through an observer that is registered only while the view is attached.
 * updateAppearance enables the overflow button and shows the default button only once the history
 * holds a record. Both buttons, the popup's item clicks and its dismissal all go to one callbacks
 * object. The popup is built on first use and listens for layout changes only while it is shown.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action view with a button for the default activity of its model and a button that opens a
 * list popup of the other activities.
 */
final class ActivityChooserView extends FrameLayout {
    static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= 11;

    final Context mContext;
    final ActivityChooserAdapter mAdapter;
    /**
     * Registered with the model only between attach and detach, so a detached view gets no model
     * updates.
     */
    final DataSetObserver mModelDataSetOberver = new ChooserDataObserver(this);
    final View mExpandActivityOverflowButton;
    final View mDefaultActivityButton;
    final ImageView mExpandActivityOverflowButtonImage;
    private final ImageView mDefaultActivityButtonImage;
    private final ActivityChooserListener mCallbacks = new ActivityChooserListener(this, (byte) 0);
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ActivityChooserLayoutListener(this);
    private ListPopupWindow mListPopupWindow;
    ActionProvider mProvider;
    PopupWindow.OnDismissListener mOnDismissListener;
    boolean mIsSelectingDefaultActivity;
    final int mInitialActivityCount = 4;

    ActivityChooserView(Context context) {
        super(context);
        mContext = context;
        inflate(context, R.layout.abs__activity_chooser_view, this);
        mExpandActivityOverflowButton = findViewById(R.id.abs__expand_activities_button);
        mExpandActivityOverflowButton.setOnClickListener(mCallbacks);
        mExpandActivityOverflowButtonImage = (ImageView) mExpandActivityOverflowButton.findViewById(R.id.abs__image);
        mDefaultActivityButton = findViewById(R.id.abs__default_activity_button);
        mDefaultActivityButton.setOnClickListener(mCallbacks);
        mDefaultActivityButton.setOnLongClickListener(mCallbacks);
        mDefaultActivityButtonImage = (ImageView) mDefaultActivityButton.findViewById(R.id.abs__image);
        mAdapter = new ActivityChooserAdapter(this, (byte) 0);
        mAdapter.registerDataSetObserver(new ChooserDataObserver2(this));
    }

    void setActivityChooserModel(ActivityChooserModel model) {
        mAdapter.setDataModel(model);
    }

    /** Shows at most maxActivityCount activities, with a "see all" row when there are more. */
    static void showPopup(ActivityChooserView view, int maxActivityCount) {
        ActivityChooserAdapter adapter = view.mAdapter;
        boolean defaultButtonShown = view.mDefaultActivityButton.getVisibility() == VISIBLE;
        // The default activity goes into the list when the user is picking a new default, or when
        // its button is hidden, so that it stays reachable.
        boolean showDefault = view.mIsSelectingDefaultActivity || !defaultButtonShown;
        // Example: 6 activities, a visible default button and no default being picked give 5 rows.
        // With a limit of 4 the footer is shown; a limit of Integer.MAX_VALUE always turns it off.
        int shownCount = adapter.getActivityCount() - (showDefault ? 0 : 1);
        adapter.setShowFooter(maxActivityCount != Integer.MAX_VALUE && shownCount > maxActivityCount);
        adapter.setMaxActivityCount(maxActivityCount);
        adapter.setShowDefaultActivity(showDefault, view.mIsSelectingDefaultActivity);
        ListPopupWindow popup = view.getListPopupWindow();
        if (!popup.isShowing()) {
            // The layout listener is added only when the popup opens and is removed in
            // dismissPopup, so it is never registered twice.
            view.getViewTreeObserver().addOnGlobalLayoutListener(view.mOnGlobalLayoutListener);
            // The width is set before show so the popup opens at the measured content width.
            popup.setContentWidth(adapter.measureContentWidth());
            popup.show();
            if (view.mProvider != null) {
                view.mProvider.subUiVisibilityChanged(true);
            }
        }
    }

    void dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
    }

    boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    ListPopupWindow getListPopupWindow() {
        // Built lazily; isShowingPopup also goes through here, so even that query creates the
        // window.
        if (mListPopupWindow == null) {
            mListPopupWindow = new ListPopupWindow(mContext);
            mListPopupWindow.setAdapter(mAdapter);
            mListPopupWindow.setAnchorView(this);
            mListPopupWindow.setModal(true);
            mListPopupWindow.setOnItemClickListener(mCallbacks);
            mListPopupWindow.setOnDismissListener(mCallbacks);
        }
        return mListPopupWindow;
    }

    /** The default button shows the default activity once the history has a choice. */
    void updateAppearance() {
        mExpandActivityOverflowButton.setEnabled(mAdapter.getCount() > 0);
        // A model with activities but no recorded choice hides the default button, leaving only
        // the overflow button.
        if (mAdapter.getActivityCount() > 0 && mAdapter.getDataModel().getHistorySize() > 0) {
            mDefaultActivityButton.setVisibility(VISIBLE);
            mDefaultActivityButtonImage.setImageDrawable(mAdapter.getDefaultActivity().loadIcon(mContext.getPackageManager()));
        } else {
            mDefaultActivityButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter.getDataModel() != null) {
            mAdapter.getDataModel().registerObserver(mModelDataSetOberver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter.getDataModel() != null) {
            mAdapter.getDataModel().unregisterObserver(mModelDataSetOberver);
        }
        // The popup is dismissed on detach so it does not outlive its anchor view.
        dismissPopup();
    }
}
