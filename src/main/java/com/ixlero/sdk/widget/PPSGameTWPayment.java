/*
 * A payment form view that inflates its layout by resource name and shows the amount, the
 * logged-in account name and a grid of payment channels. initQudao sets the amount and custom
 * parameter, loads the given channel's children into the grid and preselects the first child.
 * Tapping a grid cell moves the selection and refreshes the points, item name and confirm text.
 * The selected channel's bank code, id and type stay in fields until the commit button is pressed.
 * onClick then checks the amount against the PPSPaymetManager limits and, for a logged-in user,
 * starts a web payment screen for result with a URL built from those fields.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.PPSGamePaymentWebActivity;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class PPSGameTWPayment extends LinearLayout implements View.OnClickListener {
	private TextView order_money, order_dian, order_ppsname, order_name;
	private PPSGameGridView gridview;
	private Button commitButton;
	private Context context;
	/**
	 * Until initQudao runs, this is the same list object the adapter holds. initQudao then points
	 * both at the channel's children. Item clicks index into this field, so it must stay in step
	 * with the adapter's data.
	 */
	private List<PPSQudao> list;
	private GridViewAdapter adapter;
	/**
	 * Stays 0 until initQudao sets it, and onClick treats 0 as no amount chosen.
	 */
	private int money;
	/**
	 * This field and the two below copy the selected channel's values. They stay null until a
	 * channel is selected and are passed to the URL builder as they are.
	 */
	private String currBankCode;
	private String currqudaoId;
	private String currType;
	private String customParameter = "";

	public PPSGameTWPayment(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as the root attaches the inflated layout as children of this LinearLayout,
		// so the lookups below search those views.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
				"ppsgame_payment_tw"), this);
		order_money = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_money"));

		order_dian = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_gamedian"));

		order_ppsname = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "tw_order_ppsname"));

		order_name = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_name"));

		gridview = (PPSGameGridView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "twpay_gridview"));

		commitButton = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				context, "tw_order_commit"));
		commitButton.setOnClickListener(this);

		list = new ArrayList<PPSQudao>();
		adapter = new GridViewAdapter(context, list);
		gridview.setAdapter(adapter);
		// A ColorDrawable of colour 0 is fully transparent, so the only selection highlight is the
		// background swap the adapter makes.
		gridview.setSelector(new ColorDrawable(0));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelect(position);

				// Points are bi_per_rmb parsed as an int times money: a rate of "10" with money 30
				// gives 300. Integer.parseInt throws NumberFormatException if the rate is not an
				// integer string.
				order_dian.setText(String.valueOf(Integer.parseInt(list.get(position)
						.getBi_per_rmb())
						* money));
				order_name.setText(list.get(position).getBi_name());

				currBankCode = list.get(position).getBank_code();
				currqudaoId = list.get(position).getQudao_id();
				currType = list.get(position).getType();
				// Redrawing the cells makes the new selectIndex background show on the tapped cell
				// and clears it from the old one.
				adapter.notifyDataSetChanged();

				String confirmFormat = PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_order_cofim");
				// The resource string is a format pattern whose placeholder takes the channel
				// name.
				String confirmText = String.format(confirmFormat, list.get(position).getQudao_name()); 
				commitButton.setText(confirmText);
			}
		});
	}

	/**
	 * money and customParameter are stored before the check, so they are updated even when money
	 * is below 1. If the channel has no children, the grid and the selection fields keep their
	 * earlier values.
	 */
	public void initQudao(int money, PPSQudao qudao, String customParameter) {
		this.money = money;
		this.customParameter = customParameter;
		if (money >= 1) {
			order_money.setText(String.valueOf(money)
					+ PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit"));
			PPSUser user = LoginService.getUser();
			String lastUserName = user.name;
			// The account label falls back to the email when the name is null or only whitespace.
			if (lastUserName == null || lastUserName.trim().length() == 0) {
				lastUserName = user.email;
			}

			order_ppsname.setText(lastUserName);

			if (qudao.getChildrenQudao() != null
					&& qudao.getChildrenQudao().size() > 0) {
				// Both the field and the adapter move to the children list, so click positions
				// index the same data the grid shows.
				list = qudao.getChildrenQudao();
				adapter.setData(list);
				// Preselecting position 0 sets the same fields and texts a tap on the first cell
				// would set.
				adapter.setSelect(0);
				currBankCode = list.get(0).getBank_code();
				currqudaoId = list.get(0).getQudao_id();
				currType = list.get(0).getType();
				order_dian.setText(String.valueOf(Integer.parseInt(list.get(0).getBi_per_rmb())
						* money));
				order_name.setText(list.get(0).getBi_name());
				
				String confirmFormat = PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_order_cofim");
				String confirmText = String.format(confirmFormat, list.get(0).getQudao_name()); 
				commitButton.setText(confirmText);
				
				adapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the commit button is handled; other views routed here do nothing.
		if (v.getId() == commitButton.getId()) {
			// The checks run in order: non-positive, below the minimum, then above the maximum.
			// Each one shows a dialog and returns, so money 0 hits the first message and never the
			// minimum message.
			if (money <= 0) {
				GeneraryUsing.createPPSGameDialog(
						context,
						PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"),
						false, null);
				return;
			} else if (money < PPSPaymetManager.PAYMENT_MIN_MONEY) {
				String minMoneyFormat = PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_payment_min_money");
				// The configured minimum is inserted into the localized format string shown in the
				// dialog.
				String minMoneyText = String.format(minMoneyFormat, PPSPaymetManager.PAYMENT_MIN_MONEY); 
				
				GeneraryUsing.createPPSGameDialog(
						context,
						minMoneyText,
						false, null);
				return;
			} else if (money > PPSPaymetManager.PAYMENT_MAX_MONEY) {
				
				String maxMoneyFormat = PPSResourcesUtil.getStringFormResouse(context,
						"ppsgame_payment_max_money");
				String maxMoneyText = String.format(maxMoneyFormat, PPSPaymetManager.PAYMENT_MAX_MONEY); 
				
				GeneraryUsing.createPPSGameDialog(
						context,
						maxMoneyText,
						false, null);
				return;
			}

			PPSUser user = LoginService.getUser();

			// The payment page opens only when LoginService reports a login and the user and its
			// uid are non-null; otherwise the login-needed dialog is shown.
			if (LoginService.isLogin() && user != null
					&& user.uid != null ) {
				String url = PPSGameApi.getURLWithTw(context, currqudaoId, user.uid,
						currType, currBankCode, money, customParameter);
				// The context must be an Activity because of the cast below. The result comes back
				// to it with request code ChargeCenterActivity.REQUESTCODE.
				Intent intent = new Intent(context,
						PPSGamePaymentWebActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the web payment screen off the back stack once
				// the user leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("loadUrl", url);
				((Activity) context).startActivityForResult(intent, ChargeCenterActivity.REQUESTCODE);
			}else {
				GeneraryUsing.createPPSGameDialog(
						context,
						PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"),
						false, null);
			}

		}
	}

	/**
	 * Renders each channel's name in a grid cell and highlights the one cell whose position equals
	 * selectIndex.
	 */
	class GridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<PPSQudao> listResouse;
		private Context context;
		/**
		 * -1 matches no position, because positions start at 0, so no cell is highlighted before
		 * the first selection.
		 */
		private int selectIndex = -1;

		public GridViewAdapter(Context context, List<PPSQudao> list) {
			this.listResouse = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void setSelect(int position) {
			this.selectIndex = position;
		}

		/**
		 * Only the reference is swapped here; the caller must call notifyDataSetChanged for the
		 * grid to redraw.
		 */
		public void setData(List<PPSQudao> list) {
			this.listResouse = list;
		}

		public int getCount() {
			return listResouse.size();
		}

		public Object getItem(int position) {
			return listResouse.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled cells keep their ViewHolder in the tag, which skips repeated findViewById
		 * calls. The background is reset on every call because a recycled cell still carries its
		 * previous highlight.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(PPSResourcesUtil.getLayoutId(
						context, "ppsgame_twqudao_grid"), null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView
						.findViewById(PPSResourcesUtil.getViewID(context,
								"ppsgame_payment_twqudao"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == selectIndex) {
				holder.textview.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context, "ppsgame_tw_payment_btn2"));
			} else {
				holder.textview.setBackgroundResource(PPSResourcesUtil
						.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
			}

			holder.textview.setText(listResouse.get(position).getQudao_name());
			return convertView;
		}

	}

	/**
	 * Caches a cell's text view so recycled cells can reach it through the tag.
	 */
	class ViewHolder {
		TextView textview;
	}
}
