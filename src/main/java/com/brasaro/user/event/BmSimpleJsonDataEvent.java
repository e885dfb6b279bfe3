/*
 * Base result event that carries a success flag plus either the JSON payload or a failure message.
 * Each setter flips success and returns this, so creating and filling an event chains in one
 * expression. The failure setter leaves data untouched.
 */
package com.brasaro.user.event;

import in.srain.cube.request.JsonData;

public class BmSimpleJsonDataEvent {

    public boolean success;
    public JsonData data;
    public String message;
    public boolean isHeader;

    public BmSimpleJsonDataEvent setSuccessData(JsonData data) {

        return setSuccessData(data, false);
    }


    public BmSimpleJsonDataEvent setSuccessData(JsonData data, boolean isHeader) {

        this.success = true;
        this.data = data;
        this.isHeader = isHeader;

        return this;
    }


    public BmSimpleJsonDataEvent setFailMessage(String message) {

        this.success = false;
        this.message = message;

        return this;
    }
}
