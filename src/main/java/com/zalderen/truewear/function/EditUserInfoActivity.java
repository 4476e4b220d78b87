/*
 * Edits one profile field, chosen by the "type" extra: type 1 shows a text box for the nickname,
 * and type 2 fetches the skill list and lets the user pick a skill on a wheel. initViews
 * configures the screen; for skills it posts skill/skillList, whose reply (event 1) fills skills
 * and the wheel. The submit button posts member/updateinfo with col and val, and that reply (event
 * 0) stores the new value in preferences, sets PersonalFragment.needRefresh and finishes. The
 * fields type, skills and selectedIndex carry state between these steps.
 */
package com.zalderen.truewear.function;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.entity.Skill;
import com.zalderen.truewear.fragment.PersonalFragment;
import com.zalderen.truewear.helper.ImageUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.PreferenceUtils;
import com.zalderen.truewear.helper.StringUtil;
import com.zalderen.truewear.helper.ToastUtils;
import com.zalderen.truewear.view.ClearEditText;
import com.zalderen.truewear.view.InterestWheelView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑用户信息
 */
public class EditUserInfoActivity extends BaseActivity {

    /**
     * Created in onCreate before initViews, which posts through it for type 2.
     */
    private ApiClient apiClient = null;
    private Activity activity = this;
    /**
     * Index into skills of the chosen skill, or -1 while none is chosen. It is set from the
     * incoming skill name, from the wheel (position minus its 2 padding rows) and from list row
     * taps.
     */
    private int selectedIndex = -1;
    @BindView(R.id.headView)
    CircleImageView headImageview;
    @BindView(R.id.input_content)
    ClearEditText inputContent;
    @BindView(R.id.name_layout)
    LinearLayout nameLayout;
    @BindView(R.id.dataListView)
    ListView dataListView;
    @BindView(R.id.submitBtn)
    Button submitBtn;
    @BindView(R.id.submitLayout)
    RelativeLayout submitLayout;
    @BindView(R.id.wheel_view_wv)
    InterestWheelView wheelView;

    /**
     * Check icons of the list rows in the order getView produced them; a row tap hides them all
     * and then shows the one at its position.
     */
    private List<ImageView> skillCheckViews;
    private SkillAdapter skillAdapter;
    private int type = 0;//0 默认   1 个人昵称    2 我的技能
    /**
     * Skill name from the "skills" extra, compared by name to preselect the wheel and to mark a
     * list row.
     */
    private String currentSkill;
    /**
     * Created only for type 2 and filled only by the skill-list reply, so for other types it stays
     * null.
     */
    private List<Skill> skills;
    private Gson gson;
    private TextView titleRight;
    private TextView titleView;
    /**
     * Set in onCreate; used as the context of the empty-name toast.
     */
    private Context context;

    @OnClick(R.id.top_left_linear)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_left_linear:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 请求网络提交修改的信息
     */
    private void submitInfo(String val) {
        // An unknown type would post an empty col, but submitInfo is called only for types 1 and
        // 2. For type 2, val is the skill id rather than its name.
        String col = "";
        switch (type) {
            case 1:
                col = "nickname";
                break;
            case 2:
                col = "skill";
                break;
            default:
                break;
        }
        List<Bean> params = new ArrayList<Bean>();
        params.add(new Bean("col", col));
        params.add(new Bean("val", val));
        // The trailing 0 routes the reply to event 0 in handleEvent.
        apiClient.postBeanForm(this, params, "member/updateinfo", true, 0);
    }


    @Override
    public void handleEvent(Object... params) {
        super.handleEvent(params);
        // The event id equals the last argument of the apiClient call: 0 from submitInfo and 1
        // from the skill-list request.
        int eventType = (int) params[0];
        switch (eventType) {
            case 0: // 提交个人信息
                if (params.length > 1) {
                    if (params[1] != null && params[1] instanceof String) {
                        String data = params[1].toString();
                        Logger.info(" >>>>>> data = " + data);
                        try {
                            JSONObject object = new JSONObject(data);
                            int status = object.optInt("status");
                            String msg = object.optString("msg");
                            // The value saved locally differs by type: a nickname saves the
                            // current, untrimmed text box content, and a skill saves the name at
                            // selectedIndex, whose id was what got sent.
                            if (status == 0) {
                                if (type == 1) {
                                    PreferenceUtils.putPreference(activity, "nickName", inputContent.getText().toString());
                                } else if (type == 2) {
                                    PreferenceUtils.putPreference(activity, "skill", skills.get(selectedIndex).getName());
                                }
                                // Set before finish, so the flag is already in place when the
                                // previous screen comes back.
                                PersonalFragment.needRefresh = true;
                                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                finish();
                            } else {
                                ToastUtils.showToast(activity, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 1:
                //技能列表
                //接口拿到数据
                if (params.length > 1) {
                    if (params[1] != null && params[1] instanceof String) {
                        String data = params[1].toString();
                        Logger.debug(" >>>>>> data = " + data);
                        try {
                            JSONObject object = new JSONObject(data);
                            int status = object.optInt("status");
                            String msg = object.optString("msg");
                            if (status == 0) {
                                // Each array element is parsed with Gson and appended in order, so
                                // a wheel item and its skill share the same index.
                                JSONArray jsonArray = object.getJSONArray("data");
                                List<String> items = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String skillJson = jsonArray.optString(i);
                                    Skill skill = gson.fromJson(skillJson, Skill.class);
                                    skills.add(skill);
                                    //获取滚动控件需要的字符串
                                    items.add(skill.getName());
                                    // If several names match currentSkill, the last match wins; no
                                    // match leaves selectedIndex at -1.
                                    if (skill.getName().equals(currentSkill)) {
                                        selectedIndex = i;
                                    }
                                }
                                Logger.debug(currentSkill + "==============" + selectedIndex);
                                skillAdapter.notifyDataSetChanged();
                                //滚动控件设置显示
                                wheelView.setVisibility(View.VISIBLE);
                                //设置前后添加的"空"的数量  留白区域
                                wheelView.setOffset(2);
                                //加载数据
                                wheelView.setItems(items);
                                // With no match the wheel shows the first item, but selectedIndex
                                // stays -1, so submitting before the wheel moves sends nothing.
                                if (selectedIndex != -1) {
                                    wheelView.setSelection(selectedIndex);
                                } else {
                                    wheelView.setSelection(0);
                                }
                                //选中项
                                wheelView.setOnWheelViewListener(new InterestWheelView.OnWheelViewListener() {
                                    // The wheel position counts the 2 padding rows. For example,
                                    // position 2 is skills[0], and the third skill arrives as
                                    // position 4 and becomes index 2.
                                    @Override
                                    public void onSelected(int position, String text) {
                                        super.onSelected(position, text);
                                        Logger.debug(position + "============" + text);
                                        //技能选中索引  留白是两个空
                                        selectedIndex = position - 2;
                                        Logger.debug(skills.get(position - 2).getId() + "=kkkkkkkkkkkk=" + skills.get(position - 2).getName());
                                    }
                                });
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

        // Avatar URL stored earlier under "photo", or an empty string if none was saved.
        String photo = (String) PreferenceUtils.getPreference(this, "photo", "");
        //加载头像
        ImageUtils.loadImage(headImageview, photo);
        titleView = (TextView) activity.findViewById(R.id.tvTitle);
        // A missing extra gives 0, which sets up no editor and turns submit into a no-op.
        type = getIntent().getIntExtra("type", 0);
        Logger.info(" >>>>>> type = " + type);
        switch (type) {
            case 1:
                nameLayout.setVisibility(View.VISIBLE);
                titleView.setText(R.string.T0044);
                titleRight = (TextView) activity.findViewById(R.id.title_right);
                titleRight.setVisibility(View.INVISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                String curName = getIntent().getStringExtra("name");
                inputContent.setVisibility(View.VISIBLE);
                inputContent.setText(curName);
                break;
            case 2:
                // The list is hidden for skills, so the wheel, shown once the reply arrives, is
                // the only visible picker.
                dataListView.setVisibility(View.GONE);
                titleView.setText(R.string.T0048);
                titleRight = (TextView) activity.findViewById(R.id.title_right);
                titleRight.setVisibility(View.INVISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                currentSkill = getIntent().getStringExtra("skills");
                //加载数据
                skills = new ArrayList<>();
                skillAdapter = new SkillAdapter();
                dataListView.setAdapter(skillAdapter);
                List<Bean> params = new ArrayList<Bean>();
                apiClient.postBeanForm(this, params, "skill/skillList", true, 1);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.submitBtn)
    public void onClick() {
        Logger.info(" >>>>>>>> type = " + type);
        //点击提交按钮之后的处理  上传数据，返回上一页，更新选中的数据
        switch (type) {
            case 1:
                // Empty input shows a toast instead of posting; the value that does get posted is
                // trimmed.
                if (StringUtil.isEmpty(inputContent.getText().toString())) {
                    ToastUtils.showToast(context, getString(R.string.T0051));
                } else {
                    submitInfo(inputContent.getText().toString().trim());
                }
                break;
            case 2:
                //提交id
                if (selectedIndex != -1) {
                    Logger.debug(skills.get(selectedIndex).getId() + "=kkkkkkkkkkkk=" + skills.get(selectedIndex).getName());
                    // Sends the id of the chosen skill; while selectedIndex is -1 the tap does
                    // nothing.
                    submitInfo(skills.get(selectedIndex).getId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_msg);
        // Binding has to happen before initViews, which uses the bound views.
        ButterKnife.bind(this);
        apiClient = new ApiClient();
        gson = new Gson();
        context = this;
        // Created before initViews so the adapter has a list to record its check icons in.
        skillCheckViews = new ArrayList<>();
        initViews();
    }

    /**
     * Lists the skills by name and marks the row matching currentSkill. A tap sets selectedIndex
     * and moves the single visible check icon; getItem returns the position itself.
     */
    private class SkillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skills.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A row is inflated only when no view is recycled, and its ViewHolder travels in
                // the view tag for reuse.
                convertView = LayoutInflater.from(EditUserInfoActivity.this).inflate(R.layout.list_item_person_skills, null);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.index_next);
                viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rel_skill);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.dataLable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //拿到数据
            String skillName = skills.get(position).getName();
            if (null == skillName) {
                skillName = "";
            }
            // The icon is only ever made visible here; hiding is left to the row tap handler.
            if (skillName.equals(currentSkill)) {
                //这里只显示不同，不能锁死
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            }
            //把每个隐藏按钮添加进去
            if (skillCheckViews.size() == skills.size()) {
                // Once the list holds one icon per skill, the next getView call starts a new pass,
                // so the list is cleared. For example, with 5 skills the sixth call clears it and
                // restarts at one entry.
                skillCheckViews.clear();
            }
            skillCheckViews.add(viewHolder.checkIcon);
            //上面的按钮肯定要根据数据回来的状态确定是否显示，

            //给显示控件赋值
            viewHolder.nameText.setText(skillName);
            //添加点击事件
            viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info(" >>>>>>>> imageViewList.size = " + skillCheckViews.size());
                    // A list tap uses position directly, since the list has no padding rows to
                    // subtract.
                    selectedIndex = position;
                    //根据数据动态的调用更新所有刷新数据
                    for (ImageView imageView : skillCheckViews) {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    // Relies on skillCheckViews being in position order, so the entry at position
                    // is this row's icon.
                    skillCheckViews.get(position).setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private ImageView checkIcon;
            private RelativeLayout rowLayout;
            private TextView nameText;
        }
    }
}
