/*
 * Moves the view to horizontal 0 and vertical radio.scrollY, using the value current at run time.
 */
package com.mivorio.dev260045.app472730;

import android.widget.ScrollView;

final class ScrollRunnableB implements Runnable
{
	final Radio103538 radio;
	final ScrollView view;

	ScrollRunnableB(final Radio103538 radio103538, final ScrollView val)
	{
		radio = radio103538;
		view = val;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, radio.scrollY);
	}

}
