package v1;

import com.android.billingclient.api.f_2;

/** Stand-in for Play Billing's consume listener (the code's name for it). */
public interface g_2 {
    void onConsumeResponse(f_2 billingResult, String purchaseToken);
}
