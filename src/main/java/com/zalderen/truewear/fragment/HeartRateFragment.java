/*
 * Shows heart-rate figures in two modes: day mode, with eight three-hour slots, and month mode,
 * with a seven-month half-year page. The setup methods rebuild the horizontal selector and send
 * requests through ApiClient.postBeanForm, each with a tag from 0 to 3. The replies come back to
 * handleEvent, which parses the JSON and then does one of two things: it refills the shared
 * chartValues list and redraws the line chart through showChart, or it fills the max, min and
 * average texts and the circle. The fields mode, selectedYear and halfIndex are shared state: the
 * radio group sets mode, the arrow handlers move selectedYear and halfIndex, and setupMonthView
 * and getMonthIndex read all three. onCreate must run before the views are built, because it
 * creates the client and sets the year and half that the first requests use.
 */
package com.zalderen.truewear.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.DateBean;
import com.zalderen.truewear.entity.HeartRateBean;
import com.zalderen.truewear.entity.LineChartData;
import com.zalderen.truewear.function.adapter.DateSelectAdapter;
import com.zalderen.truewear.function.adapter.WeekAdapter;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.NetworkUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.TimeSlotHelper;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.CircleProgressRed;
import com.zalderen.truewear.view.HeartRateLineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartRateFragment extends BaseFragment {

    @BindView(R.id.rg_day_month)
    RadioGroup radioGroupDayMonth;
    @BindView(R.id.radiobutton_day)
    RadioButton radiobutton_day;
    @BindView(R.id.radiobutton_month)
    RadioButton radiobutton_month;

    @BindView(R.id.id_recyclerview_horizontal)
    RecyclerView mRecyclerView;

    @BindView(R.id.rel_heart_rate)
    RelativeLayout rel_heart_rate;

    @BindView(R.id.tv_max)
    TextView tv_max;//最大心率

    @BindView(R.id.tv_min)
    TextView tv_min;//最小心率

    @BindView(R.id.tv_average_heart)
    TextView tv_average_heart;//平均心率

    @BindView(R.id.circle_progress)
    CircleProgressRed circleProgress;//心率圆圈

    @BindView(R.id.ivLeft)
    ImageView ivLeft;

    @BindView(R.id.ivRight)
    ImageView ivRight;

    /**
     * Replaced by a new instance on every showChart call, and null until the first chart reply
     * arrives, which is why both click listeners check it before moving the marker.
     */
    private HeartRateLineChart lineChart;
    //天的数据标题
    private List<DateBean> dateBeans;
    /**
     * Rebuilt by each setupDayView call; in day mode showChart reads its selected position to
     * place the chart marker.
     */
    private DateSelectAdapter dayAdapter;

    //一年分为上半年 下半年
    private WeekAdapter monthAdapter;
    //上半年日期
    private String[] firstHalfSuffixes = {"-12-01", "-01-01", "-02-01", "-03-01", "-04-01", "-05-01", "-06-01"};
    //下半年日期
    private String[] secondHalfSuffixes = {"-06-01", "-07-01", "-08-01", "-09-01", "-10-01", "-11-01", "-12-01"};

    //上半年标题
    private List<String> firstHalfTitles = Arrays.asList(ResourceUtils.getStringArray(R.array.Year1));
    //下半年标题
    private List<String> secondHalfTitles = Arrays.asList(ResourceUtils.getStringArray(R.array.Year2));

    /**
     * Upper bound for the right arrow, and the only year in which getMonthIndex can return a
     * non-zero slot.
     */
    private int currentYear = 0;//当前年
    private int selectedYear = 0;//上一年或者下一年
    /**
     * selectedYear is the displayed year. halfIndex selects the half by its parity and keeps
     * counting across years.
     */
    private int halfIndex = 0;//上下半年的标题的索引

    //网络请求
    private ApiClient httpClient;
    private Gson gson;

    private List<HeartRateBean> heartRateResponseBeans = new ArrayList<>();//一日

    /**
     * Reused by every chart reply: tag 0 reseeds it with eight zeros, tag 2 clears it, and
     * showChart may append padding to it and then keeps it as values.
     */
    private List<Float> chartValues = new ArrayList<>();

    //模式
    private int mode = 0;//0:天,1:月

    /**
     * Rebuilt from labels and values on each showChart call and handed to the new chart.
     */
    private List<LineChartData> data = new ArrayList<>();
    /**
     * Replaced by the list passed to showChart before anything reads it, so these starting numbers
     * are never drawn.
     */
    private List<Float> values = Arrays.asList(10000f, 80000f, 84f, 0f, 10f, 300f, 0f);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heartrate, container, false);
        //标题
        firstHalfTitles = Arrays.asList(getActivity().getResources().getStringArray(R.array.Year1));
        // Both title lists are reloaded from the activity's resources, replacing the field
        // initializer values, before initViews can build any adapter from them.
        secondHalfTitles = Arrays.asList(getActivity().getResources().getStringArray(R.array.Year2));
        // initViews sends requests at once; that works because the Fragment lifecycle calls
        // onCreate, which creates httpClient, before onCreateView.
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = new ApiClient();
        gson = new Gson();
        // Year and month come from the device clock, formatted in the default time zone.
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
        String yearText = yearFormat.format(new Date());//需要转换的日期
        currentYear = Integer.valueOf(yearText);
        selectedYear = currentYear;
        //获取当前月用于计算当前是上半年还是下半年
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.ENGLISH);
        String monthText = monthFormat.format(new Date());//需要转换的日期
        int month = Integer.valueOf(monthText);
        // halfIndex starts at 1 for January to June and at 2 for July to December. For example, in
        // September it is 2, so month mode opens on the second half of the current year. June
        // counts as the first half here, although both halves list June.
        if (month > 6) {//下半年
            halfIndex = 2;
        } else {
            halfIndex = 1;
        }
    }

    /*****
     * 绘制表格
     ****/
    private void showChart(List<Float> mList) {
        //绘制表格
        String labels[] = {"日", "一", "二", "三", "四", "五", "六", "七"};
        if (mode == 0) {
            // Day mode draws 8 labels, so a shorter list is padded with zeros; for example, 5
            // values get 3 zeros appended. The padding changes the caller's list itself, here the
            // shared chartValues field.
            int padCount = labels.length - mList.size();
            if (padCount > 0) {
                for (int i = 0; i < padCount; i++) {
                    mList.add(0f);
                }
            }
        } else {
            // Month mode uses seven labels, one per month slot, and no padding, so the list must
            // hold at least seven values or values.get throws IndexOutOfBoundsException.
            labels = new String[]{"日", "一" , "二", "三", "四", "五", "六"};
        }
        // The old chart is removed before the fresh one is added, so the container holds one chart
        // at a time.
        rel_heart_rate.removeAllViews();
        rel_heart_rate.removeAllViewsInLayout();
        lineChart = new HeartRateLineChart(getActivity());

        // values now points at the caller's list itself, so later changes to chartValues are seen
        // through values as well.
        this.values = mList;
        data.clear();
        // Label i is paired with values.get(i); entries past the label count are ignored.
        for (int i = 0; i < labels.length; i++) {
            LineChartData chartPoint = new LineChartData();
            chartPoint.setItem(labels[i]);
            chartPoint.setPoint((this.values.get(i)));
            data.add(chartPoint);
        }
        lineChart.setData(data);
        // mode decides which adapter's selection is highlighted. monthAdapter is set only by
        // setupMonthView.
        if (mode == 0) {
            int selectPosition = dayAdapter.getSelectedPosition();
            lineChart.setSelectPosition(selectPosition);
        } else {
            int selectPosition = monthAdapter.getSelectedPosition();
            lineChart.setSelectPosition(selectPosition);
        }

        rel_heart_rate.addView(lineChart);
    }

    @Override
    public void handleEvent(Object... data) {
        super.handleEvent(data);
        // data[0] is the tag passed as the last argument of postBeanForm: 0 from
        // requestDayChartHeartRate, 1 from requestMonthHeartRate, 2 from requestRangeHeartRate and 3
        // from requestDayHeartRate. Any other tag falls through and is ignored.
        switch ((int) data[0]) {
            case 0:
                // The reply is missing, null or not a String: the method returns without touching
                // the UI. The same guard opens each case.
                if (!(data.length > 1) || data[1] == null || !(data[1] instanceof String)) {
                    return;
                }
                String dayChartReply = data[1].toString();
                Logger.debug("-----------------获取一日的心率数据=" + dayChartReply);
                try {
                    JSONObject jb = new JSONObject(dayChartReply);
                    // optInt yields 0 when "status" is absent, so a reply with no status is
                    // handled as success.
                    int status = jb.optInt("status");
                    String msgText = jb.optString("msg");
                    if (status == 0) {//成功
                        // The eight zero slots match the eight day labels, so a slot that the
                        // reply omits is drawn at zero.
                        chartValues.clear();
                        for (int i = 0; i < 8; i++) {
                            chartValues.add(0f);
                        }
                        if (jb.has("data")) {
                            JSONArray jsonArray = jb.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String jsonData = jsonArray.optString(i);
                                HeartRateBean heartRateResponseBean = gson.fromJson(jsonData, HeartRateBean.class);
                                int healthtime = heartRateResponseBean.getHealthTimeType();
                                Logger.debug("==========" + heartRateResponseBean.toString());
                                heartRateResponseBeans.add(heartRateResponseBean);
                                float heartRate = heartRateResponseBean.getAverageHeartRate();
                                chartValues.add(healthtime - 1, heartRate);
                            }
                            showChart(chartValues);
                        } else {
                            // With no "data" key, the chart is drawn from the eight zeros alone.
                            showChart(chartValues);
                        }
                    } else {
                        // A non-zero status leaves the chart and texts as they were and only shows
                        // the server's msg.
                        ToastUtils.showToast(getActivity(), msgText);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the screen keeps its previous state.
                    e.printStackTrace();
                }
                break;
            case 1:
                if (!(data.length > 1) || data[1] == null || !(data[1] instanceof String)) {
                    return;
                }
                String monthReply = data[1].toString();
                Logger.debug("-----------------获取一个月的心率数据=" + monthReply);
                try {
                    JSONObject jb = new JSONObject(monthReply);
                    int status = jb.optInt("status");
                    String msgText = jb.optString("msg");
                    if (status == 0) {//成功
                        if (jb.has("data")) {
                            // Here "data" is a single object parsed into one HeartRateBean, unlike
                            // tags 0 and 2, which read arrays.
                            String jsonData = jb.optString("data");
                            HeartRateBean heartRateResponseBean = gson.fromJson(jsonData, HeartRateBean.class);

                            Logger.debug("-----onItemClick=" + heartRateResponseBean.toString());

                            // trimZeros drops trailing fraction zeros, so for example "72.0" is
                            // shown as "72".
                            tv_average_heart.setText(trimZeros(String.valueOf(heartRateResponseBean.getAverageHeartRate())));
                            tv_max.setText(trimZeros(String.valueOf(heartRateResponseBean.getMaxHeartRate())));
                            tv_min.setText(trimZeros(String.valueOf(heartRateResponseBean.getMinHeartRate())));
                            circleProgress.setCurrentSetps(trimZeros(String.valueOf(heartRateResponseBean.getHeartRate())));

                        }
                    } else {
                        ToastUtils.showToast(getActivity(), msgText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (!(data.length > 1) || data[1] == null || !(data[1] instanceof String)) {
                    return;
                }
                String halfYearReply = data[1].toString();
                Logger.debug("-----------------半年的心率数据=" + halfYearReply);
                try {
                    JSONObject jb = new JSONObject(halfYearReply);
                    int status = jb.optInt("status");
                    String msgText = jb.optString("msg");
                    if (status == 0) {//成功
                        // Cleared with no zero seeding: the chart gets one point per array
                        // element, in reply order.
                        chartValues.clear();
                        if (jb.has("data")) {
                            JSONArray jsonArray = jb.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String jsonData = jsonArray.optString(i);
                                // Each array element is a bare number, which Gson reads as a
                                // Float.
                                float heartRate = gson.fromJson(jsonData, Float.class);
                                Logger.debug("==========count=" + heartRate);
                                chartValues.add(heartRate);
                            }
                            showChart(chartValues);
                        } else {
                            showChart(chartValues);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), msgText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (!(data.length > 1) || data[1] == null || !(data[1] instanceof String)) {
                    return;
                }
                String slotReply = data[1].toString();
                Logger.debug("-----------------获取某个时间段数据=" + slotReply);
                try {
                    JSONObject jb = new JSONObject(slotReply);
                    int status = jb.optInt("status");
                    String msgText = jb.optString("msg");
                    if (status == 0) {//成功
                        // optString returns "" when "data" is missing, and Gson.fromJson returns
                        // null for empty input; the next line covers that case.
                        String jsonData = jb.optString("data");
                        HeartRateBean heartRateResponseBean = gson.fromJson(jsonData, HeartRateBean.class);
                        if (heartRateResponseBean == null) heartRateResponseBean = new HeartRateBean(); // no data: a slot without readings shows zeros

                        tv_average_heart.setText(trimZeros(String.valueOf(heartRateResponseBean.getAverageHeartRate())));
                        tv_max.setText(trimZeros(String.valueOf(heartRateResponseBean.getMaxHeartRate())));
                        tv_min.setText(trimZeros(String.valueOf(heartRateResponseBean.getMinHeartRate())));
                        circleProgress.setCurrentSetps(trimZeros(String.valueOf(heartRateResponseBean.getHeartRate())));
                    } else {
                        ToastUtils.showToast(getActivity(), msgText);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only strings with a dot after the first character are changed, so an integer such as "100"
     * stays whole instead of losing its zeros. Traces: "100.0" becomes "100." and then "100";
     * "72.50" becomes "72.5". A null argument throws NullPointerException.
     */
    public static String trimZeros(String number) {
        String trimmed;
        if (number.indexOf(".") > 0) {
            //去掉多余的0
            trimmed = number.replaceAll("0+?$", "");
            //如最后一位是.则去掉
            trimmed = trimmed.replaceAll("[.]$", "");
        } else
            trimmed = number;
        return trimmed;
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        /*****
         * 绘制天
         ****/
        setupDayView();

        // The same saved slot index that setupDayView just gave dayAdapter, so the first summary
        // request matches the highlighted slot. It must be 0 to 7, or dateBeans.get throws.
        int selectPosition = TimeSlotHelper.getInstance().getTimeSlot();
        requestDayHeartRate(dateBeans.get(selectPosition).getWeek());

        // 单选框切换不同状态
        radioGroupDayMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radiobutton_day.getId() == checkedId) {//天
                    mode = 0;
                    // Arrows are hidden in day mode, and both arrow handlers also ignore clicks
                    // while mode is 0.
                    ivLeft.setVisibility(View.INVISIBLE);
                    ivRight.setVisibility(View.INVISIBLE);
                    // Switching to day mode requests only the chart again. The summary texts keep
                    // their last values until a slot is clicked.
                    setupDayView();

                }
                if (radiobutton_month.getId() == checkedId) {//月,半年
                    // mode must be set before setupMonthView, because showChart checks it when the
                    // range reply arrives to choose the seven labels and monthAdapter.
                    mode = 1;
                    ivLeft.setVisibility(View.VISIBLE);
                    ivRight.setVisibility(View.VISIBLE);
                    setupMonthView();

                }
            }
        });
    }

    //绘制天
    private void setupDayView() {
        // The field is replaced on each call, and the slot click listener reads the field, so it
        // always resolves positions against the current list.
        dateBeans = new ArrayList<>();
        dateBeans.add(new DateBean("00:00", "03:00"));
        dateBeans.add(new DateBean("03:00", "06:00"));
        dateBeans.add(new DateBean("06:00", "09:00"));
        dateBeans.add(new DateBean("09:00", "12:00"));
        dateBeans.add(new DateBean("12:00", "15:00"));
        dateBeans.add(new DateBean("15:00", "18:00"));
        dateBeans.add(new DateBean("18:00", "21:00"));
        dateBeans.add(new DateBean("21:00", "24:00"));

        int selectPosition = TimeSlotHelper.getInstance().getTimeSlot();
        Logger.debug("--------------------selectPosition=" + selectPosition);
        dayAdapter = new DateSelectAdapter(dateBeans, ResourceUtils.getColor(R.color.heart_red), ResourceUtils.getColor(R.color.text_gray_color), selectPosition, 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置为横向排列
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(dayAdapter);
        dayAdapter.setOnItemClickListener(new DateSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The chart marker moves at once; the summary texts change only when the tag 3
                // reply arrives.
                if (lineChart != null) lineChart.setSelectPosition(position);// 划线

                String slotStart = dateBeans.get(position).getWeek();
                // 请求数据更新折线图
                requestDayHeartRate(slotStart);
            }
        });
        // Tag 0 request; when the reply arrives, showChart reads dayAdapter's selection at that
        // moment.
        requestDayChartHeartRate();
    }

    //绘制月
    private void setupMonthView() {
        // This local list shadows the field, so the field keeps the eight day slots while month
        // mode is shown.
        List<DateBean> dateBeans = new ArrayList<>();
        // An odd halfIndex means the first half, December of the previous year through June;
        // an even one means the second half, June through December. Java's % keeps the sign, so
        // once left steps pass zero, -1 % 2 is -1 and still counts as odd.
        if (halfIndex % 2 != 0) {//上半年
            for (String text : firstHalfTitles) {
                DateBean dateBean = new DateBean(text, "");
                dateBeans.add(dateBean);
            }
            // With selectedYear Y, the first half requests "(Y-1)-12-01" to "Y-07-01".
            requestRangeHeartRate((selectedYear - 1) + firstHalfSuffixes[0], selectedYear + "-07-01");
        } else {//下半年
            for (String text : secondHalfTitles) {
                DateBean dateBean = new DateBean(text, "");
                dateBeans.add(dateBean);
            }
            // The second half stays within Y: "Y-06-01" to "Y-12-01".
            requestRangeHeartRate(selectedYear + secondHalfSuffixes[0], selectedYear + secondHalfSuffixes[secondHalfSuffixes.length - 1]);
        }
        // Highlighted month; outside currentYear this is always 0.
        int monthPosition = getMonthIndex();
        monthAdapter = new WeekAdapter(dateBeans, ResourceUtils.getColor(R.color.heart_red), ResourceUtils.getColor(R.color.text_gray_color), monthPosition);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置为横向排列
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(monthAdapter);
        monthAdapter.setOnItemClickListener(new WeekAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (lineChart != null) lineChart.setSelectPosition(position);// 划线
                // The texts are reset to "0" so the previous month's figures are not shown while
                // the tag 1 reply is pending.
                tv_average_heart.setText("0");
                tv_max.setText("0");
                tv_min.setText("0");
                circleProgress.setCurrentSetps("0");
                if (halfIndex % 2 != 0) {//单数:上半年
                    // Position 0 of the first half is December of the year before: with Y it gives
                    // "(Y-1)-12-01", while position 3 gives "Y-03-01".
                    String date = (position == 0 ? selectedYear - 1 : selectedYear) + firstHalfSuffixes[position];
                    // 请求数据更新折线图
                    requestMonthHeartRate(date);
                } else {//双数:下半年
                    // Every position of the second half uses Y: position 0 gives "Y-06-01" and
                    // position 6 gives "Y-12-01".
                    String date = selectedYear + secondHalfSuffixes[position];
                    // 请求数据更新折线图
                    requestMonthHeartRate(date);
                }
            }
        });

        // 没有选中项时请求最后一个月
        if (monthAdapter.getSelectedPosition() == -1) {
            // getItemCount() comes from the title array and must not exceed the 7 entries of
            // firstHalfSuffixes and secondHalfSuffixes, or the index is out of bounds.
            if (halfIndex % 2 != 0) {//单数
                // With seven titles this requests "Y-06-01" for the first half and "Y-12-01" for
                // the second.
                requestMonthHeartRate(selectedYear + firstHalfSuffixes[monthAdapter.getItemCount() - 1]);
            } else {
                requestMonthHeartRate(selectedYear + secondHalfSuffixes[monthAdapter.getItemCount() - 1]);
            }
        } else {
            if (halfIndex % 2 != 0) {//单数
                // Same year rule as the click listener: position 0 of the first half belongs to
                // the previous year.
                requestMonthHeartRate((monthAdapter.getSelectedPosition() == 0 ? selectedYear - 1 : selectedYear) + firstHalfSuffixes[monthAdapter.getSelectedPosition()]);
            } else {
                requestMonthHeartRate(selectedYear + secondHalfSuffixes[monthAdapter.getSelectedPosition()]);
            }
        }
    }

    /*****
     * 请求一天的折线图数据
     ****/
    public void requestDayChartHeartRate() {
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("type", "3"));
        beanList.add(new Bean("startDate", ""));
        beanList.add(new Bean("endDate", ""));
        // Each request passes this fragment as receiver, and its last argument is the tag that
        // handleEvent switches on; this one is tag 0.
        httpClient.postBeanForm(this, beanList, "watch/getStepAndHeartByMemberToLineChart", false, 0);
    }

    /*****
     * 请求半年数据
     ****/
    public void requestRangeHeartRate(String beginDate, String endDate) {
        Logger.debug("-------------------startDate=" + beginDate);
        Logger.debug("-------------------endDate=" + endDate);
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("type", "4"));
        beanList.add(new Bean("startDate", beginDate));
        beanList.add(new Bean("endDate", endDate));
        // Tag 2: the reply is an array of numbers drawn by showChart.
        httpClient.postBeanForm(this, beanList, "watch/getStepAndHeartByMemberToLineChartWithMonth", false, 2);
    }

    /*****
     * 请求今天某个时间段的数据
     ****/
    public void requestDayHeartRate(String slotStart) {
        // yyyy:年份, MM:月份, dd:天
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd ", Locale.ENGLISH);
        // The trailing space in the pattern separates the date from the slot start appended next.
        String today = simpleDateFormat.format(new java.util.Date());
        // With a slot value such as "09:00", the request date reads as today's "yyyy-MM-dd 09:00".
        String date = today + slotStart;
        Logger.debug("------------------------date=" + date);
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("type", "3"));
        beanList.add(new Bean("date", date));
        // Same endpoint as requestMonthHeartRate, but with type "3" and reply tag 3.
        httpClient.postBeanForm(this, beanList, "watch/getStepAndHeartByMember", false, 3);
    }

    /*****
     * 请求一个月数据
     ****/
    public void requestMonthHeartRate(String month) {
        Logger.debug("------------------------month=" + month);
        List<Bean> beanList = new ArrayList<>();
        beanList.add(new Bean("type", "4"));
        // month is a full "yyyy-MM-dd" string built from selectedYear and a firstHalfSuffixes or
        // secondHalfSuffixes entry. The answer arrives under tag 1.
        beanList.add(new Bean("date", month));
        //1描述一月数据；
        httpClient.postBeanForm(this, beanList, "watch/getStepAndHeartByMember", false, 1);
    }

    //获取月索引
    private int getMonthIndex() {
        // Only in currentYear does this return the slot of the current month in the 7-entry half
        // list. For any other year, or a month outside the shown half, it returns 0. Example:
        // September in the second half gives 3, matching secondHalfSuffixes[3] "-09-01". Index 0 is December
        // in the first half and June in the second.
        int monthPosition = 0;
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.ENGLISH);
        // The month is read from the clock on each call, so a month change while the screen is
        // open shifts the highlight on the next rebuild.
        String currentMonth = monthFormat.format(new Date());
        if (selectedYear == currentYear) {//当前年
            if (halfIndex % 2 != 0) {//单数:上半年
                switch (currentMonth) {
                    case "01":
                        monthPosition = 1;
                        break;
                    case "02":
                        monthPosition = 2;
                        break;
                    case "03":
                        monthPosition = 3;
                        break;
                    case "04":
                        monthPosition = 4;
                        break;
                    case "05":
                        monthPosition = 5;
                        break;
                    case "06":
                        monthPosition = 6;
                        break;
                    case "12":
                        break;
                }
            } else {//双数:下半年
                switch (currentMonth) {
                    case "06":
                        break;
                    case "07":
                        monthPosition = 1;
                        break;
                    case "08":
                        monthPosition = 2;
                        break;
                    case "09":
                        monthPosition = 3;
                        break;
                    case "10":
                        monthPosition = 4;
                        break;
                    case "11":
                        monthPosition = 5;
                        break;
                    case "12":
                        monthPosition = 6;
                        break;
                }
            }
        }
        return monthPosition;
    }

    @OnClick(R.id.ivLeft)
    public void onLeftClick(View view) {
        // Offline clicks show a toast and change neither the year nor the half.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.T0162));
            return;
        }
        // In day mode the click does nothing.
        if (mode != 0) {
            Logger.debug("--------------------year_position1=" + selectedYear);
            // From the first half, the year drops and halfIndex becomes even, giving the second
            // half of the previous year; for example, halfIndex 1 with Y becomes halfIndex 0 with
            // Y-1. From the second half, only halfIndex drops, giving the first half of the same
            // year.
            if (halfIndex % 2 != 0) {//单数
                selectedYear--;
                Logger.debug("-------------------------单数");
            } else {
                Logger.debug("-------------------------双数");
            }
            halfIndex--;
            setupMonthView();
        }
    }

    @OnClick(R.id.ivRight)
    public void onRightClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.T0162));
            return;
        }
        if (mode != 0) {
            // From the first half, only halfIndex rises, giving the second half of the same year.
            // From the second half, the year rises as well, giving the first half of the next
            // year.
            if (halfIndex % 2 != 0) {//单数
                Logger.debug("-------------------------单数");
            } else {
                selectedYear++;
                Logger.debug("-------------------------双数");
            }
            // From the second half of currentYear, selectedYear briefly becomes currentYear+1 and
            // is set back. halfIndex stays unchanged and nothing reloads, so paging can never pass
            // the current year.
            if (selectedYear > currentYear) {
                selectedYear = currentYear;
            } else {
                halfIndex++;
                setupMonthView();
            }
            Logger.debug("--------------------year_position2=" + selectedYear);
        }
    }
}
