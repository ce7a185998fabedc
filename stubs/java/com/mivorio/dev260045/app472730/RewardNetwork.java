package com.mivorio.dev260045.app472730;

/**
 * Stand-in for the rewarded video ad network, which is not rebuilt: it is never available, never shows and
 * never loads.
 */
final class RewardNetwork extends UnavailableNetwork {
}
