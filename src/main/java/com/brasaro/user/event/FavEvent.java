/*
 * Plain subclass; its class is the only thing that sets it apart.
 */
package com.brasaro.user.event;

public class FavEvent extends BmSimpleJsonDataEvent {

     //收藏学习点

}
