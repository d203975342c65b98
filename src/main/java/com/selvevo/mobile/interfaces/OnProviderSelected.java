/*
 * Two callbacks keyed by a channel id string; updateCount also passes an int type.
 */
package com.selvevo.mobile.interfaces;

public interface OnProviderSelected {
    void updateBadgeCount(String channelId);
    void updateCount(String channelId, int type);
}
