// Stand-in for LoopView (com.weigan.loopview, a wheel picker no registry here serves): told the
// index of the item the wheel settles on.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
