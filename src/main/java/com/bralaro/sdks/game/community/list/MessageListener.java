package com.bralaro.sdks.game.community.list;

import com.bralaro.sdks.game.community.model.MessageInfo;

/**
 * Told by a MessageAdapter (mode 0 personal, 1 system) about clicks and changed counts.
 */
public interface MessageListener {
    void onMessageClick(MessageInfo messageInfo);

    /**
     * selectedCount counts the chosen messages of the given mode.
     */
    void onSelectedCountChanged(int mode, int selectedCount);

    /**
     * Both counts are for the given mode's list.
     */
    void onUnreadCountChanged(int mode, int total, int unreadCount);
}
