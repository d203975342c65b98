/*
 * Callback interface that passes one int index to increaseBadgeCount.
 */
package com.selvevo.mobile.interfaces;

public interface onMessageReceive {
    void increaseBadgeCount(int index);
}
