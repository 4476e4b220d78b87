/*
 * Shows the emergency contacts in a RecyclerView of sliding rows and lets the user add, edit or
 * delete them. onResume posts a list request with code 0, and deleteContact posts one with code 1.
 * Both replies come back through handleEvent, which refills the shared contacts list or, after a
 * successful delete, asks for the list again. The inner ContactAdapter holds the same list object
 * as the activity, so changes made in handleEvent show once the adapter is notified. Row taps call
 * back into the activity through OnContactActionListener. The adapter also tracks which sliding
 * row is open, so a tap first closes it.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.adapter.DividerItemDecoration;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.EmergencyContact;
import com.zalderen.truewear.function.adapter.OnContactActionListener;
import com.zalderen.truewear.function.adapter.OnContactClickListener;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.SlidingButtonView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急联系人列表
 */
public class EmergencyContactListActivity extends BaseActivity implements OnContactActionListener{
    /**
     * Bound in onCreate. Its layout manager, divider and adapter are set only when handleEvent
     * first creates the adapter.
     */
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Stays null until a status-0 list reply either adds contacts or throws while being read, so
     * every use checks for null first.
     */
    private ContactAdapter adapter;
    private TextView titleView;
    private TextView titleRightView;
    private ImageView titleRightImage;
    private Activity activity = this;
    private Context context;
    /**
     * The single list instance, passed by reference to the adapter. handleEvent clears and refills
     * it in place rather than replacing it, so the adapter always reads the current data.
     */
    private List<EmergencyContact> contacts;//紧急联系人列表
    private ApiClient apiClient = null;
    private Gson gson;



    /**
     * The right area opens the add screen. The new contact appears on return because onResume
     * reloads the list.
     */
    @OnClick({R.id.top_left_linear,R.id.top_right_linear})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_linear:
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
                finish();
                break;
            case R.id.top_right_linear:
                startActivity(new Intent(this, EmergencyContactAddActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact_list);
        ButterKnife.bind(this);
        context = this;
        // One client serves both the list request and the delete request.
        apiClient = new ApiClient();
        gson = new Gson();
        contacts = new ArrayList<>();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return from the add or edit screens, so their changes
        // are shown without any result passing.
        loadContacts();
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = (TextView) activity.findViewById(R.id.tvTitle);
        titleRightView = (TextView) activity.findViewById(R.id.title_right);
        titleRightImage = (ImageView) activity.findViewById(R.id.title_right_img);
        // The right slot shows only the add icon; its text view is hidden.
        titleRightImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.add));
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightView.setVisibility(View.GONE);
        //标题
        titleView.setText(getResources().getString(R.string.T0275));
    }

    @Override
    public void handleEvent(Object... args) {
        super.handleEvent(args);
        // The request code: 0 for the list posted by loadContacts, 1 for the delete posted by
        // deleteContact.
        switch ((int) args[0]) {
            case 0: //获取紧急联系人列表
                // A missing or non-String reply is ignored, and the list is left as it was.
                if (args.length > 1 && args[1] != null && args[1] instanceof String) {
                    // The list is emptied (and the adapter told) before the response is checked.
                    // Only a parsed, non-empty data array refills it.
                    if (contacts.size() != 0) {
                        contacts.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    String data = args[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject obj = new JSONObject(data);
                        // optInt returns 0 when "status" is missing, so a body without it is taken
                        // as success.
                        int status = obj.optInt("status");
                        String msg = obj.optString("msg");
                        if (status == 0) {
                            try {
                                // getJSONArray throws when "data" is missing or is not an array.
                                // The catch below still builds or notifies the adapter, so the
                                // cleared list is shown.
                                JSONArray jsonArry = obj.getJSONArray("data");
                                // An empty array adds nothing; the adapter was told of the clear.
                                if (jsonArry != null && jsonArry.length() > 0) {
                                    for (int i = 0; i < jsonArry.length(); i++) {
                                        // Each element is turned back into JSON text and parsed by
                                        // Gson. A Gson error lands in the catch below, which keeps
                                        // the contacts already added.
                                        EmergencyContact contact = gson.fromJson(jsonArry.optString(i), EmergencyContact.class);
                                        contacts.add(contact);
                                    }
                                    Logger.info(" >>>>>>> dataList = " + contacts.size());
                                    // Setup happens on the first reply only. Running it again
                                    // would add another divider decoration on every reload.
                                    if (adapter == null) {
                                        adapter = new ContactAdapter(EmergencyContactListActivity.this,contacts);
                                        mRecyclerView.setLayoutManager(new LinearLayoutManager(EmergencyContactListActivity.this));
                                        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0,15, getResources().getColor(R.color.bg_gray_color)));//绘制分隔线
                                        mRecyclerView.setAdapter(adapter);
                                        // Rows read actionListener only when tapped, so setting it
                                        // after setAdapter still takes effect.
                                        adapter.setActionListener(this);

                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (adapter == null) {
                                    adapter = new ContactAdapter(EmergencyContactListActivity.this,contacts);
                                    mRecyclerView.setLayoutManager(new LinearLayoutManager(EmergencyContactListActivity.this));
                                    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 0,15, getResources().getColor(R.color.bg_gray_color)));//绘制分隔线
                                    mRecyclerView.setAdapter(adapter);
                                    adapter.setActionListener(this);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // On a non-zero status the server's msg is shown, and the list stays
                            // cleared.
                            ToastUtils.showToast(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1: //删除紧急联系人
                if (args.length > 1 && args[1] != null && args[1] instanceof String) {
                    // Delete also empties the local list (and tells the adapter) before parsing. On
                    // success the reload below refills it.
                    if (contacts.size() != 0) {
                        contacts.clear();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                    String data = args[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject obj = new JSONObject(data);
                        int status = obj.optInt("status");
                        String msg = obj.optString("msg");
                        if (status == 0) {//删除成功后重新加载列表
                            // Reuses request code 0, so case 0 refills the list from the server.
                            loadContacts();
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 删除紧急联系人
     */
    private void deleteContact(String contactId){
        List<Bean> paramList = new ArrayList<Bean>();
        paramList.add(new Bean("contactId",contactId));
        // Request code 1 routes the reply to case 1 of handleEvent.
        apiClient.postBeanForm(EmergencyContactListActivity.this, paramList, "member/contacts_delete", true, 1);
    }

    /**
     * 获取紧急联系人列表
     */
    private void loadContacts() {
        ArrayList<Bean> paramList = new ArrayList<Bean>();
        // No parameters are sent. Request code 0 routes the reply to case 0.
        apiClient.postBeanForm(EmergencyContactListActivity.this,paramList, "member/contacts_list", true, 0);
    }

    /**
     * 紧急联系人编辑
     */
    @Override
    public void onEditClick(View view, int position, EmergencyContact contact) {
        Intent intent = new Intent(EmergencyContactListActivity.this,EmergencyContactEditActivity.class);
        // This putExtra overload compiles only if EmergencyContact is Serializable or Parcelable.
        intent.putExtra("emergencyContact",contact);
        startActivity(intent);
    }

    /**
     * 删除
     */
    @Override
    public void onDeleteClick(View view, int position, EmergencyContact contact) {
        Logger.info("delete contact -------------" + position);
       // The position is only logged. The server deletes by contact id.
       deleteContact(contact.getId());
    }



    /**
     * 紧急联系人Adapter
     */
    public class ContactAdapter extends RecyclerView.Adapter implements View.OnClickListener,SlidingButtonView.SlidingMenuListener{
        private List<EmergencyContact> contacts;
        private OnContactActionListener actionListener;
        private Context context;
        private OnContactClickListener clickListener = null;
        /**
         * Set by onMenuOpened and cleared by closeOpenMenu, so it tracks at most one row.
         */
        private SlidingButtonView openMenuView = null;//滑动按钮（拉开状态中的）

        public ContactAdapter(Context context, List<EmergencyContact> contacts) {
            this.context = context;
            this.contacts = contacts;
        }

        /**
         * 创建 ViewHolder
         */
        public ContactViewHolder createContactViewHolder(ViewGroup parent,
                                                         int viewType) {
            // The row root must be a SlidingButtonView, because ContactViewHolder casts it.
            // attachToRoot is false because RecyclerView attaches rows itself.
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_emergency_contact, parent, false);//行布局
            v.setOnClickListener(this);
            return new ContactViewHolder(v);
        }

        /**
         * 绑定ViewHolder
         */
        public void bindContactViewHolder(final ContactViewHolder holder, final int position) {
            // Captured as final, so the click handlers below report the contact bound at this
            // time.
            final EmergencyContact contact = contacts.get(position);
            //头像
            SApplication.imageLoader.displayImage(ServerConfig.imageUrl+contact.getName(), holder.iconView,
                    SApplication.roundedImageOptions);
            holder.nicknameView.setText(contact.getName());
            // Any non-zero authorized value shows B0013; 0 shows T0053.
            if (contact.getAuthorized() != 0){//紧急联系人授权状态
                holder.authorizationView.setText(EmergencyContactListActivity.this.getString(R.string.B0013));
            }else{
                holder.authorizationView.setText(EmergencyContactListActivity.this.getString(R.string.T0053));
            }
            // A phone number wins over an email. If both are empty, the number view still shows
            // the country code followed by three spaces and whatever getPhone returns.
            if (!TextUtils.isEmpty(contact.getPhone())) {
                holder.numberView.setText(contact.getCountryCode() + "   " + contact.getPhone());
                holder.emailView.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.VISIBLE);

            }else if (!TextUtils.isEmpty(contact.getContactEmail())){
                holder.emailView.setText(contact.getContactEmail());
                holder.numberView.setVisibility(View.GONE);
                holder.emailView.setVisibility(View.VISIBLE);
            }else {
                holder.numberView.setText(contact.getCountryCode() + "   " + contact.getPhone());
                holder.emailView.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.VISIBLE);
            }
            // A null photo shows the icon_empty placeholder. Otherwise the photo path is appended
            // to ServerConfig.imageUrl.
            if (contact.getContactPhoto()==null){
                holder.iconView.setImageResource(R.mipmap.icon_empty);
            }else {
                ImageLoader.getInstance().displayImage(ServerConfig.imageUrl+contact.getContactPhoto(),  holder.iconView,
                        SApplication.sampledImageOptions);
            }

            holder.itemView.setTag(position);
            //获取屏幕宽度设定内容宽度
            holder.contentLayout.getLayoutParams().width =  (int)(getScreenWidth(context)*0.9);
            //内容的点击事件(编辑)
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While any row's menu is open, a tap only closes it. Edit opens only when no
                    // menu is open.
                    if (hasOpenMenu()) {
                        closeOpenMenu();//如果有菜单展开 关闭菜单
                    } else {//菜单关闭
                        // The holder's current position, which can differ from the position it was
                        // bound with after the list changes.
                        int n = holder.getAdapterPosition();
                        actionListener.onEditClick(view, n, contact);
                    }
                }
            });

            //删除
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int n = holder.getAdapterPosition();//表示点击的是第几行
                    // The contact passed is the one captured at bind time, not looked up again by
                    // n.
                    actionListener.onDeleteClick(view, n, contact);
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onContactClick(v, (EmergencyContact)v.getTag());
            }
        }

        /**
         * 设置按钮点击事件
         */
        public void setActionListener(OnContactActionListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * 菜单打开信息接收
         */
        @Override
        public void onMenuOpened(View view) {
            // Called by a row when its menu opens, so later taps know which row to close.
            openMenuView = (SlidingButtonView)view;
        }

        /**
         * 关闭菜单
         */
        @Override
        public void onDownOrMove(SlidingButtonView slidingButtonView) {
            // Touching a different row closes the open menu. Touching the open row itself leaves
            // it open.
            if (hasOpenMenu()) {
                if (openMenuView != slidingButtonView) {
                    closeOpenMenu();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            return createContactViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows the activity's clear and refill after
            // each notify.
            return contacts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindContactViewHolder((ContactViewHolder)holder,position);
        }
        /**
         * 获取屏幕宽度
         */
        public  int getScreenWidth(Context context) {
            WindowManager wm= (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // Full width in pixels of the default display.
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            return width;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 关闭打开的区域
         */
        public void closeOpenMenu() {
            // openMenuView must be non-null here; both callers check hasOpenMenu first.
            openMenuView.closeMenu();
            openMenuView = null;
        }

        /**
         * 是否有菜单打开
         */
        public Boolean hasOpenMenu() {
            if (openMenuView != null) {
                return true;
            } else {
                Log.i("asd", "mMenu\u03aanull");
                return false;
            }
        }

        class ContactViewHolder extends RecyclerView.ViewHolder{
            private ImageView iconView;
            private TextView nicknameView;
            private TextView authorizationView;
            private TextView numberView;
            private TextView emailView;
            private TextView deleteView;
            LinearLayout contentLayout;

            /**
             * Registers the adapter as the sliding row's listener, so menu opens and touches reach
             * onMenuOpened and onDownOrMove.
             */
            public ContactViewHolder(View itemView) {
                super(itemView);
                this.iconView = (ImageView)itemView.findViewById(R.id.img_icon);
                this.nicknameView = (TextView)itemView.findViewById(R.id.tv_nickname);
                this.authorizationView = (TextView)itemView.findViewById(R.id.tv_authorization);
                this.numberView = (TextView)itemView.findViewById(R.id.tv_number);
                this.emailView = (TextView)itemView.findViewById(R.id.tv_contact_email);
                this.deleteView = (TextView)itemView.findViewById(R.id.tv_delete);
                this.contentLayout = (LinearLayout)itemView.findViewById(R.id.layout_content);
                ((SlidingButtonView) itemView).setSlidingButtonListener(ContactAdapter.this);
            }
        }
    }



}
