/*
 * Callback for a tap on a route, passing the view and route.
 */
package com.zalderen.truewear.function.adapter;

import android.view.View;

import com.zalderen.truewear.entity.MyRoute;

public interface OnRouteClickListener {

    void onRouteClick(View view, MyRoute route);
}
