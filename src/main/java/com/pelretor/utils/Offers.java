/*
 * A holder for one offer's fields, each kept as the String the server sends. Prices, amounts,
 * coordinates, views and likes are therefore text, and any caller that needs numbers must parse
 * them itself.
 */
package com.pelretor.utils;

/**
 * One offer of the deals grid, as DealsOffers and DealsOfferAdapter read it from the server.
 */
public class Offers {
    /**
     * Each field is null until its setter runs, and getters return that null as it is.
     */
    private String id, categoryid, categoryname, name, tagline, description, oldprice, storename, cityname,
            location, type, attachment, amount, latitude, longitude, coupancode, views, likes, url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCoupancode(String coupancode) {
        this.coupancode = coupancode;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The old price is kept as text, with no numeric check or formatting here.
     */
    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Coordinates are text, so a caller that needs numbers must parse them; for example,
     * Double.parseDouble("12.5") gives 12.5 but throws on empty or null text.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Views and likes are counts kept as text; nothing here checks that they are numeric.
     */
    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    /**
     * The url is stored as given, with no check that it parses.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
