// Stand-in for the SmartRefreshLayout 1.x API (not served by Maven Central): the refresh-layout
// interface handed to OnRefreshListener.
package com.scwang.smartrefresh.layout.api;

/**
 * Empty, unlike the real interface's many methods.
 */
public interface RefreshLayout {
}
