/*
 * Two constants, SEQUENTIAL and SHUFFLE; a switch over this type needs two cases.
 */
package com.mivorio.dev260045.app472730;

public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
