/*
 * Recycler adapter for a row of week and date labels that always inflates the week item layout and
 * highlights only the week label of the selected entry. bindHolder stores each position in the
 * item view's tag; onClick reads it back to move the selection in selectedFlags, redraw the list
 * and tell the listener. The constructor builds the flag list from the given position.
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

public class WeekAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<DateBean> dates;
    /**
     * Set only by the constructor; taps update selectedFlags, so getSelectedPosition keeps
     * returning the initial value.
     */
    private int selectedPosition = -1;
    private List<Boolean> selectedFlags;
    private int selectedColor;
    private int unselectedColor;
    private OnItemClickListener itemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public WeekAdapter(List<DateBean> dates, int selectedColor, int unselectedColor, int selectedPosition) {
        this.dates = dates;
        selectedFlags = new ArrayList<>();
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.selectedPosition = selectedPosition;
        // A selectedPosition of -1 makes the loop key its true flag on the last date rather than
        // on a given position.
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
        bindHolder((WeekViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public static class WeekViewHolder extends RecyclerView.ViewHolder {
        TextView weekText;
        TextView dateText;

        public WeekViewHolder(View itemView) {
            super(itemView);
            weekText = (TextView) itemView.findViewById(R.id.tvWeek);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(WeekViewHolder holder, int position) {
        DateBean bean = dates.get(position);
        String week = bean.getWeek();
        String date = bean.getDate();
        holder.weekText.setText(week);
        holder.dateText.setText(date);
        // onClick relies on this tag to find the tapped position, so it is rewritten each time a
        // reused holder is bound.
        holder.itemView.setTag(position);

        // Only the week label changes: selectedColor when flagged, otherwise unselectedColor with
        // 0.8 alpha; the date label keeps its layout colour.
        if (selectedFlags.get(position)) {
            holder.weekText.setTextColor(selectedColor);
        } else {
            holder.weekText.setTextColor(unselectedColor);
            holder.weekText.setAlpha(0.8f);
        }
    }

    public WeekViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_week_item, parent, false);
        WeekViewHolder holder = new WeekViewHolder(view);
        // One adapter instance handles clicks for all item views.
        view.setOnClickListener(this);
        return holder;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onClick(View view) {
        // A tap does nothing unless a listener is set. Otherwise every flag is cleared, the tapped
        // position is set, the whole list is redrawn, and the listener is called last with the
        // view and position.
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
