/*
 * Pairs a title with a BaseFragment; both fields are public, set by the constructor, and can be
 * changed by any holder.
 */
package com.qs.qserp.entity;

import com.qs.qserp.ui.BaseFragment;

public class MainPageItem {
    public String title;
    public BaseFragment fragment;

    public MainPageItem(String title, BaseFragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
