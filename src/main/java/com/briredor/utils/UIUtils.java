package com.briredor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

public final class UIUtils {
    
 private UIUtils(){
     
 }
    
    /**
     * Helper method to display an error dialog.
     * 
     * @param theContext
     *            The activity showing the dialog.
     * @param theMessageId
     *            The id of the String resource for the message body.
     */
    public static void showErrorMessage(final Activity theContext, final int theMessageId){
        // May be called from any thread; the dialog is built and shown on the UI thread.
        if(!theContext.isFinishing()){
            theContext.runOnUiThread(new Runnable() {

                @Override
                public void run(){
                    AlertDialog.Builder builder = new AlertDialog.Builder(theContext);

                    // Not cancelable, so only OK closes it; with a null listener OK just
                    // dismisses.
                    builder.setMessage(theMessageId).setCancelable(false).setPositiveButton("OK", null);

                    AlertDialog alert = builder.create();
                    // Checked again because the activity can finish between posting the Runnable
                    // and running it. Showing a dialog on a finishing activity can throw
                    // BadTokenException.
                    if(!theContext.isFinishing()){
                        alert.show();
                    }

                }
            });
        }
    }
    
    /**
     * Helper method to display an error dialog.
     * 
     * @param theContext
     *            The activity showing the dialog.
     * @param title
     *            The dialog title, or null for none.
     * @param theMessage
     *            The message body.
     */
    public static void showErrorMessage(final Activity theContext, final String title, final String theMessage)
    {
        if(!theContext.isFinishing()){
            theContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(theContext);

                    builder.setMessage(theMessage)
                    .setCancelable(false)
                    .setPositiveButton("OK", null);
                    
                    // With a null title, no title is set.
                    if(title!=null){
                        builder.setTitle(title);
                    }
                    
                    AlertDialog alert = builder.create();
                    if(!theContext.isFinishing()){
                        alert.show();
                    }
                    
                }
            });
        }
    }
    
    /**
     * Helper method to display an error dialog.
     * 
     * @param theContext
     *            The activity showing the dialog.
     * @param theMessageId
     *            The id of the String resource for the message body.
     * @param listener
     *            Callback interface for the when the OK button is pressed
     */
    public static void showErrorMessage(final Activity theContext, final int theMessageId, final DialogInterface.OnClickListener listener)
    {
        if(!theContext.isFinishing()){
            theContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(theContext);

                    builder.setMessage(theMessageId)
                    .setCancelable(false)
                    .setPositiveButton("OK", listener);

                    AlertDialog alert = builder.create();
                    
                    if(!theContext.isFinishing()){
                        alert.show();
                    }
                    
                }
            });
        }
    }
    
    public static void seTextToView(final View theView, final String theText)
    {
        // theView must be a TextView or this cast throws ClassCastException. It must be called on
        // the UI thread.
        final TextView tv = (TextView)theView;
        tv.setText(theText);

    }

    /**
     * Enables the view
     * 
     * @param theView
     *            The view to enable, may be null.
     */
    public static void enableView(final View theView){
        if(theView != null){
            theView.setEnabled(true);
        }
    }
    
    /**
     * Disables the view
     * 
     * @param theView
     *            The view to disable, may be null.
     */
    public static void disableView(final View theView){
        if(theView != null){
            theView.setEnabled(false);
        }
    }

    
}
