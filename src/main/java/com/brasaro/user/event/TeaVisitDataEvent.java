package com.brasaro.user.event;

/**
 * use for simple data event
 */
public class TeaVisitDataEvent extends BmSimpleJsonDataEvent {
}
