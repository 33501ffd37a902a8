package com.briredor.twitter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.briredor.snipsnapapp.R;

/**
 * A twitter dialog for PIN entering
 */
public class EnterPinDialog extends Dialog {

// ------------------------------ FIELDS ------------------------------

    private Button buttonEnterPin;


// --------------------------- CONSTRUCTORS ---------------------------

    public EnterPinDialog(Context theContext) {
        super(theContext);

        // Must be requested before setContentView, because Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_twitter_pin);

        initWidgets();
    }


// -------------------------- OTHER METHODS --------------------------

    /**
     * Initialize widgets
     */
    private void initWidgets() {
        // Looked up once here so setEnterPinListener can attach to the button without another
        // lookup.
        buttonEnterPin = (Button) this.findViewById(R.id.button_enter_pin);
    }

    /**
     * Set 'enter' button click listener
     * 
     * @param theListener view click listener
     */
    public void setEnterPinListener(final android.view.View.OnClickListener theListener) {
        buttonEnterPin.setOnClickListener(theListener);
    }

    /**
     * Return entered pin data
     * 
     * @return entered pin
     */
    public String getPin() {
        EditText editPin = (EditText) this.findViewById(R.id.edit_pin);
        // Trimmed so spaces around a typed or pasted PIN are not sent with it.
        return editPin.getText().toString().trim();
    }

}
