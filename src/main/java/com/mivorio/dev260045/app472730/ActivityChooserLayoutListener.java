package com.mivorio.dev260045.app472730;

final class ActivityChooserLayoutListener
    implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    final ActivityChooserView chooserView;

    ActivityChooserLayoutListener(ActivityChooserView activitychooserview)
    {
        chooserView = activitychooserview;
    }

    /**
     * While the popup shows, it is dismissed when the chooser is off screen and shown again once it is
     * on screen.
     */
    @Override
    public void onGlobalLayout()
    {
        if (chooserView.isShowingPopup())
        {
            if (!chooserView.isShown())
            {
                chooserView.getListPopupWindow().dismiss();
                return;
            }
            chooserView.getListPopupWindow().show();
            // mProvider is notified only on the shown branch, and is skipped when null.
            if (chooserView.mProvider != null)
            {
                chooserView.mProvider.subUiVisibilityChanged(true);
                return;
            }
        }
    }
}
