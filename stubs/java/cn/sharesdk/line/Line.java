// Stand-in for ShareSDK's Line platform: its name, to pick it.
package cn.sharesdk.line;

public class Line {
    public static final String NAME = "Line";
}
