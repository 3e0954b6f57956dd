/*
 * Wraps the Play Billing client in one process-wide singleton that takes JSON-string requests
 * through static entry points and answers with JSON strings built by GooglePlayBillingResponse.
 * createBillingClient must run first: it builds the single BillingClient and registers a process
 * lifecycle observer, and until then each request method answers NOT_INITIALIZED_ERROR. Each
 * request parses its params, validates fields, calls the billing client asynchronously and maps
 * the BillingResult to SUCCESS or MARKET_ERROR, with its data under one key such as purchases or
 * skuDetails. A purchase runs as an executor action that looks up product details, stores its
 * completion callback and launches the billing flow on the main thread; the client then reports
 * through onPurchasesUpdated, which invokes that stored callback. Each time the process comes to
 * the foreground, the billing-config country is fetched again, and the change listener is told
 * only when it differs.
 */
package com.zalvovan.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalvovan.googleplay.internal.BillingCallable;
import com.zalvovan.googleplay.internal.Callback;
import com.zalvovan.googleplay.internal.GooglePlayBillingExecutor;
import com.zalvovan.googleplay.internal.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing client is built with this instance as its PurchasesUpdatedListener, so the results
 * of every launched billing flow arrive at onPurchasesUpdated here.
 */
public class GooglePlayBillingProvider implements PurchasesUpdatedListener {
  private static final String VERSION = "5.0.8.1";

  private static final String TAG = "PlayBillingProvider";

  /**
   * Guards registerLifecycleObserver so that at most one process lifecycle observer is added, even
   * if the billing client is created more than once.
   */
  private boolean isLifecycleObserverRegistered;

  /**
   * Runs the BillingCallable built by purchaseInternal and hands its result string to the
   * completion callback given with it.
   */
  private final GooglePlayBillingExecutor executor = new GooglePlayBillingExecutor();

  /**
   * Holds the completion callback of the current purchase action; set just before the billing flow
   * is launched and invoked by onPurchasesUpdated, and it stays set after use.
   */
  private Callback<String> purchaseCallback = null;

  /**
   * Receives every outcome of purchase(), including validation errors, since purchase() takes no
   * per-call listener; set by createBillingClient on first creation or replaced by
   * setPurchaseListener.
   */
  private ResponseListener purchaseListener = null;

  /**
   * Null until createBillingClient runs; consume, getRemainTransactions, getSkuList, purchase and
   * showInAppMessage each answer NOT_INITIALIZED_ERROR while it is null.
   */
  private BillingClient billingClient = null;

  /**
   * Last country code seen from the billing config; it starts empty, so the first successful fetch
   * of a non-empty code counts as a change and is reported.
   */
  private String billingConfigCountry = "";

  /**
   * Holder-class singleton: the JVM initializes the nested class on the first getInstance call, so
   * the provider is built lazily and only once.
   */
  private static class GooglePlayBillingProviderHolder {
    @NonNull
    static final GooglePlayBillingProvider instance = new GooglePlayBillingProvider();
  }

  /**
   * Told the new country code whenever syncBillingConfigCountry sees it change; null means changes
   * are only stored and logged.
   */
  private ResponseListener billingConfigChangeListener = null;

  /**
   * Encodes the response once, logs that exact string, and passes it to the listener; a null
   * listener means the result is only logged.
   */
  private void apiCallback(ResponseListener result, String method, @NonNull GooglePlayBillingResponse.Builder builder) {
    String resultString = builder.build().encodeToJsonString();
    Log.apiCallback(method, resultString);

    if (result != null) result.onResponse(resultString);
  }

  public static void consume(String params, ResponseListener result) {
    getInstance().consumeInternal(params, result);
  }

  /**
   * Response code 0 maps to SUCCESS and any other code to MARKET_ERROR carrying that code and
   * debug message; the purchaseToken is attached in both cases so the caller can match the answer
   * to its request.
   */
  private void consumeCompleted(ResponseListener result, String method, @NonNull BillingResult billingResult, @NonNull Object purchaseToken) {
    GooglePlayBillingResponse.Builder builder;
    if (billingResult.getResponseCode() == 0) {
      builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
    } else {
      builder = GooglePlayBillingResponse.Response.MARKET_ERROR
              .getBuilder()
              .setDetailCode(billingResult.getResponseCode())
              .setDetailMessage(billingResult.getDebugMessage());
    }
    builder.setResponseData(getSingleMap("purchaseToken", purchaseToken));

    apiCallback(result, method, builder);
  }

  /**
   * Expects params like {"skuType":"subs","purchaseToken":"..."}; every early error answers with
   * an empty purchaseToken, while the billing paths answer through notifyConsumeCompleted.
   */
  private void consumeInternal(String params, ResponseListener result) {
    String method = "GooglePlayBillingProvider.consume()";
    Log.apiCalled(method + "", params);

    if (billingClient == null) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR
                      .getBuilder()
                      .setResponseData(getSingleMap("purchaseToken", ""))
      );
      return;
    }

    String skuType;
    String purchaseToken;
    // getString throws JSONException when a key is missing, so an absent skuType or purchaseToken
    // ends as REQUEST_PARSING_ERROR rather than as an empty-value error.
    try {
      skuType = new JSONObject(params).getString("skuType");
      purchaseToken = new JSONObject(params).getString("purchaseToken");
    } catch (JSONException e) {
      e.printStackTrace();
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR
                      .getBuilder()
                      .setDetailMessage(e.getMessage())
                      .setResponseData(getSingleMap("purchaseToken", ""))
      );
      return;
    }

    if (skuType.isEmpty()) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                      .getBuilder()
                      .setDetailMessage("skuType is empty.")
                      .setResponseData(getSingleMap("purchaseToken", ""))
      );
      return;
    }

    if (purchaseToken.isEmpty()) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                      .getBuilder()
                      .setDetailMessage("purchaseToken is empty.")
                      .setResponseData(getSingleMap("purchaseToken", ""))
      );
      return;
    }

    // Subscriptions are acknowledged rather than consumed; any other non-empty skuType, for
    // example "inapp", takes the consumeAsync branch.
    if (skuType.equals("subs")) {
      AcknowledgePurchaseParams acknowledgePurchaseParams =
              AcknowledgePurchaseParams.newBuilder()
                      .setPurchaseToken(purchaseToken)
                      .build();

      billingClient.acknowledgePurchase(
              acknowledgePurchaseParams,
              new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NotNull BillingResult billingResult) {
                  Log.d(
                          TAG,
                          "[acknowledgePurchase::onAcknowledgePurchaseResponse] result: "
                                  + billingResult.getResponseCode()
                                  + ", "
                                  + billingResult.getDebugMessage()
                  );

                  // The acknowledge callback gives no token, so a subscription result always
                  // carries an empty purchaseToken in its response data.
                  notifyConsumeCompleted(GooglePlayBillingProvider.this, result, method, billingResult, "");
                }
              });
    } else {
      ConsumeParams consumeParams =
              ConsumeParams.newBuilder()
                      .setPurchaseToken(purchaseToken)
                      .build();

      billingClient.consumeAsync(
              consumeParams,
              new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NotNull BillingResult billingResult, @NotNull String purchaseToken) {
                  Log.d(
                          TAG,
                          "[consumeAsync::onConsumeResponse] result: "
                                  + billingResult.getResponseCode()
                                  + ", "
                                  + billingResult.getDebugMessage()
                                  + ", purchaseToken: "
                                  + purchaseToken
                  );

                  // Uses the token the billing client reports back, which the consume response
                  // carries to the caller.
                  notifyConsumeCompleted(GooglePlayBillingProvider.this, result, method, billingResult, purchaseToken);
                }
              });
    }
  }

  public static void createBillingClient(@NonNull Activity activity, ResponseListener purchaseListener) {
    getInstance().createBillingClientInternal(activity, purchaseListener);
  }

  /**
   * Reads the logging switch and builds the client only on the first call with a non-null
   * activity; later calls leave the existing client and purchaseListener untouched, so use
   * setPurchaseListener to change the listener.
   */
  private void createBillingClientInternal(@NonNull Activity activity, ResponseListener purchaseListener) {
    Log.apiCalled("GooglePlayBillingProvider.createBillingClient()");

    if (activity != null) {
      SharedPreferences sharedPreferences =
              activity.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE);
      if( sharedPreferences != null ) {
        // Logging is on only when the stored "UseLog" value equals "true" ignoring case, so "TRUE"
        // turns it on, and a missing key falls back to "false".
        Log.useLog = sharedPreferences.getString("UseLog", "false").equalsIgnoreCase("true");
      }

      if (billingClient == null) {
        this.purchaseListener = purchaseListener;

        // Enables pending purchases for one-time products, sends purchase updates to
        // onPurchasesUpdated, and turns on automatic service reconnection, so the methods here
        // never connect the client themselves.
        billingClient =
                BillingClient.newBuilder(activity)
                        .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder()
                                        .enableOneTimeProducts()
                                        .build())
                        .setListener(this)
                        .enableAutoServiceReconnection()
                        .build();

        // Registered only after the client exists, because syncBillingConfigCountry does nothing
        // while billingClient is null.
        registerLifecycleObserver();
      }
    } else {
      Log.d(TAG, "Activity is NULL.");
    }

    Log.apiReturn("GooglePlayBillingProvider.createBillingClient()");
  }

  /**
   * Returns the lowercase hex SHA-256 of the UTF-8 text, always 64 characters, or null for null or
   * empty input and on any digest failure.
   */
  private String digestSha256(String plainText) {
    if (TextUtils.isEmpty(plainText)) {
      Log.d(TAG, "plainText is Empty.");
      return null;
    }

    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      byte[] hash = md.digest(plainText.getBytes(StandardCharsets.UTF_8));
      StringBuilder hexString = new StringBuilder();

      for (byte b : hash) {
        // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
        // zero-padded pair: byte 0x0A gives 10+256=266, "10a", "0a"; byte -1 gives 255+256=511,
        // "1ff", "ff".
        String hex = Integer.toString((b & 0xFF) + 0x100, 16).substring(1);
        hexString.append(hex);
      }

      return hexString.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Returns the cached country without fetching; it stays empty until a billing-config fetch
   * succeeds.
   */
  public static String getBillingConfigCountry() {
    return getInstance().billingConfigCountry;
  }

  private static GooglePlayBillingProvider getInstance() {
    return GooglePlayBillingProviderHolder.instance;
  }

  public static void getRemainTransactions(String params, ResponseListener result) {
    getInstance().getRemainTransactionsInternal(params, result);
  }

  /**
   * Expects {"skuType":...} and lists the purchases the client reports for that product type, each
   * encoded by GooglePlayBillingPurchase under the "purchases" key.
   */
  private void getRemainTransactionsInternal(String params, ResponseListener result) {
    String method = "GooglePlayBillingProvider.getRemainTransactions()";
    Log.apiCalled(method, params);

    if (billingClient == null) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR
                      .getBuilder()
                      .setResponseData(getSingleMap("purchases", new JSONArray()))
      );
      return;
    }

    String skuType;
    try {
      skuType = new JSONObject(params).getString("skuType");
    } catch (JSONException e) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR
                      .getBuilder()
                      .setDetailMessage(e.getMessage())
                      .setResponseData(getSingleMap("purchases", new JSONArray()))
      );
      return;
    }

    if (skuType.isEmpty()) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                      .getBuilder()
                      .setDetailMessage("skuType is empty.")
                      .setResponseData(getSingleMap("purchases", new JSONArray()))
      );
      return;
    }

    // skuType goes straight to setProductType, so it must be a product type string the billing
    // library accepts.
    QueryPurchasesParams queryPurchasesParams =
            QueryPurchasesParams.newBuilder()
                    .setProductType(skuType)
                    .build();

    billingClient.queryPurchasesAsync(
            queryPurchasesParams,
            new PurchasesResponseListener() {
              @Override
              public void onQueryPurchasesResponse(
                  @NotNull BillingResult billingResult,
                  @NotNull List<Purchase> purchaseList) {

                Log.d(
                        TAG,
                        "[queryPurchasesAsync::onQueryPurchasesResponse] result: "
                                + billingResult.getResponseCode()
                                + ", "
                                + billingResult.getDebugMessage()
                                + ", size: "
                                + purchaseList.size()
                );

                // The purchase list is encoded even when the response code is an error, so a
                // MARKET_ERROR may still carry whatever purchases the client returned.
                JSONArray jsonArray = new JSONArray();
                for (Purchase purchase : purchaseList) {
                  GooglePlayBillingPurchase billingPurchase = new GooglePlayBillingPurchase(purchase);
                  jsonArray.put(billingPurchase.encodeToJson());
                }
                GooglePlayBillingResponse.Builder builder;
                if (billingResult.getResponseCode() == 0) {
                  builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                } else {
                  builder = GooglePlayBillingResponse.Response.MARKET_ERROR
                          .getBuilder()
                          .setDetailCode(billingResult.getResponseCode())
                          .setDetailMessage(billingResult.getDebugMessage());
                }
                builder.setResponseData(createSingleMap(GooglePlayBillingProvider.this, "purchases", jsonArray));

                apiCallback(result, method, builder);
              }
            }
    );
  }

  /**
   * Wraps one key/value pair as the responseData map; every response here puts its payload under a
   * single key.
   */
  private HashMap<String, Object> getSingleMap(String key, Object value) {
    HashMap<String, Object> map = new HashMap<>();
    map.put(key, value);

    return map;
  }

  public static void getSkuList(String params, ResponseListener result) {
    getInstance().getSkuListInternal(params, result);
  }

  /**
   * Expects {"skuType":...,"skuList":[ids]} and answers the details of the products Play could
   * fetch under "skuDetails".
   */
  private void getSkuListInternal(final String params, final ResponseListener result) {
    String method = "GooglePlayBillingProvider.getSkuList()";
    Log.apiCalled(method, params);

    if (billingClient == null) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR
                      .getBuilder()
                      .setResponseData(getSingleMap("skuDetails", new JSONArray()))
      );
      return;
    }

    String skuType;
    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    try {
      JSONObject rootObj = new JSONObject(params);
      skuType = rootObj.getString("skuType");

      // Every id in skuList is queried with the same skuType, so subscriptions and one-time
      // products need separate calls.
      JSONArray jsonArray = rootObj.getJSONArray("skuList");
      for (int i = 0; i < jsonArray.length(); ++i) {
        String productId = jsonArray.getString(i);
        QueryProductDetailsParams.Product skuDetailsParams =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(skuType)
                        .build();

        productList.add(skuDetailsParams);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR
                      .getBuilder()
                      .setDetailMessage(e.getMessage())
                      .setResponseData(getSingleMap("skuDetails", new JSONArray()))
      );
      return;
    }

    // Checked only after the loop has built products with the empty type, but the request is
    // rejected here before anything is sent.
    if (skuType.isEmpty()) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                      .getBuilder()
                      .setDetailMessage("skuType is empty.")
                      .setResponseData(getSingleMap("skuDetails", new JSONArray()))
      );
      return;
    }

    if (productList.isEmpty()) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                      .getBuilder()
                      .setDetailMessage("skuList is empty.")
                      .setResponseData(getSingleMap("skuDetails", new JSONArray()))
      );
      return;
    }

    // Asks the client whether the feature named by this string is supported and stops with
    // FEATURE_NOT_SUPPORTED_ERROR on any non-zero code, before querying.
    if (billingClient.isFeatureSupported("fff").getResponseCode() != 0) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR
                      .getBuilder()
                      .setResponseData(getSingleMap("skuDetails", new JSONArray()))
      );
      return;
    }

    QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

    billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
              @Override
              public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {

                Log.d(
                        TAG,
                        "[queryProductDetailsAsync::onProductDetailsResponse] result: "
                                + billingResult.getResponseCode()
                                + ", "
                                + billingResult.getDebugMessage()
                                + ", productDetailsListSize: "
                                + productDetailsResult.getProductDetailsList().size()
                                + ", unfetchedProductListSize: "
                                + productDetailsResult.getUnfetchedProductList().size()
                );

                JSONArray jsonArray = new JSONArray();
                // Only fetched products are encoded; ids that Play could not fetch are counted in
                // the log line above and are otherwise left out of the response.
                for (ProductDetails skuDetails : productDetailsResult.getProductDetailsList()) {
                  GooglePlayBillingSkuDetails billingSkuDetails = GooglePlayBillingSkuDetails.create(skuDetails);
                  jsonArray.put(billingSkuDetails.encodeToJson());
                }
                GooglePlayBillingResponse.Builder builder;
                if (billingResult.getResponseCode() == 0) {
                  builder = GooglePlayBillingResponse.Response.SUCCESS.getBuilder();
                } else {
                  builder = GooglePlayBillingResponse.Response.MARKET_ERROR
                          .getBuilder()
                          .setDetailCode(billingResult.getResponseCode())
                          .setDetailMessage(billingResult.getDebugMessage());
                }
                builder.setResponseData(createSingleMap(GooglePlayBillingProvider.this, "skuDetails", jsonArray));

                apiCallback(result, method, builder);
              }
            }
    );
  }

  /**
   * Has no per-call listener: every outcome goes to the listener given to createBillingClient or
   * to setPurchaseListener.
   */
  public static void purchase(final Activity activity, final String params) {
    getInstance().purchaseInternal(activity, params);
  }

  /**
   * Validates {"skuType","sku","playerId","profileId","offerToken"?}, then queues an action that
   * fetches the product details and launches the billing flow; each early error goes to
   * purchaseListener on the calling thread.
   */
  private void purchaseInternal(@NonNull final Activity activity, @NonNull final String params) {
    String method = "GooglePlayBillingProvider.purchase()";
    Log.apiCalled(method, params);

    if (billingClient == null) {
      GooglePlayBillingResponse.Builder builder = GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR
              .getBuilder()
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);
      return;
    }

    String skuType;
    String sku;
    String playerId;
    String profileId;
    String offerToken;
    GooglePlayBillingResponse.Builder builder;
    try {
      JSONObject rootObj = new JSONObject(params);

      skuType = rootObj.getString("skuType");
      sku = rootObj.getString("sku");
      playerId = rootObj.getString("playerId");
      profileId = rootObj.getString("profileId");
      // optString returns "" when the key is missing, so offerToken is optional here and required
      // only by the subscription check below.
      offerToken = rootObj.optString("offerToken");
    } catch (JSONException e) {
      e.printStackTrace();

      builder = GooglePlayBillingResponse.Response.REQUEST_PARSING_ERROR
              .getBuilder()
              .setDetailMessage(e.getMessage())
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);
      return;
    }

    if (skuType.isEmpty()) {
      builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
              .getBuilder()
              .setDetailMessage("skuType is empty.")
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);
      return;
    }

    // For subscriptions, feature support is checked before offerToken, so a device without
    // subscription support reports FEATURE_NOT_SUPPORTED_ERROR even when the token is missing.
    if (skuType.equals("subs")) {
      if (billingClient.isFeatureSupported("subscriptions").getResponseCode() != 0) {
        builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR
                .getBuilder()
                .setResponseData(getSingleMap("purchases", new JSONArray()));

        apiCallback(purchaseListener, method, builder);
        return;
      }

      if (offerToken.isEmpty()) {
        builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                .getBuilder()
                .setDetailMessage("offerToken is empty.")
                .setResponseData(getSingleMap("purchases", new JSONArray()));

        apiCallback(purchaseListener, method, builder);
        return;
      }
    }

    if (sku.isEmpty()) {
      builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
              .getBuilder()
              .setDetailMessage("sku is empty.")
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);
      return;
    }

    if (playerId.isEmpty()) {
      builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
              .getBuilder()
              .setDetailMessage("playerId is empty.")
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);
      return;
    }

    if (profileId.isEmpty()) {
      builder = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
              .getBuilder()
              .setDetailMessage("profileId is empty.")
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);

      return;
    }

    // Builds one product from sku and skuType; the feature check below can still stop the request
    // before this is used.
    QueryProductDetailsParams.Product skuDetailsParams =
            QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(skuType)
                    .build();

    if (billingClient.isFeatureSupported("fff").getResponseCode() != 0) {
      builder = GooglePlayBillingResponse.Response.FEATURE_NOT_SUPPORTED_ERROR
              .getBuilder()
              .setResponseData(getSingleMap("purchases", new JSONArray()));

      apiCallback(purchaseListener, method, builder);
      return;
    }

    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    productList.add(skuDetailsParams);

    QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

    // The action ends through done in one of three ways: MARKET_ERROR when the query fails,
    // REQUEST_PARAMETER_ERROR when no product is found, or later through onPurchasesUpdated once
    // the flow is launched.
    BillingCallable action = new BillingCallable() {
      @Override
      public void work(Callback<String> done) {
        // Reads the field when the action runs, not when it was built, so it uses whatever client
        // is current at that time.
        BillingClient billingClient = getBillingClient(GooglePlayBillingProvider.this);
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                  @Override
                  public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult productDetailsResult) {

                    Log.d(
                            TAG,
                            "[queryProductDetailsAsync::onProductDetailsResponse] result: "
                                    + billingResult.getResponseCode()
                                    + ", "
                                    + billingResult.getDebugMessage()
                                    + ", productDetailsListSize: "
                                    + productDetailsResult.getProductDetailsList().size()
                                    + ", unfetchedProductListSize: "
                                    + productDetailsResult.getUnfetchedProductList().size()
                    );

                    // A failed details query ends the action at once with MARKET_ERROR and an
                    // empty purchases array, so no billing flow is launched.
                    if (billingResult.getResponseCode() != 0) {
                      String resultString = GooglePlayBillingResponse.Response.MARKET_ERROR
                              .getBuilder()
                              .setDetailCode(billingResult.getResponseCode())
                              .setDetailMessage(billingResult.getDebugMessage())
                              .setResponseData(createSingleMap(GooglePlayBillingProvider.this, "purchases", new JSONArray()))
                              .build()
                              .encodeToJsonString();
                      done.invoke(resultString);

                      return;
                    }

                    // A zero result code with an empty list means Play does not know the sku,
                    // which is reported as a parameter error.
                    if (productDetailsResult.getProductDetailsList().isEmpty()) {
                      String resultString = GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR
                              .getBuilder()
                              .setDetailMessage("sku is invalid. The product is not registered on GooglePlayConsole.")
                              .setResponseData(createSingleMap(GooglePlayBillingProvider.this, "purchases", new JSONArray()))
                              .build()
                              .encodeToJsonString();
                      done.invoke(resultString);

                      return;
                    }

                    // Stored before the flow is posted so that onPurchasesUpdated, which the
                    // billing client calls when the flow finishes, can end this action through
                    // done.
                    setPurchaseCallback(GooglePlayBillingProvider.this, done);

                    // The billing flow is launched on the main thread
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                      @Override
                      public void run() {

                        // Only the first returned product is used; the query held a single
                        // product, so at most one is expected.
                        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsListBuilder =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetailsResult.getProductDetailsList().get(0));
                        // The offer token is only attached for subscriptions; for other types a
                        // supplied offerToken is ignored.
                        if (skuType.equals("subs")) {
                          productDetailsParamsListBuilder.setOfferToken(offerToken);
                        }
                        BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsListBuilder.build();

                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        productDetailsParamsList.add(productDetailsParams);

                        BillingFlowParams.Builder billingFlowParamsBuilder =
                                BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .setObfuscatedProfileId(profileId);

                        // playerId was checked non-empty above, so a null digest here means
                        // hashing failed, and the flow then launches without an account id.
                        String digestedPlayerId = digestSha256For(GooglePlayBillingProvider.this, playerId);
                        if (digestedPlayerId != null) {
                          Log.d(TAG, "digested playerId: " + digestedPlayerId);
                          billingFlowParamsBuilder.setObfuscatedAccountId(digestedPlayerId);
                        }

                        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

                        BillingClient billingClient = getBillingClient(GooglePlayBillingProvider.this);
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                      }
                    });
                  }
                }
        );
      }
    };

    // The completion string is posted to the main thread and delivered to purchaseListener as read
    // at delivery time, so a listener set later still receives it.
    executor.execute(action, new Callback<String>() {
      @Override
      public void invoke(final String s) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          @Override
          public void run() {
            Log.apiCallback(method, s);

            if (getPurchaseListener(GooglePlayBillingProvider.this) != null)
              getPurchaseListener(GooglePlayBillingProvider.this).onResponse(s);
          }
        });
      }
    });
  }

  /**
   * The observer is added on the main thread, as the lifecycle library expects; the first onStart
   * may arrive right after adding if the process is already started, which triggers an initial
   * sync.
   */
  private void registerLifecycleObserver() {
    if (isLifecycleObserverRegistered) return;

    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
          @Override
          public void onStart(@NonNull LifecycleOwner owner) {
            syncBillingConfigCountry();
          }
        });
      }
    });

    // Set before the posted runnable runs, so a second call made before it executes still sees
    // true and posts nothing more.
    isLifecycleObserverRegistered = true;
  }

  /**
   * Replaces any previous listener; null stops notifications, while the country is still tracked.
   */
  public static void setBillingConfigChangeListener(ResponseListener listener) {
    getInstance().billingConfigChangeListener = listener;
  }

  /**
   * Reached through setPurchaseListener; the new listener also receives purchase results still
   * pending, since delivery reads the field when it happens.
   */
  private void setPurchaseListenerInternal(ResponseListener listener) {
    this.purchaseListener = listener;
  }

  public static void showInAppMessage(Activity activity, ResponseListener result) {
    getInstance().showInAppMessageInternal(activity, result);
  }

  /**
   * Answers exactly once: with the in-app message result if it arrives within 5 seconds, otherwise
   * with a MARKET_ERROR about the disconnected service.
   */
  private void showInAppMessageInternal(Activity activity, ResponseListener result) {
    String method = "GooglePlayBillingProvider.showInAppMessage()";

    if (billingClient == null) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.NOT_INITIALIZED_ERROR.getBuilder()
      );
      return;
    }

    // Checked after the client check, so with no client the answer is NOT_INITIALIZED_ERROR even
    // when activity is also null.
    if (activity == null) {
      apiCallback(
              result,
              method,
              GooglePlayBillingResponse.Response.REQUEST_PARAMETER_ERROR.getBuilder()
      );
      return;
    }

    // Requests in-app messages of the category with id 2 only.
    InAppMessageParams inAppMessageParams = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(2)
            .build();

    // True once either the timeout or the response has answered; whichever side wins
    // compareAndSet(false, true) reports, and the other does nothing.
    final AtomicBoolean isTimeout = new AtomicBoolean(false);
    final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    // Runs on the main looper; if the real response already claimed the flag, compareAndSet fails
    // and nothing is reported twice.
    final Runnable timeoutRunnable = () -> {
      if (isTimeout.compareAndSet(false, true)) {
        Log.d(TAG, "[showInAppMessages] timeout - billing service may be disconnected.");
        apiCallback(
                result,
                method,
                GooglePlayBillingResponse.Response.MARKET_ERROR
                        .getBuilder()
                        .setDetailMessage("Service connection is disconnected.")
        );
      }
    };
    // 타임아웃 설정 (5000ms = 5초)
    timeoutHandler.postDelayed(timeoutRunnable, 5000);

    billingClient.showInAppMessages(
            activity,
            inAppMessageParams,
            new InAppMessageResponseListener() {
              @Override
              public void onInAppMessageResponse(@NotNull InAppMessageResult inAppMessageResult) {
                // Cancelling first stops the timeout in the usual case; the flag check below
                // covers a response that arrives after the timeout already fired.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                if (!isTimeout.compareAndSet(false, true)) {
                  return;
                }

                // The response code is always included, and the purchase token only when the
                // message returned one.
                HashMap<String, Object> responseData = new HashMap<>();
                responseData.put("inAppMessageResponseCode", inAppMessageResult.getResponseCode());
                String purchaseToken = inAppMessageResult.getPurchaseToken();
                if (!TextUtils.isEmpty(purchaseToken)) {
                  responseData.put("inAppMessagePurchaseToken", purchaseToken);
                }

                GooglePlayBillingResponse.Builder builder =
                        GooglePlayBillingResponse.Response.SUCCESS
                                .getBuilder()
                                .setResponseData(responseData);

                apiCallback(result, method, builder);

              }
            }
    );

  }

  /**
   * Called by the billing client when a launched flow ends; code 0 maps to SUCCESS, 1 to
   * USER_CANCELED and any other code to MARKET_ERROR, with all reported purchases encoded under
   * "purchases".
   */
  @Override
  public void onPurchasesUpdated(@NotNull BillingResult billingResult, List<Purchase> purchases) {
    // purchases may be null, for example on some errors; the size is then logged as empty and the
    // array stays empty.
    String size = purchases != null ? String.valueOf(purchases.size()) : "";
    Log.d(TAG, "[onPurchasesUpdated] result: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage() + ", size: " + size);

    JSONArray jsonArray = new JSONArray();

    if (purchases != null) {
      for (Purchase purchase : purchases) {
        GooglePlayBillingPurchase billingPurchase = new GooglePlayBillingPurchase(purchase);
        jsonArray.put(billingPurchase.encodeToJson());
      }
    }

    GooglePlayBillingResponse.Builder builder;

    switch (billingResult.getResponseCode()) {
      case 0:
        builder = GooglePlayBillingResponse.Response.SUCCESS
                .getBuilder();
        break;
      case 1:
        builder = GooglePlayBillingResponse.Response.USER_CANCELED
                .getBuilder();
        break;
      default:
        builder = GooglePlayBillingResponse.Response.MARKET_ERROR
                .getBuilder()
                .setDetailCode(billingResult.getResponseCode())
                .setDetailMessage(billingResult.getDebugMessage());
        break;
    }

    builder.setResponseData(getSingleMap("purchases", jsonArray));

    String responseString = builder.build().encodeToJsonString();

    // Without a stored purchase callback the result is built and then dropped, as it would be for
    // updates that no purchase action is waiting for.
    if (purchaseCallback != null)
      purchaseCallback.invoke(responseString);
  }

  /**
   * Private so instances come only from the holder; it only logs the version constant.
   */
  private GooglePlayBillingProvider() {
    android.util.Log.d(TAG, "[GooglePlayBillingProvider] version: " + VERSION);
  }

  /**
   * Fetches the billing config and, on success, stores and reports the country only when it
   * differs from the cached value; failures are only logged, and the cached country keeps its old
   * value.
   */
  private void syncBillingConfigCountry() {
    if (billingClient == null) {
      Log.d(TAG, "syncBillingConfigCountry - billingClient is not ready.");
      return;
    }

    GetBillingConfigParams configParams = GetBillingConfigParams.newBuilder().build();

    billingClient.getBillingConfigAsync(
            configParams,
            new BillingConfigResponseListener() {
              @Override
              public void onBillingConfigResponse(@NonNull BillingResult billingResult, BillingConfig billingConfig) {
                // A null config is treated like a failure even with code 0, so the cached country
                // never becomes null.
                if (billingResult.getResponseCode() == 0 && billingConfig != null) {
                  String currentCountryCode = GooglePlayBillingProvider.getBillingConfigCountry(GooglePlayBillingProvider.getProviderInstance());
                  String countryCode = billingConfig.getCountryCode();
                  // onBillingConfigResponse가 호출될 때마다 콜백을 주는 것이 아니라,
                  // 값이 바뀌었을 경우에만 콜백함
                  if (currentCountryCode.equals(countryCode)) {
                    Log.d(TAG, "onBillingConfigResponse countryCode is not changed : " + countryCode);
                    return;
                  }

                  Log.d(TAG, "onBillingConfigResponse countryCode is changed : " + currentCountryCode + " -> " + countryCode);
                  // The cache is updated before the listener runs, so a getBillingConfigCountry
                  // call inside the listener already returns the new code.
                  setBillingConfigCountry(GooglePlayBillingProvider.getProviderInstance(), countryCode);

                  ResponseListener listener = getBillingConfigChangeListener(GooglePlayBillingProvider.getProviderInstance());
                  if (listener != null) {
                    listener.onResponse(countryCode);
                  }
                } else {
                  Log.d(TAG, "onBillingConfigResponse failed : " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
                }
              }
            }
    );

  }

  static void invokeApiCallback(GooglePlayBillingProvider instance, ResponseListener result,
                                String method, @NonNull GooglePlayBillingResponse.Builder builder) {
    instance.apiCallback(result, method, builder);
  }

  static void notifyConsumeCompleted(GooglePlayBillingProvider instance, ResponseListener result, String method,
                                     @NonNull BillingResult billingResult, @NonNull Object purchaseToken) {
    instance.consumeCompleted(result, method, billingResult, purchaseToken);
  }

  static String digestSha256For(GooglePlayBillingProvider instance, String plainText) {
    return instance.digestSha256(plainText);
  }

  static HashMap createSingleMap(GooglePlayBillingProvider instance, String key, Object value) {
    return instance.getSingleMap(key, value);
  }

  static void triggerSyncBillingConfigCountry(GooglePlayBillingProvider instance) {
    instance.syncBillingConfigCountry();
  }

  static GooglePlayBillingProvider getProviderInstance() {
    return getInstance();
  }

  /**
   * Returns the field as it is now, which lets callbacks built earlier reach a client created
   * later.
   */
  static BillingClient getBillingClient(GooglePlayBillingProvider provider) {
    return provider.billingClient;
  }

  /**
   * Takes a raw Callback; onPurchasesUpdated invokes it with the encoded response string.
   */
  static void setPurchaseCallback(GooglePlayBillingProvider provider, Callback callback) {
    provider.purchaseCallback = callback;
  }

  static ResponseListener getPurchaseListener(GooglePlayBillingProvider provider) {
    return provider.purchaseListener;
  }

  /**
   * Replaces the listener that purchase() reports to, including for results of purchases already
   * under way.
   */
  static void setPurchaseListener(ResponseListener listener) {
    getInstance().setPurchaseListenerInternal(listener);
  }

  /**
   * Reads the cached value without fetching; used by syncBillingConfigCountry to compare against
   * the fresh country code.
   */
  static String getBillingConfigCountry(GooglePlayBillingProvider provider) {
    return provider.billingConfigCountry;
  }

  static void setBillingConfigCountry(GooglePlayBillingProvider provider, String billingConfigCountry) {
    provider.billingConfigCountry = billingConfigCountry;
  }

  static ResponseListener getBillingConfigChangeListener(GooglePlayBillingProvider provider) {
    return provider.billingConfigChangeListener;
  }
}
