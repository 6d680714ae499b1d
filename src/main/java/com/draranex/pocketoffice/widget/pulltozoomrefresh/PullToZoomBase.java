package com.draranex.pocketoffice.widget.pulltozoomrefresh;

/**
 * Holds the listener shared by the pull-to-zoom-refresh views.
 */
public final class PullToZoomBase {

    /** Called when the user has pulled far enough to start a refresh. */
    public interface OnRefreshingListener {
        void onRefreshing();
    }

    private PullToZoomBase() {
    }
}
