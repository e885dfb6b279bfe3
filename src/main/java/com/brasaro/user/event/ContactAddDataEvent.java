package com.brasaro.user.event;

/**
 * Marker subclass of BmSimpleJsonDataEvent with no members of its own.
 */
public class ContactAddDataEvent extends BmSimpleJsonDataEvent {
    //添加联系人
}
