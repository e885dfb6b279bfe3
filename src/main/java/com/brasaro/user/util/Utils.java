/*
 * Holds app-wide helpers: reading cached coordinates, setting up a screen's toolbar, checking
 * phone numbers, formatting count-downs and sizing goods images. The four share builders all go
 * through share, which joins Constants.BASE_URL() with a content path.
 */
package com.brasaro.user.util;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brasaro.user.R;

import cn.sharesdk.onekeyshare.OnekeyShare;
import in.srain.cube.request.JsonData;
import in.srain.cube.util.LocalDisplay;

public class Utils {

    /** The app's fallback position, which the start screen caches when no location comes. */
    public static final double FALLBACK_LATITUDE = 38.041947, FALLBACK_LONGITUDE = 114.484143;

    /** A number the cache holds as text, such as "latitude"; the fallback before one is cached (none yet, or an empty one). */
    public static double cachedNumber(ACache cache, String key, double fallback) {
        String value = cache.getAsString(key);
        // Any other text goes through Double.valueOf, so cached text "38.5" gives 38.5, while text
        // that is not a number throws NumberFormatException.
        return value == null || value.isEmpty() ? fallback : Double.valueOf(value);
    }

    /** Titles the screen's toolbar in white, with a back arrow that acts as the back key. */
    public static void toolBarUtil(Toolbar toolbar, String title, final Activity activity) {
        toolbar.setTitle(title);
        // Setting the activity title as well keeps the window's title in step with the toolbar's.
        activity.setTitle(title);
        toolbar.setTitleTextColor(activity.getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed keeps any back handling the screen has of its own,
                // which a plain finish would skip.
                activity.onBackPressed();
            }
        });
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so spaces, a country prefix or a twelfth digit
        // make it fail, and so does a number starting with 12.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** A count-down's time left, e.g. "59秒" or "1分05秒". */
    public static String formatDuring(long millis) {
        long seconds = millis / 1000;
        // Seconds are truncated: 59999 gives "59秒", and 65000 gives 65 s, shown as "1分05秒"; there
        // is no hour unit, so one hour shows as "60分00秒".
        return seconds < 60 ? seconds + "秒" : seconds / 60 + "分" + String.format("%02d", seconds % 60) + "秒";
    }

    /** Goods images span the screen width at 3:2. */
    public static int getGoodsImgHeight() {
        // Reads the width LocalDisplay holds at call time; the integer division drops the
        // fraction, so 1080 gives 720 and 1081 also gives 720.
        return LocalDisplay.SCREEN_WIDTH_PIXELS * 2 / 3;
    }

    public static OnekeyShare shareContent(Context context, JsonData goods) {
        // Takes the share texts from the goods' name and des fields, the image from the first
        // goods_img entry and the link from good_id.
        return share(goods.optString("name"), goods.optString("des"), goods.optJson("goods_img").optString(0),
                "/share/goods/" + goods.optString("good_id"));
    }

    public static OnekeyShare shareEdu(Context context, String name, String articleId, String imageUrl) {
        return share(name, name, imageUrl, "/share/article/" + articleId);
    }

    public static OnekeyShare shareVideo(Context context, String name, String id, String imageUrl) {
        return share(name, name, imageUrl, "/share/video/" + id);
    }

    public static OnekeyShare downContent(Context context) {
        // The invite carries no image, so null goes to setImageUrl.
        return share(context.getString(R.string.app_name), "邀请好友使用" + context.getString(R.string.app_name),
                null, "/download");
    }

    /**
     * Returns the share setup without showing it; the caller still has to show it.
     */
    private static OnekeyShare share(String title, String text, String imageUrl, String path) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        oks.setUrl(Constants.BASE_URL() + path);
        return oks;
    }
}
