package com.brasaro.user.event;

/**
 * Carries only base fields. The type identifies the result to listeners.
 */
public class GoCommentsAddDataEvent extends BmSimpleJsonDataEvent {

/*
根据GOODS_ID
添加
评论信息
*/
}
