package com.mivorio.dev260045.app472730;

/**
 * The interface PlaybackSource extends. Nothing uses either, and neither declares a member.
 */
public interface ContentSource {
}
