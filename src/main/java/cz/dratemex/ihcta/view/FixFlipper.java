package cz.dratemex.ihcta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that survives being detached while its receiver is already gone: the
 * IllegalArgumentException from unregistering is swallowed and flipping is stopped.
 */
public class FixFlipper extends ViewFlipper {

	public FixFlipper(Context context) {
		super(context);
	}

	public FixFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			// The detach ended early, so flipping is stopped here. Only this exception type is
			// swallowed.
			stopFlipping();
		}
	}
}
