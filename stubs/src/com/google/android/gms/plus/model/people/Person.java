// Stand-in for com.google.android.gms.plus.model.people.Person (Google Play services plus): only the
// members the app calls.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();

    int getGender();

    Image getImage();

    interface Image {
        String getUrl();
    }

    final class Gender {
        public static final int OTHER = 2;

        private Gender() {
        }
    }
}
