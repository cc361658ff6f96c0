/* Stand-in for the Appboy (Braze) SDK's genders: the ones that the app sets. */
package com.appboy.enums;

public enum Gender {
    MALE, FEMALE, OTHER, PREFER_NOT_TO_SAY
}
