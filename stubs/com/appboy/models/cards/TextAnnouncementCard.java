/* Stand-in for the Appboy (Braze) SDK's news-feed card that shows a title and a description. */
package com.appboy.models.cards;

import com.appboy.enums.CardCategory;

import java.util.EnumSet;

public class TextAnnouncementCard extends Card {

    private final String mTitle;
    private final String mDescription;

    public TextAnnouncementCard(String id, EnumSet<CardCategory> categories, String url, String title, String description) {
        super(id, categories, url);
        mTitle = title;
        mDescription = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
