/*
 * Each with method sets one field and returns this event, so the setters chain.
 */
package com.mobileapptracker;

import java.util.List;

/** Stand-in for TUNE's event (an attribution service): the values an event is measured with. */
public class MATEvent {
    public final String name;
    public List<MATEventItem> eventItems;
    public double revenue;
    public String currencyCode;
    public String advertiserRefId;

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        eventItems = items;
        return this;
    }

    public MATEvent withRevenue(double value) {
        revenue = value;
        return this;
    }

    public MATEvent withCurrencyCode(String code) {
        currencyCode = code;
        return this;
    }

    public MATEvent withAdvertiserRefId(String id) {
        advertiserRefId = id;
        return this;
    }

    @Override
    public String toString() {
        return name + " items=" + eventItems + " revenue=" + revenue + " " + currencyCode + " ref=" + advertiserRefId;
    }
}
