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
     * When c() holds, f() is dismissed while the chooser is off screen and shown again once it is
     * on screen.
     */
    @Override
    public void onGlobalLayout()
    {
        if (chooserView.c())
        {
            if (!chooserView.isShown())
            {
                chooserView.f().dismiss();
                return;
            }
            chooserView.f().show();
            // a is notified only on the shown branch, and is skipped when null.
            if (chooserView.a != null)
            {
                chooserView.a.subUiVisibilityChanged(true);
                return;
            }
        }
    }
}
