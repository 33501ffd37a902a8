package com.briredor.api.webmodels;

import java.util.ArrayList;

/**
 * Named ArrayList of Store; subclassing keeps the element type visible to reflection.
 */
public class StoreCollection extends ArrayList<Store>{

    public StoreCollection() {

    }
}
