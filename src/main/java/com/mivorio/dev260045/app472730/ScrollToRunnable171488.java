package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

/**
 * Runnable to scroll the track info view to the saved scroll Y position.
 */
final class ScrollToRunnable171488 implements Runnable {
	 final Radio171488 radio;
	 final ScrollView view;
 ScrollToRunnable171488(Radio171488 _radio, ScrollView _view) {
	 radio = _radio;
	 view = _view;
 }
 public final void run() {
	 // X stays 0. The Y value is read from trackInfoScrollY when this runs, not when it is
	 // created.
	 view.scrollTo(0, radio.trackInfoScrollY);
 }
}
