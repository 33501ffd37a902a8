/*
 * Switches a ToggleButton between two fixed looks: a checkmark icon with the label "Snipped!" that
 * can no longer be pressed, or a snip icon with the label "Snip" that can. Both branches set the
 * same set of properties, so repeated calls with either value leave the button fully in one state.
 */
package com.briredor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ToggleButton;

import com.briredor.snipsnapapp.R;

public class SnipUtils{

    /**
     * Sets the "Snipped" state of a ToggleButton.
     * 
     * @param context
     *            The application context
     * @param theButton
     *            The ToggleButton to set
     * @param isSnipped
     *            Whether to set the button to snipped or not snipped.
     */
    public static void setSnippedState(Context context, ToggleButton theButton, boolean isSnipped){

        Resources res = context.getResources();
        if(isSnipped){
            theButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_table_btn_check, 0, 0, 0);
            // getDimension returns pixels as a float, and the cast drops the fraction, so 7.5
            // becomes 7.
            theButton.setCompoundDrawablePadding((int) res.getDimension(R.dimen.discover_snipped_drawable_padding));
            // Only the left padding comes from resources; top, right and bottom are forced to 0.
            theButton.setPadding((int) res.getDimension(R.dimen.discover_snipped_padding_left), 0, 0, 0);
            // Text, textOff and textOn all hold the same label, so toggling the checked state
            // cannot change what the button shows.
            theButton.setText("Snipped!");
            theButton.setTextOff("Snipped!");
            theButton.setTextOn("Snipped!");
            // Disabling the button stops further taps, so an item that is already snipped cannot
            // be snipped again from this button.
            theButton.setClickable(false);
            theButton.setEnabled(false);
        }else{
            theButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_table_btn_snip, 0, 0, 0);
            theButton.setCompoundDrawablePadding((int) res.getDimension(R.dimen.discover_snip_drawable_padding));
            theButton.setPadding((int) res.getDimension(R.dimen.discover_snip_padding_left), 0, 0, 0);
            theButton.setText("Snip");
            theButton.setTextOff("Snip");
            theButton.setTextOn("Snip");
            theButton.setClickable(true);
            theButton.setEnabled(true);
        }
    }

}
