/*
 * Base adapter that shows a list of strings, one text view per row. PPSGameMoneyAdapter extends it
 * and reuses its list, context and inflater.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框的数据：每行一段文字（点卡类型、金额、台湾子渠道名）
 */
public class PPSGameSpinnerAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setDataSource is called.
	 */
	protected List<String> list = new ArrayList<String>();

	public PPSGameSpinnerAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list without notifying; callers must refresh the view themselves.
	 */
	public void setDataSource(List<String> list) {
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns String instead of Object, so callers can read the item without a cast.
	 */
	public String getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
					"ppsgame_spinner_item"), parent, false);
		}
		TextView text = (TextView) convertView.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_spinner_item_text"));
		text.setText(list.get(position));
		return convertView;
	}
}
