/*
 * Serializable bean of a channel's three social links, with constants naming the JSON key each
 * link is read from.
 */
package com.selvevo.mobile.model;

import java.io.Serializable;

/**
 * One social_media entry of a channel. The constants are the JSON keys of its three links.
 */
public class SocialMedia implements Serializable {

    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String INSTAGRAM = "instagram";

    /**
     * All three start null, so a link that is never set reads back as null.
     */
    private String facebook, twitter, instagram;

    public SocialMedia() {
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }
}
