/*
 * Lists the stored messages newest first and lets the user mark them read or delete them. The
 * adapter keeps one off-screen CheckBox per message at the same index, and these hold each row's
 * checked state and visibility; visible rows are reset from them whenever they are bound. Tapping
 * the title-right text switches edit mode on or off, which shows or hides every box and the bottom
 * bar with select-all and delete. A "message" broadcast reloads the list from the database.
 * Outside edit mode, tapping a row stores status 2 for it, and for types 1 and 2 it also sends a
 * "respone" broadcast.
 */
package com.zalderen.truewear.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.common.BaseFragment;
import com.zalderen.truewear.helper.DateUtils;
import com.zalderen.truewear.helper.Logger;
import com.zalderen.truewear.helper.MessageRepository;
import com.zalderen.truewear.helper.ResourceUtils;
import com.zalderen.truewear.helper.StringUtil;
import com.zalderen.truewear.entity.Message;
import com.zalderen.truewear.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *消息页面fragment
 */
public class MessageFragment extends BaseFragment {

    private ListView listView;

    private Activity activity ;

    private int mode=0;

    /**
     * Database access shared by the receiver, the adapter's deleteSelected and the row tap
     * handler.
     */
    private MessageRepository messageDao;

    /**
     * The list the adapter shows; deleteSelected removes from it and row taps change entries in
     * it, so it must stay index-aligned with the adapter's checkBoxes.
     */
    private List<Message> messages;

    private MessageAdapter adapter;

    private Gson gson;

    /**
     * Its text also serves as the edit-mode flag: text equal to B0008 means edit mode is on.
     */
    private TextView titleRightView;

    private LinearLayout rightLayout;

    private LinearLayout manageLayout;

    private TextView selectAllView,deleteSelectedView;

    private boolean selectAll=false;

    /**
     * Sorts the given list in place and returns that same list, newest createDate first. Each
     * comparison parses both dates with a new formatter for the pattern yyyy-MM-dd HH:mm:ss.
     * Example: if lhs is one minute older than rhs, lhsDate.getTime() is smaller, compare returns
     * 1, and rhs is placed before lhs.
     */
    public static List<Message> sortByDate(List<Message> list){
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {

                Date lhsDate = null;
                Date rhsDate = null;

                try {
                    lhsDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(lhs.getCreateDate());
                    rhsDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(rhs.getCreateDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // newest first
                if (lhsDate.getTime() < rhsDate.getTime())
                    return 1;

                if(lhsDate.getTime() == rhsDate.getTime())
                    return 0;

                return -1;
            }
        });
        return list;
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy(). The null checks let onDestroy() run even if
     * onCreateView never did.
     */
    BroadcastReceiver messageReceiver = null;
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(messageReceiver!=null&& activity !=null) {
            activity.unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);

        // Stored before the receiver and initViews run, because the adapter, the receiver and
        // onDestroy all use activity.
        activity = getActivity();

        gson = new Gson();

        messageDao=new MessageRepository(activity);
        IntentFilter messageFilter=new IntentFilter("message");
        // The receiver is called on the main thread after onCreateView has returned, so initViews
        // has already set listView when a broadcast arrives.
        messageReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("message")){
                    // Reloads every stored message instead of inserting the new one; any selection
                    // made in edit mode is lost along with the old adapter.
                    messages=sortByDate(messageDao.queryMessages());
                    if(messages==null){
                        messages=new ArrayList<Message>();
                    }
                    // A new adapter, so its backing check boxes match the reloaded list in number.
                    adapter = new MessageAdapter(messages.size());
                    listView.setAdapter(adapter);
                }
            }
        };
        activity.registerReceiver(messageReceiver, messageFilter);

        initViews(view);

        return view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // The same load, sort and empty-list fallback as in the receiver, with the adapter sized
        // to the list so that each message gets one backing check box.
        messages=sortByDate(new MessageRepository(activity).queryMessages());//查询出消息列表
        if(messages==null){
            messages=new ArrayList<Message>();
        }
        adapter = new MessageAdapter(messages.size());

        hideTopRight();
        hideTopLeft();
        setTitle(getActivity().getString(R.string.T0086));

        manageLayout=(LinearLayout)view.findViewById(R.id.layout_manage_message);

        //全选按钮
        selectAllView=(TextView)view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the backing boxes; on the refresh that setAllChecked requests,
                // getView copies their state to the visible rows.
                adapter.setAllChecked(true);
            }
        });

        //删除按钮
        deleteSelectedView=(TextView)view.findViewById(R.id.tv_delete_selected);
        deleteSelectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After deleting, leaves edit mode the same way that tapping the title-right text
                // does while editing.
                adapter.deleteSelected();
                titleRightView.setText(getActivity().getString(R.string.T0092));
                manageLayout.setVisibility(View.GONE);
                adapter.setCheckBoxVisibility(View.GONE);
            }
        });

        rightLayout=(LinearLayout)view.findViewById(R.id.top_right_linear);
        rightLayout.setVisibility(View.VISIBLE);
        titleRightView =(TextView)view.findViewById(R.id.title_right);
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text equals B0008 only while edit mode is on, so this tap ends it.
                if(titleRightView.getText().toString().equals(getActivity().getString(R.string.B0008))){
                    titleRightView.setText(getActivity().getString(R.string.T0092));
                    manageLayout.setVisibility(View.GONE);//隐藏底部操作栏
                    adapter.setCheckBoxVisibility(View.GONE); //设置复选框所有不可见
                }else{
                    if(!messages.isEmpty()){ //当消息列表不为空时，才可以进入编辑模式
                        titleRightView.setText(getActivity().getString(R.string.B0008));
                        manageLayout.setVisibility(View.VISIBLE);
                        adapter.setCheckBoxVisibility(View.VISIBLE);
                        adapter.setAllChecked(false); //复选框全部不勾选
                    }
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    class MessageAdapter extends BaseAdapter{

        /**
         * Gets one entry for each row view that getView inflates, not one for each message.
         */
        List<RelativeLayout> dragViews=new ArrayList<>();

        /**
         * Rows are recycled, so the row widgets cannot keep selection state themselves; these
         * boxes keep it per message index, and getView copies it to whichever row shows that
         * index.
         */
        List<CheckBox> checkBoxes=new ArrayList<>();

        /**
         * Every backing box starts unchecked and hidden, which is the state outside edit mode.
         */
        MessageAdapter(int num){

            for (int i = 0; i < num; i++) {
                CheckBox checkBox =new CheckBox(getActivity());
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
                checkBoxes.add(checkBox);
            }
        }

        /**
         * i tracks the index in the live lists while the loop walks a snapshot. Example with three
         * messages where the first two are checked: at i=0 the first is removed; the second has
         * shifted to index 0 and is removed too; the third is now at index 0, is unchecked, and i
         * becomes 1.
         */
        public void deleteSelected(){
            int i=0;
            // Looping over a copy avoids a ConcurrentModificationException from removing items
            // from checkBoxes during the loop.
            for(CheckBox checkBox:new ArrayList<CheckBox>(checkBoxes)){
                if(checkBox.isChecked()){
                    messageDao.deleteMessage(messages.get(i));
                    messages.remove(i);
                    checkBoxes.remove(i);
                    // After a removal, i-- followed by i++ leaves i unchanged, because the next
                    // element has shifted down into index i.
                    i--;
                }
                i++;
            }
            notifyDataSetChanged();
        }

        /**
         * The visibility set here also serves as the edit-mode test in the row tap handler, which
         * reads it from the row's box after getView has copied it there.
         */
        public void setCheckBoxVisibility(int visibility){
            for(CheckBox checkBox:checkBoxes){
                checkBox.setVisibility(visibility);
            }
            notifyDataSetChanged();
        }

        public void setAllChecked(Boolean isCheck){
            for(CheckBox checkBox:checkBoxes){
                checkBox.setChecked(isCheck);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so an id changes when earlier messages are deleted.
            return position;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent) {
            // A new holder is made on every call but kept only when a view is inflated; for a
            // recycled view it is replaced by the holder stored in the view's tag.
            ViewHolder holder = new ViewHolder();
            View view;
            Message message = (Message) getItem(position);

            if (convertView == null) {
                // The red flavor uses list_item_message; every other flavor uses
                // list_item_message_blue.
                if(ServerConfig.appVersion.equals(ServerConfig.redFlavor)){
                    convertView = activity.getLayoutInflater().inflate(R.layout.list_item_message, null);
                }else{
                    convertView = activity.getLayoutInflater().inflate(R.layout.list_item_message_blue, null);
                }
                convertView.setTag(holder);

                RelativeLayout dragView=(RelativeLayout) convertView.findViewById(R.id.drag_view); //RelativeLayout
                dragViews.add(dragView);

                holder.dateText = (TextView) convertView.findViewById(R.id.tv_message_datetime);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_message_text);
                holder.avatar = (RoundImageView) convertView.findViewById(R.id.img_message_henderImg);
                holder.checkBox= (CheckBox)convertView.findViewById(R.id.cb_message_select);

                // Listeners are attached only once per inflated view, so they read the position
                // from the view's tag instead of capturing it; the tag is rewritten on every bind
                // further down.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();// 记录当前点击事件列表的位置
                        // Copies the row box's new state into the backing box so the state
                        // survives recycling.
                        checkBoxes.get(pos).setChecked(((CheckBox) v).isChecked());
                    }
                });

                dragView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The check box is looked up inside the tapped drag_view. Its visibility
                        // was copied from the backing box, so it shows whether edit mode is on.
                        CheckBox checkBox=(CheckBox)v.findViewById(R.id.cb_message_select);
                        int pos = (int) v.getTag();// 记录当前点击事件列表的位置

                        // Outside edit mode a tap marks the message as read: status 2 is stored,
                        // and the refresh repaints the row in the read colors.
                        if(checkBox.getVisibility()==View.GONE){
                            //1.查询出当前的message
                            Message message = messages.get(pos);
                            int msgType = message.getMsgType();
                            Logger.debug(msgType + "=====================" + message.toString());
                            message.setStatus("2");
                            messageDao.updateMessageStatus(message);
                            //刷新列表
                            adapter.notifyDataSetChanged();

                            // Only types 1 and 2 are forwarded, as a respone broadcast that
                            // carries the message serialized to JSON.
                            if (msgType == 1 || msgType == 2) {
                                Logger.debug("msg=====================" + message);
                                final Intent intent = new Intent("respone");
                                intent.putExtra("message", gson.toJson(message));
                                intent.setPackage(getActivity().getPackageName()); // stays inside the app
                                getActivity().sendBroadcast(intent);
                            }
                        }else{
                            // In edit mode the tap toggles both the row box and its backing box so
                            // the two stay equal.
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                                checkBoxes.get(pos).setChecked(false);
                            }else{
                                checkBox.setChecked(true);
                                checkBoxes.get(pos).setChecked(true);
                            }

                        }
                    }
                });
                view = convertView;
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Reset from the backing box at this position, because a recycled row may still show
            // another message's state.
            holder.checkBox.setChecked(checkBoxes.get(position).isChecked());
            holder.checkBox.setVisibility(checkBoxes.get(position).getVisibility());

            holder.dragLayout = (RelativeLayout) view.findViewById(R.id.drag_view);
            // Both tags are reset on every bind so that the listeners attached at inflation act on
            // the current position.
            holder.dragLayout.setTag(position);

            holder.checkBox.setTag(position);

            if (message != null) {
                ImageLoader.getInstance().displayImage(ServerConfig.imageUrl +message.getSenderPhoto(),holder.avatar,SApplication.sampledImageOptions);
                holder.dateText.setText(DateUtils.toLocalTime(message.getCreateDate()));
                int type = message.getMsgType();
                String status = message.getStatus();
                String str;
                // Type 1 fills T0253 with the sender name and distance. Type 2 uses T0181 when
                // getIsagree is 0 and T0182 otherwise. Types 0 and 3 both use T0241. For any other
                // type the text is not set here.
                if (type == 1) {
                    str = String.format(getActivity().getString(R.string.T0253), message.getSenderName(),String.valueOf(message.getDistance()));
                    holder.contentText.setText(str);
                } else if (type == 2) {
                    if (message.getIsagree() == 0) {
                        str = String.format("%s " + getActivity().getString(R.string.T0181), message.getSenderName());
                        holder.contentText.setText(str);
                    } else {
                        str = String.format("%s " + getActivity().getString(R.string.T0182), message.getSenderName());
                        holder.contentText.setText(str);
                    }
                } else if (type == 3) {
                    str = String.format(getActivity().getString(R.string.T0241), message.getSenderName());
                    Logger.debug("========format=" + str);
                    holder.contentText.setText(str);
                } else if (type == 0) {
                    str = String.format(getActivity().getString(R.string.T0241), message.getSenderName());
                    Logger.debug("========format=" + str);
                    holder.contentText.setText(str);
                }

                // Status 2, which a row tap sets, shows in text_color; any other status, including
                // null or empty, gets the woman_color and dialogCancelColor pair.
                if (StringUtil.isNotEmpty(status) && status.equals("2")) {
                    holder.contentText.setTextColor(ResourceUtils.getColor(R.color.text_color));
                    holder.dateText.setTextColor(ResourceUtils.getColor(R.color.text_color));
                } else {
                    holder.contentText.setTextColor(getActivity().getResources().getColor(R.color.woman_color));
                    holder.dateText.setTextColor(getActivity().getResources().getColor(R.color.dialogCancelColor));
                }
            }

            return view;
        }

        /**
         * Holds the view lookups for one inflated row and is stored in that row's tag.
         */
        class ViewHolder {
            RelativeLayout dragLayout;
            TextView dateText;
            TextView contentText;
            RoundImageView avatar;
            CheckBox checkBox;
        }
    }
}
