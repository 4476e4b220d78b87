// Stand-in for ShareSDK's entry point: hands out platforms by name and keeps every share made,
// as (platform name, parameters), so a run can read them back.
package cn.sharesdk.framework;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final List<Map.Entry<String, Platform.ShareParams>> shares = new ArrayList<>();

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    static synchronized void record(Platform platform, Platform.ShareParams params) {
        shares.add(new AbstractMap.SimpleImmutableEntry<>(platform.getName(), params));
    }

    /**
     * Not in ShareSDK: a copy of every share made so far, oldest first.
     */
    public static synchronized List<Map.Entry<String, Platform.ShareParams>> getShares() {
        return new ArrayList<>(shares);
    }
}
