/*
 * Tab identifiers shared by the tab bars, which compare them with ==.
 */
package com.dorvalix.postgraduatestudent.view.tabbar;

/**
 * 定义常量
 */
public interface MultChooseTab {
    int BAR_ONE = 1001;
    int BAR_TWO = 1002;
    int BAR_THREE = 1003;
    int BAR_FOUR = 1004;
}
