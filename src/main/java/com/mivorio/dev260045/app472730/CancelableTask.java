package com.mivorio.dev260045.app472730;

/**
 * A track-info task that can be cancelled; AsyncTask already implements the method.
 */
public interface CancelableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
