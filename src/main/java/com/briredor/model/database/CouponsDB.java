/*
 * Holds the coupons database name and version, and lists the string-resource ids of the
 * table-creation statements.
 */
package com.briredor.model.database;

import com.briredor.snipsnapapp.R;

import java.util.ArrayList;
import java.util.List;

public class CouponsDB {

    public final static String DATABASE_NAME = "coupons.db";
    public final static int DATABASE_VERSION = 8;

    /**
     * Builds a new list on every call, holding the eight resource ids in the order they are added.
     */
    public static List<Integer> getQueryIdlist() {
        List<Integer> queryIdList = new ArrayList<Integer>();
        queryIdList.add(R.string.create_bundle_table);
        queryIdList.add(R.string.create_coupons);
        queryIdList.add(R.string.create_store_table);
        queryIdList.add(R.string.create_images_table);
        queryIdList.add(R.string.create_table_pofile);
        queryIdList.add(R.string.create_coupons_bundle_table);
        queryIdList.add(R.string.create_table_friends);
        queryIdList.add(R.string.create_table_contact_data);

        return queryIdList;
    }
}
