package net.pelsarix.lrs.Checkpoint.util.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A wheel whose rows stand one above the other and that turns by a vertical drag.
 */
public class WheelVerticalView extends AbstractWheel {

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected float getTouchPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected int getItemLength() {
		// The height is split evenly by integer division; for example, 250 px over 5 rows gives
		// 50. It is 0 before any row exists and before layout, and the wheel raises 0 to 1.
		return getChildCount() == 0 ? 0 : getHeight() / getChildCount();
	}
}
