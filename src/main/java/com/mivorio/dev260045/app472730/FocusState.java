package com.mivorio.dev260045.app472730;

/**
 * Whether AudioService holds the audio focus.
 */
public enum FocusState {
    NoFocus,
    Focused
}
