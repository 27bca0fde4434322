/*
 * Shows battle and wealth ranking lists as pages of a pager with tabs, and builds only the lists
 * that the account's user type allows. Each built list gets a RankAdapter with this fragment as
 * its listener. The callbacks set the user's own-rank banner and animate it, store per-list note
 * JSON that decides whether the note button shows, and open detail pages. When only one list is
 * built it sits at page 0, whatever its kind, so list lookups use rankType - 1 instead of the
 * current page.
 */
package com.bralaro.sdks.game.community;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretro.view.CustomViewPager;
import com.bralaro.account.AccountManager;
import com.bralaro.util.DisplayUtil;
import com.bralaro.util.ResUtil;
import com.bralaro.sdks.game.community.model.RankItem;
import com.bralaro.sdks.game.community.list.RankAdapter;
import com.bralaro.sdks.game.community.list.RankListener;
import com.bralaro.sdks.game.login.BaseFragment;
import com.bralaro.sdks.game.login.ContentFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RankFragment extends CommunityBaseFragment implements View.OnClickListener, RankListener {
    CustomViewPager viewPager;
    private RadioGroup tabGroup;
    private RankPagerAdapter pagerAdapter;
    private ListView battleList;
    RankAdapter battleAdapter;
    private ListView wealthList;
    RankAdapter wealthAdapter;
    TextView selfRankText;
    /**
     * Account user type read in onCreateView. It decides which lists are built and how a list kind
     * maps to a page.
     */
    private int rankType;
    private View noteButton;
    /**
     * Key "kind|rank" of the last rank shown, used to avoid replaying the banner animation.
     */
    private String lastRankKey;
    /**
     * Maps a list kind (boxed Integer, 0 battle, 1 wealth) to that list's note JSONObject.
     */
    private Map rankNotes = new HashMap();

    /**
     * Set on the first banner animation and never cleared here, so the fade-in plays only once.
     */
    boolean selfRankAnimated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        view = inflater.inflate(getLayoutId("vsgm_tony_community_rank"), container, false);

        TextView subTitle = (TextView) view.findViewById(getViewId("sub_title"));
        Drawable leftDrawable;
        leftDrawable = getResources().getDrawable(ResUtil.getDrawableId("vsgm_tony_icon_here"));
        int drawableWidth = DisplayUtil.dpToPx(getActivity(), 16.0F);
        leftDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
        subTitle.setCompoundDrawables(leftDrawable, null, null, null);
        subTitle.setCompoundDrawablePadding(DisplayUtil.dpToPx(getActivity(), 4.0F));

        viewPager = (CustomViewPager) view.findViewById(getViewId("rank_pager"));

        tabGroup = (RadioGroup) view.findViewById(getViewId("rank_tab_group"));
        tabGroup.setOnCheckedChangeListener(new RankTabCheckListener(this));

        viewPager.addOnPageChangeListener(new RankPageChangeListener(this));

        // 0 shows both tabs, 1 only the battle tab, 2 only the wealth tab
        rankType = AccountManager.getInstance().getUserType();
        pagerAdapter = new RankPagerAdapter(this);

        View listView;
        RadioButton battleTab = (RadioButton) view.findViewById(getViewId("tab_battle"));
        // Both tabs start hidden and are shown only for the user types that build their list. A
        // type outside 0 to 2 builds no list at all, leaving an empty pager.
        battleTab.setVisibility(View.GONE);
        if (rankType == 0 || rankType == 1) {
            battleTab.setVisibility(View.VISIBLE);
            listView = inflater.inflate(getLayoutId("vsgm_tony_list"), null);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) listView.findViewById(getViewId("refresh_view"));
            battleList = (ListView) listView.findViewById(getViewId("list_view"));
            battleList.setDivider(getResources().getDrawable(getDrawableId("vsgm_tony_color_gray_line")));
            battleList.setDividerHeight(2);
            // Kind 0 here and kind 1 for wealth are the type values used as keys in rankNotes and
            // passed to updateSelfRank.
            battleAdapter = new RankAdapter(getActivity(), 0, battleList, refreshLayout);
            // Battle is added first, so with both lists built, battle is page 0 and wealth is page
            // 1, matching their kinds.
            pagerAdapter.addView(listView);
            initBattleList();
        }

        RadioButton wealthTab = (RadioButton) view.findViewById(getViewId("tab_wealth"));
        wealthTab.setVisibility(View.GONE);
        if (rankType == 0 || rankType == 2) {
            wealthTab.setVisibility(View.VISIBLE);
            listView = inflater.inflate(getLayoutId("vsgm_tony_list"), null);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) listView.findViewById(getViewId("refresh_view"));
            wealthList = (ListView) listView.findViewById(getViewId("list_view"));
            wealthList.setDivider(getResources().getDrawable(getDrawableId("vsgm_tony_color_gray_line")));
            wealthList.setDividerHeight(2);
            wealthAdapter = new RankAdapter(getActivity(), 1, wealthList, refreshLayout);
            pagerAdapter.addView(listView);
            initWealthList();
        }

        viewPager.setAdapter(pagerAdapter);

        selfRankText = (TextView) view.findViewById(getViewId("self_rank"));
        noteButton = view.findViewById(getViewId("rank_note_btn"));
        noteButton.setOnClickListener(this);

        return view;
    }

    public void dispatchEvent(BaseFragment fragment) {
        FragmentRegistry.showFragmentIn(CommunityFragment.class, fragment);
    }

    private void initBattleList() {
        battleList.setAdapter(battleAdapter);
        battleAdapter.setListener(this);
        battleAdapter.refresh();
    }

    private void initWealthList() {
        wealthList.setAdapter(wealthAdapter);
        wealthAdapter.setListener(this);
        wealthAdapter.refresh();
    }

    @Override
    public void updateSelfRank(int type, String rank) {
        try {
            // With both lists shown, reports for a list that is not on screen are dropped. With a
            // single list, reports are always accepted, because page and kind can differ: rankType
            // 2 puts wealth (kind 1) on page 0.
            if (type != viewPager.getCurrentItem() && rankType <= 0)
                return;
            // A null or "0" rank shows the not-in-rank text. A non-numeric rank makes
            // Integer.valueOf throw, which the empty catch swallows, leaving the text unchanged.
            if (rank == null || Integer.valueOf(rank) == 0) {
                selfRankText.setText(getResources().getString(ResUtil.getStringId("vsgm_tony_not_in_rank")));
            } else {
                // For example, kind 1 at rank 15 gives "1|15". If this matches the last key, the
                // text and animation are skipped. A later not-in-rank result stores a different
                // key, so the same rank after it animates again.
                String key = type + "|" + rank;
                if (key.equals(lastRankKey))
                    return;
                selfRankText.setText(getResources().getString(ResUtil.getStringId("vsgm_tony_rank_self"), rank));
                showSelfRankAnimation();
            }
            lastRankKey = type + "|" + rank;
        } catch (Exception e) {
        }
    }

    private void showSelfRankAnimation() {
        // fade in on the first call only, then fade out after a delay
        AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
        // Offsets count from the animation start, so the banner fades out from 3.0 s to 3.8 s.
        // RankAnimationListener receives this animation's events.
        fadeAnim.setStartOffset(3000);
        fadeAnim.setDuration(800);
        fadeAnim.setAnimationListener(new RankAnimationListener(this));
        AlphaAnimation showAnim;
        AnimationSet animationSet = null;
        if (!selfRankAnimated) {
            // The true argument makes the set share one interpolator across the fade-in and the
            // fade-out.
            animationSet = new AnimationSet(true);
            showAnim = new AlphaAnimation(0, 1);
            showAnim.setStartOffset(300);
            showAnim.setDuration(300);
            selfRankAnimated = true;
            selfRankText.startAnimation(showAnim);
            animationSet.addAnimation(showAnim);
            animationSet.addAnimation(fadeAnim);
        }
        if (animationSet == null) {
            selfRankText.startAnimation(fadeAnim);
        } else {
            selfRankText.startAnimation(animationSet);
        }
    }

    @Override
    public void onStateChanged(boolean state) {
        super.onStateChanged(state);
    }

    /**
     * Opens the detail page of the clicked rank item.
     */
    @Override
    public void onRankItemClick(RankItem item) {
        CommunityInterestFragment fragment = CommunityInterestFragment.newInstance(item);
        dispatchEvent(fragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("rank_note_btn")) {
            RankNoteDialog noteDialog;
            // With a single list the note is looked up by rankType - 1, otherwise by the current
            // page. A missing entry passes null to the dialog.
            if (rankType > 0) {
                noteDialog = new RankNoteDialog(getActivity(), (JSONObject) rankNotes.get(rankType - 1));
            } else {
                noteDialog = new RankNoteDialog(getActivity(), (JSONObject) rankNotes.get(viewPager.getCurrentItem()));
            }
            noteDialog.show();
        }
    }

    @Override
    public void resetToRankList() {
        // Only acts when this fragment is not top level. It swaps content_layout for a new
        // ContentFragment, pops the child back stack and redraws the lists. Any exception is
        // swallowed.
        if (!isTopLevel()) {
            try {
                replaceContent(ResUtil.getViewId("content_layout"),
                        new ContentFragment());
                onStateChanged(false);
                getChildFragmentManager().popBackStack();
                if (battleAdapter != null) {
                    battleAdapter.notifyDataSetChanged();
                }
                if (wealthAdapter != null) {
                    wealthAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The null checks are needed because an adapter exists only for a list the user type
        // allows.
        if (battleAdapter != null) {
            battleAdapter.notifyDataSetChanged();
        }
        if (wealthAdapter != null) {
            wealthAdapter.notifyDataSetChanged();
        }
        return super.onBackPressed();
    }

    @Override
    public void onNoteLoaded(int type, JSONObject note) {
        // The old entry is removed first, so a null or empty note clears a previously stored one.
        // Only non-empty objects are stored, and the button visibility is then recomputed.
        rankNotes.remove(type);
        if (note != null && note.length() > 0) {
            rankNotes.put(type, note);
        }
        updateNoteButton();
    }

    /**
     * Shows the note button only when a note is stored for the list on screen. For example,
     * rankType 2 checks key 1, and rankType 0 on page 1 also checks key 1.
     */
    final void updateNoteButton() {
        int type;
        if (rankType > 0) {
            type = rankType - 1;
        } else {
            type = viewPager.getCurrentItem();
        }
        if (rankNotes.containsKey(type) && rankNotes.get(type) != null) {
            noteButton.setVisibility(View.VISIBLE);
        } else {
            noteButton.setVisibility(View.GONE);
        }
    }
}
