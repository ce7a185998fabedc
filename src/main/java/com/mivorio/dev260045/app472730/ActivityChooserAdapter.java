/*
 * Supplies the rows of an activity chooser list from an ActivityChooserModel: at most
 * maxActivityCount activities, plus an optional "see all" footer row. getCount, getItemViewType
 * and getItem map row positions onto model indices. The footer is always the last position, and
 * when the default activity is hidden every item position is shifted up by one model index. Each
 * setter compares against the current value and calls notifyDataSetChanged only on a real change,
 * so attached lists re-query their rows only then. setDataModel also moves the chooser view's
 * data-set observer from the old model to the new one.
 */
package com.mivorio.dev260045.app472730;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
    /**
     * Must be set through setDataModel before getCount, getItem or the activity getters run, since
     * they dereference it without a null check.
     */
    private ActivityChooserModel model;
    /**
     * Cap on activity rows only; the footer row is added on top of it.
     */
    private int maxActivityCount = 4;
    /**
     * Marks row 0 as activated in getView, but only while the default activity is also shown.
     */
    private boolean highlightDefaultActivity;
    final ActivityChooserView chooserView;
    private boolean showDefaultActivity = true;
    private boolean showFooter;

    private ActivityChooserAdapter(ActivityChooserView outer) {
        this.chooserView = outer;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    ActivityChooserAdapter(ActivityChooserView outer, byte unused) {
        this(outer);
    }

    /**
     * Returns the widest measured row width in pixels, with the cap lifted to Integer.MAX_VALUE so
     * every activity is measured, not only the visible ones. One row view is reused across
     * iterations as the convertView. The cap is restored without notifyDataSetChanged because its
     * net value is unchanged. With no rows the result is 0.
     */
    public final int measureContentWidth() {
        int savedMax = this.maxActivityCount;
        this.maxActivityCount = Integer.MAX_VALUE;
        // UNSPECIFIED specs let each row report its natural width rather than one limited by a
        // parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int maxWidth = 0;
        View reuse = null;
        int count = this.getCount();
        for (int index = 0; index < count; ++index) {
            reuse = this.getView(index, reuse, null);
            reuse.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, reuse.getMeasuredWidth());
        }
        this.maxActivityCount = savedMax;
        return maxWidth;
    }

    public final void setMaxActivityCount(int maxCount) {
        if (this.maxActivityCount == maxCount) {
            return;
        }
        this.maxActivityCount = maxCount;
        this.notifyDataSetChanged();
    }

    public final void setDataModel(ActivityChooserModel newModel) {
        // The old model is read from the chooser view's adapter, and its observer is detached only
        // while the view is shown, matching the condition under which one is attached below.
        ActivityChooserModel previousModel = this.chooserView.mAdapter.model;
        if (previousModel != null && this.chooserView.isShown()) {
            try {
                previousModel.unregisterObserver(this.chooserView.mModelDataSetOberver);
            } catch (IllegalStateException e) {
                // Ignore if unregister fails
            }
        }
        this.model = newModel;
        if (newModel != null && this.chooserView.isShown()) {
            newModel.registerObserver(this.chooserView.mModelDataSetOberver);
        }
        this.notifyDataSetChanged();
    }

    public final void setShowFooter(boolean show) {
        if (this.showFooter == show) {
            return;
        }
        this.showFooter = show;
        this.notifyDataSetChanged();
    }

    public final void setShowDefaultActivity(boolean showDefault, boolean highlight) {
        if (this.showDefaultActivity == showDefault && this.highlightDefaultActivity == highlight) {
            return;
        }
        this.showDefaultActivity = showDefault;
        this.highlightDefaultActivity = highlight;
        this.notifyDataSetChanged();
    }

    public final ResolveInfo getDefaultActivity() {
        return this.model.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.model.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ActivityChooserModel getDataModel() {
        return this.model;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    @Override
    public final int getCount() {
        int activityCount = this.model.getActivityCount();
        int visibleCount = activityCount;
        // Example: 5 activities with the default present but hidden give 4 visible rows, min(4,
        // cap 4) is 4, and a footer makes the total 5.
        if (!this.showDefaultActivity && this.model.getDefaultActivity() != null) {
            visibleCount = activityCount - 1;
        }
        int displayCount = Math.min(visibleCount, this.maxActivityCount);
        int total = displayCount;
        if (this.showFooter) {
            total = displayCount + 1;
        }
        return total;
    }

    @Override
    public final Object getItem(int position) {
        ResolveInfo resolveInfo = null;
        switch (this.getItemViewType(position)) {
            case 0:
                int targetPosition = position;
                // With the default hidden, position p reads model index p + 1, so model index 0 is
                // never listed; with it shown, positions and indices coincide.
                if (!this.showDefaultActivity && this.model.getDefaultActivity() != null) {
                    targetPosition = position + 1;
                }
                resolveInfo = this.model.getActivity(targetPosition);
                break;
            case 1:
                // The footer row has no ResolveInfo, so getItem returns null for it.
                break;
            default:
                throw new IllegalArgumentException();
        }
        return resolveInfo;
    }

    @Override
    public final long getItemId(int position) {
        return (long)position;
    }

    @Override
    public final int getItemViewType(int position) {
        int type = 0;
        // Only the final position can be the footer, and only while showFooter is set.
        if (this.showFooter && position == this.getCount() - 1) {
            type = 1;
        }
        return type;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View footerView;
        switch (this.getItemViewType(position)) {
            case 0:
                View itemView = convertView;
                // A recycled view is reused only if it carries the item layout's id; a footer
                // view, whose id was set to 1, fails this test and is inflated anew instead.
                if (convertView == null || itemView.getId() != R.id.abs__list_item) {
                    itemView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager pm = this.chooserView.mContext.getPackageManager();
                ImageView iconView = (ImageView) itemView.findViewById(R.id.abs__icon);
                ResolveInfo resolveInfo = (ResolveInfo) this.getItem(position);
                iconView.setImageDrawable(resolveInfo.loadIcon(pm));
                ((TextView) itemView.findViewById(R.id.abs__title)).setText(resolveInfo.loadLabel(pm));
                // View.setActivated exists only from API 11, hence the version gate.
                if (ActivityChooserView.IS_HONEYCOMB) {
                    // Activated is set both ways because a recycled view may still be activated
                    // from the row it showed before.
                    if (this.showDefaultActivity && position == 0 && this.highlightDefaultActivity) {
                        itemView.setActivated(true);
                    } else {
                        itemView.setActivated(false);
                    }
                }
                return itemView;
            case 1:
                // The footer reuses the item layout and is tagged with id 1, so a later call
                // recognises it and skips re-setting its title.
                if (convertView != null && convertView.getId() == 1) {
                    footerView = convertView;
                } else {
                    footerView = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    footerView.setId(1);
                    ((TextView) footerView.findViewById(R.id.abs__title)).setText(this.chooserView.mContext.getString(R.string.activity_chooser_view_see_all));
                }
                return footerView;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
