// Stand-in for ZBar's SymbolSet: the codes read from the last frame.
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
