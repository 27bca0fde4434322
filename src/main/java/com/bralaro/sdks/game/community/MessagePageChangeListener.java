/*
 * Keeps a MessageFragment's tabs and delete bar in step with its pager, writing the fragment's
 * package-visible fields directly. Only onPageSelected does work.
 */
package com.bralaro.sdks.game.community;

import android.support.v4.view.ViewPager;
import android.view.View;

class MessagePageChangeListener implements ViewPager.OnPageChangeListener {
    final MessageFragment fragment;

    MessagePageChangeListener(MessageFragment messageFragment) {
        fragment = messageFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 (personal) shows the delete bar and restores the selection counter from the
        // personal adapter, because updates from a hidden page are skipped. Page 1 hides the bar
        // and leaves the counter text unchanged. Other positions are ignored.
        if (position == 0) {
            fragment.deleteLayout.setVisibility(View.VISIBLE);
            fragment.personalTab.setChecked(true);
            fragment.updateSelectedCount(fragment.personalAdapter.getSelectedCount());
        } else if(position == 1){
            fragment.systemTab.setChecked(true);
            fragment.deleteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
