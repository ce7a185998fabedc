package com.mivorio.dev260045.app472730;

/**
 * Stand-in for the app wall ad network, which is not rebuilt: it is never available, never shows and
 * never loads.
 */
final class AppWallNetwork extends UnavailableNetwork {
}
