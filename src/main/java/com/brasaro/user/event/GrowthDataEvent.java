/*
 * Marker subclass reusing the base success, data and message fields.
 */
package com.brasaro.user.event;

public class GrowthDataEvent extends BmSimpleJsonDataEvent {
         //保成长详细信息

}
