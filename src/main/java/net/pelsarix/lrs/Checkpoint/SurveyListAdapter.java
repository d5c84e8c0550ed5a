package net.pelsarix.lrs.Checkpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.pelsarix.lrs.Checkpoint.data.Survey;

/**
 * Adapter that shows surveys as list rows with name, question count and an active or inactive
 * marker. The list is held by reference, and each item's id is its position.
 */
public class SurveyListAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so changes the caller makes to this list appear once notifyDataSetChanged
	 * is called.
	 */
	private final List<Survey> surveys;
	private final Context appContext;

	public SurveyListAdapter(Context context, List<Survey> surveys) {
		this.surveys = surveys;
		appContext = context;
	}

	public int getCount() {
		return surveys.size();
	}

	public Survey getItem(int position) {
		return surveys.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a survey if the list is reordered.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A recycled row is reused as it is, and a new row is inflated only when none is offered.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.row_survey_item, null);

		}

		TextView surveyTitle = (TextView) rowView.findViewById(R.id.tv_survey_title);
		TextView questCount = (TextView) rowView.findViewById(R.id.question_count);
		TextView isActive = (TextView) rowView.findViewById(R.id.tv_active_inactive);
		ImageView deactive = (ImageView) rowView.findViewById(R.id.inactive_image);

		// fill data
		surveyTitle.setText(surveys.get(position).getName());
		// The trailing string makes this a text value; TextView.setText(int) would treat a bare
		// count as a resource id.
		questCount.setText(surveys.get(position).getQuestions().size() + " ");
		// Both indicator views are set in each branch, so a recycled row never keeps the state of
		// the survey it showed before.
		if (surveys.get(position).isStatusOnDevice()) {
			isActive.setText("Active");
			isActive.setVisibility(View.VISIBLE);
			deactive.setVisibility(View.INVISIBLE);
		} else {
			isActive.setVisibility(View.INVISIBLE);
			deactive.setVisibility(View.VISIBLE);
		}

		return rowView;
	}
}
