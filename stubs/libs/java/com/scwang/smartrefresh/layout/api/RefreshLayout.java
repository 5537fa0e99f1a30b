package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.1.x's RefreshLayout: the layout handed to the refresh and
 * load-more callbacks (the app only receives it).
 */
public interface RefreshLayout {
}
