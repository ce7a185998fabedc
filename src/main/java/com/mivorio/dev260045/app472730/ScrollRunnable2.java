/*
 * Scrolls the view vertically to radio.scrollY, read when run executes rather than when the
 * runnable is built.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
	final Radio103534 radio;
	final ScrollView view;

	ScrollRunnable2(final Radio103534 radio103534, final ScrollView val)
	{
		radio = radio103534;
		view = val;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.scrollY);
	}

}
