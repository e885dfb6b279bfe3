/*
 * Adds an isstatus tag. setSuccessIsstatus marks success and stores it while leaving data
 * unchanged.
 */
package com.brasaro.user.event;

public class MyOrdersAllDataEvent extends BmSimpleJsonDataEvent {

   //获取订单所有列表
    public String isstatus;

    public BmSimpleJsonDataEvent setSuccessIsstatus(String isstatus) {
        this.success = true;
        this.isstatus = isstatus;
        return this;
    }
}
