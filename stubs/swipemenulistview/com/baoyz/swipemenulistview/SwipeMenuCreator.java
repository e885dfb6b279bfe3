// Stand-in for baoyz SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview), which no
// registry here serves: builds the menu of a list row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
