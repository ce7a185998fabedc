package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

/**
 * Runnable to scroll the track info view to the saved scroll Y position.
 */
final class ScrollToRunnable implements Runnable {
	 final Radio103649 radio;
	 final ScrollView view;
 ScrollToRunnable(Radio103649 _radio, ScrollView _view) {
	 radio = _radio;
	 view = _view;
 }
 public final void run() {
	 // X stays 0. The Y value is read from trackInfoScrollY when this runs, not when it is
	 // created.
	 view.scrollTo(0, radio.trackInfoScrollY);
 }
}
