/*
 * Shows the boundary-crossing records of one fence, whose id comes from the "fenceID" intent
 * extra, as a pull-to-refresh list. initViews posts the first request, and handleEvent reads each
 * server reply. It parses the JSON into TransboundaryRecord objects kept in records, which
 * RecordAdapter draws as rows. A pull down resets the paging fields to the first page and posts
 * again. The refresh indicator is closed by whichever comes first: the reply or a message that
 * CrossingHandler receives 500 ms after the pull.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.TransboundaryRecord;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.StringUtil;
import com.zalderen.truewear.helper.ToastUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenceCrossingLineActivity extends BaseActivity {

    /**
     * Backing list for RecordAdapter; it is created in initViews before the first request and is
     * emptied and refilled by each reply.
     */
    private List<TransboundaryRecord> records;
    private RecordAdapter adapter;
    /**
     * These paging values go out with every request as "offset" and "pageSize"; a pull down puts
     * them back to 0 and 15.
     */
    private int offset = 0;
    private int pageSize = 15;
    private int pageIndex = 0;
    private boolean loadingMore = true;
    private ApiClient requester = null;
    private Gson gson;
    private Activity activity;
    /**
     * Both formats use Locale.ENGLISH so the numeric pattern parses the same under any device
     * locale. They are used only from getView, which runs on the UI thread; that matters because
     * SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    @BindView(R.id.pulltorefresh)
    PullToRefreshListView pulltorefresh;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.top_left_linear)
    LinearLayout topLeftLinear;

    private String fenceId;
    private final CrossingHandler handler = new CrossingHandler(this);

    /**
     * Holds the activity only through a WeakReference, so a pending delayed message does not keep
     * a finished activity alive; once the reference is cleared, the message is ignored.
     */
    private static final class CrossingHandler extends Handler {

        private final WeakReference<FenceCrossingLineActivity> activityRef;

        public CrossingHandler(FenceCrossingLineActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FenceCrossingLineActivity theActivity = activityRef.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                // 272 is the message posted 500 ms after each pull, and it only stops the refresh
                // indicator.
                case 272:
                    theActivity.pulltorefresh.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sends the fence id and the current paging values as form fields to the "line/outofbounds"
     * path. Nothing is returned here; handleEvent reads the reply text.
     */
    private void loadRecords(String fenceId) {
        List<Bean> params = new ArrayList<>();
        params.add(new Bean("offset", String.valueOf(offset)));
        params.add(new Bean("pageSize", String.valueOf(pageSize)));
        params.add(new Bean("id", fenceId));
        requester.postBeanForm(this, params, "line/outofbounds", true, 0);
    }

    @Override
    public void handleEvent(Object... ob) {
        super.handleEvent(ob);
        // ob[0] must be an Integer event code, or the cast throws. loadRecords passes 0 as the
        // last argument of postBeanForm, and only event 0 is acted on.
        int event = (Integer) ob[0];
        if (pulltorefresh.isRefreshing()) {
            pulltorefresh.onRefreshComplete();
        }
        switch (event) {
            case 0:
                if (ob.length > 1 && ob[1] != null) {
                    if (ob[1] instanceof String) {
                        // Each reply replaces the whole list, including a pull-up page; nothing is
                        // appended. The adapter is told of the clear at once.
                        if (records.size() > 0) {
                            records.clear();
                            adapter.notifyDataSetChanged();
                        }
                        String data = ob[1].toString();
                        Logger.debug(" >>>>>> data = " + data);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt gives 0 when "status" is absent, so such a reply takes the
                            // success path. Any non-zero status shows the server's msg as a toast
                            // and leaves the list cleared.
                            int status = jsonObject.optInt("status");
                            String msg = jsonObject.optString("msg");
                            if (status == 0) {
                                // getJSONArray throws when "data" is missing or is not an array.
                                // The catch below only prints the error, so the list stays empty.
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array element is turned back into text with optString,
                                    // and Gson maps it onto TransboundaryRecord by field name.
                                    TransboundaryRecord transboundaryRecord = gson.fromJson(array.optString(i), TransboundaryRecord.class);
                                    records.add(transboundaryRecord);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showToast(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText(R.string.T0109);
        titleRight.setVisibility(View.INVISIBLE);
        // The list has to exist before loadRecords is called, because the reply clears and fills
        // it.
        records = new ArrayList<>();
        activity = this;
        fenceId = getIntent().getStringExtra("fenceID");
        loadRecords(fenceId);
        adapter = new RecordAdapter();
        pulltorefresh.setAdapter(adapter);
        pulltorefresh.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets paging to the first 15 records, so a refresh asks for the first page
                // again rather than the page reached by pulling up.
                offset = 0;
                pageSize = 15;
                pageIndex = 0;
                loadingMore = false;
                loadRecords(fenceId);
                // The delayed 272 message closes the indicator after 500 ms even if no reply
                // arrives.
                handler.sendEmptyMessageDelayed(272, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Steps to the next page index, raises offset from it and posts the request. The
                // indicator is then closed the same way as for a pull down.
                pageIndex += 1;
                loadingMore = true;
                offset = pageIndex * pageSize + offset;
                loadRecords(fenceId);
                handler.sendEmptyMessageDelayed(272, 500);
            }
        });
    }

    @OnClick(R.id.top_left_linear)
    public void onClick() {
        // Sets the slide animation for the closing transition, then ends the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.finish();
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder vh;
            // Reuses a recycled row when one is given; the ViewHolder in its tag saves the
            // findViewById lookups on every bind.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(FenceCrossingLineActivity.this).inflate(R.layout.list_item_crossing_line, null);
                vh.imageView = (ImageView) convertView.findViewById(R.id.img_icon);
                vh.messageText = (TextView) convertView.findViewById(R.id.outoflineMsg);
                vh.timeText = (TextView) convertView.findViewById(R.id.outoflineTime);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            TransboundaryRecord record = records.get(i);
            ImageUtils.loadImage(vh.imageView, record.getPhoto());
            // The date is first parsed with the full pattern including seconds. Only when that
            // parse succeeds is the time text set, converted by DateUtils.toLocalTime. Any other
            // form is printed as a parse error and leaves the time text unset; showTime is only
            // logged.
            if (StringUtil.isNotEmpty(record.getCreateDate())) {
                try {
                    Date date = dateTimeFormat.parse(record.getCreateDate());
                    String showTime = shortDateFormat.format(date);
                    Logger.info(" >>>>>>> showSdf = " + showTime);
                    vh.timeText.setText(DateUtils.toLocalTime(record.getCreateDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (StringUtil.isNotEmpty(record.getUsername())) {
                // The message names the record's own member, the one who crossed.
                String msg = String.format(getString(R.string.T0241), record.getUsername());
                vh.messageText.setText(msg);
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imageView;
            private TextView messageText;
            private TextView timeText;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_crossing_line);
        // Views are bound before initViews, which writes to tvTitle and the list. requester and
        // gson are also created first, because initViews already posts a request and replies are
        // parsed with gson.
        ButterKnife.bind(this);
        requester = new ApiClient();
        gson = new Gson();
        initViews();
    }
}
