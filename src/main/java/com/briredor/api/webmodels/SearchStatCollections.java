package com.briredor.api.webmodels;

import com.briredor.model.search.SearchStatVO;

import java.util.ArrayList;

/**
 * Named ArrayList of SearchStatVO; subclassing keeps the element type visible to reflection.
 */
public class SearchStatCollections extends ArrayList<SearchStatVO> {

    public SearchStatCollections(){ /* do nothing */ }
}
