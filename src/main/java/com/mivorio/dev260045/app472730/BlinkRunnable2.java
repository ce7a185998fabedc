/*
 * Each run flips timeView between visible (0) and invisible (4) and then inverts blinkOn; while
 * timeView is null, nothing happens.
 */
package com.mivorio.dev260045.app472730;

final class BlinkRunnable2 implements Runnable
{
	final Radio103538 radio;

	BlinkRunnable2(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void run()
	{
		if (radio.timeView != null) {
			if (radio.blinkOn) {
				radio.timeView.setVisibility(0);
			} else {
				radio.timeView.setVisibility(4);
			}
			radio.blinkOn = !radio.blinkOn;
		}
	}

}
