/*
 * One queued icon load, holding the array position to load and the callback to notify, both set by
 * IconLoader.loadIcon after construction.
 */
package com.mivorio.dev260045.app472730;

final class IconRequest {
    public DrawableCallback callback;
    final IconLoader loader;
    public int position;

    private IconRequest(final IconLoader iconLoader) {
        loader = iconLoader;
    }

    IconRequest(final IconLoader iconLoader, byte b) {
        this(iconLoader);
    }
}
