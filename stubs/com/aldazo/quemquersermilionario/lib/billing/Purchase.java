// Stand-in for Google's in-app billing helper class Purchase: a bought product (only a test's purchase makes one).
package com.aldazo.quemquersermilionario.lib.billing;

public class Purchase {
    private final String mSku;

    /**
     * Only the SKU is kept. The helper's own Purchase parses the purchase JSON and its signature.
     */
    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
