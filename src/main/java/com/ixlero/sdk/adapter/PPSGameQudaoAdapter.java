/*
 * List adapter for recharge channels. Each row shows an optional icon, whose drawable name comes
 * from the channel, and the channel name. The row at selectIndex gets the selected background, and
 * setSelectIndex redraws at once. Rows keep their looked-up views in a ViewHolder stored in the
 * view tag, so recycled rows skip findViewById.
 */
package com.ixlero.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.List;

/**
 * 收银台左侧的充值渠道列表：图标和渠道名，选中的一行换背景
 */
public class PPSGameQudaoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stored as given, so changes the caller makes to the list appear after the next refresh.
	 */
	private List<PPSQudao> list;
	// 收银台打开时显示第一个渠道
	private int selectIndex = 0;

	public PPSGameQudaoAdapter(Context context, List<PPSQudao> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setSelectIndex(int index) {
		selectIndex = index;
		// Redraws every row so the previously selected row loses its highlight.
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
					"ppsgame_qudao_item"), parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "ppsgame_qudao_item_icon"));
			holder.name = (TextView) convertView.findViewById(PPSResourcesUtil
					.getViewID(context, "ppsgame_qudao_item_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PPSQudao qudao = list.get(position);
		// 台湾的渠道组没有图标
		String pic = qudao.getQudao_pic();
		// A null picture name hides the icon with GONE, which frees its space and also resets a
		// recycled row whose icon was visible.
		if (pic != null) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(PPSResourcesUtil.getDrawableId(context, pic));
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		holder.name.setText(qudao.getQudao_name());
		// The background is set on the whole row on every bind, so recycled rows don't keep an old
		// highlight.
		convertView.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
				position == selectIndex ? "ppsgame_choice_on" : "ppsgame_choice_off"));
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
