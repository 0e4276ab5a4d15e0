package com.zenvetia.iap;

/**
 * The outcome of an in-app billing operation: the billing response code (0 = OK, or one of
 * IabHelper's own negative codes) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int aResponse, String aMessage) {
        mResponse = aResponse;
        mMessage = aMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
