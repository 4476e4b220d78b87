// Stand-in for ZBar's Symbol: one code read from a frame.
package net.sourceforge.zbar;

/**
 * Only the text is held; ZBar's Symbol also gives getType and getDataBytes.
 */
public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
