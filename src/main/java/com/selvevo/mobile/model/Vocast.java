package com.selvevo.mobile.model;

import android.os.Parcel;

/**
 * An audio or video cast. It is a Message, so the player screens can read it back as one; the
 * given name is Message's giveName field under the name the cast lists use.
 */
public class Vocast extends Message {

    public Vocast() {
        super();
    }

    /**
     * Reads the same fields, in the same order, that Message.writeToParcel writes.
     */
    public Vocast(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR, so a parcelled Vocast comes back as a Vocast and not as a plain Message.
     */
    public static final Creator<Vocast> CREATOR = new Creator<Vocast>() {
        @Override
        public Vocast createFromParcel(Parcel in) {
            return new Vocast(in);
        }

        @Override
        public Vocast[] newArray(int size) {
            return new Vocast[size];
        }
    };

    public String getGivenName() {
        return getGiveName();
    }

    public void setGivenName(String givenName) {
        setGiveName(givenName);
    }
}
