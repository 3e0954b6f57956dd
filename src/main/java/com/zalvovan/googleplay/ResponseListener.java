/*
 * Single callback through which billing results, or a changed country code, reach the game as one
 * string.
 */
package com.zalvovan.googleplay;

/**
 * Receives a billing response as the JSON string of GooglePlayBillingResponse.encodeToJsonString,
 * or, for the billing-config change listener, the new country code.
 */
public interface ResponseListener {
  void onResponse(String response);
}
