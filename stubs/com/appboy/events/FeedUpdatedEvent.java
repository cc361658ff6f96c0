/* Stand-in for the Appboy (Braze) SDK's news-feed update: the cards of the feed. */
package com.appboy.events;

import com.appboy.models.cards.Card;

import java.util.List;

public class FeedUpdatedEvent {

    private final List<Card> mFeedCards;

    public FeedUpdatedEvent(List<Card> feedCards) {
        mFeedCards = feedCards;
    }

    public List<Card> getFeedCards() {
        return mFeedCards;
    }
}
