/*
 * Lists the user's reminders in a RecyclerView whose rows slide to reveal a delete button, and
 * lets the user edit, add or delete reminders. onCreate binds the views and builds the adapter
 * over the shared reminders list, then fetches reminders with request code 0. handleEvent refills
 * that list in place and notifies the adapter. A delete sends request code 1 and, on success,
 * fetches the whole list again instead of removing one row. Editing and adding open other
 * activities and finish this one. While this screen is alive, a "Reminder" broadcast shows a
 * message dialog.
 */
package com.zalderen.truewear.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.adapter.DividerItemDecoration;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.dialog.ConfirmDialog;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.ReminderBean;
import com.zalderen.truewear.function.adapter.OnReminderActionListener;
import com.zalderen.truewear.function.adapter.OnReminderClickListener;
import com.zalderen.truewear.view.SlidingButtonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderActivity extends BaseActivity implements OnReminderActionListener {

    /**
     * Filled by Butter Knife from the given view ids; initViews uses these three views.
     */
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.title_right)
    TextView newReminderTextView;
    @BindView(R.id.title_left)
    TextView backTV;

    private ApiClient httpRequester;
    /**
     * The same list object is handed to the adapter and is only cleared and refilled, never
     * replaced, so notifyDataSetChanged shows the new contents.
     */
    private List<ReminderBean> reminders = new ArrayList<>();
    private Gson gson;

    private ReminderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder);

        // Runs before httpRequester exists, which is fine because initViews makes no request. It
        // must come before loadReminders, because the reply calls adapter.notifyDataSetChanged.
        initViews();

        /**
         * 初始化HTTP请求器和Gson
         */
        httpRequester = new ApiClient();
        gson = new Gson();

        /**
         * 网络请求获取提醒数据
         */
        loadReminders();

        /**
         * 广播
         */
        IntentFilter reminder = new IntentFilter("Reminder");

        // Registered here and unregistered in onDestroy, so the dialog can appear only while this
        // activity exists.
        registerReceiver(reminderReceiver, reminder);
    }

    /**
     * 确定框
     */
    private void showConfirmDialog() {

        // The dialog's click listener does nothing, so any click it routes has no effect.
        ConfirmDialog myDialog = new ConfirmDialog(this, R.style.dialog_style, emptyClickListener);
        myDialog.show();
        myDialog.setTitleText("");
        String content = getResources().getString(R.string.T0216);
        myDialog.setMessageText(content);
        String positive = getResources().getString(R.string.B0009);

        myDialog.setButtonText(positive);
        // 隐藏两个按钮
        myDialog.getSureView().setVisibility(View.GONE);
        // With the sure and cancel views hidden, the dialog shows only its message.
        myDialog.getCancelView().setVisibility(View.GONE);

    }

    private void loadReminders() {
        List<Bean> params = new ArrayList<>();
        // Sends an empty form; the final 0 routes the reply to the first case of handleEvent.
        httpRequester.postBeanForm(this, params, "remind/find_remind", true, 0);
    }

    private void deleteReminder(final ReminderBean reminderBean) {
        List<Bean> beans = new ArrayList<>();
        // Only the reminder's id is sent; the final 1 routes the reply to the delete case.
        beans.add(new Bean("id", reminderBean.getId()));
        httpRequester.postBeanForm(this, beans, "remind/delete_remind", true, 1);
    }

    @Override
    public void onEditClick(View view,final int position, final ReminderBean reminderBean) {
        Intent intent=new Intent(this,UpdateReminderActivity.class);
        // Takes the reminder from the list by position, not from the reminderBean argument. The
        // position comes from getAdapterPosition, and if the row has left the adapter that value
        // is -1 and get throws.
        intent.putExtra("Reminder",reminders.get(position));
        startActivity(intent);
        // This screen closes, so the reminder list is rebuilt from the server the next time it
        // opens.
        finish();
    }

    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // params[0] is the request code given to postBeanForm, and params[1] is the response body.
        switch ((Integer) params[0]) {
            // 获取提醒信息
            case 0:

                if (params.length > 0 && params[1] != null) {
                    if (params[1] instanceof String) {

                        String data = params[1].toString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // A status of 0 means success; any other status shows the server's msg
                            // as a toast and leaves the list unchanged.
                            int status = jsonObject.optInt("status");
                            String msg = jsonObject.optString("msg");
                            if (status == 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                // The list is cleared before the new items are added, so each
                                // reply replaces the contents; an empty "data" array leaves the
                                // list empty.
                                if (!reminders.isEmpty() && reminders.size() > 0) {
                                    reminders.clear();
                                }

                                if (jsonArray != null && jsonArray.length() > 0) {

                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        ReminderBean reminderBean = gson.fromJson(jsonArray.optString(k), ReminderBean.class);
                                        reminders.add(reminderBean);
                                    }
                                }

                                // One full refresh after all items are added, so every row rebinds
                                // against the new list.
                                adapter.notifyDataSetChanged();

                            } else {

                                ToastUtils.showToast(getApplicationContext(), msg);

                            }

                        } catch (JSONException e) {

                            // A body that cannot be parsed empties the list, so the screen shows
                            // no reminders instead of stale ones.
                            if (!reminders.isEmpty() && reminders.size() > 0) {
                                reminders.clear();
                            }

                            adapter.notifyDataSetChanged();

                            e.printStackTrace();
                        }
                    }
                }
                break;

            // 删除提醒信息
            case 1:

                if (params.length > 0 && params[1] != null) {

                    if (params[1] instanceof String) {
                        String data = params[1].toString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int status = jsonObject.optInt("status");
                            String msg = jsonObject.optString("msg");
                            if (status == 0) {

                                // A successful delete reloads the whole list through request code
                                // 0 instead of removing the row locally.
                                loadReminders();

                            } else {

                                ToastUtils.showToast(getApplicationContext(), msg);

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }
                    }
                }
                break;

        }
    }

    @Override
    public void onDeleteClick(View view, int position, ReminderBean reminderBean) {
        // Only sends the request; the row disappears once the reload that follows a successful
        // delete arrives.
        deleteReminder(reminderBean);
    }

    @Override
    public void initViews() {
        super.initViews();


        // The adapter is handed the same reminders list that handleEvent fills, and this activity
        // is set as its action listener for edit and delete.
        adapter = new ReminderAdapter(this, reminders);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration( this, 0 ,15, getResources().getColor(R.color.bg_gray_color)));
        mRecyclerView.setAdapter(adapter);
        adapter.setActionListener(this);

        // Adding a reminder opens NewReminderActivity and finishes this screen, as editing does.
        newReminderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReminderActivity.this, NewReminderActivity.class);
                startActivity(intent);
                finish();
            }
        });
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, with no other handling.
        finish();
    }

    /**
     * 对话框的空点击监听
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * 收到提醒广播时弹出提示框
     */
    BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only the "Reminder" action is handled, which is the single action in the registered
            // filter.
            if (action != null && action.equals("Reminder")) {
                showConfirmDialog();
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reminderReceiver != null) {
            unregisterReceiver(reminderReceiver);
        }
    }

    /**
     * The root view of each row is a SlidingButtonView that reports openings and touches back to
     * the adapter. This lets a touch on another row close the menu that is already open, and a tap
     * on a row's content while any menu is open closes that menu instead of editing.
     */
    public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> implements View.OnClickListener, SlidingButtonView.SlidingMenuListener {

        private Context context;
        private List<ReminderBean> reminders;
        private OnReminderActionListener actionListener;
        private OnReminderClickListener itemClickListener = null;
        /**
         * The row whose delete menu is currently open, or null when none is open.
         */
        private SlidingButtonView openedMenu = null;

        class ReminderViewHolder extends RecyclerView.ViewHolder {

            public TextView tvTime;
            public TextView tvContent;
            LinearLayout layoutContent;
            public TextView tvDelete;

            /**
             * The cast needs the root of reminder_item to be a SlidingButtonView; any other root
             * type throws ClassCastException when the holder is created.
             */
            public ReminderViewHolder(View view) {
                super(view);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
                tvContent = (TextView) view.findViewById(R.id.tv_content);
                tvDelete = (TextView) view.findViewById(R.id.tv_delete);
                layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
                ((SlidingButtonView) view).setSlidingButtonListener(ReminderAdapter.this);
            }
        }

        public ReminderAdapter(Context context, List<ReminderBean> reminders) {
            this.context = context;
            this.reminders = reminders;
        }

        @Override
        public int getItemCount() {
            return reminders.size();
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, so it changes whenever rows shift.
            return i;
        }

        /**
         * Width in pixels of the default display, read fresh on each call.
         */
        public int getScreenWidth(Context context) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            return outMetrics.widthPixels;
        }

        @Override
        public ReminderAdapter.ReminderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return newViewHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(ReminderAdapter.ReminderViewHolder reminderViewHolder, int i) {
            bindItem(reminderViewHolder, i);
        }

        public ReminderAdapter.ReminderViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.reminder_item, parent, false);
            // Clicks on the row root go to this adapter's onClick.
            v.setOnClickListener(this);
            ReminderViewHolder holder = new ReminderViewHolder(v);
            return holder;
        }

        public void bindItem(final ReminderViewHolder holder, int position) {

            // Reads the outer activity's list, which is the same object held in this adapter's
            // reminders field.
            final ReminderBean bean = ReminderActivity.this.reminders.get(position);

            String content = bean.getContent();
            String sDate = null;
            try {
                // The stored date is converted by DateUtils.toLocalTime, which must yield
                // "yyyy-MM-dd HH:mm:ss". It is then shown with a 24-hour hour plus an AM/PM
                // marker, so a time of 14:05 appears as 14:05 PM.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm a", Locale.ENGLISH);
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                sDate = format.format(sf.parse(DateUtils.toLocalTime(bean.getRemindDate())));

            } catch (ParseException p) {
                p.printStackTrace();
            }

            // If parsing fails, sDate stays null and the time text is set to null, which a
            // TextView shows as empty.
            holder.tvTime.setText(sDate);
            holder.tvContent.setText(content);
            // The tag holds the position as an Integer. The content area below is set to 90% of
            // the screen width; for example, a 1080 px screen gives 972 px.
            holder.itemView.setTag(position);

            //将内容布局的宽度设置为屏幕宽度的90%
            holder.layoutContent.getLayoutParams().width = (int) (getScreenWidth(context) * 0.9);

            /**
             * 设置内容布局的点击事件
             */
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While any row's menu is open, a tap on content only closes that menu, so an
                    // edit needs a second tap.
                    if (isMenuOpen()) {
                        closeMenu();
                    } else {
                        // The position is read when the click happens, so it reflects the row's
                        // current place and not the place it had when bound.
                        int n = holder.getAdapterPosition();
                        actionListener.onEditClick(v, n, bean);
                    }
                }

            });

            /**
             * 设置删除布局的点击事件
             */
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button does not check for an open menu; it always reports the
                    // current position and the bean bound to this row.
                    int n = holder.getAdapterPosition();
                    actionListener.onDeleteClick(v, n, bean);

                }

            });

        }

        /**
         * 绑定点击事件
         *
         * @param listener
         */
        public void setActionListener(OnReminderActionListener listener) {
            // Must be set before any row is tapped, because the click handlers call actionListener
            // without a null check.
            this.actionListener = listener;
        }

        /**
         * 点击关闭侧滑菜单
         */
        public void closeMenu() {
            // Callers must first check isMenuOpen, because openedMenu is dereferenced here without
            // a null check.
            openedMenu.closeMenu();
            openedMenu = null;
        }

        @Override
        public void onMenuOpened(View view) {
            // Records the row that reported opening, so a later touch elsewhere can close it.
            openedMenu = (SlidingButtonView) view;
        }

        @Override
        public void onDownOrMove(SlidingButtonView slidingButtonView) {
            // A touch on the row that is already open leaves it alone; a touch on any other row
            // closes the open one.
            if (isMenuOpen()) {
                if (openedMenu != slidingButtonView) {
                    //当前有菜单打开并且不是本菜单，则关闭之前打开的菜单
                    closeMenu();
                }
            }
        }

        /**
         * 是否有菜单打开
         */
        public Boolean isMenuOpen() {
            Boolean open;
            // The result is a boxed Boolean, and each call that finds no open menu writes a log
            // line.
            if (openedMenu != null) {
                open = true;
            } else {
                Log.i("asd", "mMenu\u03aanull");
                open = false;
            }
            return open;
        }

        @Override
        public void onClick(View v) {
            // Row-root clicks are forwarded only when itemClickListener has been set.
            if (itemClickListener != null) {
                itemClickListener.onReminderClick(v, (ReminderBean) v.getTag());
            }
        }
    }
}
