package com.brasaro.user.event;

/**
 * Type-only marker. Content is in the inherited data.
 */
public class OrgIntroDataEvent extends BmSimpleJsonDataEvent {

     //获取机构 详细信息 (直接的图文信息)
}
