package com.briredor.signup.contact;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone book contact with its e-mail addresses and phone numbers. Two objects for the same
 * contact id are equal, so the several rows the phone book gives one contact count once.
 */
public class PhoneContact extends NetworkContact {

    private long idDB;
    private final Uri photoUrl;
    private List<String> emailSH1;
    private List<String> phoneNumbers = new ArrayList<String>();
    private String phoneBookPermanentId;

    /**
     * @param idDB the phone book contact id, or the row id once stored
     * @param photoUrl the phone book photo, or null
     * @param emails the contact's e-mail addresses
     */
    public PhoneContact(long idDB, String name, Uri photoUrl, TYPE type, List<String> emails, boolean showButton) {
        super(String.valueOf(idDB), name, null, type, showButton);
        this.idDB = idDB;
        this.photoUrl = photoUrl;
        this.emailSH1 = emails;
    }

    public long getIdDB() {
        return idDB;
    }

    public void setIdDB(Long idDB) {
        this.idDB = idDB;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * The contact's e-mail addresses as the phone book has them; they are hashed only when sent.
     */
    public List<String> getEmailSH1() {
        return emailSH1;
    }

    public void setEmailSH1(List<String> emailSH1) {
        this.emailSH1 = emailSH1;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getPhoneBookPermanentId() {
        return phoneBookPermanentId;
    }

    public void setPhoneBookPermanentId(String phoneBookPermanentId) {
        this.phoneBookPermanentId = phoneBookPermanentId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhoneContact && ((PhoneContact) o).idDB == idDB;
    }

    @Override
    public int hashCode() {
        return (int) (idDB ^ (idDB >>> 32));
    }
}
