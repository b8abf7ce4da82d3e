/*
 * Runs the game's payments from BridgeJS static calls through the payment activities they start,
 * and reads the outcome from the scripts evaluated back into the game. started turns the game's
 * next started intent into a live activity, back brings an activity back through a deep link as a
 * browser or app return would, and toGame parses the latest callback of a given name from
 * Cocos2dxJavascriptJavaBridge.evaluated. The 3-D Secure jobs answer the issuer's challenge by
 * feeding a result back to the activity that started it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.braintreepayments.api.threedsecure.ThreeDSecureLauncher;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game's PayPal, Venmo and 3-D Secure card payments, from BridgeJS to the game's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class BraintreeActivitiesTest {
    /**
     * Card JSON passed as the card argument of startThreeDSPayment; the last job swaps one digit
     * to get a rejected number.
     */
    private static final String CARD = "{\"number\":\"4111111111111111\",\"expirationMonth\":\"12\",\"expirationYear\":\"2099\",\"cvv\":\"123\"}";

    /** The data of the game's last callback of this name. */
    private static JSONObject toGame(String callback) throws Exception {
        String prefix = "window.BridgeJS?." + callback + "(";
        // Walks the evaluated scripts newest first, so the answer of the latest payment in a job
        // wins over earlier ones.
        for (int i = Cocos2dxJavascriptJavaBridge.evaluated.size() - 1; i >= 0; i--) {
            String script = Cocos2dxJavascriptJavaBridge.evaluated.get(i);
            // Cuts off the prefix and the closing ");" to leave the JSON object; returns null when
            // no such callback was evaluated.
            if (script.startsWith(prefix)) return new JSONObject(script.substring(prefix.length(), script.length() - 2));
        }
        return null;
    }

    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup brings the activity to resumed and idling lets the work it posts on start run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Launcher.idle();
        return controller;
    }

    private static void back(ActivityController<?> controller, String link) {
        // Pause, new intent, resume is the order an activity sees when a link brings it back; the
        // ACTION_VIEW intent carries the return link.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
        Launcher.idle();
    }

    @Test
    public void payPalSendsTheNonceOfAnApprovalAndAnErrorWhenTheUserComesBackWithout() throws Exception {
        AppActivity game = Launcher.launch(null);
        BridgeJS.startPayPalActivity("{\"clientToken\":\"ct\",\"amount\":\"5\",\"is_fast_pay\":false}");
        ActivityController<PayPalActivity> payPal = started(game, PayPalActivity.class);
        // The PayPal activity opens a link whose query carries the amount from the game's call.
        assertEquals("5", shadowOf(payPal.get()).getNextStartedActivity().getData().getQueryParameter("amount"));
        // Resuming with no new intent is the user returning without a link, which reaches the game
        // as an error.
        payPal.pause().resume();
        Launcher.idle();
        assertEquals("User returned without completing PayPal flow", toGame("postNonceToServer").getString("error"));

        BridgeJS.startPayPalActivity("{\"clientToken\":\"ct\",\"amount\":\"5\",\"is_fast_pay\":true}");
        back(started(game, PayPalActivity.class), "org.cocos2dx.javascript.pc.braintree.paypal://onetouch/v1/success?PayerID=P1&email=a%40b.c");
        JSONObject paid = toGame("postNonceToServer");
        assertTrue(paid.getString("nonce").startsWith("tokenpp_"));
        assertEquals("P1", paid.getString("payerId"));
        assertEquals("a@b.c", paid.getString("email"));
    }

    @Test
    public void venmoNeedsTheAppAndSendsTheNonceOfItsReturn() throws Exception {
        AppActivity game = Launcher.launch(null);
        BridgeJS.startVenmoActivity("ct", "5", "profile1");
        ActivityController<VenmoActivity> venmo = started(game, VenmoActivity.class);
        // Without the com.venmo package installed, the activity finishes at once, hides the game's
        // pay loading and opens the store page.
        assertTrue(venmo.get().isFinishing());
        assertNotNull(toGame("hiddenPayLoading"));
        assertEquals("https://play.google.com/store/apps/details?id=com.venmo", shadowOf(venmo.get()).getNextStartedActivity().getDataString());

        PackageInfo venmoApp = new PackageInfo();
        venmoApp.packageName = "com.venmo";
        // Installing the package lets the second attempt go to the app instead of the store.
        shadowOf(game.getPackageManager()).installPackage(venmoApp);
        BridgeJS.startVenmoActivity("ct", "5", "profile1");
        venmo = started(game, VenmoActivity.class);
        // The profile argument travels as braintree_merchant_id in the link to the app.
        assertEquals("profile1", shadowOf(venmo.get()).getNextStartedActivity().getData().getQueryParameter("braintree_merchant_id"));
        back(venmo, "org.cocos2dx.javascript.pc.braintree.venmo://x-callback-url/vzero/auth/venmo/success?paymentMethodNonce=vn2&username=joe");
        JSONObject paid = toGame("postNonceToServer");
        assertEquals("vn2", paid.getString("nonce"));
        assertEquals("joe", paid.getString("username"));
        // Device data with a correlation_id travels with the Venmo nonce.
        assertTrue(paid.getJSONObject("deviceData").has("correlation_id"));
    }

    /** Pays the card with 3-D Secure, the card holder answering the issuer's challenge with actionCode. */
    private static JSONObject threeDS(AppActivity game, String card, String actionCode) throws Exception {
        // The last argument is passed empty.
        BridgeJS.startThreeDSPayment("ct", "10.00", card, "");
        ActivityController<BTThreeDSPaymentActivity> page = started(game, BTThreeDSPaymentActivity.class);
        Intent challenge = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(ThreeDSecureLauncher.CHALLENGE, challenge.getAction());
        // A null actionCode stands for the holder backing out, so the result is RESULT_CANCELED;
        // otherwise RESULT_OK with actionCode as an extra.
        shadowOf(page.get()).receiveResult(challenge, actionCode == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("actionCode", actionCode));
        Launcher.idle();
        // The payment activity finishes after any challenge outcome.
        assertTrue(page.get().isFinishing());
        return toGame("postNonceToServer");
    }

    @Test
    public void threeDSecureSendsTheNonceOnlyWhenTheLiabilityShifted() throws Exception {
        AppActivity game = Launcher.launch(null);
        JSONObject verified = threeDS(game, CARD, "SUCCESS");
        // A SUCCESS answer shifts liability, so the nonce, the threeDSecureInfo and the device
        // data all reach the game.
        assertTrue(verified.getString("nonce").startsWith("tokencc_"));
        assertTrue(verified.getJSONObject("threeDSecureInfo").getBoolean("liabilityShifted"));
        assertTrue(verified.getJSONObject("deviceData").has("correlation_id"));

        JSONObject failed = threeDS(game, CARD, "FAILURE");
        // A FAILURE answer sends no nonce, only the openType "3ds".
        assertFalse(failed.has("nonce"));
        assertEquals("3ds", failed.getString("openType"));
        assertEquals("User Cancelled", threeDS(game, CARD, null).getString("error"));

        // A number one digit off is rejected before any challenge starts: the activity finishes at
        // once with an error.
        BridgeJS.startThreeDSPayment("ct", "10.00", CARD.replace("4111111111111111", "4111111111111112"), "");
        ActivityController<BTThreeDSPaymentActivity> page = started(game, BTThreeDSPaymentActivity.class);
        assertTrue(page.get().isFinishing());
        assertEquals("Please try again later or choose another card.", toGame("postNonceToServer").getString("error"));
    }
}
