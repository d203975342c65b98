/*
 * Callback that delivers read state, badge count, channel and user ids, an int sendByMe and a
 * forced-follow flag in one call.
 */
package com.selvevo.mobile.interfaces;

public interface ContentProviderMessageListener {
    void onContentProviderMessageReceived(boolean isRead, boolean isBadgeCount, int badgeCount, String channelId, String userId, int sendByMe, boolean isForcedFollowChannel);
}
