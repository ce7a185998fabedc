package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

/**
 * Puts Radio103568's track-info text back at its saved scroll position.
 */
final class ScrollRunnable103568 implements Runnable {
  final Radio103568 radio;
  final ScrollView scrollView;

  ScrollRunnable103568(Radio103568 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}
