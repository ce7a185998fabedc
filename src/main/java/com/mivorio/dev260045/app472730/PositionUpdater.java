package com.mivorio.dev260045.app472730;

/**
 * Shows the service's position on Radio103568's seek bar and time label, and runs again a second
 * later while the service plays.
 */
final class PositionUpdater implements Runnable {
  final Radio103568 radio;

  PositionUpdater(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (radio.audioService != null) {
      final int position = radio.audioService.getPosition();
      if (radio.seekBar != null) {
        radio.seekBar.setProgress(position);
      }

      if (position != -1) {
        radio.showTime(TimeFormat.format(position));
      } else {
        radio.showTime("0:00");
      }

      if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
        radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
      }
    }
  }
}
