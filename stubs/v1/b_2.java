package v1;

import com.android.billingclient.api.f_2;

/** Stand-in for Play Billing's acknowledge-purchase listener (the code's name for it). */
public interface b_2 {
    void onAcknowledgePurchaseResponse(f_2 billingResult);
}
