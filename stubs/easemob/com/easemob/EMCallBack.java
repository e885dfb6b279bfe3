// Stand-in for the EaseMob IM SDK's EMCallBack (com.easemob), which no registry here serves:
// the answer of an IM call such as login.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
