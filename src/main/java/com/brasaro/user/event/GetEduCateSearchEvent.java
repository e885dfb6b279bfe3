/*
 * Empty event class reusing the base success, data and message fields.
 */
package com.brasaro.user.event;

public class GetEduCateSearchEvent extends BmSimpleJsonDataEvent {
    //搜索
}
