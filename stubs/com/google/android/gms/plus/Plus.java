// Stand-in for Google Plus: PeopleApi gives the person of the last successful sign-in (see GoogleSignInApi).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final Api API = new Api();
    public static final People PeopleApi = new People();

    public static class People {
        public Person currentPerson;

        public Person getCurrentPerson(GoogleApiClient client) {
            return currentPerson;
        }
    }
}
