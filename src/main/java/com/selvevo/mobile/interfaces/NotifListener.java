/*
 * Two callbacks with no arguments, one named for awards and one for discounts.
 */
package com.selvevo.mobile.interfaces;

public interface NotifListener {
    public void onAwardReceive();
    public void onDiscountReceive();
}
