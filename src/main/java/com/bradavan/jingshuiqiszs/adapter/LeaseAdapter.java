/*
 * Recycler adapter for the lease plan grid with single selection kept in each item's isSelect
 * flag. setCurrentItemSelect sets that flag on one item and clears it on all the others, then
 * redraws. getSelectItem scans for the first selected item. Each LeaseHolder shows a plan's name
 * and price and colours the cell by its flag.
 */
package com.bradavan.jingshuiqiszs.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.result.LeaseRulesData;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Grid of lease rules: each cell shows the rule's name and price, and the one selected cell is
 * highlighted.
 */
public class LeaseAdapter extends RecyclerArrayAdapter<LeaseRulesData> {

    public LeaseAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, since every cell uses the same rule layout.
        return new LeaseHolder(parent);
    }

    /**
     * Selects the item at position and clears every other item.
     */
    public void setCurrentItemSelect(int position) {
        // Every item is visited, so at most one stays selected; a position outside the list, such
        // as -1, leaves none selected.
        for (int i = 0; i < getCount(); i++) {
            getItem(i).isSelect = (i == position);
        }
        // A full redraw is needed because both the old and the new selected cells change colour.
        notifyDataSetChanged();
    }

    /**
     * The selected item, or null when none is selected.
     */
    public LeaseRulesData getSelectItem() {
        // The first item whose flag is set is returned; with no selection made, the result is
        // null, and the caller must check for that.
        for (LeaseRulesData data : getAllData()) {
            if (data.isSelect) {
                return data;
            }
        }
        return null;
    }

    static class LeaseHolder extends BaseViewHolder<LeaseRulesData> {
        private final TextView tvName;
        private final TextView tvPrice;

        LeaseHolder(ViewGroup parent) {
            super(parent, R.layout.item_lease_rule);
            tvName = $(R.id.tv_rule_name);
            tvPrice = $(R.id.tv_rule_price);
        }

        @Override
        public void setData(LeaseRulesData data) {
            // The display name is preferred; when app_show_name is null or empty the plan's plain
            // name is shown.
            tvName.setText(TextUtils.isEmpty(data.app_show_name) ? data.name : data.app_show_name);
            // total_fee is shown as stored, after a yuan sign and space, so 99 shows "¥ 99".
            tvPrice.setText("¥ " + data.total_fee);
            // 选中的套餐用主题色背景和白字
            Context context = itemView.getContext();
            itemView.setBackgroundColor(ContextCompat.getColor(context,
                    data.isSelect ? R.color.rule_item_bg_selected : R.color.rule_item_bg));
            int textColor = ContextCompat.getColor(context,
                    data.isSelect ? R.color.rule_item_text_selected : R.color.rule_item_text);
            tvName.setTextColor(textColor);
            tvPrice.setTextColor(textColor);
        }
    }
}
