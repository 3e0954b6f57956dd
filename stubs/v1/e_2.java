package v1;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.d_2;

/** Stand-in for Play Billing's billing-config listener (the code's name for it). */
public interface e_2 {
    void onBillingConfigResponse(f_2 billingResult, d_2 billingConfig);
}
