package com.mivorio.dev260045.app472730;

/**
 * Stand-in for the offer wall ad network, which is not rebuilt: it is never available, never shows and
 * never loads.
 */
final class OfferNetwork extends UnavailableNetwork {
}
