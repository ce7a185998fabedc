package com.mivorio.dev260045.app472730;

/**
 * The type MetadataLoadTask declares; nothing is called through it.
 */
public interface MetadataListener {
}
