package v1;

/** Stand-in for Play Billing's in-app message listener (the code's name for it). */
public interface k_2 {
    void onInAppMessageResponse(l_2 inAppMessageResult);
}
