package app.network.cache;

import android.view.KeyEvent;

/**
 * Tracks one key code through its DOWN and UP events to tell a long press from a short one.
 */
public class KeyPressDetector {

	public final int keyCode;
	public long pressStartTime = 0;
	public boolean longPressFired = false;

	public KeyPressDetector(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * Handles a key event to detect a long press
	 * @param event the KeyEvent to detect a long press on
	 * 
	 * @return - true if we're still waiting to decide whether it is a long press or not (so consume the key)
	 *         - false if the key was released before a long press - so do whatever you want with this key
	 *         - null if we have detected a long press
	 */
	public Boolean onKeyEvent(KeyEvent event) {
		Boolean consumeEvent = true;

		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (pressStartTime == 0)
			{
				// this is the first time this key is down
				pressStartTime = System.currentTimeMillis();
			}
			// A long press is only seen on a later ACTION_DOWN, such as a key repeat; a single
			// DOWN followed by UP never fires.
			if (System.currentTimeMillis() - pressStartTime > 650)
			{
				// this key is being held down for more than 650 ms, so it's a long press
				longPressFired = true;
				// Clearing the start time while longPressFired stays true makes a held key report
				// null again after each further 650 ms.
				pressStartTime = 0;
				consumeEvent = null;
			}

		}
		else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (longPressFired)
			{
				reset();

				// don't do anything else with this key as we intercepted it for a long press
				consumeEvent = true;
			}
			else
			{
				reset();
				// just a regular key, so let somebody else do what ever with it
				consumeEvent = false;
			}
		}

		return consumeEvent;
	}

	public void reset()
	{
		// start the timer again the next time we see an ACTION_DOWN
		pressStartTime= 0;

		// don't break out of the long press until the ACTION_UP
		longPressFired = false;
	}

	public boolean matchesKeyCode(int keyCode)
	{
		return keyCode == this.keyCode;
	}
}
