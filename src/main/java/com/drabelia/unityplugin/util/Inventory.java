package com.drabelia.unityplugin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases a user owns, by SKU.
 */
public class Inventory
{
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }

    /** The purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }
}
