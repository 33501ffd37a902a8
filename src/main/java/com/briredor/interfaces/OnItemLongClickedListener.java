package com.briredor.interfaces;

/**
 * Receives the adapter position of the long-clicked item.
 */
public interface OnItemLongClickedListener {

	/**
	 * Notifies subscribed method about long click of an item
	 * 
	 * @param position
	 */
	public void onItemLongClick(int position);
	
}
