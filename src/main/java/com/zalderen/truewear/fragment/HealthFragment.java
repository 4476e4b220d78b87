/*
 * Shows the wearer's step statistics in two modes, picked by a radio group: a seven-day week and a
 * half-year of months. loadWeek and loadMonth fill the horizontal strip and send form posts
 * through ApiClient. The replies come back into handleEvent, which parses the JSON, fills the
 * shared stepCounts and chartValues lists and calls updateChart. updateChart redraws the line
 * chart and the step, calorie and distance readouts. The left and right arrows move weekOffset, or
 * selectedYear together with periodType, and then reload the current mode.
 */
package com.zalderen.truewear.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalderen.truewear.entity.LineChartData;
import com.zalderen.truewear.entity.StepCountBean;
import com.zalderen.truewear.function.adapter.DateSelectAdapter;
import com.zalderen.truewear.function.adapter.WeekAdapter;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.NetworkUtils;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.StringUtil;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.CircleProgress;
import com.zalderen.truewear.view.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthFragment extends BaseFragment {
    @BindView(R.id.id_recyclerview_horizontal)
    RecyclerView mRecyclerView;
    @BindView(R.id.radiobutton_month)
    RadioButton radiobutton_month;
    @BindView(R.id.radiobutton_week)
    RadioButton radiobutton_week;
    @BindView(R.id.rg_week_month)
    RadioGroup radioGroupWeekMonth;
    @BindView(R.id.rel_health)
    RelativeLayout rel_health;

    @BindView(R.id.tv_kacl)
    TextView tv_kacl;
    @BindView(R.id.tv_distance)
    TextView tv_distance;

    @BindView(R.id.circle_progress)
    CircleProgress circleProgress;

    /**
     * Rebuilt by every loadWeek call; updateChart reads its selected position to choose which
     * day's totals to show in week mode.
     */
    private DateSelectAdapter dateSelectAdapter;
    /**
     * Rebuilt by every loadMonth call; its selected position picks the month whose summary
     * updateChart requests again in month mode.
     */
    private WeekAdapter weekAdapter;
    /**
     * Replaced by a new chart on each updateChart call and null until the first reply is drawn,
     * which is why both click listeners check it before use.
     */
    private LineChart lineChart;

    /**
     * The seven days now in the strip; week replies and strip taps are matched to these by month
     * and day.
     */
    private List<DateBean> dates;
    private ApiClient apiClient;
    private Gson gson;
    private int viewMode = 0;// 0表示week 1表示month
    /**
     * Refilled by each week reply, starting from seven zero placeholders, one per strip position,
     * so updateChart and the tap handler can index it by position.
     */
    private List<StepCountBean> stepCounts = new ArrayList<>();
    private List<StepCountBean> yearStepCounts = new ArrayList<>();
    /**
     * Chart points for the current mode, cleared and refilled by each week or half-year reply;
     * updateChart also appends padding to this same list.
     */
    private List<Float> chartValues = new ArrayList<>();

    /**
     * 周模式下相对本周的偏移周数
     */
    private int weekOffset = 0;
    /**
     * 当前的年与需要显示的年
     */
    private int currentYear = 0, selectedYear = 0;
    /**
     * 记录当前月份的6个月 周期，两个周期表示一个年
     */
    private int periodType = 0;

    /**
     * 展示一年中1~6月和7~12月
     */
    private List<String> firstHalfLabels = Arrays.asList(ResourceUtils.getStringArray(R.array.Year1));
    private List<String> secondHalfLabels = Arrays.asList(ResourceUtils.getStringArray(R.array.Year2));

    /**
     * 显示上半年的日期月辅助处理
     */
    private String[] firstHalfSuffixes = new String[]{"-12-01", "-01-01", "-02-01", "-03-01", "-04-01", "-05-01", "-06-01"};
    /**
     * 显示下半年的日期月辅助处理
     */
    private String[] secondHalfSuffixes = new String[]{"-06-01", "-07-01", "-08-01", "-09-01", "-10-01", "-11-01", "-12-01"};

    /**
     * One entry per weekday label, cleared and rebuilt in updateChart before it is handed to the
     * new chart.
     */
    private List<LineChartData> chartData = new ArrayList<LineChartData>();
    /**
     * Fixes the chart at seven points in both modes, so updateChart reads the first seven values
     * of whatever list it is given.
     */
    private String[] weekdayNames = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Starting values only; updateChart replaces this reference with the list it is about to draw.
     */
    private List<Float> chartPoints = Arrays.asList(10000f, 80000f, 84f, 00f, 10f, 300f, 00f);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.zalderen.truewear.R.layout.fragment_health, container, false);
        // Reads the half-year labels again from the attached activity's resources, replacing the
        // values loaded when the fields were set up.
        firstHalfLabels = Arrays.asList(getActivity().getResources().getStringArray(R.array.Year1));
        secondHalfLabels = Arrays.asList(getActivity().getResources().getStringArray(R.array.Year2));
        // initViews sets the years, periodType and the radio listener first, because loadWeek then
        // sends the first week request and its reply relies on that state.
        initViews(view);
        loadWeek();
        return view;
    }

    /**
     * @param type      数据类型
     * @param startDate 日期
     */
    public void requestMonthData(int type, String startDate) {
        // Posts type and date as a form; the reply is handled under code 1 and fills the circle
        // and the calorie and distance texts. Every caller here passes the first day of a month in
        // yyyy-MM-dd form.
        Logger.debug(type + "-----------------month=" + startDate);
        List<Bean> params = new ArrayList<>();
        params.add(new Bean("type", String.valueOf(type)));
        params.add(new Bean("date", startDate));
        apiClient.postBeanForm(this, params, "watch/getStepAndHeartByMember", false, 1);
    }

    /**
     * Asks for per-day totals between two yyyy-MM-dd dates; loadWeek is the only caller and passes
     * type 1, and the reply is handled under code 0.
     */
    public void requestLineChart(int type, String startDate, String endDate) {
        Logger.debug("-------------------type=" + type);
        Logger.debug("-------------------startDate=" + startDate);
        Logger.debug("-------------------endDate=" + endDate);
        List<Bean> params = new ArrayList<>();
        params.add(new Bean("type", String.valueOf(type)));
        params.add(new Bean("startDate", startDate));
        params.add(new Bean("endDate", endDate));
        apiClient.postBeanForm(this, params, "watch/getStepAndHeartByMemberToLineChart", false, 0);
    }

    /**
     * Asks for one total per month over a half-year, with the type fixed at 2; the reply is
     * handled under code 3, where each array element is read as a single float.
     */
    public void requestHalfYearData(String startDate, String endDate) {
        Logger.debug("-------------------startDate=" + startDate);
        Logger.debug("-------------------endDate=" + endDate);
        List<Bean> params = new ArrayList<>();
        params.add(new Bean("type", "2"));
        params.add(new Bean("startDate", startDate));
        params.add(new Bean("endDate", endDate));
        apiClient.postBeanForm(this, params, "watch/getStepAndHeartByMemberToLineChartWithMonth", false, 3);
    }

    /**
     * The cases 0, 1 and 3 match the codes passed by requestLineChart, requestMonthData and
     * requestHalfYearData. param[1] holds the raw JSON text, and a reply whose status is not 0
     * shows its msg as a toast.
     */
    @Override
    public void handleEvent(Object... param) {
        super.handleEvent(param);
        int msg_what = (Integer) param[0];
        switch (msg_what) {
            case 0:
                if (param.length > 1 && param[1] != null && param[1] instanceof String) {
                    String data = param[1].toString();
                    Logger.debug("-----------------一周的计步数据=" + data);
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(data);
                        int status = obj.optInt("status");
                        String msg = obj.optString("msg");
                        if (status == 0) {
                            // Both lists are rebuilt from scratch so the previous week's values do
                            // not carry over into this one.
                            chartValues.clear();
                            stepCounts.clear();

                            // 先填充7天的默认空数据
                            for (int i = 0; i < 7; i++) {
                                // The seven zero placeholders give every strip position an entry,
                                // so days with no record read as zero and the lookups by position
                                // in updateChart stay in range.
                                stepCounts.add(new StepCountBean(0, 0.0, 0.0, 0L));
                                chartValues.add(0f);
                            }
                            if (obj.has("data")) {
                                SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM.dd", Locale.ENGLISH);
                                JSONArray data_array = obj.getJSONArray("data");
                                for (int i = 0; i < data_array.length(); i++) {
                                    StepCountBean stepCountBean = gson.fromJson(data_array.optString(i), StepCountBean.class);
                                    Logger.debug("==========" + stepCountBean.toString());
                                    // Records and strip days are compared as MM.dd text, so the
                                    // time of day and the year do not take part in the match.
                                    String stepDay = monthDayFormat.format(Long.valueOf(stepCountBean.getStepDate()));
                                    // 日期匹配时插入到对应的索引处
                                    for (int index = 0; index < dates.size(); index++) {
                                        if (stepDay.equals(monthDayFormat.format(Long.valueOf(dates.get(index).getTimeStamp())))) {
                                            // add(index, value) inserts at the matching position
                                            // ahead of the placeholders, and updateChart draws
                                            // only the first seven chart values.
                                            stepCounts.add(index, stepCountBean);
                                            chartValues.add(index, (float) stepCountBean.getStep());
                                        }
                                    }
                                }
                                // Drawn once, after every record has been placed.
                                updateChart(chartValues);
                            } else {
                                // With no data field, the chart is drawn from the seven zeros that
                                // updateChart pads in week mode, and stepCounts keeps its seven
                                // placeholders.
                                chartValues.clear();
                                updateChart(chartValues);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (param.length > 1 && param[1] != null && param[1] instanceof String) {
                    String data = param[1].toString();
                    Logger.debug("-----------------一个月的计步数据=" + data);
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(data);
                        int status = obj.optInt("status");
                        String msg = obj.optString("msg");
                        if (status == 0) {
                            StepCountBean stepCountBean = null;
                            String d = obj.getString("data");
                            if (obj.has("data")) {
                                // Gson returns null for a JSON null payload; that case sets the
                                // readouts to zero and returns without touching the circle's goal.
                                stepCountBean = gson.fromJson(d, StepCountBean.class);
                                if (stepCountBean == null) {
                                    Logger.debug("----------stepCountBean=null");
                                    circleProgress.setCurrentSetps("0");
                                    tv_kacl.setText("0");
                                    tv_distance.setText("0");
                                    return;
                                }
                                circleProgress.setCurrentSetps(String.valueOf(stepCountBean.getStep()));
                                tv_kacl.setText(StringUtil.formatDecimal(stepCountBean.getCalories()));
                                tv_distance.setText(StringUtil.formatDecimal(stepCountBean.getDistance()));
                                // Sets the goal and the percentage on the circle after the text
                                // readouts are filled.
                                showStepCount(stepCountBean);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), msg);
                            // An error reply also sets the readouts to zero, so the figures of an
                            // earlier month are not left on screen.
                            circleProgress.setCurrentSetps("0");
                            tv_kacl.setText("0");
                            tv_distance.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                if (param.length > 1 && param[1] != null && param[1] instanceof String) {
                    String data = param[1].toString();
                    Logger.debug("-----------------半年的计步数据=" + data);
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(data);
                        int status = obj.optInt("status");
                        String msg = obj.optString("msg");
                        if (status == 0) {
                            // Only chartValues is rebuilt here; stepCounts keeps the data of the
                            // last week loaded.
                            chartValues.clear();
                            if (obj.has("data")) {
                                JSONArray data_array = obj.getJSONArray("data");
                                for (int i = 0; i < data_array.length(); i++) {
                                    // Element i becomes chart point i, which updateChart pairs
                                    // with label i and strip position i.
                                    float step = gson.fromJson(data_array.optString(i), Float.class);
                                    chartValues.add(step);
                                }
                                updateChart(chartValues);
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 显示步数相对目标的进度。
     *
     * @param stepCountBean
     */
    private void showStepCount(StepCountBean stepCountBean) {
        // The goal is stored as text under the key target, and 10000 is used when none is set.
        String targetText = (String) PreferenceUtils.getPreference(getActivity(), "target", "10000");
        int targetSteps = Integer.valueOf(targetText);
        /**
         * 计算百分比progress
         */
        float stepRatio = ((float) stepCountBean.getStep()) / targetSteps;
        // Float division followed by truncation: 2500 steps against a goal of 10000 gives 0.25 and
        // progress 25, and steps above the goal give values over 100.
        int progress = (int) (stepRatio * 100.0F);
        // The circle receives the goal here, while the callers pass the day's step count through
        // setCurrentSetps.
        circleProgress.setSetpCount(String.valueOf(targetSteps));
        circleProgress.setValue(progress);
        Logger.debug(targetSteps + "---------progress----------" + progress);

    }

    // 创建时初始化网络请求与 Gson
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so apiClient and gson exist before loadWeek sends the first
        // request and its reply is parsed.
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient();
        gson = new Gson();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        // The year and month come from the device clock at the moment the view is built, and are
        // not refreshed later.
        currentYear = Integer.valueOf(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(new Date()));
        selectedYear = currentYear;
        int currentMonth = Integer.valueOf(new SimpleDateFormat("MM", Locale.ENGLISH).format(new Date()));
        // Months 7 to 12 start on the second half (periodType 2, even) and months 1 to 6 on the
        // first half (periodType 1, odd); for June, for example, periodType is 1.
        if (currentMonth > 6) {
            periodType = 2;
        } else {
            periodType = 1;
        }
        Logger.debug("------------------year=" + currentYear);
        // One horizontal list holds either the seven days or the month entries, depending on the
        // mode.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);
        // Switching mode reloads from the current weekOffset, or from selectedYear and periodType;
        // neither is reset when the mode changes.
        radioGroupWeekMonth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radiobutton_week.getId() == checkedId) {
                    viewMode = 0;
                    loadWeek();
                }
                if (radiobutton_month.getId() == checkedId) {
                    viewMode = 1;
                    loadMonth();
                }
            }
        });
    }

    /**
     * 刷新折线图
     *
     * @param vals
     */
    private void updateChart(List<Float> vals) {
        // The old chart is removed because a new LineChart is created on each call and added at
        // the end.
        rel_health.removeAllViews();
        rel_health.removeAllViewsInLayout();
        /**
         * 周模式下补足7个点，避免数据不足时越界。
         */
        if (viewMode == 0) {
            // The zeros are appended to the list passed in, which is chartValues in every call, so
            // it holds at least seven points; real values stay at the front and are the ones
            // drawn.
            for (int i = 0; i < 7; i++) {
                vals.add(0f);
            }
        }
        lineChart = new LineChart(getActivity());
        // The label loop reads only points 0 to 6 and pairs them with the seven weekday labels in
        // both modes.
        chartPoints = vals;
        chartData.clear();
        for (int i = 0; i < weekdayNames.length; i++) {
            LineChartData data = new LineChartData();
            data.setItem(weekdayNames[i]);
            data.setPoint(chartPoints.get(i));
            chartData.add(data);
        }
        lineChart.setData(chartData);
        if (viewMode == 0) {
            // When today is in the strip, that day's record is shown; otherwise position -1 falls
            // back to the last day, index 6.
            int i = dateSelectAdapter.getSelectedPosition();
            if (i != -1) {
                StepCountBean stepCount = stepCounts.get(i);
                circleProgress.setCurrentSetps(String.valueOf(stepCount.getStep()));
                tv_kacl.setText(StringUtil.formatDecimal(stepCount.getCalories()));
                tv_distance.setText(StringUtil.formatDecimal(stepCount.getDistance()));
                lineChart.setSelectPosition(i);
                showStepCount(stepCount);
            } else {
                lineChart.setSelectPosition(chartData.size() - 1);
                StepCountBean stepCount = stepCounts.get(chartData.size() - 1);
                circleProgress.setCurrentSetps(String.valueOf(stepCount.getStep()));
                tv_kacl.setText(StringUtil.formatDecimal(stepCount.getCalories()));
                tv_distance.setText(StringUtil.formatDecimal(stepCount.getDistance()));
                showStepCount(stepCount);
            }
        } else {
            // In month mode the summary for the selected entry is requested again, and its reply
            // updates the circle and the texts.
            int i = weekAdapter.getSelectedPosition();
            lineChart.setSelectPosition(i);
            if (periodType % 2 != 0) {
                // Entry 0 of the first half is December of the previous year: with selectedYear Y,
                // i = 0 asks for (Y-1)-12-01 and i = 3 asks for Y-03-01.
                String day = (i == 0 ? selectedYear - 1 : selectedYear) + firstHalfSuffixes[i];
                requestMonthData(1, day);
            } else {
                // The second half starts at June of the same year: i = 0 gives Y-06-01 and i = 6
                // gives Y-12-01.
                String day = selectedYear + secondHalfSuffixes[i];
                requestMonthData(1, day);
            }
        }
        rel_health.addView(lineChart);
    }

    private void loadWeek() {
        /**
         * 周模式
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM.dd", Locale.ENGLISH);
        // Moves the current time by whole weeks, so weekOffset -2 goes back 14 days; DAY_IN_MILLIS
        // is a long, so the product is computed as a long.
        long today = (new Date()).getTime();
        if (weekOffset < 0) {
            today = today - Math.abs(weekOffset) * 7 * android.text.format.DateUtils.DAY_IN_MILLIS;
        }
        // onRightClick clamps weekOffset so it never goes above zero, which means this branch only
        // ever adds zero.
        if (weekOffset >= 0) {
            today = today + weekOffset * 7 * android.text.format.DateUtils.DAY_IN_MILLIS;
        }
        dates = new ArrayList<DateBean>();
        List<Long> longDate = new ArrayList<Long>();
        // Only the size of longDate is used below, and it is always seven; the largest step,
        // 1000*60*60*24*6, is 518400000 and fits in an int.
        for (int i = 0; i < 7; i++) {
            longDate.add(today - 1000 * 60 * 60 * 24 * i);
        }
        Logger.debug("------------------today=" + today);
        dates = DateUtils.getWeekDates(today);
        // Today's position in the strip, or -1 when an earlier week is shown; updateChart then
        // falls back to the last day.
        int index = -1;
        // Compared against the real today rather than the shifted time, so past weeks have no
        // highlighted day.
        String todayDate = sdf.format(new Date());
        for (int i = 0; i < dates.size(); i++) {
            String date = sdf.format(Long.valueOf(dates.get(i).getTimeStamp()));
            if (todayDate.equals(date)) {
                index = i;
                break;
            }
        }
        dateSelectAdapter = new DateSelectAdapter(dates, ResourceUtils.getColor(R.color.health_blue),
                ResourceUtils.getColor(R.color.text_gray_color), index, 0);
        mRecyclerView.setAdapter(dateSelectAdapter);
        dateSelectAdapter.setOnItemClickListener(new DateSelectAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // A tap updates the readouts from the stepCounts already loaded, without a new
                // request.
                if (lineChart != null) lineChart.setSelectPosition(position);
                DateBean dateBean = dates.get(position);
                String day = dateBean.getDate();

                if (stepCounts.size() > 0) {
                    StepCountBean value = null;
                    // Takes the first record whose MM.dd matches the tapped day; if none matches,
                    // the readouts are set to zero.
                    for (StepCountBean v : stepCounts) {
                        long d = v.getStepDate();
                        String stepDay = monthDayFormat.format(Long.valueOf(d));
                        if (stepDay.equals(monthDayFormat.format(Long.valueOf(dates.get(position).getTimeStamp())))) {
                            value = v;
                            break;
                        }
                    }
                    if (value != null) {
                        circleProgress.setCurrentSetps(String.valueOf(value.getStep()));
                        tv_kacl.setText(StringUtil.formatDecimal(value.getCalories()));
                        tv_distance.setText(StringUtil.formatDecimal(value.getDistance()));
                        showStepCount(value);
                    } else {
                        circleProgress.setCurrentSetps("0");
                        tv_kacl.setText("0");
                        tv_distance.setText("0");
                    }
                } else {
                    circleProgress.setCurrentSetps("0");
                    tv_kacl.setText("0");
                    tv_distance.setText("0");
                }
            }
        });
        // The request spans the first to the seventh strip date, the same days matched against the
        // reply.
        long startDate = dates.get(0).getTimeStamp();
        long endDate = dates.get(longDate.size() - 1).getTimeStamp();
        requestLineChart(1, sdf.format(Long.valueOf(startDate)), sdf.format(Long.valueOf(endDate)));
    }

    private void loadMonth() {
        // Each call rebuilds the strip and sends two requests: the half-year totals and the
        // summary of the selected month.
        List<DateBean> semesterList = new ArrayList<>();
        if (periodType % 2 != 0) {
            // 从12月开始
            for (String label : firstHalfLabels) {
                semesterList.add(new DateBean(label, ""));
            }
            // The first half spans (Y-1)-12-01 to Y-06-01, the first suffix of the year before and
            // June of the selected year.
            requestHalfYearData((selectedYear - 1) + firstHalfSuffixes[0], selectedYear + "-06-01");
        } else {
            // 从06月开始
            for (String label : secondHalfLabels) {
                semesterList.add(new DateBean(label, ""));
            }
            // The second half spans Y-06-01 to Y-12-01, the first and last of the second-half
            // suffixes.
            requestHalfYearData(selectedYear + secondHalfSuffixes[0], selectedYear + secondHalfSuffixes[secondHalfSuffixes.length - 1]);
        }
        // Returns 0 unless the selected year is the current one and the current month lies in the
        // half being shown.
        int index = getSelectedMonthIndex();
        weekAdapter = new WeekAdapter(semesterList, ResourceUtils.getColor(R.color.health_blue),
                ResourceUtils.getColor(R.color.text_gray_color), index);
        mRecyclerView.setAdapter(weekAdapter);
        weekAdapter.setOnItemClickListener(new WeekAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (lineChart != null) lineChart.setSelectPosition(position);
                if (periodType % 2 != 0) { // 上半年
                    String day = (position == 0 ? selectedYear - 1 : selectedYear) + firstHalfSuffixes[position];
                    requestMonthData(1, day);
                } else { // 下半年
                    String day = selectedYear + secondHalfSuffixes[position];
                    requestMonthData(1, day);
                }
                // Per-month records, when present, update the readouts at once; the month request
                // sent above fills them again when its reply arrives.
                if (yearStepCounts.size() > 0) {
                    StepCountBean stepCount = yearStepCounts.get(position);
                    circleProgress.setCurrentSetps(String.valueOf(stepCount.getStep()));
                    tv_kacl.setText(StringUtil.formatDecimal(stepCount.getCalories()));
                    tv_distance.setText(StringUtil.formatDecimal(stepCount.getDistance()));
                    showStepCount(stepCount);
                } else {
                    circleProgress.setCurrentSetps("0");
                    tv_kacl.setText("0");
                    tv_distance.setText("0");
                }

            }
        });
        // With no selection the last entry is requested, and its year needs no change because the
        // last suffix falls in selectedYear.
        if (weekAdapter.getSelectedPosition() == -1) {
            if (periodType % 2 != 0) { // 上半年
                requestMonthData(1, selectedYear + firstHalfSuffixes[weekAdapter.getItemCount() - 1]);
            } else { // 下半年
                requestMonthData(1, selectedYear + secondHalfSuffixes[weekAdapter.getItemCount() - 1]);
            }
        } else {
            if (periodType % 2 != 0) { // 上半年
                // Same year rule as in updateChart: position 0 of the first half belongs to the
                // previous year.
                requestMonthData(1, (weekAdapter.getSelectedPosition() == 0 ? selectedYear - 1 : selectedYear) + firstHalfSuffixes[weekAdapter.getSelectedPosition()]);
            } else { // 下半年
                requestMonthData(1, selectedYear + secondHalfSuffixes[weekAdapter.getSelectedPosition()]);
            }
        }
    }

    /**
     * 获取当前日期所在月的对应 index
     */
    private int getSelectedMonthIndex() {
        // Index 0 is the lead-in month (the previous December or June) and is the default. In the
        // current year's first half, March maps to 3; in its second half, October maps to 4.
        int selectedIndex = 0;
        String currentMonth = new SimpleDateFormat("MM", Locale.ENGLISH).format(new Date());
        // For any other year, and when the current month falls outside the half shown, the result
        // stays 0.
        if (selectedYear == currentYear) {
            if (periodType % 2 != 0) { // 上半年
                switch (currentMonth) {
                    case "01":
                        selectedIndex = 1;
                        break;
                    case "02":
                        selectedIndex = 2;
                        break;
                    case "03":
                        selectedIndex = 3;
                        break;
                    case "04":
                        selectedIndex = 4;
                        break;
                    case "05":
                        selectedIndex = 5;
                        break;
                    case "06":
                        selectedIndex = 6;
                        break;
                }
            } else { // 下半年
                switch (currentMonth) {
                    case "07":
                        selectedIndex = 1;
                        break;
                    case "08":
                        selectedIndex = 2;
                        break;
                    case "09":
                        selectedIndex = 3;
                        break;
                    case "10":
                        selectedIndex = 4;
                        break;
                    case "11":
                        selectedIndex = 5;
                        break;
                    case "12":
                        selectedIndex = 6;
                        break;
                }
            }
        }
        return selectedIndex;
    }

    @OnClick(R.id.ivLeft)
    public void onLeftClick(View view) {
        // The network check runs first, so an offline tap leaves the offset and the period
        // unchanged.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.T0158));
            return;
        }
        if (viewMode == 0) {
            // Each tap moves one week back, with no lower limit.
            weekOffset--;
            loadWeek();
        } else {
            /**
             * 定位到上一年
             */
            if (periodType % 2 != 0) {
                // Leaving a first half (odd periodType) steps into the previous year's second
                // half: year Y with periodType 1 becomes Y-1 with periodType 0.
                selectedYear = selectedYear - 1;
            }
            // periodType may go negative. Java's % keeps the sign, so -1 % 2 is -1 and still
            // counts as odd, while -2 % 2 is 0, so the halves keep alternating.
            periodType--;
            loadMonth();
        }
    }

    /**
     * 周；增加一周的天数即一周的毫秒值
     *
     * @param view
     */
    @OnClick(R.id.ivRight)
    public void onRightClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.T0162));
            return;
        }
        if (viewMode == 0) {
            // Forward moves stop at the current week: from 0 the offset becomes 1, is reset to 0,
            // and nothing reloads.
            weekOffset++;
            if (weekOffset > 0) {
                weekOffset = 0;
                return;
            } else {
                loadWeek();
            }
        } else { // 月
            /**
             * 定位到下一年
             */
            if (periodType % 2 == 0) {
                // Leaving a second half (even periodType) enters the next year's first half: year
                // Y with periodType 0 becomes Y+1 with periodType 1.
                selectedYear = selectedYear + 1;
            }
            // Going past the current year is undone without a reload. From the current year's
            // first half, the tap stays in that year and moves on to its second half.
            if (selectedYear > currentYear) {
                selectedYear = currentYear;
                return;
            } else {
                periodType++;
                loadMonth();
            }

        }
    }

}
