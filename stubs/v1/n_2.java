package v1;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.Purchase;

import java.util.List;

/** Stand-in for Play Billing's query-purchases listener (the code's name for it). */
public interface n_2 {
    void onQueryPurchasesResponse(f_2 billingResult, List<Purchase> purchases);
}
