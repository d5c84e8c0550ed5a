/*
 * Binds a list of survey options to rows that show each label and a checkmark. The adapter keeps
 * no selection of its own: each row's checked look comes from AppHelper.isSelected by position,
 * which the question screen updates on taps. Rows that Android recycles are therefore redrawn with
 * the right state whenever they are bound again.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.pelsarix.lrs.Checkpoint.data.SurveyOptions;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;

public class OptionsListAdapter extends BaseAdapter {

    /**
     * Survey options collection.
     */
    private final List<SurveyOptions> options;

    /**
     * Application of the activity.
     */
    private final Context appContext;
    
    private final int lineCount;

    /**
     * Constructor for the class OptionsListAdapter. Sets the list and the
     * context of the activity.
     * 
     * @param context
     *            Application context .
     * @param Options
     *            List of survey options.
     * @param lineCount
     *            Line count of the question text.
     */
    public OptionsListAdapter(final Context context,
            final List<SurveyOptions> Options, int lineCount) {
        super();
        this.options = Options;
        appContext = context;
        this.lineCount = lineCount;
    }

    @Override
    public int getCount() {

        return options.size();
    }

    @Override
    public SurveyOptions getItem(final int index) {

        return options.get(index);
    }

    @Override
    public long getItemId(final int index) {

        // The row id is simply its position.
        return index;
    }

    @Override
    public View getView(final int position, final View convertview,
            final ViewGroup parent) {
        View convertView = convertview;
        // Reuses a recycled row when one is given and inflates a new one only otherwise.
        if (convertView == null) {
            final LayoutInflater layoutInflator = (LayoutInflater) appContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflator.inflate(
                    R.layout.row_option_item, null);
        }
        TextView answer = (TextView) convertView
                .findViewById(R.id.answer);
        answer.setText(options.get(position).getLabel());
        View relativeLayout=convertView.findViewById(R.id.relative__option_layout);
        ViewGroup.LayoutParams lp = relativeLayout.getLayoutParams();
        // A missing entry counts as unselected, so positions never tapped show white with the
        // checkmark hidden.
        if(AppHelper.isSelected.get(position) != null && AppHelper.isSelected.get(position)){
            ((ImageView) convertView.findViewById(R.id.correctSign)).setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(appContext.getResources().getColor(R.color.selector));
        }else {
            ((ImageView) convertView.findViewById(R.id.correctSign)).setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
        }
        // Row height is reset to the default dimension on every bind.
        lp.height = (int)AppController.getInstance().getApplicationContext().getResources().getDimension(R.dimen.row_height_default);
        relativeLayout.setLayoutParams(lp);
        
        Handler h = new Handler();
        // After 20 ms, once the label has been laid out and its line count is known, labels that
        // wrap past two lines get text size 20.
        h.postDelayed(new Runnable(){
            @Override
                public void run(){
                if ( answer.getLineCount() > 2 ) {
		        	answer.setTextSize(20);
		        }
            }
        
        },20);
        
        return convertView;
    }
}
