/*
 * Fills rows of a pager list with each entry's name, pager number and phone number. Every bind
 * reads the PagerInfo at that position and sets all three text fields, so a recycled row is fully
 * overwritten. The phone number gets a parenthesised country code prefix when country information
 * is present.
 */
package net.pelsarix.lrs.Checkpoint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.pelsarix.lrs.Checkpoint.data.CountryInfo;
import net.pelsarix.lrs.Checkpoint.data.PagerInfo;
import net.pelsarix.lrs.Checkpoint.util.AppHelper;

public class PagerInfoListAdapter extends BaseAdapter {

    /**
     * Pager info collection.
     */
    private final List<PagerInfo> pagerInfoList;
    /**
     * Application of the activity.
     */
    private final Context appContext;

    /**
     * Sets the list of pagers and the context of the activity.
     *
     * @param context
     *            Application context .
     * @param pagerInfoList
     *            List of pager infos.
     */
    public PagerInfoListAdapter(final Context context,
                                final List<PagerInfo> pagerInfoList) {
        super();
        this.pagerInfoList = pagerInfoList;
        appContext = context;
    }

    @Override
    public int getCount() {

        return pagerInfoList.size();
    }

    @Override
    public PagerInfo getItem(final int index) {

        return pagerInfoList.get(index);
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
                    R.layout.row_pager_item, null);
        }
        TextView pagername = (TextView) convertView
                .findViewById(R.id.pagername);
        TextView pagerid = (TextView) convertView
                        .findViewById(R.id.pagerid);
        TextView pagenumber = (TextView) convertView
                .findViewById(R.id.pagernumber);
        pagername.setText(pagerInfoList.get(position).getName());
        // The pagerid view shows the pager number, while the pagernumber view below shows the
        // phone number.
        pagerid.setText(pagerInfoList.get(position).getPagerNumber());
        // When the phone differs from EMPTY_STRING it is shown with the country code in front if
        // country info exists; e.g. code 61 and phone 412345 give "(61) 412345".
        if(!pagerInfoList.get(position).getPhoneNo().equals(AppHelper.EMPTY_STRING)) {
            CountryInfo countryInfo = pagerInfoList.get(position).getCountryInfo();
            String pagerNumber = AppHelper.EMPTY_STRING;
            if(countryInfo != null){
                pagerNumber = "(" + countryInfo.getCountryPhoneCode()+ ") ";
            }
            pagerNumber += pagerInfoList.get(position).getPhoneNo();
            pagenumber.setText(pagerNumber);
        } else {
            // Set explicitly so a recycled row does not keep the previous entry's phone number.
            pagenumber.setText(AppHelper.EMPTY_STRING);
        }
        return convertView;
    }
}
