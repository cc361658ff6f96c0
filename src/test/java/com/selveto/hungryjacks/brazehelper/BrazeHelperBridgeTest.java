/*
 * Checks that the "BrazeHelper" module sends a profile to the Appboy user, converts the news feed
 * for JavaScript and logs card clicks. setUp takes the module from Example and fills the shared
 * Appboy instance's feed with four cards. Each test then calls the bridge and compares sent(), the
 * "Appboy" log lines joined by commas. sent() clears the log, so each check sees only the lines
 * since the previous one.
 */
package com.selveto.hungryjacks.brazehelper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.appboy.Appboy;
import com.appboy.enums.CardCategory;
import com.appboy.models.cards.BannerImageCard;
import com.appboy.models.cards.Card;
import com.appboy.models.cards.TextAnnouncementCard;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.selveto.hungryjacks.Example;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class BrazeHelperBridgeTest {

    /**
     * These are the custom attributes that logUser's fixed profile keys produce, in the order
     * sent; fav_store ["12", "34"] arrives as Arrays.toString's "[12, 34]".
     */
    private static final String REQUIRED = "IsEmailVerified = true,ProfilePercentage = 80,"
            + "CategoryPreference_EmailNews = true,CategoryPreference_EmailVouchers = false,"
            + "CategoryPreference_PushVouchers = true,CategoryPreference_PushNews = false,FavoriteStores = [12, 34]";

    private BrazeHelperBridge bridge;
    private Appboy appboy;

    @Before
    public void setUp() throws Exception {
        Example app = new Example();
        bridge = (BrazeHelperBridge) app.modules.get("BrazeHelper");
        appboy = Appboy.getInstance(app.context);
        // getInstance keeps one instance, so cards left by an earlier test are removed before
        // refilling.
        appboy.feedCards.clear();
        // The feed holds a banner, a text card with two categories, a text card with no categories
        // and a null url, and an anonymous card of neither kind.
        appboy.feedCards.addAll(asList(
                new BannerImageCard("b1", EnumSet.of(CardCategory.NEWS), "u/b1", "u/b1.png"),
                new TextAnnouncementCard("t1", EnumSet.of(CardCategory.NEWS, CardCategory.SOCIAL), "u/t1", "Deal", "2 for 1"),
                new TextAnnouncementCard("t2", EnumSet.noneOf(CardCategory.class), null, "Hours", "Late"),
                new Card("o1", EnumSet.of(CardCategory.SOCIAL), null) {
                }));
    }

    /** What the Appboy stand-in was sent since the last call, with "user u7: " left out. */
    private static String sent() {
        StringBuilder sent = new StringBuilder();
        // A comma goes before every message except the first.
        ShadowLog.getLogsForTag("Appboy").forEach(item -> sent.append(sent.length() > 0 ? "," : "").append(item.msg));
        ShadowLog.clear();
        return sent.toString().replace("user u7: ", "");
    }

    /**
     * optional is alternating keys and values, as JavaOnlyMap.of reads them, added on top of the
     * fixed profile.
     */
    private void logUser(boolean isNewUser, boolean isNewSignup, Object... optional) {
        JavaOnlyMap profile = JavaOnlyMap.of("appboy_user_id", "u7", "first_name", "Ann", "last_name", "Lee",
                "email", "a@b.c", "is_email_verified", true, "profile_percent_complete", 80, "email_news", true,
                "email_voucher", false, "on_screen_voucher", true, "on_screen_news", false, "fav_store", JavaOnlyArray.of("12", "34"));
        profile.merge(JavaOnlyMap.of(optional));
        Promise promise = mock(Promise.class);
        bridge.logUser(profile, isNewUser, isNewSignup, promise);
        // verify also requires that resolve(null) was called exactly once.
        verify(promise).resolve(null);
    }

    @Test
    public void logUserSendsTheProfileToThatUser() {
        logUser(true, true, "birthday", "1990-07-15", "phone", "0400", "gender", "female", "postcode", "2000", "loyalty_card_no", "LC9");
        // The expected times are whole seconds since the epoch, so they match only if logUser ran
        // within the same second.
        String now = " = " + System.currentTimeMillis() / 1000L;
        // With both flags true, the order is: the user change, the standard and optional
        // attributes, the custom attributes, then the login event and both times. A birthday of
        // "1990-07-15" becomes year 1990, JULY, day 15.
        assertEquals("changed user to u7,FirstName = Ann,LastName = Lee,Email = a@b.c,DateOfBirth = 1990 JULY 15,"
                + "PhoneNumber = 0400,Gender = FEMALE,Postcode = 2000,LoyaltyCard = LC9," + REQUIRED
                + ",custom event LoginDate,RegistrationTime" + now + ",TcsAccepted" + now, sent());
    }

    @Test
    public void logUserSetsNoMissingOptionalKeyAndTakesTheGenderFromItsFirstLetter() {
        logUser(false, false);
        // With both flags false, no event or times are sent, and an absent optional key sends
        // nothing.
        assertEquals("changed user to u7,FirstName = Ann,LastName = Lee,Email = a@b.c," + REQUIRED, sent());
        String[][] genders = {{"Male", "MALE"}, {"f", "FEMALE"}, {"pnts", "PREFER_NOT_TO_SAY"}, {"x", "OTHER"}, {"", "OTHER"}};
        for (String[] gender : genders) {
            logUser(false, false, "gender", gender[0]);
            // The commas on both sides make the gender match as a whole value.
            assertTrue(gender[0], sent().contains(",Gender = " + gender[1] + ","));
        }
    }

    @Test
    public void getNewsFeedCardsCallsBackOnceWithTheBannerAndTextCards() {
        Callback callback = mock(Callback.class);
        bridge.getNewsFeedCards(callback);
        ArgumentCaptor<Object> cards = ArgumentCaptor.forClass(Object.class);
        verify(callback).invoke(cards.capture());
        // t2 has no "url" key because its url is null, and it has an empty categories array. o1 is
        // left out.
        assertEquals(JavaOnlyArray.of(
                JavaOnlyMap.of("cardType", "banner", "id", "b1", "imageUrl", "u/b1.png", "categories", JavaOnlyArray.of("NEWS"), "url", "u/b1"),
                JavaOnlyMap.of("cardType", "text", "id", "t1", "title", "Deal", "description", "2 for 1",
                        "categories", JavaOnlyArray.of("NEWS", "SOCIAL"), "url", "u/t1"),
                JavaOnlyMap.of("cardType", "text", "id", "t2", "title", "Hours", "description", "Late", "categories", JavaOnlyArray.of())
        ).toString(), cards.getValue().toString());
        // verify counts calls in total, so this refresh must not invoke the callback a second
        // time.
        appboy.requestFeedRefresh();
        verify(callback).invoke(any());
    }

    @Test
    public void logCardClickedLogsAClickOnThatCardOfTheLastFeed() {
        // With no feed fetched yet, this click logs nothing.
        bridge.logCardClicked(0);
        bridge.getNewsFeedCards(mock(Callback.class));
        // Index 1 of the last feed is t1.
        bridge.logCardClicked(1);
        bridge.logCardClickedById("b1");
        // o1, which is neither banner nor text, gets no click.
        bridge.logCardClickedById("o1");
        assertEquals("card t1 clicked,card b1 clicked", sent());
    }
}
