/*
 * Fills a grid with one cell per Category, showing each category's name and choosing its icon and
 * background from whether it is selected.
 */
package com.briredor.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredor.snipsnapapp.R;

import java.util.ArrayList;

/**
 * Adapter class that handles gridview interaction and population
 */
public final class ImageAdapter extends BaseAdapter {
	private ArrayList<Category> mCategoriesList = null;
	private LayoutInflater mLayoutInflater;

	public ImageAdapter(Context theContext, ArrayList<Category> theCategoriesList) {
		super();
		this.mCategoriesList = theCategoriesList;
		this.mLayoutInflater = (LayoutInflater) theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mCategoriesList.size();
	}

	@Override
	public Object getItem(int theItem) {
		return null;
	}

	@Override
	public long getItemId(int theItemId) {
		return 0;
	}

	@Override
	public View getView(int theItemId, View theRootView, ViewGroup theParent) {
		View viewCell;
		// A recycled cell is reused as it is; every field is set again below, so nothing from its
		// previous category remains.
		if(theRootView == null) {
			// It is inflated without a parent, so layout parameters on the cell's root in the XML
			// are not applied.
			viewCell = mLayoutInflater.inflate(R.layout.gridview_cell_category, null);
		} else {
			viewCell = theRootView;
		}
		
		ImageView imageCategory = (ImageView) viewCell.findViewById(android.R.id.icon);
		TextView nameCategory = (TextView) viewCell.findViewById(android.R.id.title);
		Category cat = mCategoriesList.get(theItemId);
		
		// A selected category gets its selected image on the selected background; otherwise the
		// default pair is used.
		if(cat.isSelected()) {
			imageCategory.setImageResource(cat.getImageSelected());
			imageCategory.setBackgroundResource(R.drawable.bg_cat_sel);
		} else {
			imageCategory.setImageResource(cat.getImageUnselected());
			imageCategory.setBackgroundResource(R.drawable.bg_cat_default);
		}
		nameCategory.setText(cat.getName());
		
		return viewCell;
	}
}
