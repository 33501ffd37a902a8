package com.briredor.model;

import com.ls.model.Proxy;
import com.briredor.model.coupons.CouponVO;
import com.briredor.snipsnapapp.ScreenTypes;

/**
 * Proxy contains info about pushes. It holds the Screen type that the notification wants to open.
 */
public final class PushInfoProxy extends Proxy {

    /**
     * Name of this model
     */
    public static final String NAME = "push.info.proxy";

    private ScreenTypes screenType;
    /**
     * True only between initPush and release.
     */
    private boolean pushReceived;
    private CouponVO coupon;

    public PushInfoProxy() {
        super(NAME);
    }

    /**
     * The target and title are stored on the parsed ScreenTypes object itself.
     */
    public void initPush(String theScreenName, String theTarget, String title) {
        ScreenTypes type = ScreenTypes.parse(theScreenName);
        type.setTarget(theTarget);
        type.setTitle(title);

        screenType = type;
        pushReceived = true;
    }

    /**
     * Clears the screen type and flag but keeps the coupon; use setCoupon(null) to drop it.
     */
    public void release() {
        screenType = null;
        pushReceived = false;
    }

    /**
     * @return the screen type of the received notification
     */
    public ScreenTypes getType() {
        return screenType;
    }

    public boolean isPushReceived() {
        return pushReceived;
    }

    public CouponVO getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponVO coupon) {
        this.coupon = coupon;
    }
}
