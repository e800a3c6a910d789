/*
 * Builds a recharge form for one payment channel. initQudao fills a spinner with the channel's
 * child channels and fills a grid with the preset amounts of the first child. Spinner selections,
 * grid clicks and the free-amount field each rewrite the shared fields currType, currBankCode,
 * currMoney and currqudaoId, and refresh the amount and points labels, where points are the
 * child's rate times the amount. The commit button checks currMoney against the manager's limits.
 * For a logged-in user it then builds a payment URL from those fields and opens it in a web
 * activity for a result.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.PPSGamePaymentWebActivity;
import com.ixlero.sdk.adapter.PPSGameSpinnerAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 
 * 用于台湾渠道的订单支付
 *
 */
public class PPSGameTWNoMomenyPayment extends LinearLayout{
	
	private PPSGameSpinnerAdapter typeAdapter;
	private Spinner spinner;
	private List<String> items;
	
	private TextView order_money;
	private TextView order_dian;
	private TextView order_ppsname;
	private TextView order_name;
	private GridView gridview;
	private GridViewAdapter adapter;
	private Button commitButton;
	private EditText otherMoney;
	
	/**
	 * Parent channel set by initQudao; its child list feeds the spinner and is indexed by spinner
	 * position.
	 */
	private PPSQudao qudao;
	/**
	 * Currently selected child channel, the source of the rate, currency name, type, bank code and
	 * id. Grid clicks and text edits read it, so they rely on initQudao having set it first.
	 */
	private PPSQudao spinnerQudao;
	private String customParameter = "";
	
	/**
	 * Preset amounts of the selected child; after setData the adapter holds this same list, so
	 * grid positions index it directly.
	 */
	private List<Integer> gridviewList;
	
	private String currType;
	private String currBankCode;
	/**
	 * Amount sent with the order; 0 means nothing chosen and is rejected at commit.
	 */
	private int currMoney;
	private String currqudaoId;
	
	private Context context;
	
	/**
	 * Inflates the layout into this view, looks up child views by resource name and wires the
	 * listeners; nothing is shown until initQudao supplies data.
	 */
	public PPSGameTWNoMomenyPayment(final Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tw = inflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_payment_tw_nomoney"), this);
		//获取控件
		order_money = (TextView) tw.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_money"));
		order_dian = (TextView) tw.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_gamedian"));
		order_ppsname = (TextView) tw.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_ppsname"));
		order_name = (TextView)tw.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_name"));
		gridview = (GridView)tw.findViewById(PPSResourcesUtil.getViewID(context, "twpay_gridview"));
		commitButton = (Button)tw.findViewById(PPSResourcesUtil.getViewID(context, "tw_order_commit"));
		otherMoney = (EditText)tw.findViewById(PPSResourcesUtil.getViewID(context, "tw_othermoney_edittext"));
		spinner = (Spinner)tw.findViewById(PPSResourcesUtil.getViewID(context, "payment_spinner"));
		
		gridviewList = new ArrayList<Integer>();
		adapter = new GridViewAdapter(context , gridviewList);
		gridview.setAdapter(adapter);
		//去除选中点击的背景色
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		
		//spinner选择事件
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Before initQudao runs, qudao is null and selection events are ignored.
				if(qudao!=null){
					List<PPSQudao> list = qudao.getChildrenQudao();
					// Spinner items were built from this list in the same order, so position maps
					// straight to a child.
					spinnerQudao = list.get(position);
					gridviewList = listMoney(spinnerQudao.getPay_money());
					if(gridviewList!=null){
						adapter.setData(gridviewList);
						// A new child always resets to its first preset, even if an amount is
						// typed in the other-amount field.
						adapter.setSelect(0);
						currType = spinnerQudao.getType();
						currBankCode = spinnerQudao.getBank_code();
						currMoney = gridviewList.get(0);
						currqudaoId = spinnerQudao.getQudao_id();
						adapter.notifyDataSetChanged();
						order_money.setText(String.valueOf(currMoney));
						order_name.setText(spinnerQudao.getBi_name());
						// Points are the rate times the amount, e.g. a rate of 10 with a first
						// preset of 50 shows 500.
						order_dian.setText(String.valueOf(Integer.parseInt(spinnerQudao.getBi_per_rmb())*gridviewList.get(0)));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		
		//gridview选择事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelect(position);
				adapter.notifyDataSetChanged();
				// Overrides any typed amount with the clicked preset.
				currMoney = gridviewList.get(position);
				order_money.setText(String.valueOf(currMoney));
				order_dian.setText(String.valueOf(Integer.parseInt(spinnerQudao.getBi_per_rmb())*gridviewList.get(position)));
			}
		});
		
		
		
		//确认按钮事件
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Checks run in order: nothing chosen, below the minimum, above the maximum; each
				// shows a dialog and returns without starting payment.
				if(currMoney<=0){
					GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_paymen_choose_money"), false, null);
					return;
				} else if(currMoney<PPSPaymetManager.PAYMENT_MIN_MONEY){
					String minMoneyFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_min_money");
					// The resource string is a format pattern that receives the limit as its
					// argument.
					String minMoneyText = String.format(minMoneyFormat, PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context, minMoneyText, false, null);
					return;
				} else if(currMoney>PPSPaymetManager.PAYMENT_MAX_MONEY){
					String maxMoneyFormat = PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_max_money");
					String maxMoneyText = String.format(maxMoneyFormat, PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context, maxMoneyText, false, null);
					return;
				}
				PPSUser user = LoginService.getUser();
				// Needs the login flag, a user object and a uid; otherwise the user gets a
				// login-required dialog instead.
				if(LoginService.isLogin()&&user != null&& user.uid!=null){
					String url = PPSGameApi.getURLWithTw(context,currqudaoId, user.uid,currType,currBankCode,currMoney, customParameter);
					// context must be an Activity, because the result is requested with
					// startActivityForResult and request code ChargeCenterActivity.REQUESTCODE.
					Intent intent = new Intent(context,PPSGamePaymentWebActivity.class);
					// NO_HISTORY keeps the web page out of the back stack once the user leaves it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loadUrl", url);
					((Activity)context).startActivityForResult(intent, ChargeCenterActivity.REQUESTCODE);
				}else{
					GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_need_login"), false, null);
				}
			}
		});
		
		
		
		otherMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A blank field or 0 falls back to the first preset, which the grid then shows
				// selected.
				try {
					// Trimming makes a field of only spaces count as empty.
					int length = s.toString().trim().length();
					if(length == 0){
						currMoney = 0;
					}else{
						currMoney = Integer.parseInt(s.toString().trim());
					}
				} catch (Exception e) {
					// On a parse failure, e.g. "12a" or a number beyond int range, currMoney keeps
					// its previous value and the code below runs with it.
					Toast.makeText(context, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_money_invalid"), Toast.LENGTH_SHORT).show();
				}
				// A positive typed amount clears the grid highlight, e.g. typing 75 at a rate of
				// 10 shows 75 and 750 with no preset selected.
				if(currMoney>0){
					order_money.setText(String.valueOf(currMoney));
					order_dian.setText(String.valueOf(Integer.parseInt(spinnerQudao.getBi_per_rmb())*currMoney));
					//所有GidView都为没选中的状态
					adapter.setSelect(-1);
					adapter.notifyDataSetChanged();
				}else{
					//默认第一个选中
					adapter.setSelect(0);
					adapter.notifyDataSetChanged();
					currMoney = gridviewList.get(0);
					order_money.setText("" + gridviewList.get(0));
					order_dian.setText(String.valueOf(Integer.parseInt(spinnerQudao.getBi_per_rmb())*gridviewList.get(0)));
				}
			}
		});
		
		
	}
	
	
	
	/**
	 * 初始化渠道
	 */
	public void initQudao(PPSQudao qudao,String customParameter){
		// customParameter is passed unchanged into the payment URL at commit.
		this.qudao = qudao;
		this.customParameter = customParameter;
		//设置PPS帐号
		PPSUser user = LoginService.getUser();
		// Expects a user from LoginService; the shown name falls back to the email when the name
		// is null or blank.
		String name = user.name;
		if(name==null||name.trim().length()==0){
			name = user.email;
		}
		order_ppsname.setText(name);
		
		//如果渠道的子渠道列表为空,则直接返回
		if(qudao.getChildrenQudao()==null || qudao.getChildrenQudao().size()<=0){
			// With no children the spinner and grid stay empty; on a fresh view currMoney is still
			// 0, so commit shows the choose-amount dialog.
			return;
		}
		
		List<PPSQudao> list = qudao.getChildrenQudao();
		
		items = new ArrayList<String>();
		for(int i=0;i<list.size();i++){
			items.add(list.get(i).getQudao_name());
		}
		typeAdapter = new PPSGameSpinnerAdapter(context);
		typeAdapter.setDataSource(items);
		spinner.setAdapter(typeAdapter);
		spinner.setSelection(0, true);
		
		//默认第一个选中
		gridviewList = listMoney(list.get(0).getPay_money());
		adapter.setData(gridviewList);
		adapter.setSelect(0);
		
		
		spinnerQudao = list.get(0);
		currMoney = gridviewList.get(0);
		currBankCode = spinnerQudao.getBank_code();
		currType = spinnerQudao.getType();
		currqudaoId = spinnerQudao.getQudao_id();
		order_money.setText(String.valueOf(currMoney));
		order_name.setText(list.get(0).getBi_name());
		order_dian.setText(String.valueOf(Integer.parseInt(list.get(0).getBi_per_rmb())*gridviewList.get(0)));
		adapter.notifyDataSetChanged();
		
	}
	
	
	
	/**
	 * 将每个子渠道的充值金额转换成List
	 */
	private List<Integer> listMoney(String money){
		// Splits a comma-separated amount string, e.g. "50,100,300" gives [50, 100, 300].
		// Integer.valueOf throws NumberFormatException for any piece that is not a plain integer,
		// including one with spaces such as " 100".
		String [] moneys = money.split(",");
		if(moneys!=null){
			List<Integer> retList = new ArrayList<Integer>();
			for(String st:moneys){
				retList.add(Integer.valueOf(st));
			}
			return retList;
		}
		return null;
	}
	
	
	/**
	 * Renders the preset amounts. selectIndex is the highlighted position, and -1 means none.
	 */
	class GridViewAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<Integer> listResouse;
		private Context context;
		/**
		 * Starts at -1, so no cell is highlighted until setSelect is called.
		 */
		private int selectIndex = -1;
		
		public GridViewAdapter(Context context,List<Integer> list){
			this.listResouse = list;
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}
		
		public void setSelect(int index){
			selectIndex = index;
		}
		
		public void setData(List<Integer> list){
			// A null list becomes an empty list, so getCount returns 0 instead of failing.
			if(list==null){
				listResouse = new ArrayList<Integer>();
			}else{
				listResouse = list;
			}
		}
		
		@Override
		public int getCount() {
			return listResouse.size();
		}

		@Override
		public Object getItem(int position) {
			return listResouse.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is offered and keeps its text view in the
			// tag for reuse.
			if(convertView==null){
				convertView = mInflater.inflate(PPSResourcesUtil.getLayoutId(context, "ppsgame_twqudao_grid"), null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(PPSResourcesUtil.getViewID(context, "ppsgame_payment_twqudao"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//如果gridview被选中,则修改背景
			if(position==selectIndex){
				holder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn2"));
			}else{
				holder.textview.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_tw_payment_btn_1"));
			}
			// Label is the amount followed by the localized money unit string.
			holder.textview.setText(String.valueOf(listResouse.get(position))+PPSResourcesUtil.getStringFormResouse(context, "ppsgame_order_money_unit"));
			return convertView;
		}
	}
	
	/**
	 * Holds the text view of one grid cell so that rebinding skips findViewById.
	 */
	class ViewHolder{
		TextView textview;
	}
	
	
	
}
