/*
 * Marker type inheriting every field and setter unchanged.
 */
package com.brasaro.user.event;

public class GoodsLearnTopListDataEvent extends BmSimpleJsonDataEvent {

      //学习点顶部
}
