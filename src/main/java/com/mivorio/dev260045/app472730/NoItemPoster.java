package com.mivorio.dev260045.app472730;

import android.widget.Toast;

/**
 * Track info was asked with no item: Radio103568's progress dialog goes and a toast says so.
 */
final class NoItemPoster implements Runnable {
  final Radio103568 radio;

  NoItemPoster(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
