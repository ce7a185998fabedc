package com.mivorio.dev260045.app472730;

/**
 * How a playlist is filled from its resource arrays; the stations only use AUTOMATIC.
 */
public enum ExpandMode {
    AUTOMATIC
}
