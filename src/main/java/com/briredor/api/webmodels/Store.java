package com.briredor.api.webmodels;

/**
 * A store as the server sends it; field names are the JSON keys.
 */
public class Store {

    private long id;
    private String name;
    private String guid;
    private int attempts;
    private int redemptions;
    private String default_image;
    private String image_url;
    private int num_coupons;
    private Double created_at;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGuid() {
        return guid;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getRedemptions() {
        return redemptions;
    }

    public String getDefault_image() {
        return default_image;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getNum_coupons() {
        return num_coupons;
    }

    public Double getCreated_at() {
        return created_at;
    }
}
