package net.pelsarix.lrs.Checkpoint.util.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import net.pelsarix.lrs.Checkpoint.util.carousel.adapters.NumericWheelAdapter;

/**
 * A wheel of the adapter's items: the current item stands in the middle of the visible rows. A
 * drag moves it one item for each row height dragged; a cyclic wheel wraps at both ends, any
 * other stops there.
 */
public abstract class AbstractWheel extends LinearLayout {

	private NumericWheelAdapter viewAdapter;
	private int currentItem;
	/**
	 * The wheel always shows 2 × (visibleItems / 2) + 1 rows, so an even count gains a row. For
	 * example, 4 gives half 2 and therefore 5 rows.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private float lastTouchPosition;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The position of a touch along the wheel's axis.
	 */
	protected abstract float getTouchPosition(MotionEvent event);

	/**
	 * The length of one row along the wheel's axis.
	 */
	protected abstract int getItemLength();

	/**
	 * Each setter rebuilds at once, so the order of the calls does not change the final rows.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuildItems();
	}

	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
		rebuildItems();
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. Outside the items, a cyclic wheel wraps it round and any other
	 * wheel leaves the current item as it is.
	 */
	public void setCurrentItem(int index) {
		// With no items there is nothing to select. This check also keeps the modulo below from
		// dividing by zero.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Floor modulo so that negative indexes wrap as well. With count 10, -1 becomes 9 and
			// 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		rebuildItems();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Returning true claims the gesture, so the following MOVE and UP events come to this
		// view.
		case MotionEvent.ACTION_DOWN:
			lastTouchPosition = getTouchPosition(event);
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Before layout the length is 0. A float divided by zero gives Infinity, which casts
			// to Integer.MAX_VALUE steps, so the length is raised to at least 1.
			int itemLength = Math.max(1, getItemLength());
			// The result truncates toward zero, so a drag shorter than one row moves nothing yet.
			// A 130 px drag over 50 px rows gives 2 steps.
			int steps = (int) ((lastTouchPosition - getTouchPosition(event)) / itemLength);
			if (steps != 0) {
				// Dragging up or left brings the following items into the middle.
				setCurrentItem(currentItem + steps);
				// Keeps the leftover 30 px of that example, so the next move counts on from the
				// last row boundary. This happens even when a wheel that is not cyclic refused the
				// step.
				lastTouchPosition -= steps * itemLength;
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Lays out the visible rows round the current item; rows past the ends of a wheel that is not
	 * cyclic stay empty.
	 */
	private void rebuildItems() {
		// Every change rebuilds all rows from scratch. No row view is reused, because getItem is
		// passed null.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// For example, with count 10 and current item 0, a cyclic wheel shows rows 8, 9, 0, 1,
			// 2.
			int index = cyclic ? ((i % count) + count) % count : i;
			if (index >= 0 && index < count) {
				addView(viewAdapter.getItem(index, null, this));
			} else {
				// Rows past the ends are empty views rather than missing ones. This keeps the
				// child count fixed, and with it the row length that getItemLength works out.
				addView(new android.view.View(getContext()), new LayoutParams(0, 0, 1));
			}
		}
	}
}
