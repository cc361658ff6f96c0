/*
 * Stand-in for the Appboy (Braze) SDK's user, whose server can't be reached here: each attribute
 * that the app sets is recorded as a line to the log, tag "Appboy", with the user and the value.
 */
package com.appboy;

import android.util.Log;

import com.appboy.enums.Gender;
import com.appboy.enums.Month;

import java.util.Arrays;

public class AppboyUser {

    private final String mUserId;

    AppboyUser(String userId) {
        mUserId = userId;
    }

    public void setFirstName(String firstName) {
        record("FirstName", firstName);
    }

    public void setLastName(String lastName) {
        record("LastName", lastName);
    }

    public void setEmail(String email) {
        record("Email", email);
    }

    public void setDateOfBirth(int year, Month month, int day) {
        record("DateOfBirth", year + " " + month + " " + day);
    }

    public void setPhoneNumber(String phoneNumber) {
        record("PhoneNumber", phoneNumber);
    }

    public void setGender(Gender gender) {
        record("Gender", gender);
    }

    public void setCustomUserAttribute(String key, String value) {
        record(key, value);
    }

    public void setCustomUserAttribute(String key, boolean value) {
        record(key, value);
    }

    public void setCustomUserAttribute(String key, int value) {
        record(key, value);
    }

    public void setCustomAttributeArray(String key, String[] values) {
        record(key, Arrays.toString(values));
    }

    public void setCustomUserAttributeToSecondsFromEpoch(String key, long secondsFromEpoch) {
        record(key, secondsFromEpoch);
    }

    private void record(String attribute, Object value) {
        Log.i("Appboy", "user " + mUserId + ": " + attribute + " = " + value);
    }
}
