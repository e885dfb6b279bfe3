package com.brasaro.user.event;

/**
 * Empty subclass of BmSimpleJsonDataEvent acting as its own type.
 */
public class SpecialGoodsListDataEvent extends BmSimpleJsonDataEvent {

    //专题列表信息
}
