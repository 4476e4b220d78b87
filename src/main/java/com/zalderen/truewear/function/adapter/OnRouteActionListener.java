/*
 * Callback for an action on a route, identified by an action id.
 */
package com.zalderen.truewear.function.adapter;

import android.view.View;

import com.zalderen.truewear.entity.MyRoute;

public interface OnRouteActionListener {

    void onRouteAction(View view, int actionId, MyRoute route);
}
