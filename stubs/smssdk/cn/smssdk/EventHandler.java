// Stand-in for Mob SMSSDK's EventHandler (cn.smssdk), which no registry here serves: receives
// the answers of the SMS verification service, on a background thread.
package cn.smssdk;

public class EventHandler {

    /** result is SMSSDK.RESULT_COMPLETE on success; otherwise data is the Throwable. */
    public void afterEvent(int event, int result, Object data) {
    }
}
