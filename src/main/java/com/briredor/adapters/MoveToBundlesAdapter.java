/*
 * Lists bundles as rows, each with the bundle's title and a subtitle of "Public" or "Private"
 * taken from its public flag. getView reuses rows through a holder, then populate fills the texts
 * and the row background is chosen from its place in the list. The list is read directly on each
 * call, so it must not be null; the constructor rejects a null list.
 */
package com.briredor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briredor.model.bundles.BundleVO;
import com.briredor.snipsnapapp.R;

import java.util.List;

/**
 * The adapter used to display a list of bundles (&quot;move to&quot;)
 */
public final class MoveToBundlesAdapter extends BaseAdapter {

    protected static final String TAG = MoveToBundlesAdapter.class.getName();

    /**
     * Backed list
     */
    private final List<BundleVO> list;

    /**
     * Layout inflater used to create a view from an XML layout reference
     */
    private final LayoutInflater inflater;

    public MoveToBundlesAdapter(final Context theContext, final List<BundleVO> theList) {
        if (theList == null) {
            throw new IllegalArgumentException("Input list can't be null");
        }
        list = theList;
        inflater = LayoutInflater.from(theContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BundleVO getItem(int thePosition) {
        return list.get(thePosition);
    }

    @Override
    public long getItemId(int thePosition) {
        // Uses the bundle's own id, so ids stay tied to bundles rather than to positions.
        return list.get(thePosition).getId();
    }

    @Override
    public View getView(int thePosition, View theConvertView, final ViewGroup theParent) {
        View resultView = theConvertView;
        ViewHolder holder;
        if (resultView == null) {
            // Inflating with the parent but without attaching keeps the layout parameters of the
            // layout's root.
            resultView = inflater.inflate(R.layout.move_to_bundle_list_item, theParent, false);
            holder = new ViewHolder();
            holder.title = (TextView) resultView.findViewById(R.id.tvTitle);
            holder.subtitle = (TextView) resultView.findViewById(R.id.tvSubTitle);

            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) resultView.getTag();
        }

        populate(holder, thePosition);

        // Set on every bind, since a reused row may have held another position. For example, with
        // 4 bundles, positions 0, 1, 2 and 3 get top, mid, mid and bottom; a single bundle gets
        // full.
        resultView.setBackgroundResource(getBackgroundResource(thePosition));

        return resultView;
    }

    private void populate(final ViewHolder theHolder, final int theIndex) {
        final BundleVO vo = list.get(theIndex);
        theHolder.title.setText(vo.getTitle());
        if (vo.getIsPublic()) {
            theHolder.subtitle.setText("Public");
        } else {
            theHolder.subtitle.setText("Private");
        }
    }

    private int getBackgroundResource(final int position) {
        return list.size() == 1 ? R.drawable.selector_bg_list_full :
                position == 0 ? R.drawable.selector_bg_list_top :
                        position == list.size() - 1 ? R.drawable.selector_bg_list_btm : R.drawable.selector_bg_list_mid;
    }

    private static final class ViewHolder {
        private TextView title;
        private TextView subtitle;
    }

}
