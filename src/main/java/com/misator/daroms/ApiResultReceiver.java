package com.misator.daroms;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries QueryService's results back to the screen that asked, on that screen's handler.
 */
public class ApiResultReceiver extends ResultReceiver {
	/**
	 * Stays null until setReceiver; onReceiveResult drops any result that arrives before then.
	 */
	private Receiver mReceiver;

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	/**
	 * Results are delivered on this handler's thread.
	 */
	public ApiResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// A result that arrives while no receiver is set is dropped.
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
