package com.mivorio.dev260045.app472730;

/**
 * Holds what a RefreshRunnable empties and reloads. Nothing creates a RefreshRunnable.
 */
final class RefreshHolder {
    Target target;

    interface Target {
        void clear();

        void reload();
    }
}
