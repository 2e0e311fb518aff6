package com.mobileapptracker;

/** Stand-in for TUNE's event item (an attribution service): one item of a measured event. */
public class MATEventItem {
    public final String item;
    public int quantity;
    public double revenue;

    public MATEventItem(String item) {
        this.item = item;
    }

    public MATEventItem withQuantity(int value) {
        quantity = value;
        return this;
    }

    public MATEventItem withRevenue(double value) {
        revenue = value;
        return this;
    }

    @Override
    public String toString() {
        return item + " x" + quantity + " " + revenue;
    }
}
