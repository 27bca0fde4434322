/*
 * Holds the views of one ranking row for a RankAdapter: rank index as text and image, role photo,
 * name, level, server, ranked value, follow count, follow controls and the row's position.
 */
package com.bralaro.sdks.game.community.list;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class RankViewHolder {
    final RankAdapter adapter;
    int position;
    TextView rankIndexText;
    TextView roleNameText;
    TextView rankCountText;
    TextView roleLevelText;
    TextView serverNameText;
    TextView followCountText;
    ImageView rankIndexImage;
    ImageView rolePhoto;
    ImageView followIcon;
    ImageView rankMyImage;
    Button followButton;
    View followClickView;

    RankViewHolder(RankAdapter adapter) {
        this.adapter = adapter;
    }
}
