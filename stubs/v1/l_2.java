package v1;

/** Stand-in for Play Billing's in-app message result (the code's name for it). */
public class l_2 {
    public static final int NO_ACTION_NEEDED = 0;

    private final int responseCode;
    private final String purchaseToken;

    public l_2(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    /** getPurchaseToken */
    public String a() {
        return purchaseToken;
    }

    /** getResponseCode */
    public int b() {
        return responseCode;
    }
}
