/*
 * Receives playback callbacks for one item on Radio103550. Stream info is passed, together with
 * the item, to showTrackMetadata, and some errors record the url.
 */
package com.mivorio.dev260045.app472730;

final class ItemMetadataListener implements PlaybackListener {
    final Radio103550 radio;
    final AudioItem item;

    ItemMetadataListener(final Radio103550 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo metadata) {
        radio.showTrackMetadata(item, metadata);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        final StringBuilder sb = new StringBuilder("onError: ");
        sb.append(errorCode);
        sb.append(" for: ");
        sb.append(url);
        // Only error codes -3 and -1 store the url in lastHtml; any other code leaves lastHtml
        // unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
