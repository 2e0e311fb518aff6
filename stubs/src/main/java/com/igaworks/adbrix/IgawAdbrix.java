package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for IGAWorks' adbrix event API (an ad analytics service): each call is kept in events, as
 * its name and values joined by '|', and logged. Nothing is sent anywhere.
 */
public class IgawAdbrix {
    public static final String TAG = "IgawAdbrix";
    public static final List<String> events = new ArrayList<String>();

    /** The currencies a purchase can be made in, by ISO 4217 code. */
    public enum Currency {
        KRW, USD, JPY, EUR, CNY, TWD, GBP;

        /** The currency for the code, in any case; null when the code is not one of them. */
        public static Currency getCurrencyByCurrencyCode(String code) {
            for (Currency currency : values()) {
                if (currency.name().equalsIgnoreCase(code)) return currency;
            }
            return null;
        }
    }

    private static void keep(Object... values) {
        StringBuilder event = new StringBuilder();
        for (Object value : values) {
            if (event.length() > 0) event.append('|');
            event.append(value);
        }
        events.add(event.toString());
        Log.i(TAG, event.toString());
    }

    public static void firstTimeExperience(String name) { keep("firstTimeExperience", name); }

    public static void firstTimeExperience(String name, String category) { keep("firstTimeExperience", name, category); }

    public static void retention(String name) { keep("retention", name); }

    public static void retention(String name, String category) { keep("retention", name, category); }

    public static void buy(String name) { keep("buy", name); }

    public static void buy(String name, String category) { keep("buy", name, category); }

    public static void purchase(Context context, String purchaseDataJson) { keep("purchase", purchaseDataJson); }

    public static void purchase(Context context, String orderId, String productId, String productName, double price,
                                int quantity, Currency currency, String category) {
        keep("purchase", orderId, productId, productName, price, quantity, currency, category);
    }

    public static void setAge(int age) { keep("setAge", age); }

    public static void setGender(int gender) { keep("setGender", gender); }
}
