package com.pelretor.utils;

import java.util.List;

/**
 * One category row of the deals grid: its name (kept as the id) and its offers.
 */
public class DealOffers {
    private String id;
    private List<Offers> offers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
    }
}
