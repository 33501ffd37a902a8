// Stand-in for com.google.android.gms.plus.People (Google Play services plus): only the members the
// app calls.
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {

    interface LoadPeopleResult {
        PersonBuffer getPersonBuffer();
    }
}
