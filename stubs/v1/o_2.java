package v1;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for Play Billing's purchases-updated listener (the code's name for it). */
public interface o_2 {
    void onPurchasesUpdated(f_2 billingResult, List<Purchase> purchases);
}
