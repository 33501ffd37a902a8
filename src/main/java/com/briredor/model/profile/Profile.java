/*
 * Holds one user profile and maps it to and from a database row: getContentValues writes each
 * field under the column named by its KEY_ constant, and initialize reads the same columns back
 * from a Cursor positioned on a row. The row key is the inherited id, kept apart from user_id.
 * username and password use literal column names, and initialize restores only username, leaving
 * password and isInvited as they were on the object.
 */
package com.briredor.model.profile;

import android.content.ContentValues;
import android.database.Cursor;

import com.ls.database.AbstractEntity;
import com.ls.database.AbstractEntityDAO;

public class Profile extends AbstractEntity<Long> {

    /**
     * Column names shared by getContentValues and initialize; changing one value renames both the
     * written and the read column.
     */
    public static final String KEY_id = "id";
    public static final String KEY_userId = "user_id";
    public static final String KEY_guid = "guid";
    public static final String KEY_firstName = "first_name";
    public static final String KEY_lastName = "last_name";
    public static final String KEY_avatarImageUrl = "avatar_image_url";
    public static final String KEY_coverImageUrl = "cover_image_url";
    public static final String KEY_location = "location";
    public static final String KEY_bio = "bio";
    public static final String KEY_numCoupons = "num_coupons";
    public static final String KEY_numFollowers = "num_followers";
    public static final String KEY_numFollowing = "num_following";
    public static final String KEY_isFeatured = "is_featured";
    public static final String KEY_isFollowing = "is_following";
    public static final String KEY_isFollower = "is_follower";

    /**
     * Each string names a setter declared below, for example SETTER_userId is "setUser_id"; the
     * link is only by text, so renaming a setter needs the matching string changed too.
     */
    public static final String SETTER_id = "setId";
    public static final String SETTER_userId = "setUser_id";
    public static final String SETTER_guid = "setGuid";
    public static final String SETTER_firstName = "setFirst_name";
    public static final String SETTER_lastName = "setLast_name";
    public static final String SETTER_avatarImageUrl = "setAvatar_image_url";
    public static final String SETTER_coverImageUrl = "setCover_image_url";
    public static final String SETTER_location = "setLocation";
    public static final String SETTER_bio = "setBio";
    public static final String SETTER_numCoupons = "setNum_coupons";
    public static final String SETTER_numFollowers = "setNum_followers";
    public static final String SETTER_numFollowing = "setNum_following";
    public static final String SETTER_isFeatured = "setIsFeatured";
    public static final String SETTER_isFollowing = "setIsFollowing";
    public static final String SETTER_isFollower = "setIsFollower";

    /**
     * user_id and guid are plain ints defaulting to 0, separate from the inherited Long id that
     * serves as the row key.
     */
    private int user_id;
    private int guid;
    private String first_name;
    private String last_name;
    private String avatar_image_url;
    private String cover_image_url;
    private String location;
    private String bio;
    private int num_coupons;
    private int num_followers;
    private int num_following;
    private boolean is_featured;
    private boolean is_following;
    private boolean is_follower;
    /**
     * Not covered by any KEY_ or SETTER_ constant; username is stored under "username" and
     * password under "pass".
     */
    private String username;
    private String password;
    private boolean isInvited;

    public Profile() {

    }

    /**
     * The follower flag precedes the following flag in the parameter list, though the body assigns
     * them in the other order, so callers must pass is_follower first.
     */
    public Profile(long pId, int pUserId, int pGuid, String pFirstName, String pLastName, String pAvatarImgUrl,
            String pCoverImgUrl, String pLocation, String pBio, int pNumCoupons, int pNumFollowers, int pNumFollowing,
            boolean pIsFeatured, boolean pIsFollower, boolean pIsFollowing, String pUserName, String pPassWord, boolean pIsInvited) {

        this.id = pId;
        this.user_id = pUserId;
        this.guid = pGuid;
        this.first_name = pFirstName;
        this.last_name = pLastName;
        this.avatar_image_url = pAvatarImgUrl;
        this.cover_image_url = pCoverImgUrl;
        this.location = pLocation;
        this.bio = pBio;
        this.num_coupons = pNumCoupons;
        this.num_followers = pNumFollowers;
        this.num_following = pNumFollowing;
        this.is_featured = pIsFeatured;
        this.is_following = pIsFollowing;
        this.is_follower = pIsFollower;
        this.username = pUserName;
        this.password = pPassWord;
        this.isInvited = pIsInvited;

    }

    /**
     * An id of 0 with a username set is not empty; a null id, a null username or an id such as -1
     * each make it empty.
     */
    public boolean isEmpty() {
        return id == null || username == null || id < 0;
    }

    /**
     * Reading the id replaces a null with 0 in place, so a profile with a username but no id stops
     * being empty once getId is called.
     */
    public Long getId() {
        if (id == null) {
            id = (long) 0;
        }
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The int, Long and long overloads all end in the same Long field; setId(7) stores 7L.
     */
    public void setId(int id) {
        this.id = (long) id;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public void setUser_id(int pUserId) {

        this.user_id = pUserId;
    }

    public int getGuid() {
        return guid;
    }

    public void setGuid(int pGuId) {

        this.guid = pGuId;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String pFirstName) {

        this.first_name = pFirstName;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String pLastName) {

        this.last_name = pLastName;
    }

    /**
     * No null check, so a missing last name yields text such as "Ann null".
     */
    public String getFullName() {
        return this.getFirst_name() + " " + this.getLast_name();
    }

    public String getAvatar_image_url() {

        return avatar_image_url;
    }

    public void setAvatar_image_url(String pAvatarImageUrl) {

        this.avatar_image_url = pAvatarImageUrl;
    }

    public String getCover_image_url() {

        return cover_image_url;
    }

    public void setCover_image_url(String pCoverImageUrl) {

        this.cover_image_url = pCoverImageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String pLocation) {

        this.location = pLocation;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String pBio) {

        this.bio = pBio;
    }

    public int getNum_coupons() {
        return num_coupons;
    }

    public void setNum_coupons(int pNumCoupons) {

        this.num_coupons = pNumCoupons;
    }

    public int getNum_followers() {

        return num_followers;
    }

    public void setNum_followers(int pNumFollowers) {

        this.num_followers = pNumFollowers;
    }

    public int getNum_following() {

        return num_following;
    }

    public void setNum_following(int pNumFollowing) {

        this.num_following = pNumFollowing;
    }

    public boolean getIsFeatured() {
        return is_featured;
    }

    public void setIsFeatured(boolean isFeatured) {
        this.is_featured = isFeatured;
    }

    public boolean getIsFollower() {
        return is_follower;
    }

    public void setIsFollower(boolean isFollower) {
        this.is_follower = isFollower;
    }

    public boolean getIsFollowing() {
        return is_following;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.is_following = isFollowing;
    }

    /**
     * Lists isInvited but leaves out username and password.
     */
    @Override
    public String toString() {

        return "Profile(id=" + String.valueOf(this.id) + " user_id=" + this.user_id + " guid=" + this.guid + " first_name="
                + this.first_name + " last_name=" + this.last_name + " avatar_image_url=" + this.avatar_image_url + " cover_image_url="
                + this.cover_image_url + " location=" + this.location + " bio=" + this.bio + " num_coupons=" + this.num_coupons
                + " num_followers=" + this.num_followers + " num_following=" + this.num_following + " is_featured=" + this.is_featured
                + " is_follower=" + this.is_follower + " is_following=" + this.is_following + " is_invited=" + this.isInvited
                + " )";
    }

    @Override
    public ContentValues getContentValues() {

        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_avatarImageUrl, this.avatar_image_url);
        initialValues.put(KEY_bio, this.bio);
        initialValues.put(KEY_coverImageUrl, this.cover_image_url);
        initialValues.put(KEY_firstName, this.first_name);
        initialValues.put(KEY_guid, this.guid);
        // The field is put as is, so an unset id is written as null rather than the 0 that getId
        // would return.
        initialValues.put(KEY_id, this.id);
        // Booleans are stored as integers through getIntFromBool; initialize reverses this with
        // getBoolFromInt.
        initialValues.put(KEY_isFeatured, AbstractEntityDAO.getIntFromBool(this.is_featured));
        initialValues.put(KEY_isFollower, AbstractEntityDAO.getIntFromBool(this.is_follower));
        initialValues.put(KEY_isFollowing, AbstractEntityDAO.getIntFromBool(this.is_following));
        initialValues.put(KEY_lastName, this.last_name);
        initialValues.put(KEY_location, this.location);
        initialValues.put(KEY_numCoupons, this.num_coupons);
        initialValues.put(KEY_numFollowers, this.num_followers);
        initialValues.put(KEY_numFollowing, this.num_following);
        // The password goes out under "pass", but initialize never reads that column.
        initialValues.put("pass", this.password);
        initialValues.put("username", this.username);
        initialValues.put(KEY_userId, this.user_id);

        return initialValues;
    }

    @Override
    public void initialize(Cursor theCursor) {

        // getColumnIndex returns -1 for a column absent from the cursor, so the query must select
        // every KEY_ column plus "username".
        int indexavatarImageUrl = theCursor.getColumnIndex(Profile.KEY_avatarImageUrl);
        int indexbio = theCursor.getColumnIndex(Profile.KEY_bio);
        int indexcoverImageUrl = theCursor.getColumnIndex(Profile.KEY_coverImageUrl);
        int indexfirstName = theCursor.getColumnIndex(Profile.KEY_firstName);
        int indexguid = theCursor.getColumnIndex(Profile.KEY_guid);
        int indexid = theCursor.getColumnIndex(Profile.KEY_id);
        int indexisFeatured = theCursor.getColumnIndex(Profile.KEY_isFeatured);
        int indexisFollower = theCursor.getColumnIndex(Profile.KEY_isFollower);
        int indexisFollowing = theCursor.getColumnIndex(Profile.KEY_isFollowing);
        int indexlastName = theCursor.getColumnIndex(Profile.KEY_lastName);
        int indexlocation = theCursor.getColumnIndex(Profile.KEY_location);
        int indexnumCoupons = theCursor.getColumnIndex(Profile.KEY_numCoupons);
        int indexnumFollowers = theCursor.getColumnIndex(Profile.KEY_numFollowers);
        int indexnumFollowing = theCursor.getColumnIndex(Profile.KEY_numFollowing);
        int indexuserId = theCursor.getColumnIndex(Profile.KEY_userId);

        this.avatar_image_url = theCursor.getString(indexavatarImageUrl);
        this.bio = theCursor.getString(indexbio);
        this.cover_image_url = theCursor.getString(indexcoverImageUrl);
        this.first_name = theCursor.getString(indexfirstName);
        this.guid = theCursor.getInt(indexguid);
        this.id = theCursor.getLong(indexid);
        this.is_featured = AbstractEntityDAO.getBoolFromInt(theCursor.getInt(indexisFeatured));
        this.is_follower = AbstractEntityDAO.getBoolFromInt(theCursor.getInt(indexisFollower));
        this.is_following = AbstractEntityDAO.getBoolFromInt(theCursor.getInt(indexisFollowing));
        this.last_name = theCursor.getString(indexlastName);
        this.location = theCursor.getString(indexlocation);
        this.num_coupons = theCursor.getInt(indexnumCoupons);
        this.num_followers = theCursor.getInt(indexnumFollowers);
        this.num_following = theCursor.getInt(indexnumFollowing);
        this.user_id = theCursor.getInt(indexuserId);
        // Among the fields without a KEY_ constant, only username is restored; password and
        // isInvited keep whatever this object already held.
        this.username = theCursor.getString(theCursor.getColumnIndex("username"));

    }

    public String getUsername() {

        return this.username;
    }

    public void setUsername(String pUserName) {

        this.username = pUserName;
    }

    public String getPassword() {

        return this.password;
    }

    public void setPassword(String pPassWord) {

        this.password = pPassWord;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    /**
     * Despite the parameter name, this sets the inherited row id, not user_id.
     */
    public void setId(long userId) {
        this.id = userId;
    }

    /**
     * Same field as getIsFeatured and setIsFeatured; the follower and following pairs below
     * likewise share fields with getIsFollower and getIsFollowing.
     */
    public boolean isIs_featured() {
        return is_featured;
    }

    public void setIs_featured(boolean is_featured) {
        this.is_featured = is_featured;
    }

    public boolean isIs_follower() {
        return is_follower;
    }

    public void setIs_follower(boolean is_follower) {
        this.is_follower = is_follower;
    }

    public boolean isIs_following() {
        return is_following;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

}
