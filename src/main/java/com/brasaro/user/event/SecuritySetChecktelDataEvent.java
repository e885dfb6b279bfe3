package com.brasaro.user.event;

/**
 * Marker subclass; subscribers match it by class.
 */
public class SecuritySetChecktelDataEvent extends BmSimpleJsonDataEvent {
   //核实手机号
}
