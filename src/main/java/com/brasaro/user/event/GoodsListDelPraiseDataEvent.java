/*
 * Empty BmSimpleJsonDataEvent subclass acting as a separate type.
 */
package com.brasaro.user.event;

public class GoodsListDelPraiseDataEvent extends BmSimpleJsonDataEvent {

     //取消好评
}
