/*
 * Bridges JavaScript to the Appboy SDK as the native module BrazeHelper. logUser switches the
 * Appboy user, writes profile fields and custom attributes from a JS map, and then resolves its
 * promise. getNewsFeedCards registers a one-shot feed listener for each callback and requests a
 * refresh. When the feed arrives, banner and text announcement cards are turned into maps for JS,
 * and the matching Card objects are kept in the same order, so that logCardClicked and
 * logCardClickedById can later find them. One lock serialises feed refills against those click
 * lookups.
 */
package com.selveto.hungryjacks.brazehelper;

import com.appboy.Appboy;
import com.appboy.enums.CardCategory;
import com.appboy.enums.Gender;
import com.appboy.enums.Month;
import com.appboy.events.FeedUpdatedEvent;
import com.appboy.events.IEventSubscriber;
import com.appboy.models.cards.BannerImageCard;
import com.appboy.models.cards.Card;
import com.appboy.models.cards.TextAnnouncementCard;
import com.appboy.models.outgoing.AppboyProperties;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BrazeHelperBridge extends ReactContextBaseJavaModule {

    private final static String TAG = String.format("Appboy.%s", BrazeHelperBridge.class.getName());
    /**
     * Guards the check-and-set on mCallbackWasCalledMap, so each callback is invoked at most once
     * even if feed events arrive together, and guards newsFeeds and cards, which feed events refill
     * while clicks are logged.
     */
    private final Object mCallbackWasCalledMapLock = new Object();
    /**
     * Maps each callback to its subscriber, so the listener can look itself up and unsubscribe
     * after its first feed event.
     */
    private Map<Callback, IEventSubscriber<FeedUpdatedEvent>> mFeedSubscriberMap;
    /**
     * Flags each callback once it has been invoked. A React Native Callback may be invoked only
     * once, so a repeated feed event must not call it again.
     */
    private Map<Callback, Boolean> mCallbackWasCalledMap;
    /**
     * Holds the Card objects of the latest delivered feed, parallel to cards: index i in one list
     * matches index i in the other and in the array sent to JS.
     */
    private List<Card> newsFeeds = new ArrayList<>();
    /**
     * Holds the maps most recently sent to JS; each delivered feed clears and rebuilds this list.
     */
    private List<WritableMap> cards = new ArrayList<>();

    public BrazeHelperBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        mFeedSubscriberMap = new ConcurrentHashMap<>();
        mCallbackWasCalledMap = new ConcurrentHashMap<>();
    }

    @Override
    public String getName() {
        return "BrazeHelper";
    }

    @ReactMethod
    public void logUser(ReadableMap userData, boolean is_new_user, boolean is_new_signup, Promise promise) {
        // set data
        Appboy.getInstance(getReactApplicationContext()).changeUser(userData.getString("appboy_user_id"));
        // changeUser runs before any of these setters, so every later attribute is written to the
        // new current user. first_name, last_name, email, the verification and percentage fields,
        // the four preference booleans and fav_store are read unconditionally.
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setFirstName(userData.getString("first_name"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setLastName(userData.getString("last_name"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setEmail(userData.getString("email"));
        if (userData.hasKey("birthday")) {
            String dob = userData.getString("birthday");
            // The birthday is read by fixed positions as yyyy-MM-dd. For example, "1990-07-15"
            // gives year 1990, month 7 (JULY through parseMonth) and day 15.
            Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setDateOfBirth(Integer.parseInt(dob.substring(0, 4)), parseMonth(Integer.parseInt(dob.substring(5, 7))), Integer.parseInt(dob.substring(8, 10)));
        }
        if (userData.hasKey("phone")) {
            Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setPhoneNumber(userData.getString("phone"));
        }
        if (userData.hasKey("gender")) {
            String gender = userData.getString("gender");
            // Only the first letter counts, ignoring case: "male" or "Man" gives MALE, "f" gives
            // FEMALE, and "Prefer not" gives PREFER_NOT_TO_SAY. Anything else, including an empty
            // string, gives OTHER.
            if (gender.toUpperCase().startsWith("M")) {
                Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setGender(Gender.MALE);
            } else if (gender.toUpperCase().startsWith("F")) {
                Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setGender(Gender.FEMALE);
            } else if (gender.toUpperCase().startsWith("P")) {
                Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setGender(Gender.PREFER_NOT_TO_SAY);
            } else {
                Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setGender(Gender.OTHER);
            }
        }
        if (userData.hasKey("postcode")) {
            Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("Postcode", userData.getString("postcode"));
        }
        if (userData.hasKey("loyalty_card_no")) {
            Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("LoyaltyCard", userData.getString("loyalty_card_no"));
        }
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("IsEmailVerified", userData.getBoolean("is_email_verified"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("ProfilePercentage", userData.getInt("profile_percent_complete"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("CategoryPreference_EmailNews", userData.getBoolean("email_news"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("CategoryPreference_EmailVouchers", userData.getBoolean("email_voucher"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("CategoryPreference_PushVouchers", userData.getBoolean("on_screen_voucher"));
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttribute("CategoryPreference_PushNews", userData.getBoolean("on_screen_news"));
        // The JS array is copied into a String array, so an empty fav_store list sets
        // FavoriteStores to an empty array.
        String[] favStores = new String[userData.getArray("fav_store").size()];
        for (int i = 0; i < favStores.length; i++) {
            favStores[i] = userData.getArray("fav_store").getString(i);
        }
        Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomAttributeArray("FavoriteStores", favStores);
        // log custom event
        if (is_new_user) {
            // LoginDate is logged as an event, so each call flagged is_new_user adds a new record
            // rather than overwriting an attribute.
            Appboy.getInstance(getReactApplicationContext()).logCustomEvent("LoginDate", new AppboyProperties());
        }
        if (is_new_signup) {
            // Both timestamps are whole seconds since the epoch, truncated from the millisecond
            // clock; 5999 ms becomes 5 s.
            Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttributeToSecondsFromEpoch("RegistrationTime", System.currentTimeMillis() / 1000L);
            Appboy.getInstance(getReactApplicationContext()).getCurrentUser().setCustomUserAttributeToSecondsFromEpoch("TcsAccepted", System.currentTimeMillis() / 1000L);
        }
        // return response
        promise.resolve(null);
    }

    @ReactMethod
    public void getNewsFeedCards(final Callback callback) {
        // The subscriber is stored and registered before requestFeedRefresh, so the refreshed feed
        // cannot arrive while nobody is listening.
        final Appboy appboy = Appboy.getInstance(getReactApplicationContext());
        IEventSubscriber<FeedUpdatedEvent> subscriber = new IEventSubscriber<FeedUpdatedEvent>() {
            @Override
            public void trigger(final FeedUpdatedEvent message) {
                synchronized (mCallbackWasCalledMapLock) {
                    // Only the first event for a given callback passes this check. The flag is set
                    // inside the lock, so two events arriving together cannot both invoke the
                    // callback.
                    if (mCallbackWasCalledMap.get(callback) == null || !mCallbackWasCalledMap.get(callback)) {
                        // the first time feed gets updated event
                        mCallbackWasCalledMap.put(callback, true);
                        // Both lists are cleared together and filled in one loop, which keeps
                        // positions in the JS array equal to positions in newsFeeds.
                        cards.clear();
                        newsFeeds.clear();
                        // received message
                        for (Card card: message.getFeedCards()) {
                            // Only banner image cards and text announcement cards are kept. Other
                            // card types are skipped and take no position in either list.
                            if (card instanceof BannerImageCard) {
                                BannerImageCard bannerCard = (BannerImageCard) card;
                                // get data
                                WritableMap cardData = new WritableNativeMap();
                                cardData.putString("cardType", "banner");
                                cardData.putString("id", bannerCard.getId());
                                cardData.putString("imageUrl", bannerCard.getImageUrl());
                                WritableArray categoryData = new WritableNativeArray();
                                for (CardCategory category: bannerCard.getCategories()) {
                                    categoryData.pushString(category.name());
                                }
                                cardData.putArray("categories", categoryData);
                                // The url key is left out when the card has no url, so JS sees the
                                // key as absent.
                                if (bannerCard.getUrl() != null) {
                                    cardData.putString("url", bannerCard.getUrl());
                                }
                                // add to collection
                                newsFeeds.add(card);
                                cards.add(cardData);
                            } else if (card instanceof TextAnnouncementCard) {
                                TextAnnouncementCard textCard = (TextAnnouncementCard) card;
                                // get data
                                WritableMap cardData = new WritableNativeMap();
                                cardData.putString("cardType", "text");
                                cardData.putString("id", textCard.getId());
                                cardData.putString("title", textCard.getTitle());
                                cardData.putString("description", textCard.getDescription());
                                WritableArray categoryData = new WritableNativeArray();
                                for (CardCategory category: textCard.getCategories()) {
                                    categoryData.pushString(category.name());
                                }
                                cardData.putArray("categories", categoryData);
                                if (textCard.getUrl() != null) {
                                    cardData.putString("url", textCard.getUrl());
                                }
                                // add to collection
                                newsFeeds.add(card);
                                cards.add(cardData);
                            }
                        }

                        // return data
                        callback.invoke(Arguments.makeNativeArray(cards));
                    }
                }
                // This runs on every event, outside the lock, so the subscriber removes itself
                // after its first feed event whether or not it invoked the callback.
                appboy.removeSingleSubscription(mFeedSubscriberMap.get(callback), FeedUpdatedEvent.class);
                mFeedSubscriberMap.remove(callback);
            }
        };
        mFeedSubscriberMap.put(callback, subscriber);
        appboy.subscribeToFeedUpdates(subscriber);
        appboy.requestFeedRefresh();
    }

    @ReactMethod
    public void logCardClicked(int index) {
        // Holding the lock means a feed event cannot clear newsFeeds in the middle of the lookup.
        synchronized (mCallbackWasCalledMapLock) {
            // The index is a position in the array last passed to a getNewsFeedCards callback; one
            // outside it, as before any feed arrived, logs nothing.
            Card clickedCard = index >= 0 && index < newsFeeds.size() ? newsFeeds.get(index) : null;
            if (clickedCard != null) {
                clickedCard.logClick();
            }
        }
    }

    @ReactMethod
    public void logCardClickedById(String id) {
        // Logs a click only for the first card whose id equals the given one. Nothing is logged if
        // no card matches or no feed has been delivered yet.
        synchronized (mCallbackWasCalledMapLock) {
            for (Card card: newsFeeds) {
                if (card.getId().equals(id)) {
                    card.logClick();
                    break;
                }
            }
        }
    }

    /**
     * Maps 1 to 12 to the Appboy Month enum; any other number gives null.
     */
    private Month parseMonth(int monthNumber) {
        switch (monthNumber) {
            case 1:
                return Month.JANUARY;
            case 2:
                return Month.FEBRUARY;
            case 3:
                return Month.MARCH;
            case 4:
                return Month.APRIL;
            case 5:
                return Month.MAY;
            case 6:
                return Month.JUNE;
            case 7:
                return Month.JULY;
            case 8:
                return Month.AUGUST;
            case 9:
                return Month.SEPTEMBER;
            case 10:
                return Month.OCTOBER;
            case 11:
                return Month.NOVEMBER;
            case 12:
                return Month.DECEMBER;
            default:
                return null;
        }
    }
}
