package com.mivorio.dev260045.app472730;

/**
 * What an ad network is handed when it loads; the networks are not rebuilt and read nothing from it.
 */
interface NetworkContext {
}
