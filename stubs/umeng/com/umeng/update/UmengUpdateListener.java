// Stand-in for Umeng's UmengUpdateListener (com.umeng.update), which no registry here serves:
// receives the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int status, UpdateResponse response);
}
