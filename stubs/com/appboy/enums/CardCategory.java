/* Stand-in for the Appboy (Braze) SDK's news-feed card categories. */
package com.appboy.enums;

public enum CardCategory {
    ADVERTISING, ANNOUNCEMENTS, NEWS, SOCIAL, NO_CATEGORY
}
