/*
 * Exercises the static GooglePlayBillingProvider entry points under Robolectric against the
 * products registered on BillingClient in setUp. Requests go in as JSON strings and answers come
 * back as JSON strings. collect() appends answers to responses, while purchase results reach
 * purchases through the listener handed to createBillingClient. Each test must call createClient
 * before any call that expects a live client, because setUp clears the provider's client,
 * listeners, callback and cached country. Rejected input is answered at once; store-backed calls
 * are read only after AppStart.idle or await lets queued work run.
 */
package com.zalvovan.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.evrivel.unreal.GameActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingProviderTest {
    /**
     * Launched fresh in every setUp; purchase and showInAppMessage need it as their activity
     * argument.
     */
    private GameActivity activity;
    /**
     * Filled only by the purchase listener given to createBillingClient. Callers note its size
     * before a purchase and wait for it to grow by one.
     */
    private final List<JSONObject> purchases = new ArrayList<>();
    /**
     * Filled by collect() in call order; tests read it by index or through last().
     */
    private final List<JSONObject> responses = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears the named fields on the instance returned by getProviderInstance, so a client,
        // listener or country left by one test cannot answer in the next.
        GooglePlayBillingProvider provider = GooglePlayBillingProvider.getProviderInstance();
        for (String field : new String[] { "billingClient", "purchaseListener", "billingConfigChangeListener", "purchaseCallback" }) {
            AppStart.setField(GooglePlayBillingProvider.class, provider, field, null);
        }
        AppStart.setField(GooglePlayBillingProvider.class, provider, "billingConfigCountry", "");
        AppStart.setField(GooglePlayBillingProvider.class, provider, "isLifecycleObserverRegistered", false);
        // Payments start unapproved, so a purchase answers code 1 until a test calls
        // approvePayments(true).
        BillingClient.approvePayments(false);
        // Only these three ids can be found by later lookups: two inapp products and one subs
        // product with two offer tokens. "unknown" is left out on purpose.
        BillingClient.registerProduct(new ProductDetails("gem_100", "inapp", "100 gems", "Gems", "$0.99", 990000, "USD", null));
        BillingClient.registerProduct(new ProductDetails("gem_500", "inapp", "500 gems", "Gems", "$3.99", 3990000, "USD", null));
        BillingClient.registerProduct(new ProductDetails("vip", "subs", "VIP", "Monthly", "$4.99", 4990000, "USD", Arrays.asList("offer-a", "offer-b")));
        activity = AppStart.launch();
    }

    /**
     * Routes every purchase result into purchases. The idle lets work queued by client creation,
     * such as the first country report, finish before the test goes on.
     */
    private void createClient() {
        GooglePlayBillingProvider.createBillingClient(activity, response -> purchases.add(parse(response)));
        AppStart.idle();
    }

    /**
     * Listener lambdas cannot throw the checked JSON exception, so malformed JSON is rethrown as
     * an AssertionError and fails the test.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ResponseListener collect() {
        return response -> responses.add(parse(response));
    }

    /**
     * Throws IndexOutOfBoundsException when no answer has arrived, so a missing response fails
     * loudly rather than passing.
     */
    private JSONObject last() {
        return responses.get(responses.size() - 1);
    }

    /**
     * Records the size first, so await waits for exactly one new result and returns that entry
     * even when earlier purchases are still in the list. With one entry present, before is 1, the
     * wait ends at size 2, and index 1 is returned.
     */
    private JSONObject buy(String skuType, String sku, String offerToken) throws Exception {
        int before = purchases.size();
        GooglePlayBillingProvider.purchase(activity, new JSONObject().put("skuType", skuType).put("sku", sku)
                .put("playerId", "player-1").put("profileId", "profile-1").put("offerToken", offerToken).toString());
        AppStart.await(() -> purchases.size() == before + 1);
        return purchases.get(before);
    }

    @Test
    public void everyCallBeforeCreateIsNotInitialized() throws Exception {
        // Each of these five calls gets collect(), and none is followed by idle. All five must
        // therefore answer synchronously when no client exists.
        GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"t\"}", collect());
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_100\"]}", collect());
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}", collect());
        GooglePlayBillingProvider.showInAppMessage(activity, collect());
        GooglePlayBillingProvider.setPurchaseListener(collect());
        // purchase takes no listener, and the count staying at 5 shows it adds nothing to
        // responses.
        GooglePlayBillingProvider.purchase(activity, "{}");
        // Expected responseData key for each call, in the order the calls were made. Even these
        // early answers carry their usual data key; null skips the check for showInAppMessage.
        String[] dataKeys = { "purchaseToken", "skuDetails", "purchases", null, "purchases" };
        assertEquals(5, responses.size());
        for (int i = 0; i < dataKeys.length; i++) {
            assertEquals(3, responses.get(i).getInt("code"));
            if (dataKeys[i] != null) {
                assertTrue(responses.get(i).getJSONObject("responseData").has(dataKeys[i]));
            }
        }
    }

    @Test
    public void createBillingClientSyncsCountryOnStart() {
        List<String> countries = new ArrayList<>();
        // Registered before createClient so the report made at client start is captured.
        GooglePlayBillingProvider.setBillingConfigChangeListener(countries::add);
        createClient();
        AppStart.await(() -> countries.size() == 1);
        assertEquals("US", GooglePlayBillingProvider.getBillingConfigCountry());

        // Re-syncing with the locale still US adds nothing to countries (the final list has a
        // single "US"), so an unchanged country is not reported again.
        GooglePlayBillingProvider.triggerSyncBillingConfigCountry(GooglePlayBillingProvider.getProviderInstance());
        AppStart.idle();
        // With the default locale set to Korea the next sync reports KR. The finally block
        // restores US so later tests still see US.
        Locale.setDefault(Locale.KOREA);
        try {
            GooglePlayBillingProvider.triggerSyncBillingConfigCountry(GooglePlayBillingProvider.getProviderInstance());
            AppStart.idle();
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals(List.of("US", "KR"), countries);
        assertEquals("KR", GooglePlayBillingProvider.getBillingConfigCountry());
    }

    @Test
    public void skuListReturnsRegisteredProducts() throws Exception {
        createClient();
        // "unknown" is dropped and the other ids keep request order. That gives two entries:
        // gem_100 first, then gem_500 with its $3.99 price.
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_100\",\"gem_500\",\"unknown\"]}", collect());
        AppStart.idle();
        JSONArray skus = last().getJSONObject("responseData").getJSONArray("skuDetails");
        assertEquals(0, last().getInt("code"));
        assertEquals(2, skus.length());
        assertEquals("gem_100", skus.getJSONObject(0).getString("productId"));
        assertEquals("$3.99", skus.getJSONObject(1).getString("price"));

        // Subscription details carry the offer tokens registered for vip, in registration order.
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"subs\",\"skuList\":[\"vip\"]}", collect());
        AppStart.idle();
        assertEquals("[\"offer-a\",\"offer-b\"]", last().getJSONObject("responseData").getJSONArray("skuDetails")
                .getJSONObject(0).getJSONArray("offerTokens").toString());
    }

    @Test
    public void skuListRejectsBadRequests() throws Exception {
        createClient();
        // These three answer without idle. An empty skuType or an empty list gives code 5 with a
        // message, while a missing skuList key gives code 4 instead.
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"\",\"skuList\":[\"gem_100\"]}", collect());
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[]}", collect());
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\"}", collect());
        assertEquals(5, responses.get(0).getInt("code"));
        assertEquals("skuType is empty.", responses.get(0).getString("detailMessage"));
        assertEquals("skuList is empty.", responses.get(1).getString("detailMessage"));
        assertEquals(4, responses.get(2).getInt("code"));
    }

    @Test
    public void purchaseIsUnpaidUntilApprovedAndCarriesHashedPlayerId() throws Exception {
        createClient();
        // With payments still unapproved, the purchase answers code 1 rather than 0.
        assertEquals(1, buy("inapp", "gem_100", "").getInt("code"));

        BillingClient.approvePayments(true);
        JSONObject response = buy("inapp", "gem_100", "");
        assertEquals(0, response.getInt("code"));
        JSONObject purchase = response.getJSONObject("responseData").getJSONArray("purchases").getJSONObject(0);
        assertEquals("[\"gem_100\"]", purchase.getJSONArray("productIds").toString());
        assertEquals("profile-1", purchase.getString("obfuscatedProfileId"));
        // The account id field must be the SHA-256 of the UTF-8 playerId as lowercase hex, while
        // profileId passes through unchanged. %064x zero-pads, so a digest starting with byte
        // 0x00, whose BigInteger has fewer than 64 hex digits, still compares as 64 characters.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("player-1".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%064x", new BigInteger(1, digest)), purchase.getString("obfuscatedAccountId"));
    }

    @Test
    public void purchaseRejectsMissingFieldsAndUnknownSku() throws Exception {
        createClient();
        // Each row holds skuType, sku, playerId, profileId and the expected message. No row sets
        // offerToken: only the subs row fails on it, and the unknown inapp row gets past the field
        // checks to the product lookup, so inapp needs no offer token.
        String[][] cases = {
                { "", "gem_100", "player", "profile", "skuType is empty." },
                { "inapp", "", "player", "profile", "sku is empty." },
                { "inapp", "gem_100", "", "profile", "playerId is empty." },
                { "inapp", "gem_100", "player", "", "profileId is empty." },
                { "subs", "vip", "player", "profile", "offerToken is empty." },
                { "inapp", "unknown", "player", "profile", "sku is invalid. The product is not registered on GooglePlayConsole." },
        };
        for (String[] c : cases) {
            int before = purchases.size();
            GooglePlayBillingProvider.purchase(activity, new JSONObject().put("skuType", c[0]).put("sku", c[1])
                    .put("playerId", c[2]).put("profileId", c[3]).toString());
            // Rejections arrive through the purchase listener, not through a return value, so each
            // case waits for one more entry.
            AppStart.await(() -> purchases.size() == before + 1);
            assertEquals(5, purchases.get(before).getInt("code"));
            assertEquals(c[4], purchases.get(before).getString("detailMessage"));
        }
    }

    @Test
    public void consumeRemovesInappAndAcknowledgesSubs() throws Exception {
        createClient();
        BillingClient.approvePayments(true);
        String gemToken = buy("inapp", "gem_500", "").getJSONObject("responseData").getJSONArray("purchases").getJSONObject(0).getString("purchaseToken");
        // vip is bought with its second registered offer token.
        String vipToken = buy("subs", "vip", "offer-b").getJSONObject("responseData").getJSONArray("purchases").getJSONObject(0).getString("purchaseToken");

        // The inapp query lists the gem token but not the vip token, so remaining transactions are
        // filtered by type.
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}", collect());
        AppStart.idle();
        assertTrue(last().toString().contains(gemToken));
        assertFalse(last().toString().contains(vipToken));

        // Consuming an inapp purchase answers code 0, echoes the token, and removes the token from
        // the next inapp listing.
        GooglePlayBillingProvider.consume(new JSONObject().put("skuType", "inapp").put("purchaseToken", gemToken).toString(), collect());
        AppStart.idle();
        assertEquals(0, last().getInt("code"));
        assertEquals(gemToken, last().getJSONObject("responseData").getString("purchaseToken"));
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"inapp\"}", collect());
        AppStart.idle();
        assertFalse(last().toString().contains(gemToken));

        // Consuming a subs token also answers code 0 but keeps the purchase. The loop asserts
        // isAcknowledged only on the entry carrying vipToken.
        GooglePlayBillingProvider.consume(new JSONObject().put("skuType", "subs").put("purchaseToken", vipToken).toString(), collect());
        AppStart.idle();
        assertEquals(0, last().getInt("code"));
        GooglePlayBillingProvider.getRemainTransactions("{\"skuType\":\"subs\"}", collect());
        AppStart.idle();
        JSONArray subs = last().getJSONObject("responseData").getJSONArray("purchases");
        for (int i = 0; i < subs.length(); i++) {
            if (subs.getJSONObject(i).getString("purchaseToken").equals(vipToken)) {
                assertTrue(subs.getJSONObject(i).getBoolean("isAcknowledged"));
            }
        }
    }

    @Test
    public void consumeRejectsUnknownTokenAndEmptyFields() throws Exception {
        createClient();
        // A token the store does not hold is answered only after idle, with code 2 and detailCode
        // 8. The next three are rejected immediately, and a missing purchaseToken key gives code 4
        // rather than a message.
        GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"not-owned\"}", collect());
        AppStart.idle();
        GooglePlayBillingProvider.consume("{\"skuType\":\"\",\"purchaseToken\":\"t\"}", collect());
        GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\",\"purchaseToken\":\"\"}", collect());
        GooglePlayBillingProvider.consume("{\"skuType\":\"inapp\"}", collect());
        assertEquals(2, responses.get(0).getInt("code"));
        assertEquals(8, responses.get(0).getInt("detailCode"));
        assertEquals("skuType is empty.", responses.get(1).getString("detailMessage"));
        assertEquals("purchaseToken is empty.", responses.get(2).getString("detailMessage"));
        assertEquals(4, responses.get(3).getInt("code"));
    }

    @Test
    public void showInAppMessageAnswersTheStoreCode() throws Exception {
        createClient();
        // A null activity is rejected at once with code 5. With the activity, the answer after
        // idle is code 0 and inAppMessageResponseCode 0.
        GooglePlayBillingProvider.showInAppMessage(null, collect());
        GooglePlayBillingProvider.showInAppMessage(activity, collect());
        AppStart.idle();
        assertEquals(5, responses.get(0).getInt("code"));
        assertEquals(0, responses.get(1).getInt("code"));
        assertEquals(0, responses.get(1).getJSONObject("responseData").getInt("inAppMessageResponseCode"));
    }
}
