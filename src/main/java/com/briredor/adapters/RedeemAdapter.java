package com.briredor.adapters;

import android.view.View;

import java.util.List;

/**
 * Pages of the redeem pager (barcode, promo code, photos): views already made by RedeemActivity,
 * shown in list order, as the find-friends pager shows its pages.
 */
public class RedeemAdapter extends FindFriendsAdapter {

    public RedeemAdapter(List<View> pages) {
        super(pages);
    }
}
