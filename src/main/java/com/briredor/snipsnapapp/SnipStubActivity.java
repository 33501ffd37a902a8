package com.briredor.snipsnapapp;

import android.app.Activity;

/**
 * Empty placeholder activity.
 */
public class SnipStubActivity extends Activity {

}
