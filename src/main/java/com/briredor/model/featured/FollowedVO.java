/*
 * A plain bean for one followed object plus a separate first and last name: private fields, a
 * getter and setter for each, and no other logic. Fields prefixed with "object" describe the
 * followed object itself, while firstName and lastName stand apart from that group. Nothing is
 * validated or copied on the way in or out.
 */
package com.briredor.model.featured;

import java.util.List;

public class FollowedVO
{
    /**
     * The wrapper type Long, unlike long, lets the id, owner id and creation value stay null until
     * they are set. The int and boolean fields instead start at 0 and false.
     */
    private Long objectId;

    private String objectName;
    /**
     * The spelling objectFisrtName is used as it stands, in its getter and setter as well.
     */
    private String objectFisrtName;
    private String objectLastName;

    private Long objectOwnerId;
    private String objectInfo;
    
    private int objectNumCoupons;

    private boolean objectIsFollowed;
    private boolean objectIsPublic;
    private int objectNumFollowers;
    private Long objectCreatedAt;

    /**
     * This field has no initializer, so it stays null until setObjectCouponGuids runs, and callers
     * must check it before iterating. The setter stores the given reference and the getter returns
     * that same reference, so caller and bean share one list.
     */
    private List<String> objectCouponGuids;
    private String objectThumbnailURL;

    /**
     * These sit outside the "object" group and are set independently of objectFisrtName and
     * objectLastName. Setting one pair never fills the other.
     */
    private String firstName;
    private String lastName;

    
    
    

    public Long getObjectId()
    {
        return objectId;
    }

    public void setObjectId( Long objectId )
    {
        this.objectId = objectId;
    }
    
    public String getObjectName()
    {
        return objectName;
    }
    
    public void setObjectName( String objectName )
    {
        this.objectName = objectName;
    }


    public String getObjectFisrtName()
    {
        return objectFisrtName;
    }

    public void setObjectFisrtName( String objectFisrtName )
    {
        this.objectFisrtName = objectFisrtName;
    }

    public String getObjectLastName()
    {
        return objectLastName;
    }

    public void setObjectLastName( String objectLastName )
    {
        this.objectLastName = objectLastName;
    }

    public Long getObjectOwnerId()
    {
        return objectOwnerId;
    }

    public void setObjectOwnerId( Long objectOwnerId )
    {
        this.objectOwnerId = objectOwnerId;
    }

    public String getObjectInfo()
    {
        return objectInfo;
    }

    public void setObjectInfo( String objectInfo )
    {
        this.objectInfo = objectInfo;
    }

    public int getObjectNumCoupons()
    {
        return objectNumCoupons;
    }

    public void setObjectNumCoupons( int objectNumCoupons )
    {
        this.objectNumCoupons = objectNumCoupons;
    }

    /**
     * The accessor names follow the field names exactly, which gives the doubled "Is" in
     * isObjectIsFollowed and isObjectIsPublic.
     */
    public boolean isObjectIsFollowed()
    {
        return objectIsFollowed;
    }

    public void setObjectIsFollowed( boolean objectIsFollowed )
    {
        this.objectIsFollowed = objectIsFollowed;
    }

    public boolean isObjectIsPublic()
    {
        return objectIsPublic;
    }

    public void setObjectIsPublic( boolean objectIsPublic )
    {
        this.objectIsPublic = objectIsPublic;
    }

    public int getObjectNumFollowers()
    {
        return objectNumFollowers;
    }

    public void setObjectNumFollowers( int objectNumFollowers )
    {
        this.objectNumFollowers = objectNumFollowers;
    }

    /**
     * Returns the raw stored value, or null if it was never set. The bean attaches no unit or
     * conversion to it.
     */
    public Long getObjectCreatedAt()
    {
        return objectCreatedAt;
    }

    public void setObjectCreatedAt( Long objectCreatedAt )
    {
        this.objectCreatedAt = objectCreatedAt;
    }

    public List<String> getObjectCouponGuids()
    {
        return objectCouponGuids;
    }

    public void setObjectCouponGuids( List<String> objectCouponGuids )
    {
        this.objectCouponGuids = objectCouponGuids;
    }

    public String getObjectThumbnailURL()
    {
        return objectThumbnailURL;
    }

    public void setObjectThumbnailURL( String objectThumbnailURL )
    {
        this.objectThumbnailURL = objectThumbnailURL;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }

}
