/*
 * Shows a grid of shopping categories the user can toggle on and off, and keeps the chosen ones in
 * a list other code reads through getSelectedCategories. onActivityCreated builds the fixed
 * category list, binds it to the grid through ImageAdapter, and then creates the empty selection
 * list. Each tap flips the category's own selected flag, swaps its image and background, and adds
 * it to or removes it from the selection, so the flag and the list must change together.
 */
package com.briredor.snipsnapapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.briredor.analytics.persistance.utils.BrireDorUsersStateUtils;
import com.briredor.signup.Category;
import com.briredor.signup.ImageAdapter;
import com.briredor.snipsnapapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CategoryFragment extends BaseFragment {

	private static final String TAG = CategoryFragment.class.getName();
	
	/**
	 * Grid order: the click position indexes straight into this list.
	 */
	private ArrayList<Category> mCategoriesList = null;
	/**
	 * Null until onActivityCreated has run; it is replaced with an empty list each time that runs.
	 */
	private List<Category> selectedCategories;	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrireDorUsersStateUtils.addScreenViewed("Category");
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
		
		// Inflated without a parent, so layout parameters come from the inflated root alone.
		return inflater.inflate(R.layout.fragment_category, null, false);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Activity fa = getActivity();
		initView( fa );
		// Created after the grid is bound; clicks cannot arrive before this runs on the UI thread.
		selectedCategories = new ArrayList<Category>();
		
	}
	
	
	
	/**
	 * Views are looked up on the activity rather than the fragment's own view, so the grid must be
	 * in the activity's hierarchy by now.
	 */
	private void initView( Activity fa ) {
		// Rebuilding the list creates fresh Category objects, so a rebuilt grid starts with
		// nothing marked.
		initCategories();
		
		if( fa != null){
			final GridView gridviewCategory = (GridView) fa.findViewById(R.id.gridViewCategory);

			if( gridviewCategory != null) {
				gridviewCategory.setAdapter(new ImageAdapter(fa.getApplicationContext(), mCategoriesList));
				gridviewCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						
						// The tapped cell's icon view is restyled directly instead of notifying
						// the adapter.
						ImageView imageCategory = (ImageView)v.findViewById(android.R.id.icon);
						// For example, tapping position 2 selects the beauty category; a second
						// tap on it clears it and removes it again.
						Category cat = mCategoriesList.get(position);
						if( cat.isSelected() ){
							cat.setSelected(false);
							imageCategory.setImageResource(cat.getImageUnselected());
							imageCategory.setBackgroundResource(R.drawable.bg_cat_default);
							
							remoteCategoryFromSelected(cat);
						}		
						else {
							cat.setSelected(true);
							imageCategory.setImageResource(cat.getImageSelected());
							imageCategory.setBackgroundResource(R.drawable.bg_cat_sel);
							
							addCategoryToSelected(cat);
						}	
					}
				});
				// A zero cache colour hint is transparent, so the grid's own background shows
				// while scrolling.
				gridviewCategory.setCacheColorHint(0);
			}
		}				
	}
	
		
	/**
	 * Adds without a duplicate check; the toggle keeps one entry per category because it only adds
	 * unselected ones.
	 */
	private void addCategoryToSelected(Category theCategory) {
		
		selectedCategories.add(theCategory);
	}
	
	/**
	 * Returns the live list, not a copy; it is null if called before onActivityCreated.
	 */
	public List<Category> getSelectedCategories() {
		return selectedCategories;
	}
	
	/**
	 * Scans the whole list and removes every entry whose name compares equal with ==, using the
	 * iterator so removal during the scan is allowed.
	 */
	private void remoteCategoryFromSelected(Category theCategory) {
		Iterator<Category> iter = selectedCategories.iterator();
		while(iter.hasNext()) {
			Category c = iter.next();
			if(c.getName() == theCategory.getName())
				iter.remove();
		}
	}
	
	/**
	 * Builds the 21 categories in their fixed display order; each takes a name string resource, an
	 * unselected image and a selected image.
	 */
	private void initCategories() {
		mCategoriesList = new ArrayList<Category>();
		Category cat = new Category(R.string.text_category_auto,R.drawable.bg_cat_auto,R.drawable.bg_cat_auto_hit);
		mCategoriesList.add(cat);
		
		Category cat1 = new Category(R.string.text_category_baby,R.drawable.bg_cat_baby,R.drawable.bg_cat_baby_hit);
		mCategoriesList.add(cat1);
		
		Category cat2 = new Category(R.string.text_category_beauty,R.drawable.bg_cat_beauty,R.drawable.bg_cat_beauty_hit);
		mCategoriesList.add(cat2);
		
		Category cat3 = new Category(R.string.text_category_books,R.drawable.bg_cat_books,R.drawable.bg_cat_books_hit);
		mCategoriesList.add(cat3);
		
		Category cat4 = new Category(R.string.text_category_arts_crafts,R.drawable.bg_cat_arts_crafts,R.drawable.bg_cat_arts_crafts_hit);
		mCategoriesList.add(cat4);
		
		Category cat5 = new Category(R.string.text_category_decor,R.drawable.bg_cat_decor,R.drawable.bg_cat_decor_hit);
		mCategoriesList.add(cat5);
		
		Category cat6 = new Category(R.string.text_category_entertainment,R.drawable.bg_cat_entertainment,R.drawable.bg_cat_entertainment_hit);
		mCategoriesList.add(cat6);
		
		Category cat7 = new Category(R.string.text_category_electronics,R.drawable.bg_cat_electronics,R.drawable.bg_cat_electronics_hit);
		mCategoriesList.add(cat7);
		
		Category cat8 = new Category(R.string.text_category_fashion,R.drawable.bg_cat_fashion,R.drawable.bg_cat_fashion_hit);
		mCategoriesList.add(cat8);
		
		Category cat9 = new Category(R.string.text_category_food,R.drawable.bg_cat_dining,R.drawable.bg_cat_dining_hit);
		mCategoriesList.add(cat9);
		
		Category cat10 = new Category(R.string.text_category_garden,R.drawable.bg_cat_garden,R.drawable.bg_cat_garden_hit);
		mCategoriesList.add(cat10);
				
		Category cat11 = new Category(R.string.text_category_grocery,R.drawable.bg_cat_grocery,R.drawable.bg_cat_grocery_hit);
		mCategoriesList.add(cat11);
		
		Category cat12 = new Category(R.string.text_category_health,R.drawable.bg_cat_health,R.drawable.bg_cat_health_hit);
		mCategoriesList.add(cat12);

		Category cat13 = new Category(R.string.text_category_home_improvement,R.drawable.bg_cat_home_improvement,R.drawable.bg_cat_home_improvement_hit);
		mCategoriesList.add(cat13);
		
		Category cat14 = new Category(R.string.text_category_jewelry,R.drawable.bg_cat_jewelry,R.drawable.bg_cat_jewelry_hit);
		mCategoriesList.add(cat14);
		
		Category cat15 = new Category(R.string.text_category_outdoors,R.drawable.bg_cat_outdoor,R.drawable.bg_cat_outdoor_hit);
		mCategoriesList.add(cat15);
		
		Category cat16 = new Category(R.string.text_category_pets,R.drawable.bg_cat_pets,R.drawable.bg_cat_pets_hit);
		mCategoriesList.add(cat16);
		
		Category cat17 = new Category(R.string.text_category_services,R.drawable.bg_cat_services,R.drawable.bg_cat_services_hit);
		mCategoriesList.add(cat17);
		
		Category cat18 = new Category(R.string.text_category_sports,R.drawable.bg_cat_sports,R.drawable.bg_cat_sports_hit);
		mCategoriesList.add(cat18);
				
		Category cat19 = new Category(R.string.text_category_toys_games,R.drawable.bg_cat_toys_games,R.drawable.bg_cat_toys_games_hit);
		mCategoriesList.add(cat19);
		
		Category cat20 = new Category(R.string.text_category_travel,R.drawable.bg_cat_travel,R.drawable.bg_cat_travel_hit);
		mCategoriesList.add(cat20);
	}	

	@Override
	public int getTitle() {
		return R.string.navigation_bar_text_category;
	}
}
