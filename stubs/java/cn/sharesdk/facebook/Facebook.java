// Stand-in for ShareSDK's Facebook platform: its name, to pick it.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
