package com.mivorio.dev260045.app472730;

import android.view.View;

/**
 * Blink callback of Radio103568's ProgressIndicator: each run flips the time label between shown
 * and hidden.
 */
final class ControllerListener implements Runnable {
  final Radio103568 radio;

  ControllerListener(Radio103568 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (radio.currentTimeView != null) {
      if (radio.secondaryActions) {
        radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      }
      radio.secondaryActions = !radio.secondaryActions;
    }
  }
}
