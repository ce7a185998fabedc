/*
 * Marker interface held by SafeMediaPlayer as its command listener; it declares no methods.
 */
package com.mivorio.dev260045.app472730;

public interface CommandListener {
}
