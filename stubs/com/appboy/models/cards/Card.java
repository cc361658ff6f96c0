/*
 * Stand-in for the Appboy (Braze) SDK's news-feed card: what every card has, and its click, which
 * is recorded as a line to the log, tag "Appboy".
 */
package com.appboy.models.cards;

import android.util.Log;

import com.appboy.enums.CardCategory;

import java.util.EnumSet;

public abstract class Card {

    private final String mId;
    private final EnumSet<CardCategory> mCategories;
    private final String mUrl;

    protected Card(String id, EnumSet<CardCategory> categories, String url) {
        mId = id;
        mCategories = categories;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public EnumSet<CardCategory> getCategories() {
        return mCategories;
    }

    public String getUrl() {
        return mUrl;
    }

    public void logClick() {
        Log.i("Appboy", "card " + mId + " clicked");
    }
}
