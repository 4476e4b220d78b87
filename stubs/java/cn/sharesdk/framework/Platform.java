// Stand-in for ShareSDK's Platform (a social network to share to). A share is recorded in
// ShareSDK.getShares() and reported complete to the platform's listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setText(String text) { values.put("text", text); }
        public void setTitle(String title) { values.put("title", title); }
        public void setUrl(String url) { values.put("url", url); }
        public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }

        public String getText() { return (String) values.get("text"); }
        public String getTitle() { return (String) values.get("title"); }
        public String getUrl() { return (String) values.get("url"); }
        public String getImagePath() { return (String) values.get("imagePath"); }
    }

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        ShareSDK.record(this, params);
        // Always reports success at once with an empty result; ShareSDK shares over the network
        // and can end in onError or onCancel.
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }
}
