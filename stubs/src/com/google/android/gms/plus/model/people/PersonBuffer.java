// Stand-in for com.google.android.gms.plus.model.people.PersonBuffer (Google Play services plus):
// only the members the app calls.
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer {

    private final List<Person> persons;

    public PersonBuffer(List<Person> persons) {
        this.persons = persons;
    }

    public int getCount() {
        return persons.size();
    }

    public Person get(int position) {
        return persons.get(position);
    }
}
