// Stand-in for Google's in-app billing helper class Inventory: the stand-in store holds no purchases and no
// product details.
package com.aldazo.quemquersermilionario.lib.billing;

public class Inventory {

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
