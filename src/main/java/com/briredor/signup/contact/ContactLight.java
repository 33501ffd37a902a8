package com.briredor.signup.contact;

/**
 * One address of a contact to send an invite to: an e-mail address or a phone number.
 */
public class ContactLight {

    /**
     * The same two kinds of address as model.contacts.ContactDataType holds for stored contact
     * data.
     */
    public enum ContactType {
        EMAIL,
        PHONE
    }

    private final String contact;
    private final ContactType type;

    public ContactLight(String contact, ContactType type) {
        this.contact = contact;
        this.type = type;
    }

    public String getContact() {
        return contact;
    }

    public ContactType getType() {
        return type;
    }
}
