package com.bralaro.sdks.game.community.list;

import com.bralaro.sdks.game.community.model.RankItem;

import org.json.JSONObject;

/**
 * Told by a RankAdapter (type 0 battle, 1 wealth) about row clicks and what a page load brings.
 */
public interface RankListener {
    void onRankItemClick(RankItem item);

    /** rank is null or "0" when the current role is not ranked. */
    void updateSelfRank(int type, String rank);

    /**
     * note is null when the page's reply carries no note object.
     */
    void onNoteLoaded(int type, JSONObject note);

    void resetToRankList();
}
