package com.norretro.view;

/**
 * The loading, error and empty states shown over a page's content. showState takes 0 loading,
 * 1 error, 4 empty; setLoadState takes 0 content, 1 empty, 2 error.
 */
public interface LoadingListener {

    /**
     * showState and setLoadState number their states differently, so check which one a caller
     * uses.
     */
    interface OnRefreshButtonClickListener {
        void onRefreshButtonClick();
    }

    void setOnRefreshButtonClickListener(OnRefreshButtonClickListener listener);

    void showLoading();

    void showLoading(int state);

    void hideLoading();

    void showContent();

    void showState(int state);

    void showError(int state);

    void setLoadState(int state);
}
