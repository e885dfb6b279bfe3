/*
 * Marker subclass with no members beyond the base result fields.
 */
package com.brasaro.user.event;

public class GetSchoolDataEvent extends BmSimpleJsonDataEvent {

    //获取学校列表
}
