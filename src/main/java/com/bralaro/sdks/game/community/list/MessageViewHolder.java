/*
 * Holds the views of one message row for a MessageAdapter, together with the row's position and
 * two flags, singleLine and markedRead, kept beside them.
 */
package com.bralaro.sdks.game.community.list;

import android.view.View;
import android.widget.TextView;

class MessageViewHolder {
    final MessageAdapter adapter;
    int position;
    TextView nameText;
    TextView timeText;
    TextView contentText;
    View unreadPoint;
    View selectPoint;
    View selectClickView;
    View rootView;
    boolean singleLine;
    boolean markedRead;

    MessageViewHolder(MessageAdapter adapter) {
        this.adapter = adapter;
    }
}
