package com.mivorio.dev260045.app472730;

/**
 * Stand-in for the LeadBolt ad network, which is not rebuilt: it is never available, never shows and
 * never loads.
 */
final class LeadBoltNetwork extends UnavailableNetwork {
}
