/*
 * Gives every billing response the same JSON shape. A Response constant fixes code and message,
 * and its getBuilder starts a Builder whose optional setters add the store's detail and a data
 * map. build wraps that Builder, and encodeToJsonString reads its fields when called.
 */
package com.zalvovan.googleplay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One billing response:
 * {"code":..,"message":..,"detailCode":..,"detailMessage":..,"responseData":{..}}. detailCode and
 * detailMessage carry the store's own code and message where there is one.
 */
public class GooglePlayBillingResponse {
  public enum Response {
    SUCCESS(0, "Success."),
    USER_CANCELED(1, "User canceled."),
    MARKET_ERROR(2, "Market error."),
    NOT_INITIALIZED_ERROR(3, "Billing client is not initialized."),
    REQUEST_PARSING_ERROR(4, "Request parsing error."),
    REQUEST_PARAMETER_ERROR(5, "Request parameter error."),
    FEATURE_NOT_SUPPORTED_ERROR(6, "Feature is not supported.");

    private final int code;
    private final String message;

    Response(int code, String message) {
      this.code = code;
      this.message = message;
    }

    public Builder getBuilder() {
      return new Builder(this);
    }
  }

  public static class Builder {
    private final Response response;
    /**
     * These defaults mean an unset detail encodes as 0, "" and an empty object.
     */
    private int detailCode = 0;
    private String detailMessage = "";
    private Map<String, Object> responseData = new HashMap<>();

    private Builder(Response response) {
      this.response = response;
    }

    public Builder setDetailCode(int detailCode) {
      this.detailCode = detailCode;
      return this;
    }

    public Builder setDetailMessage(String detailMessage) {
      this.detailMessage = (detailMessage != null) ? detailMessage : "";
      return this;
    }

    public Builder setResponseData(Map<String, Object> responseData) {
      // Kept by reference, not copied, so later changes to the map show up in the encoded JSON.
      this.responseData = responseData;
      return this;
    }

    public GooglePlayBillingResponse build() {
      return new GooglePlayBillingResponse(this);
    }
  }

  /**
   * The response holds its Builder rather than copied values, so a setter called after build still
   * changes what encodeToJsonString writes.
   */
  private final Builder builder;

  private GooglePlayBillingResponse(Builder builder) {
    this.builder = builder;
  }

  public String encodeToJsonString() {
    JSONObject json = new JSONObject();
    try {
      // E.g. USER_CANCELED.getBuilder().build() encodes as code 1, message "User canceled.",
      // detailCode 0, detailMessage "" and responseData {}.
      json.put("code", builder.response.code)
              .put("message", builder.response.message)
              .put("detailCode", builder.detailCode)
              .put("detailMessage", builder.detailMessage)
              .put("responseData", new JSONObject(builder.responseData));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json.toString();
  }
}
