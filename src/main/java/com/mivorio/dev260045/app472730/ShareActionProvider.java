/*
 * The chooser model is built only when the action view is created, so setShareHistoryFileName must
 * come before onCreateActionView, while setShareIntent works before or after.
 */
package com.mivorio.dev260045.app472730;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share menu item: its action view is an ActivityChooserView over the
 * activities that take the share intent, ordered by the share history file.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String shareHistoryFileName;
    private Intent shareIntent;
    private ActivityChooserModel model;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // Each call builds a fresh model, and setShareIntent then updates only this latest one.
        model = new ActivityChooserModel(context, shareHistoryFileName);
        if (shareIntent != null) {
            model.setIntent(shareIntent);
        }
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(model);
        view.mProvider = this;
        TypedValue shareDrawable = new TypedValue();
        // Resolving references makes resourceId the theme's share drawable rather than an
        // attribute reference.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, shareDrawable, true);
        view.mExpandActivityOverflowButtonImage.setImageResource(shareDrawable.resourceId);
        return view;
    }

    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        // Before any view exists the intent is only stored, and onCreateActionView applies it
        // later.
        if (model != null) {
            model.setIntent(shareIntent);
        }
    }
}
