package com.brasaro.user.event;

/**
 * Empty subclass; only its type distinguishes it.
 */
public class MainClassifyDataEvent extends BmSimpleJsonDataEvent {

//根据CATEGORY名取分类
}
