package com.briredor.api.webmodels;

import java.util.ArrayList;

/**
 * Named ArrayList of Bundle; subclassing keeps the element type visible to reflection.
 */
public class BundlesCollection extends  ArrayList<Bundle>{

	public BundlesCollection() {

	}
}
