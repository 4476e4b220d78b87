// Stand-in for ZBar's Android binding (net.sourceforge.zbar, a native barcode reader no registry
// here serves): the scanner settings the app sets.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
