package com.brasaro.user.event;

/**
 * No members of its own; only its type differs.
 */
public class OrgDetailDataEvent extends BmSimpleJsonDataEvent {

     //获取机构基本信息 详情展示
}
