/*
 * Does a full refresh of the holder's target, clearing first and then reloading, so the reload
 * starts from an empty state.
 */
package com.mivorio.dev260045.app472730;

final class RefreshRunnable
    implements Runnable {
    final RefreshHolder holder;

    RefreshRunnable(RefreshHolder refreshHolder) {
        holder = refreshHolder;
    }

    @Override
    public final void run() {
        holder.target.clear();
        holder.target.reload();
    }
}
