package v1;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.k_2;

/** Stand-in for Play Billing's product-details listener (the code's name for it). */
public interface m_2 {
    void onProductDetailsResponse(f_2 billingResult, k_2 productDetailsResult);
}
