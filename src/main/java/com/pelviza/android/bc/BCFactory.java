package com.pelviza.android.bc;

import android.content.Context;
import android.os.Build;

/**
 * Hands out the implementation of each IBC* interface that suits the running API level.
 */
public class BCFactory {
	private static BCFactory instance;
	private IBCHaptic bcHaptic;

	/**
	 * Created on first use. It is synchronized so two threads cannot each create an instance.
	 */
	public static synchronized BCFactory getInstance() {
		if (instance == null) {
			instance = new BCFactory();
		}
		return instance;
	}

	/**
	 * Every caller shares one haptic object, created on the first call.
	 */
	public synchronized IBCHaptic getBCHaptic() {
		if (bcHaptic == null) {
			bcHaptic = new BCHapticDefault();
		}
		return bcHaptic;
	}

	/**
	 * A new detector per call, since each one tracks its own gesture; below API 11 pinches are not
	 * detected at all.
	 */
	public IBCScaleGestureDetector getScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new BCScaleGestureDetector11(context, listener);
		}
		return new DummyScaleGestureDetector();
	}
}
