/*
 * Lists the user's routes and lets the user open one or delete several. onCreate wires the views
 * and posts a list request, and handleEvent handles the replies. For the list reply it refills the
 * shared routes list and starts a reverse-geocode lookup for each start or end point still named
 * "-". Each result is shown and also posted back to the server. RouteAdapter shares the same
 * routes list and keeps a parallel list of hidden CheckBoxes, indexed by position, that holds the
 * selection and check-box visibility for manage mode. Deleting posts the selected ids and drops
 * those rows locally, and a successful reply reloads the list.
 */
package com.zalderen.truewear.function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.AddressInfo;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.MyRoute;
import com.zalderen.truewear.function.adapter.OnRouteActionListener;
import com.zalderen.truewear.function.adapter.OnRouteClickListener;
import com.zalderen.truewear.helper.CoordinateConverter;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.SlidingButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRouteActivity extends BaseActivity implements View.OnClickListener, OnRouteActionListener {

    private RecyclerView routeListView = null;
    private TextView titleView;
    private LinearLayout topLeftLayout;
    private LinearLayout topRightLayout;
    private Gson gson = null;
    private ApiClient apiClient = null;

    private RouteAdapter adapter = null;
    /**
     * The same instance is handed to RouteAdapter, so clearing and refilling it in handleEvent, or
     * removing from it in removeSelected, changes what the adapter shows. Replacing it with a new
     * list would cut that link.
     */
    private List<MyRoute> routes = new ArrayList<>();

    private Context appContext;

    /**
     * Bottom bar with select-all and delete, made visible only while manage mode is on.
     */
    private LinearLayout manageLayout = null;
    private TextView selectAllView = null;
    private TextView deleteSelectedView = null;


    /**
     * Its text doubles as the mode flag: when it equals the B0008 string, manage mode is on;
     * otherwise the list is in view mode.
     */
    private TextView rightTitleView;
    private LinearLayout rightLayout;

    /**
     * 设置地址名称
     */
    private void resolvePointName(final MyRoute route, final int type) {
        // type 1 resolves the end point and any other value resolves the start point. Each acts
        // only when the stored name is the "-" placeholder and coordinates exist; otherwise it
        // returns without a request.
        String start = route.getStartPointName();
        String end = route.getEndPointName();
        String local = Locale.getDefault().getLanguage();
        String url = "";
        if (type == 1) {
            if (end != null && end.equals("-") && route.getEndLatlng() != null) {
                String endLatLngStr = route.getEndLatlng();
                // Coordinates are stored as "lat,lng", so "22.5,114.1" gives latitude 22.5 and
                // longitude 114.1. They are passed through CoordinateConverter.toGcj02 before
                // going into the geocode query.
                String[] strs = endLatLngStr.split(",");
                String latStr = strs[0];
                String lngStr = strs[1];
                double latDecimal = Double.valueOf(latStr);
                double lngDecimal = Double.valueOf(lngStr);
                LatLng endLatLng = new LatLng(latDecimal, lngDecimal);
                LatLng gLatLng = CoordinateConverter.toGcj02(endLatLng);

                // The address is requested in the language from getLanguageCode, so names follow
                // the app's current locale.
                url = "http://maps.google.cn/maps/api/geocode/json?latlng=" + gLatLng.latitude + "," + gLatLng.longitude +
                        "&sensor=false&language=" + getLanguageCode();
            } else
                return;
        } else {
            // The start name must not be null, since equals is called on it directly. A route with
            // no point yet has no coordinates to name.
            if (start.equals("-") && route.getStartLatlng() != null) {
                String startLatLngStr = route.getStartLatlng();
                String[] strs = startLatLngStr.split(",");
                String latStr = strs[0];
                String lngStr = strs[1];
                double latDecimal = Double.valueOf(latStr);
                double lngDecimal = Double.valueOf(lngStr);
                LatLng startLatLng = new LatLng(latDecimal, lngDecimal);
                LatLng gLatLng = CoordinateConverter.toGcj02(startLatLng);

                url = "http://maps.google.cn/maps/api/geocode/json?latlng=" + gLatLng.latitude + "," + gLatLng.longitude +
                        "&sensor=false&language=" + getLanguageCode();
            } else {
                return;
            }
        }
        Logger.debug("---------url=====" + url);
        // A new client is built for each lookup. handleEvent calls this twice per route, so n
        // routes can start up to 2n requests, and their callbacks may finish in any order.
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.get(url, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonStr = new String(responseBody);
                // The Geocoding JSON is mapped onto AddressInfo and only the first result's
                // formatted_address is used. A missing, empty or null-first results array leaves
                // the name as "-".
                AddressInfo addressInfo = new Gson().fromJson(jsonStr, AddressInfo.class);
                String address = "-";
                if (addressInfo.getResults() != null && addressInfo.getResults().size() > 0 && addressInfo.getResults().get(0) != null)
                    address = addressInfo.getResults().get(0).getFormatted_address();

                // The resolved name, even "-", is posted through updateLineLocation as "end" or
                // "start". The list is redrawn because this route is the same object held in
                // routes.
                if (type == 1) {
                    route.setEndPointName(address);
                    updateLineLocation(route.getId(), route.getEndPointName(), "end");
                } else {
                    route.setStartPointName(address);
                    updateLineLocation(route.getId(), route.getStartPointName(), "start");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the local name changes, and nothing is sent. Because this text
                // is not "-", a later call on the same object skips the lookup. Unlike the success
                // path, adapter.notifyDataSetChanged() is not called.
                if (type == 1) {
                    route.setEndPointName(getString(R.string.T0223));
                } else {
                    route.setStartPointName(getString(R.string.T0223));
                }
            }
        });
    }

    private void updateLineLocation(String lineId, String point, String type) {
        // Sends the line id, the place name and which end it is. Code 2 pairs the reply with case
        // 2 of handleEvent, which only shows a toast on a non-zero status.
        List<Bean> beans = new ArrayList<>();
        beans.add(new Bean("lineID", lineId));
        beans.add(new Bean("location", point));
        beans.add(new Bean("type", type));
        apiClient.postBeanForm(this, beans, "line/update_line_location", false, 2);
    }

    /**
     * 删除指定的几条数据
     */
    private void deleteRoutes(List<MyRoute> routes) {
        List<Bean> beans = new ArrayList<>();
        // Joins the ids with commas and then strips the trailing one: ids a and b build "a,b," and
        // then "a,b". With no selection realIds stays empty, but the request is still posted.
        String ids = "";
        for (int i = 0; i < routes.size(); i++) {
            MyRoute route = routes.get(i);
            ids += route.getId() + ",";
        }
        String realIds = "";
        if (!ids.equals(""))
            realIds = ids.substring(0, ids.length() - 1);
        else
            realIds = ids;
        beans.add(new Bean("lineID", realIds));
        // The reply comes back as event 1, whose success branch reloads the whole list from the
        // server.
        apiClient.postBeanForm(this, beans, "line/deletelines", true, 1);
    }

    private String getLanguageCode() {
        // Reads the language from the application's configuration locale, for example "en",
        // instead of from Locale.getDefault.
        String language = SApplication.appContext.getResources().getConfiguration().locale.getLanguage();
        Logger.debug(" >>> >>> local language: " + language);
        return language;
    }

    @Override
    public void onRouteAction(View view, int i, MyRoute route) {
        // Opens IndicateRouteActivity with the route's start name, end name and id under the
        // extras "start", "end" and "lid". A name still being geocoded is passed as it stands at
        // tap time.
        Intent intent = new Intent(MyRouteActivity.this, IndicateRouteActivity.class);
        intent.putExtra("start", route.getStartPointName());
        intent.putExtra("end", route.getEndPointName());
        intent.putExtra("lid", route.getId());
        startActivity(intent);
    }

    @Override
    public void handleEvent(Object... args) {
        super.handleEvent(args);
        // args[0] is the request code given to postBeanForm (0 list, 1 delete, 2 location update),
        // and args[1] is the reply body as a String.
        switch ((int) args[0]) {
            case 0:// 获取轨迹列表数据返回
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String data = args[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A status of 0 means success; any other value has the server's msg shown
                        // as a toast.
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            if (jsonObject.has("data")) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                // The list is cleared only when data is present, so a reply
                                // without it keeps the old rows.
                                routes.clear();
                                for (int k = 0; k < array.length(); k++) {
                                    String jsonStr = array.optString(k);
                                    MyRoute route = gson.fromJson(jsonStr, MyRoute.class);
                                    // Both lookups start before the route is added. Their
                                    // callbacks later change this same object and redraw the list.
                                    resolvePointName(route, 0);
                                    resolvePointName(route, 1);
                                    routes.add(route);
                                    Logger.debug("---------MyRoute=" + route.toString());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 1:// 删除轨迹信息返回
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String data = args[1].toString();
                    Logger.info(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            // Reloads instead of relying on the local removal, so the rows match
                            // the server after a delete.
                            loadRoutes();
                        } else
                            ToastUtils.showToast(getApplicationContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:// 上传地理位置信息
                if (args.length > 0 && args[1] != null && args[1] instanceof String) {
                    String data = args[1].toString();
                    Logger.debug(" ---------->>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status != 0)
                            ToastUtils.showToast(getApplicationContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-left area is registered with this listener, and tapping it closes the
        // screen.
        switch (v.getId()) {
            case R.id.top_left_linear:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myroute);
        apiClient = new ApiClient();
        gson = new Gson();
        // The adapter must exist before loadRoutes, because the reply handler calls
        // adapter.notifyDataSetChanged.
        setupViews();

        loadRoutes();
    }

    /**
     * 初始化控件
     */
    public void setupViews() {
        appContext = getApplication();
        routeListView = (RecyclerView) findViewById(R.id.myroute_lv);

        titleView = (TextView) findViewById(R.id.tvTitle);
        topLeftLayout = (LinearLayout) findViewById(R.id.top_left_linear);
        topRightLayout = (LinearLayout) findViewById(R.id.top_right_linear);
        titleView.setText(getString(R.string.T0037));
        // The same top_right_linear view is fetched again below as rightLayout and made visible,
        // which undoes this hide.
        topRightLayout.setVisibility(View.INVISIBLE);

        topLeftLayout.setOnClickListener(this);

        adapter = new RouteAdapter(this, routes);
        adapter.setRouteActionListener(this);
        routeListView.setLayoutManager(new LinearLayoutManager(this));
        routeListView.setAdapter(adapter);

        manageLayout = (LinearLayout) findViewById(R.id.layout_manage_message);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks every hidden backing box and redraws, so each bound row copies the
                // checked state into its visible box.
                adapter.selectAll(true);

            }
        });
        deleteSelectedView = (TextView) findViewById(R.id.tv_delete_selected);
        deleteSelectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read before removeSelected drops those rows. Then manage mode
                // is left: the title goes back to T0092, the bar is hidden and the boxes are
                // hidden.
                List<MyRoute> myRoutes = adapter.getSelectedRoutes();
                deleteRoutes(myRoutes);
                rightTitleView.setText(getString(R.string.T0092));
                manageLayout.setVisibility(View.GONE);
                adapter.setCheckBoxVisibility(View.GONE);
                adapter.removeSelected();
            }
        });


        rightLayout = (LinearLayout) findViewById(R.id.top_right_linear);
        rightLayout.setVisibility(View.VISIBLE);
        rightTitleView = (TextView) findViewById(R.id.title_right);
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap in manage mode leaves it. A tap in view mode enters it unless the list is
                // empty, and selectAll(false) clears any earlier selection.
                if (rightTitleView.getText().toString().equals(getString(R.string.B0008))) {
                    rightTitleView.setText(getString(R.string.T0092));
                    manageLayout.setVisibility(View.GONE);
                    adapter.setCheckBoxVisibility(View.GONE);
                } else {
                    if (routes.isEmpty())
                        return;
                    rightTitleView.setText(getString(R.string.B0008));
                    manageLayout.setVisibility(View.VISIBLE);
                    adapter.setCheckBoxVisibility(View.VISIBLE);
                    adapter.selectAll(false);
                }
            }
        });

    }


    /**
     * 获取轨迹列表数据
     */
    public void loadRoutes() {
        // Posts an empty parameter list, and the reply arrives as event 0.
        ArrayList<Bean> params = new ArrayList<Bean>();
        apiClient.postBeanForm(this, params, "line/list", true, 0);
    }

    /**
     * 列表adapter
     */
    public class RouteAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private Context context = null;
        private OnRouteClickListener itemClickListener = null;
        private List<MyRoute> routes;
        private SlidingButtonView slidingView = null;
        private OnRouteActionListener routeActionListener = null;

        /**
         * Backing CheckBoxes that are not added to any layout. Index i holds the checked state and
         * visibility for route i, and bindItem copies them onto the row's real box.
         */
        List<CheckBox> checkBoxes = new ArrayList<>();

        public RouteAdapter(Context context, List<MyRoute> dataList) {
            this.context = context;
            this.routes = dataList;
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }


        /**
         * Returns the default display's width in pixels, which bindItem uses to stretch each row's
         * content.
         */
        public int getScreenWidth(Context context) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            return width;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a row's id changes when rows above it are removed.
            return position;
        }

        public RouteViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_myroute_list_item, parent, false);

            view.setOnClickListener(this);

            // Each holder creation appends one hidden box per current route, so checkBoxes can
            // hold more entries than routes. getSelectedRoutes and removeSelected stop at
            // routes.size().
            for (int i = 0; i < routes.size(); i++) {
                CheckBox checkBox = new CheckBox(context);
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                checkBoxes.add(checkBox);
            }
            return new RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            this.bindItem((RouteViewHolder) viewHolder, position);
        }

        public void bindItem(final RouteViewHolder holder, final int position) {
            // position indexes routes and checkBoxes together.
            final MyRoute route = routes.get(position);
            if (route != null) {
                holder.timeView.setText(DateUtils.toLocalTime(route.getStartTime()));
                String startPoint = route.getStartPointName();
                // "-" is the placeholder until geocoding fills in a name. The end name may also be
                // null, and it is shown the same way.
                if (startPoint.equals("-"))
                    holder.startLineView.setText(getString(R.string.T0223));
                else
                    holder.startLineView.setText(startPoint);
                String endPoint = route.getEndPointName();
                if (endPoint == null)
                    holder.endLineView.setText(getString(R.string.T0223));
                else if (endPoint.equals("-"))
                    holder.endLineView.setText(getString(R.string.T0223));
                else
                    holder.endLineView.setText(endPoint);

                // The row content is set to the full screen width in pixels.
                holder.contentLayout.getLayoutParams().width = getScreenWidth(context);
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_message_select);
                        // The tag is set from position at the end of bindItem, so this is the
                        // index at bind time, not the holder's live adapter position.
                        int position = (int) checkBox.getTag();
                        // A hidden box means view mode, and the tap opens the route. A visible box
                        // means manage mode, and the tap toggles both the row's box and the
                        // backing box at the tagged index.
                        if (checkBox.getVisibility() == View.GONE) {//纯查看，点击跳转到轨迹页面
                            routeActionListener.onRouteAction(view, holder.getAdapterPosition(), route);
                        } else {
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                checkBoxes.get(position).setChecked(false);
                            } else {
                                checkBox.setChecked(true);
                                checkBoxes.get(position).setChecked(true);
                            }
                        }
                    }
                });

                holder.selectBox.setOnClickListener(new View.OnClickListener() {//方框被直接点击了～
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        // A direct tap has already toggled the box, so its new state is copied to
                        // the backing box.
                        checkBoxes.get(position).setChecked(((CheckBox) view).isChecked());
                    }
                });

                // The arrow shows only in view mode, judged from the backing box's visibility.
                if (checkBoxes.get(position).getVisibility() == View.VISIBLE) {
                    holder.arrowView.setVisibility(View.GONE);
                } else {
                    holder.arrowView.setVisibility(View.VISIBLE);
                }
                holder.selectBox.setChecked(checkBoxes.get(position).isChecked());
                holder.selectBox.setVisibility(checkBoxes.get(position).getVisibility());

                // The tag is set on every bind because holders are recycled across positions.
                holder.selectBox.setTag(position);
            }
        }

        public void setRouteActionListener(
                OnRouteActionListener routeActionListener) {
            this.routeActionListener = routeActionListener;
        }

        class RouteViewHolder extends RecyclerView.ViewHolder {
            public TextView timeView;
            public TextView startLineView;
            public TextView endLineView;
            public CheckBox selectBox;
            public ViewGroup contentLayout;
            public ImageView arrowView;

            public RouteViewHolder(View parent) {
                super(parent);
                com.zhy.autolayout.utils.AutoUtils.autoSize(parent);
                this.timeView = (TextView) parent.findViewById(R.id.myroute_tv_time);
                this.startLineView = (TextView) parent.findViewById(R.id.myroute_tv_startline);
                this.endLineView = (TextView) parent.findViewById(R.id.myroute_tv_endline);
                this.contentLayout = (ViewGroup) parent.findViewById(R.id.layout_content);
                this.selectBox = (CheckBox) parent.findViewById(R.id.cb_message_select);
                this.arrowView = (ImageView) parent.findViewById(R.id.imageView3);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.newViewHolder(parent, viewType);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onRouteClick(v, (MyRoute) v.getTag());
            }
        }

        public void selectAll(Boolean checked) {
            // Sets every backing box, including any past routes.size(), then redraws so the rows
            // pick up the state.
            for (CheckBox box : checkBoxes) {
                box.setChecked(checked);
            }
            this.notifyDataSetChanged();
        }

        public void removeSelected() {
            // Iterates a copy while removing from the live lists. position is stepped back after
            // each removal so it keeps matching the shrunken lists. Example with three routes and
            // boxes 0 and 2 checked: index 0 is removed and position returns to 0. Old row 1 is
            // then seen unchecked at index 0. Old row 2, now at index 1, is removed, which leaves
            // only old row 1.
            List<CheckBox> list = new ArrayList<>(checkBoxes);
            int position = 0;
            for (CheckBox checkBox : list) {
                if (checkBox.isChecked()) {
                    if (routes.size() - 1 >= position) {
                        checkBoxes.remove(position);
                        routes.remove(position);
                        position--;
                    }
                }
                position++;
            }
            this.notifyDataSetChanged();
        }

        public List<MyRoute> getSelectedRoutes() {
            int position = 0;
            List<MyRoute> list = new ArrayList<>();
            for (CheckBox box : checkBoxes) {
                // Walks the backing boxes in order and takes the route at the same index, skipping
                // boxes past the end of routes. The result keeps list order.
                if (box.isChecked() && routes.size() - 1 >= position) {
                    list.add(routes.get(position));
                }
                position++;
            }
            return list;
        }

        public void setCheckBoxVisibility(int visibility) {
            // Visibility is stored on the backing boxes, and the redraw copies it to each row's
            // box and arrow.
            for (CheckBox box : checkBoxes) {
                box.setVisibility(visibility);
            }
            this.notifyDataSetChanged();
        }
    }
}
