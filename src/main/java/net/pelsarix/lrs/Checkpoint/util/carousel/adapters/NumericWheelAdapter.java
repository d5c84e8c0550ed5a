package net.pelsarix.lrs.Checkpoint.util.carousel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for the whole numbers from a minimum to a maximum, both included. Each row is
 * inflated from the item resource and shows its number in the row's item text view.
 */
public class NumericWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	/**
	 * Both ids must be set before the first getItem call. The text id must name a TextView in the
	 * item layout, as the cast requires.
	 */
	private int itemResource;
	private int itemTextResource;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public int getItemsCount() {
		// Both ends are counted, so 0 to 59 gives 60. A maximum below the minimum gives zero or a
		// negative count.
		return maxValue - minValue + 1;
	}

	/**
	 * The row of the item at index, reusing convertView when one is given.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(itemResource, parent, false);
		((TextView) row.findViewById(itemTextResource)).setText(Integer.toString(minValue + index));
		return row;
	}
}
