package com.brasaro.user.event;

/**
 * Adds nothing; the base fields carry the whole result.
 */
public class OrgMapDataEvent extends BmSimpleJsonDataEvent {

    //获取机构地址信息
}
