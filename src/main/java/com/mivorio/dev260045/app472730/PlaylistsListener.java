/*
 * Callback that delivers two lists together once playlists are loaded.
 */
package com.mivorio.dev260045.app472730;

import java.util.List;

public interface PlaylistsListener
{
	void onPlaylistsLoaded(final List p1, final List p2);
}
