/*
 * Callback through which the tab bars report a newly selected tab's MultChooseTab constant.
 */
package com.dorvalix.postgraduatestudent.view.tabbar;

public interface MultBarClickListener {
    void onMultBarClick(int name);
}
