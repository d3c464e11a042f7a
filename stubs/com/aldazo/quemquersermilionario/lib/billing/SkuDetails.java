// Stand-in for Google's in-app billing helper class SkuDetails: a product's store details. The stand-in store
// lists no products, so none is ever made.
package com.aldazo.quemquersermilionario.lib.billing;

public class SkuDetails {
    private final String mTitle;
    private final String mPrice;

    SkuDetails(String title, String price) {
        mTitle = title;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
