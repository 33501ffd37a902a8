/*
 * Lays out search categories two per row in a grid-like list, so each row of the list carries a
 * left and a right cell. getCount reports half the item count rounded up, and getView maps row n
 * to items 2n and 2n+1. A cell with no item is hidden but keeps its space. Each filled cell
 * carries its category as the view tag, and the adapter itself is the click listener. It reads
 * that tag and passes the category to the callback.
 */
package com.briredor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.model.SearchCategory;
import com.briredor.snipsnapapp.R;

import java.util.List;

public class SearchCategoryAdapter extends ArrayAdapter<SearchCategory> implements View.OnClickListener {

    private static final String TAG = SearchCategoryAdapter.class.getName();

    private SearchCategoryEventCallback mEventCallback;

    public SearchCategoryAdapter(Context context, int textViewResourceId, List<SearchCategory> objects, SearchCategoryEventCallback eventCallback) {
        super(context, textViewResourceId, objects);

        mEventCallback = eventCallback;
    }

    @Override
    public int getCount() {
        // Rounds the row count up, so an odd last item still gets a row. For example, 5 categories
        // give 2 + 1 = 3 rows, and 4 give 2.
        return (super.getCount() / 2) + super.getCount() % 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater)parent.getContext().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_category_cell, parent, false);
            holder = new Holder();
            holder.cellOneSearchIcon = (ImageView) convertView.findViewById(R.id.cell_one_search_icon);
            holder.cellOneCategoryLabel = (TextView) convertView.findViewById(R.id.cell_one_category_label);
            holder.cellOneClickableViewGroup = (ViewGroup) convertView.findViewById(R.id.cell_one_clickable_view_group);
            holder.cellOneRootViewGroup = (ViewGroup) convertView.findViewById(R.id.cell_one_root_view_group);

            holder.cellTwoSearchIcon = (ImageView) convertView.findViewById(R.id.cell_two_search_icon);
            holder.cellTwoCategoryLabel = (TextView) convertView.findViewById(R.id.cell_two_category_label);
            holder.cellTwoClickableViewGroup = (ViewGroup) convertView.findViewById(R.id.cell_two_clickable_view_group);
            holder.cellTwoRootViewGroup = (ViewGroup) convertView.findViewById(R.id.cell_two_root_view_group);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        // The index checks below use the parent's item count, not this class's halved count.
        int itemIndex1 = position * 2;
        int itemIndex2 = itemIndex1 + 1;

        // With 5 categories, row 2 maps to items 4 and 5. Item 4 exists, so cell one is filled,
        // and cell two is hidden because 5 is not below 5.
        if (itemIndex1 < super.getCount()) {
            SearchCategory searchCategory1 = getItem(itemIndex1);

            holder.cellOneCategoryLabel.setText(searchCategory1.getNameResId());
            holder.cellOneSearchIcon.setImageResource(searchCategory1.getImageResId());
            holder.cellOneClickableViewGroup.setTag(searchCategory1);
            holder.cellOneClickableViewGroup.setOnClickListener(this);

            // Visibility is restored explicitly because a recycled row may have had this cell
            // hidden.
            holder.cellOneSearchIcon.setVisibility(View.VISIBLE);
            holder.cellOneCategoryLabel.setVisibility(View.VISIBLE);
            holder.cellOneClickableViewGroup.setVisibility(View.VISIBLE);
            holder.cellOneRootViewGroup.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's width, so the filled cell stays in
            // the left column.
            holder.cellOneSearchIcon.setVisibility(View.INVISIBLE);
            holder.cellOneCategoryLabel.setVisibility(View.INVISIBLE);
            holder.cellOneClickableViewGroup.setVisibility(View.INVISIBLE);
            holder.cellOneRootViewGroup.setVisibility(View.INVISIBLE);
        }

        if (itemIndex2 < super.getCount()) {
            SearchCategory searchCategory2 = getItem(itemIndex2);

            holder.cellTwoCategoryLabel.setText(searchCategory2.getNameResId());
            holder.cellTwoSearchIcon.setImageResource(searchCategory2.getImageResId());

            holder.cellTwoClickableViewGroup.setTag(searchCategory2);
            holder.cellTwoClickableViewGroup.setOnClickListener(this);

            holder.cellTwoSearchIcon.setVisibility(View.VISIBLE);
            holder.cellTwoCategoryLabel.setVisibility(View.VISIBLE);
            holder.cellTwoClickableViewGroup.setVisibility(View.VISIBLE);
            holder.cellTwoRootViewGroup.setVisibility(View.VISIBLE);
        } else {
            holder.cellTwoSearchIcon.setVisibility(View.INVISIBLE);
            holder.cellTwoCategoryLabel.setVisibility(View.INVISIBLE);
            holder.cellTwoClickableViewGroup.setVisibility(View.INVISIBLE);
            holder.cellTwoRootViewGroup.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        // Only views whose tag is a SearchCategory react, and nothing happens when no callback was
        // given.
        if (object != null && object instanceof SearchCategory) {
            SearchCategory searchCategory = (SearchCategory) object;

            if (mEventCallback != null) {
                mEventCallback.onCategoryClicked(searchCategory);
            }
        }
    }

    /**
     * Implemented by the screen that handles a tapped category.
     */
    public interface SearchCategoryEventCallback {
        void onCategoryClicked(SearchCategory searchCategory);
    }

    private static final class Holder {
        public ImageView cellOneSearchIcon;
        public TextView cellOneCategoryLabel;
        public ViewGroup cellOneClickableViewGroup;
        public ViewGroup cellOneRootViewGroup;

        public ImageView cellTwoSearchIcon;
        public TextView cellTwoCategoryLabel;
        public ViewGroup cellTwoClickableViewGroup;
        public ViewGroup cellTwoRootViewGroup;
    }
}
