package com.briredor.interfaces;

/**
 * Receives the adapter position of the clicked item.
 */
public interface OnItemClickedListener {

	/**
	 * Notifies subscribed method about the click of an item
	 * 
	 * @param position
	 */
	public void onItemClick(int position);
	
}
