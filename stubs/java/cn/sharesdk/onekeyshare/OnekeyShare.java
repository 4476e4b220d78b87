// Stand-in for ShareSDK's one-key share panel: show() shares the set text, title, url or image at
// once to the platform set (no panel, no network) and tells the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void setText(String text) { params.setText(text); }
    public void setTitle(String title) { params.setTitle(title); }
    public void setUrl(String url) { params.setUrl(url); }
    public void setImagePath(String imagePath) { params.setImagePath(imagePath); }
    public void setPlatform(String platform) { this.platform = platform; }
    public void setCallback(PlatformActionListener callback) { this.callback = callback; }

    /**
     * Shares at once and ignores setSilent; with no platform set it shares to a null name, where
     * ShareSDK shows its panel.
     */
    public void show(Context context) {
        Platform target = ShareSDK.getPlatform(platform);
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
