// Stand-in for Google Plus' Person: birthday ("yyyy-MM-dd") and gender code (0 male, 1 female, 2 other).
package com.google.android.gms.plus.model.people;

public class Person {
    private String birthday;
    private int gender;

    public Person(String birthday, int gender) {
        this.birthday = birthday;
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }
}
