/*
 * Inherits everything; only the class name sets it apart.
 */
package com.brasaro.user.event;

public class GoodsListPraiseDataEvent extends BmSimpleJsonDataEvent {

     //好评
}
