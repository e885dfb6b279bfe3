/*
 * Marker subclass; subscribers tell it apart by its type alone.
 */
package com.brasaro.user.event;

public class GetEduArtFavDataEvent extends BmSimpleJsonDataEvent {
    //获取文章信息 详情
}
