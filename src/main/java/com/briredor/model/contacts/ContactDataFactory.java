/*
 * Turns raw email and phone strings for one contact into ContactDataVO rows ready to be stored.
 * createDataList builds each row through a typed helper, and each helper calls
 * createContactDataBase to fill the shared data and parent id fields.
 */
package com.briredor.model.contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactDataFactory {

    /**
     * Emails come first, then phones, each in input order. Neither list may be null, and empty
     * lists give an empty result. Example: two emails and one phone give three rows typed EMAIL,
     * EMAIL, PHONE, all with the same contactId.
     */
    public static List<ContactDataVO> createDataList(List<String> emails, List<String> phones, int contactId) {
        List<ContactDataVO> result = new ArrayList<ContactDataVO>();
        int size = emails.size();
        for (int i = 0; i < size; i++) {
            ContactDataVO data = createContactDataEmail(emails.get(i), contactId);
            result.add(data);
        }
        size = phones.size();
        for (int i = 0; i < size; i++) {
            ContactDataVO data = createContactDataPhone(phones.get(i), contactId);
            result.add(data);
        }
        return result;
    }

    private static ContactDataVO createContactDataPhone(String data, int parentId) {
        ContactDataVO result = createContactDataBase(data, parentId);
        result.setType(ContactDataType.PHONE);
        return result;
    }

    private static ContactDataVO createContactDataEmail(String data, int parentId) {
        ContactDataVO result = createContactDataBase(data, parentId);
        result.setType(ContactDataType.EMAIL);
        return result;
    }

    /**
     * The id is not set here, so it keeps the -1 that ContactDataVO starts with.
     */
    private static ContactDataVO createContactDataBase(String data, int parentId) {
        ContactDataVO result = new ContactDataVO();
        result.setData(data);
        result.setParentId(parentId);
        return result;
    }
}
