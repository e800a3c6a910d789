/*
 * Grid adapter for recharge amounts. It reuses PPSGameSpinnerAdapter's string list, adds the unit
 * resource text after each amount, and swaps the cell background for the selected index.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

/**
 * 可选充值金额的表格：每格显示金额和单位，选中的一格换背景（-1：不选）
 */
public class PPSGameMoneyAdapter extends PPSGameSpinnerAdapter {
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectItem is called.
	 */
	private int selectItem = -1;

	public PPSGameMoneyAdapter(Context context) {
		super(context);
	}

	public List<String> getDataSource() {
		return list;
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the grid to show the new
	 * highlight.
	 */
	public void setSelectItem(int index) {
		selectItem = index;
	}

	/**
	 * Each bind sets both the text and the background, so a recycled cell never keeps an old
	 * highlight.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
					"ppsgame_money_item"), parent, false);
		}
		TextView text = (TextView) convertView.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_money_item_text"));
		// For example, the amount "10" is shown as "10" followed by the unit resource text.
		text.setText(list.get(position) + PPSResourcesUtil.getStringFormResouse(
				context, "ppsgame_order_money_unit"));
		text.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
				position == selectItem ? "ppsgame_choice_on" : "ppsgame_choice_off"));
		return convertView;
	}
}
