package com.mivorio.dev260045.app472730;

final class TrackInfoShower implements Runnable {
    final Radio103550 radio;

    final AudioItem item;
    final TrackMetadata metadata;

    TrackInfoShower(final Radio103550 radio, final AudioItem item, final TrackMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed and the fields are filled before dialog 2 opens.
        radio.removeDialog(3);
        Radio103550.access$3000(radio, item, metadata);
        Radio103550.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Runs after showDialog(2), so it sees showingTrackInfo already set.
        Radio103550.access$3900(radio, item.getId());
    }
}
