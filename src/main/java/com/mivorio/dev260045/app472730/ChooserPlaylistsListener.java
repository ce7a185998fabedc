/*
 * Ranks chooser activities by how recently they were used. Each call resets every activity's
 * weight to zero and indexes the activities by package name. It then adds weight from the history
 * records and sorts the activity list in place.
 */
package com.mivorio.dev260045.app472730;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChooserPlaylistsListener implements PlaylistsListener {
    /**
     * Rebuilt on every call. Two activities in the same package share one key, so only the last
     * one stored receives history weight.
     */
    private final Map weightsByPackage;
    final ActivityChooserModel model;

    private ChooserPlaylistsListener(final ActivityChooserModel model) {
        super();
        this.model = model;
        this.weightsByPackage = new HashMap();
    }

    ChooserPlaylistsListener(final ActivityChooserModel model, final byte marker) {
        this(model);
    }

    @Override
    public final void onPlaylistsLoaded(final List activities, final List records) {
        final Map weightsByPackage = this.weightsByPackage;
        weightsByPackage.clear();
        for (int size = activities.size(), i = 0; i < size; ++i) {
            final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(i);
            weightedResolveInfo.weight = 0.0f;
            weightsByPackage.put(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo);
        }
        // Newer records count more; each older one is scaled down
        float scale = 1.0f;
        // Walks from the newest record back. Each matching record adds its weight times the
        // current scale, and the scale drops by 0.95 only on a match. Three matches of weight 1
        // add 1 + 0.95 + 0.9025 = 2.8525. Records whose package is not in the map are skipped.
        for (int i = records.size() - 1; i >= 0; --i) {
            final ComponentTimeWeight componentTimeWeight = (ComponentTimeWeight) records.get(i);
            final WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) weightsByPackage.get(componentTimeWeight.activity.getPackageName());
            if (weightedResolveInfo != null) {
                weightedResolveInfo.weight += scale * componentTimeWeight.weight;
                scale *= 0.95f;
            }
        }
        // The order comes from WeightedResolveInfo's natural ordering, so it depends on that
        // class's compareTo.
        Collections.sort(activities);
    }
}
