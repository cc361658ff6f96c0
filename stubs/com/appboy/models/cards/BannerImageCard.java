/* Stand-in for the Appboy (Braze) SDK's news-feed card that shows an image. */
package com.appboy.models.cards;

import com.appboy.enums.CardCategory;

import java.util.EnumSet;

public class BannerImageCard extends Card {

    private final String mImageUrl;

    public BannerImageCard(String id, EnumSet<CardCategory> categories, String url, String imageUrl) {
        super(id, categories, url);
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
