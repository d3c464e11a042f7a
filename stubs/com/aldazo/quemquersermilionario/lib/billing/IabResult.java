// Stand-in for Google's in-app billing helper class IabResult: the outcome of a stand-in billing call.
package com.aldazo.quemquersermilionario.lib.billing;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * The message is kept as given. The helper's own appends a description of the response code.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
