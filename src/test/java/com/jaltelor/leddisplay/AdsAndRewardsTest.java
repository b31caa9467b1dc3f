/*
 * Drives the app's ad, purchase and reward flows through Robolectric activities against a test ads
 * server whose URL each test stores in PrefsManager before any activity starts. App and test share
 * state only through preference keys such as ISREMOVEAD, EndAds, IsEndAds and RANDOMTOADSSSS. The
 * tests then check views, started intents, toasts and the server's request counts. startEditor and
 * waitFor pump the main looper so that queued work and callbacks finish before the assertions run.
 * setUp calls TestSupport.reset before building anything, and tearDown stops the server.
 */
package com.jaltelor.leddisplay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.StoreBilling;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.jaltelor.adserver.AdsServerStandIn;
import com.jaltelor.leddisplay.billing.BillingHelper;
import com.jaltelor.leddisplay.bottomsheet.GiftChoiceDialog;
import com.jaltelor.leddisplay.bottomsheet.GiftCodeDialog;
import com.jaltelor.leddisplay.util.AdManager;
import com.jaltelor.leddisplay.util.AppUtils;
import com.jaltelor.leddisplay.util.SavedListRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsAndRewardsTest {

    /**
     * Pattern the tests use both to write EndAds with AppUtils.formatDate and to read it back with
     * parseDate; it keeps only minutes, which is why the reward check allows a 60-second gap.
     */
    private static final String FORMAT = "yyyy/MM/dd HH:mm";

    private AdsServerStandIn server;
    private PrefsManager prefs;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = PrefsManager.getInstance();
        // The second argument, 3, is the value the configuration test later reads back as
        // RANDOMTOADSSSS.
        server = new AdsServerStandIn(24, 3, true);
        // Must be stored before any activity is built, since launching the editor already fetches
        // the ads configuration.
        prefs.putString("ADS_SERVER_URL", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The ads stand-in never fills, every step carries on; ISREMOVEAD and EndAds gate loading. */
    @Test
    public void adsGateCarriesOnAndStopsLoadingWhenRemovedOrRewarded() throws Exception {
        MainListActivity list = Robolectric.buildActivity(MainListActivity.class).setup().get();
        TestSupport.settle(500);
        // After the first launch with no gate set, the banner stays GONE, yet the list fragment
        // still holds an adView, so loading was at least begun.
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
        assertNotNull(field(list.getSupportFragmentManager().findFragmentById(R.id.fragment), "adView"));

        // Gate 0 sets ISREMOVEAD alone; gate 1 clears it but puts EndAds two hours ahead. Each
        // gate on its own must leave the editor without an interstitial and the list fragment
        // without a banner.
        for (int gate = 0; gate < 2; gate++) {
            prefs.putBoolean("ISREMOVEAD", gate == 0);
            if (gate == 1) {
                prefs.putString("EndAds", AppUtils.formatDate(inHours(2), FORMAT));
            }
            assertNull(field(startEditor().get(), "interstitialAd"));
            MainListActivity gated = Robolectric.buildActivity(MainListActivity.class).setup().get();
            assertNull(field(gated.getSupportFragmentManager().findFragmentById(R.id.fragment), "adView"));
        }
        // EndAds from gate 1 still lies two hours in the future here.
        assertTrue(AdManager.isAdsEnded());

        // With ISREMOVEAD false from gate 1 and EndAds gone, loading resumes. The template and
        // save clicks then show that navigation and saving still work while an interstitial
        // exists.
        prefs.remove("EndAds");
        prefs.putString("Current_Config", TestSupport.design("SALE"));
        MainActivity main = startEditor().get();
        assertNotNull(field(main, "interstitialAd"));
        main.findViewById(R.id.tvChoiseTemplate).performClick();
        assertEquals(MainListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.llSave).performClick();
        assertEquals(1, SavedListRepository.getInstance().loadList().size());

        // An EndAds time in the past counts as not ended.
        prefs.putString("EndAds", AppUtils.formatDate(inHours(-1), FORMAT));
        assertFalse(AdManager.isAdsEnded());
        // An unparseable EndAds also counts as not ended, and the next assertion shows that
        // isAdsEnded deletes the key in that case.
        prefs.putString("EndAds", "not a date");
        assertFalse(AdManager.isAdsEnded());
        assertNull(prefs.getString("EndAds"));
    }

    /** Lets showAdThen reach its odds: the stand-in's interstitial counts as loaded. */
    @Implements(InterstitialAd.class)
    public static class LoadedInterstitial {
        @Implementation
        protected boolean isLoaded() {
            return true;
        }
    }

    /** The ads configuration comes from the ads server once per reload time; the token registers once. */
    @Test
    @Config(shadows = LoadedInterstitial.class)
    public void adsConfigurationIsFetchedOncePerReloadAndTokenRegistered() throws Exception {
        // Launching the editor starts the configuration fetch; waitFor loops until its answer is
        // written to AppManager.
        MainActivity main = startEditor().get();
        waitFor(() -> prefs.getString("AppManager") != null);
        assertTrue(prefs.getBoolean("ISSHOWADS", false));
        assertEquals(3, prefs.getInt("RANDOMTOADSSSS", -1));
        // showAdThen takes the stored odds: one in Integer.MAX_VALUE goes on without the ad.
        prefs.putInt("RANDOMTOADSSSS", Integer.MAX_VALUE);
        // A one-element array lets the lambda write the result. It starts as true, so the
        // assertion also fails if the callback never runs.
        boolean[] shown = {true};
        main.showAdThen(isShown -> shown[0] = isShown);
        assertFalse(shown[0]);
        // After the skip branch, LongAds holds a positive value.
        assertTrue(prefs.getLong("LongAds", -1) > 0);
        assertEquals(1, server.getRequestCount("/SAppManager/getAdsInfo"));

        // AppManager is already stored inside the reload time, so this fetch with true sends no
        // request, as the unchanged count of 1 below shows.
        AdManager.fetchAppManager(context, context.getPackageName(), true);
        AdManager.registerDeviceToken(context, "token-1");
        // the tasks run one after another, so the token's answer comes after any fetch just queued
        waitFor(() -> "token-1".equals(AdManager.getSavedToken(context)));
        // The server files the token under the device code, so this checks what was actually sent,
        // not only the local copy.
        assertEquals("token-1", server.getDeviceToken(AdManager.getDeviceCode(context)));
        assertEquals(1, server.getRequestCount("/SAppManager/getAdsInfo"));

        // Registering the same saved token again sends nothing: insertDevice stays at one request.
        AdManager.registerDeviceToken(context, "token-1");
        // Clearing AppManager and passing false makes the fetch go to the server, which raises
        // getAdsInfo to two requests.
        prefs.remove("AppManager");
        AdManager.fetchAppManager(context, context.getPackageName(), false);
        waitFor(() -> prefs.getString("AppManager") != null);
        assertEquals(2, server.getRequestCount("/SAppManager/getAdsInfo"));
        assertEquals(1, server.getRequestCount("/smac2/insertDevice"));
    }

    /** Remove ads: the store answers unpaid until a test marks the item bought; rate opens the developer page. */
    @Test
    public void removeAdsPurchaseFailsUnpaidAndSucceedsWhenBought() {
        // The controller is kept because the purchase recreates the activity, and controller.get()
        // then returns the new instance.
        ActivityController<MainActivity> controller = startEditor();
        MainActivity main = controller.get();
        // While the item is unpaid, the remove-ads purchase only toasts purchase_failed and sets
        // neither preference flag.
        main.findViewById(R.id.llMore).performClick();
        assertEquals(main.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("ISREMOVEAD", false));
        assertFalse(prefs.getBoolean("IsBilling1", false));
        assertEquals(View.GONE, main.findViewById(R.id.tvRate2).getVisibility());

        main.findViewById(R.id.llRate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // Once the item is marked bought, the same click stores both flags. The settle lets the
        // purchase result and the recreation run before the checks.
        StoreBilling.markPurchasedForTest(BillingHelper.SKU_REMOVE_ADS);
        main.findViewById(R.id.llMore).performClick();
        TestSupport.settle(200);
        assertTrue(prefs.getBoolean("ISREMOVEAD", false));
        assertTrue(prefs.getBoolean("IsBilling1", false));
        MainActivity recreated = controller.get();
        assertNotSame(main, recreated);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.tvRate2).getVisibility());
        assertEquals(View.GONE, recreated.findViewById(R.id.llMore).getVisibility());
    }

    /** The gift dialog's watch, update pro and gift-code paths, and the "try after" branch. */
    @Test
    public void giftDialogOffersVideoPurchaseAndRefusesWrongCode() {
        MainActivity main = startEditor().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The watch path needs an active network, so this checks that one is present.
        assertNotNull(cm.getActiveNetworkInfo());

        GiftChoiceDialog gift = openGift(main);
        // With no EndAds set, watching starts RewardedActivity straight away and dismisses the
        // gift dialog, so the dialog must be reopened for the next path.
        gift.findViewById(R.id.tvWatch).performClick();
        assertEquals(RewardedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(gift.isShowing());

        gift = openGift(main);
        gift.findViewById(R.id.tvUpdatePro).performClick();
        assertEquals(main.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        gift.findViewById(R.id.share).performClick();
        // The share entry opens the gift-code dialog. A wrong code toasts removeads_error and
        // leaves the dialog open so the user can retry.
        GiftCodeDialog code = TestSupport.latestDialog();
        ((EditText) code.findViewById(R.id.etCode)).setText("removeads-wrong");
        code.findViewById(R.id.btnNext).performClick();
        assertEquals(main.getString(R.string.removeads_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("ISREMOVEAD", false));
        assertTrue(code.isShowing());
        code.findViewById(R.id.lnShare).performClick();
        assertEquals(Intent.ACTION_SEND, shadowOf(main).getNextStartedActivity().getAction());
        // The mail option wraps its intent in a chooser, so the started action is ACTION_CHOOSER,
        // not the send action itself.
        code.findViewById(R.id.lnSendMail).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // IsEndAds true plus EndAds three hours ahead makes watch show the try_after dialog
        // instead of starting the activity; its negative button still opens RewardedActivity.
        prefs.putBoolean("IsEndAds", true);
        prefs.putString("EndAds", AppUtils.formatDate(inHours(3), FORMAT));
        openGift(main).findViewById(R.id.tvWatch).performClick();
        MaterialDialog tryAfter = TestSupport.latestDialog();
        assertEquals(main.getString(R.string.try_after), tryAfter.getTitleView().getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        tryAfter.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(RewardedActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Rewarded video: a failed load offers try again / exit; a reward stores EndAds 10 hours ahead. */
    @Test
    public void rewardedActivityRetriesExitsAndStoresReward() {
        RewardedActivity exiting = Robolectric.buildActivity(RewardedActivity.class).setup().get();
        TestSupport.settle(200);
        // The ad load fails, so the activity shows the error_ad dialog with try-again and exit
        // buttons.
        MaterialDialog failed = TestSupport.latestDialog();
        assertEquals(exiting.getString(R.string.error_ad), failed.getTitleView().getText().toString());
        ConnectivityManager cm = (ConnectivityManager) exiting.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, try again only toasts no_internet_ad and keeps the dialog showing; the saved
        // NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        failed.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(exiting.getString(R.string.no_internet_ad), ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        failed.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(exiting.isFinishing());

        RewardedActivity activity = Robolectric.buildActivity(RewardedActivity.class).setup().get();
        TestSupport.settle(200);
        MaterialDialog first = TestSupport.latestDialog();
        // Online, try again closes the first dialog and starts a new load. That load fails too, so
        // a different dialog appears and the activity stays open.
        first.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.settle(200);
        assertFalse(first.isShowing());
        Dialog again = TestSupport.latestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertFalse(activity.isFinishing());

        // The reward callbacks are called directly with an amount of 10. The assertions then
        // expect EndAds ten hours ahead, IsEndAds set and the result panel shown.
        activity.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "hours";
            }

            @Override
            public int getAmount() {
                return 10;
            }
        });
        activity.onRewardedVideoAdClosed();
        Date end = AppUtils.parseDate(prefs.getString("EndAds"), FORMAT);
        // EndAds keeps only minutes. For example, a reward stored at 14:05 but checked against
        // 14:05:50 differs by 50 seconds, which is inside the 60,000 ms allowance.
        assertTrue(Math.abs(end.getTime() - inHours(10).getTime()) <= 60_000);
        assertTrue(prefs.getBoolean("IsEndAds", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlMain).getVisibility());
        assertEquals(activity.getString(R.string.success_video_des, AppUtils.formatDate(end, FORMAT)),
                ((TextView) activity.findViewById(R.id.tvRS)).getText().toString());
    }

    private ActivityController<MainActivity> startEditor() {
        // setup() runs the activity up to resumed; the 300 ms settle lets posted work such as the
        // ads fetch begin before the caller asserts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(300);
        return controller;
    }

    private GiftChoiceDialog openGift(MainActivity main) {
        // Opens the gift dialog from the options menu, then requires the newest dialog to be a
        // GiftChoiceDialog that is showing.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_gift));
        Dialog dialog = TestSupport.latestDialog();
        assertTrue(dialog instanceof GiftChoiceDialog && dialog.isShowing());
        return (GiftChoiceDialog) dialog;
    }

    private static Date inHours(int hours) {
        // The long constant keeps the product from overflowing int. Negative hours give a past
        // time, for example -1 gives now minus 3,600,000 ms.
        return new Date(System.currentTimeMillis() + hours * 3_600_000L);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits for the AsyncTask work against the stand-in server: at most about 5 seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one already true returns at once.
        // Otherwise each round idles the main looper so posted results are delivered, then sleeps
        // 50 ms.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
