package com.mivorio.dev260045.app472730;

/**
 * State of a PlaylistStore or PlaylistExpander task; CANCELLED is also set from another thread.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    CANCELLED,
    FAILED
}
