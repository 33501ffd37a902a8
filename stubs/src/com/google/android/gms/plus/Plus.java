// Stand-in for com.google.android.gms.plus.Plus (Google Play services plus): only the members the
// app calls. The account behind a connected client is the one local account
// (localsignin.LocalAccount).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Collections;

import localsignin.LocalAccount;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    public static final PeopleApiImpl PeopleApi = new PeopleApiImpl();

    private Plus() {
    }

    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static final class Builder {

            public Builder addActivityTypes(String... activityTypes) {
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class Account {

        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return LocalAccount.email();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }

    public static final class PeopleApiImpl {

        public PendingResult<People.LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
            final PersonBuffer buffer = new PersonBuffer(Collections.<Person>singletonList(new LocalPerson()));
            return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult() {
                @Override
                public PersonBuffer getPersonBuffer() {
                    return buffer;
                }
            });
        }
    }

    private static final class LocalPerson implements Person {

        @Override
        public String getDisplayName() {
            return LocalAccount.name();
        }

        @Override
        public int getGender() {
            return Gender.OTHER;
        }

        @Override
        public Image getImage() {
            final String url = LocalAccount.avatarUrl();
            if (url == null) {
                return null;
            }
            return new Image() {
                @Override
                public String getUrl() {
                    return url;
                }
            };
        }
    }
}
