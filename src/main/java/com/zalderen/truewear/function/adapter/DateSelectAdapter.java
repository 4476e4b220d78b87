/*
 * Recycler adapter that shows a horizontal row of week and date labels, colouring the selected
 * entry. Each item view's tag holds its position, set in bindHolder and read in onClick to move
 * the selection and tell the registered listener. layoutType picks one of two item layouts. The
 * selection is tracked in selectedFlags, read by bindHolder and rewritten by onClick.
 */
package com.zalderen.truewear.function.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalderen.truewear.R;
import com.zalderen.truewear.entity.DateBean;

import java.util.ArrayList;
import java.util.List;

public class DateSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<DateBean> dates;
    /**
     * Holds the position given to the constructor; clicks change selectedFlags, not this value, so
     * getSelectedPosition returns the constructor value.
     */
    private int selectedPosition = 0;
    private List<Boolean> selectedFlags;
    private int selectedColor;
    private int unselectedColor;
    /**
     * 1 selects the heart-rate item layout; every other value uses the week item layout.
     */
    private int layoutType = 0;

    private OnItemClickListener itemClickListener = null;
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public DateSelectAdapter(List<DateBean> dates, int selectedColor, int unselectedColor, int selectedPosition, int type) {
        this.dates = dates;
        selectedFlags = new ArrayList<>();
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        layoutType = type;
        this.selectedPosition = selectedPosition;
        // When selectedPosition is -1 the loop keys its true flag on the last date instead of on
        // selectedPosition.
        if(selectedPosition != -1){
            for(int i=0; i < dates.size(); i++){
                if(i==selectedPosition)
                    selectedFlags.add(true);
                selectedFlags.add(false);
            }
        }else{
            for(int i=0; i < dates.size(); i++){
                if(i==dates.size()-1)
                    selectedFlags.add(true);
                selectedFlags.add(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        TextView weekText;
        TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            weekText = (TextView) itemView.findViewById(R.id.tvWeek);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(DateViewHolder holder, int position) {
        DateBean bean = dates.get(position);
        String week = bean.getWeek();
        String date = bean.getDate();
        holder.weekText.setText(week);
        holder.dateText.setText(date);
        // The tag is what onClick reads to know which position was tapped, so it is reset on every
        // rebind of a reused holder.
        holder.itemView.setTag(position);

        // Selected items get selectedColor on both labels; unselected ones get unselectedColor and
        // 0.8 alpha.
        if (selectedFlags.get(position)) {
            holder.weekText.setTextColor(selectedColor);
            holder.dateText.setTextColor(selectedColor);
        } else {
            holder.weekText.setTextColor(unselectedColor);
            holder.dateText.setTextColor(unselectedColor);
            holder.weekText.setAlpha(0.8f);
            holder.dateText.setAlpha(0.8f);
        }
    }

    public DateViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (layoutType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_heartrate_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_week_item, parent, false);
        }
        DateViewHolder holder = new DateViewHolder(view);
        // The adapter itself is the click listener for every item view.
        view.setOnClickListener(this);
        return holder;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // Without a registered listener a tap changes nothing, not even the highlight. With one,
        // all flags are cleared, the tapped position is flagged, the whole list redraws, and then
        // the listener gets the view and position.
        if (itemClickListener != null) {
            for(int i=0; i< selectedFlags.size(); i++){
                selectedFlags.set(i, false);
            }
            selectedFlags.set((int)view.getTag(), true);
            notifyDataSetChanged();
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }
}
