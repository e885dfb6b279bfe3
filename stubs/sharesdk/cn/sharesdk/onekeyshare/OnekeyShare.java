package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for ShareSDK's OnekeyShare (a share service that cannot be had here): it holds what
 * is to be shared and shows it in a plain dialog instead of the share sheet.
 */
public class OnekeyShare {

    private String title;
    private String text;
    private String imageUrl;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Shows only a plain OK dialog of the fields instead of ShareSDK's platform share grid, so
     * nothing is actually shared.
     */
    public void show(Context context) {
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(text + "\n" + url + (imageUrl == null ? "" : "\n" + imageUrl))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
