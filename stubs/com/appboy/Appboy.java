/*
 * Stand-in for the Appboy (Braze) SDK's client, whose server can't be reached here. There is one
 * instance a process; what the app sends is recorded as a line to the log, tag "Appboy". The cards
 * in feedCards play the server's part: requestFeedRefresh delivers them to every current feed
 * subscriber.
 */
package com.appboy;

import android.content.Context;
import android.util.Log;

import com.appboy.events.FeedUpdatedEvent;
import com.appboy.events.IEventSubscriber;
import com.appboy.models.cards.Card;
import com.appboy.models.outgoing.AppboyProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Appboy {

    private static final String TAG = "Appboy";
    private static Appboy sInstance;

    /** The news feed that the server would send; a test fills it. */
    public final List<Card> feedCards = new ArrayList<>();
    // Copied on write, so that a subscriber may remove itself while it is called.
    private final List<IEventSubscriber<FeedUpdatedEvent>> mFeedSubscribers = new CopyOnWriteArrayList<>();
    private AppboyUser mCurrentUser;

    public static synchronized Appboy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Appboy();
        }
        return sInstance;
    }

    public void changeUser(String userId) {
        mCurrentUser = new AppboyUser(userId);
        Log.i(TAG, "changed user to " + userId);
    }

    public AppboyUser getCurrentUser() {
        return mCurrentUser;
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
        Log.i(TAG, "custom event " + eventName);
    }

    public void subscribeToFeedUpdates(IEventSubscriber<FeedUpdatedEvent> subscriber) {
        mFeedSubscribers.add(subscriber);
    }

    public <T> void removeSingleSubscription(IEventSubscriber<T> subscriber, Class<T> eventClass) {
        mFeedSubscribers.remove(subscriber);
    }

    public void requestFeedRefresh() {
        FeedUpdatedEvent event = new FeedUpdatedEvent(new ArrayList<>(feedCards));
        for (IEventSubscriber<FeedUpdatedEvent> subscriber : mFeedSubscribers) {
            subscriber.trigger(event);
        }
    }
}
