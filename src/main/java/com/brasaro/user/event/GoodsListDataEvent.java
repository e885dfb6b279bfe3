/*
 * No added members; its class alone identifies the result.
 */
package com.brasaro.user.event;

public class GoodsListDataEvent extends BmSimpleJsonDataEvent {

    //课程列表信息
}
