/*
 * A recharge form: the user picks an amount from a grid or types one, then submits it for one
 * payment channel (a PPSQudao). The constructor only inflates the layout and wires the listeners.
 * initViewWithQudao must run before any click or text edit, because those handlers read qudao. The
 * grid clicks, text edits and setup all write the shared currentMoney, and isLimit decides whether
 * submit enforces the PPSPaymetManager bounds. Submit either requests a payment from the server
 * and hands the returned content to UnionPay or Alipay, or opens a web payment page.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.CustomerCareActivity;
import com.ixlero.sdk.PPSGamePaymentWebActivity;
import com.ixlero.sdk.adapter.PPSGameMoneyAdapter;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.alipay.AlixPay;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.uppay.UPPayClient;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for grid item clicks, both buttons and edits to the amount field, so
 * all of them update the same currentMoney.
 */
public class PPSGamePaymentView extends LinearLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	private Context context;
	private LayoutInflater inflater;
	private View view;
	private PPSGameGridView gridView;
	private Button errorBtn;
	private Button commitBtn;
	private EditText orderMoneyText;
	private TextView orderNameText;
	private TextView orderAccountText;
	private PPSGameMoneyAdapter moneyAdapter;
	private View moneyView;
	private EditText customMoneyEditText;
	private TextView scaleTextView;
	private TextView qudaoTextView;
	private PPSQudao qudao;

	/**
	 * Whole amount in the unit shown by ppsgame_order_money_unit. afterTextChanged sets it to
	 * Integer.MAX_VALUE when the typed number does not fit in an int.
	 */
	private int currentMoney = 0;
	/**
	 * True when the user may choose the amount. Only then does onClick check PAYMENT_MIN_MONEY and
	 * PAYMENT_MAX_MONEY.
	 */
	private boolean isLimit = true;
	private String customParameter;
	/**
	 * Progress dialog shown while the payment request is in flight; both network callbacks dismiss
	 * it.
	 */
	private PPSProgressDialog dialog = null;

	/**
	 * View IDs are looked up by name through PPSResourcesUtil rather than R constants. The grid
	 * starts with an empty adapter until initViewWithQudao fills it.
	 */
	public PPSGamePaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(PPSResourcesUtil.getLayoutId(context,
				"ppsgame_payment"), this);
		gridView = (PPSGameGridView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_money_grid"));
		errorBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_order_error"));
		errorBtn.setOnClickListener(this);
		commitBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				context, "ppsgame_order_commit"));
		commitBtn.setOnClickListener(this);
		orderMoneyText = (EditText) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_order_money"));
		orderMoneyText.addTextChangedListener(this);
		orderNameText = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_order_name"));
		orderAccountText = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_order_account"));
		moneyView = view.findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_order_xuanzejine"));
		customMoneyEditText = (EditText) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_qita_money"));
		scaleTextView = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_payment_scale"));
		qudaoTextView = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(context, "ppsgame_payment_qudao"));
		moneyAdapter = new PPSGameMoneyAdapter(context);
		gridView.setAdapter(moneyAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Resets the form for a channel. A positive moneyInt fixes the amount; moneyInt below 1 lets
	 * the user choose from the channel's comma-separated pay_money list.
	 */
	public void initViewWithQudao(PPSQudao qudao, int moneyInt,
			String customParameter) {
		this.qudao = qudao;
		this.customParameter = customParameter;
		// 没有固定充值金额时，显示充值面板
		currentMoney = moneyInt;
		// For example, moneyInt 0 with pay_money "10,50,100" and no default selects "10" and sets
		// currentMoney to 10. With PAYMENT_DEFAULT_MONEY 50, it selects index 1 instead.
		if (moneyInt < 1) {
			isLimit = true;
			orderMoneyText.setEnabled(true);
			moneyView.setVisibility(View.VISIBLE);
			List<String> moneyList = new ArrayList<String>();
			String[] moneyItem = qudao.getPay_money().split(",");
			for (String money : moneyItem) {
				moneyList.add(money);
			}
			// If the default is not in the list, no grid cell is selected here, but currentMoney
			// still takes the default.
			if (PPSPaymetManager.PAYMENT_DEFAULT_MONEY > 0) {
				currentMoney = PPSPaymetManager.PAYMENT_DEFAULT_MONEY;
				int index = moneyList.indexOf(String.valueOf(currentMoney));
				if (index >= 0 && index < moneyList.size()) {
					moneyAdapter.setSelectItem(index);
				}
			} else {
				currentMoney = Integer.parseInt(moneyList.get(0));
				moneyAdapter.setSelectItem(0);
			}
			moneyAdapter.setDataSource(moneyList);
			moneyAdapter.notifyDataSetChanged();
		} else {
			// Fixed amount: the field is read-only, the grid is hidden and submit skips the
			// min/max check.
			isLimit = false;
			orderMoneyText.setEnabled(false);
			moneyView.setVisibility(View.GONE);
		}
		// Setting the text fires afterTextChanged, which syncs the grid selection and rate line
		// again. qudao is already assigned above, so that handler can read it.
		orderMoneyText.setText(currentMoney + "");
		orderNameText.setText(context.getString(PPSResourcesUtil.getStringId(
				context, "ppsgame_order_name")) + qudao.getBi_name());
		PPSUser user = LoginService.getUser();
		String lastUserName = user.name;
		// Falls back to the email as the displayed account when the name is blank.
		if (lastUserName == null || lastUserName.trim().length() == 0) {
			lastUserName = user.email;
		}
		
		// bi_per_rmb is the conversion rate. For example, rate "10" and amount 50 show
		// "50<unit>=500<bi_name>". With no rate, the line is hidden.
		if(qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_order_money_unit")+"="+currentMoney * scale + qudao.getBi_name());
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
		
		orderAccountText.setText(context.getString(PPSResourcesUtil.getStringId(
				context, "ppsgame_order_account")) + lastUserName);
		customMoneyEditText.setText("");
		String confirmFormat = PPSResourcesUtil.getStringFormResouse(context,
				"ppsgame_order_cofim");
		String confirmText = String.format(confirmFormat, qudao.getQudao_name());
		qudaoTextView.setText(confirmText);
		String buttonConfirmFormat = PPSResourcesUtil.getStringFormResouse(context,
				"ppsgame_order_button_cofim");
		String buttonConfirmText = String.format(buttonConfirmFormat, qudao.getQudao_name());
		commitBtn.setText(buttonConfirmText);
	}

	/**
	 * The grid items are amount strings, so the tapped item is parsed straight into currentMoney
	 * and mirrored into the field.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		moneyAdapter.setSelectItem(position);
		currentMoney = Integer.parseInt(moneyAdapter.getItem(position));
		orderMoneyText.setText(currentMoney + "");
		
		if(qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_order_money_unit") + "="+currentMoney*scale+qudao.getBi_name());
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Handles both buttons. The commit branch returns early on a bounds failure, and the
	 * customer-care check below runs independently.
	 */
	public void onClick(View v) {
		if (v.getId() == commitBtn.getId() && qudao != null) {
			// The bounds are checked in order: below the minimum shows the min dialog, above the
			// maximum shows the max dialog. Either one stops the submit.
			if (isLimit) {
				if (currentMoney < PPSPaymetManager.PAYMENT_MIN_MONEY) {
					String minMoneyFormat = PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_payment_min_money");
					String minMoneyText = String.format(minMoneyFormat,
							PPSPaymetManager.PAYMENT_MIN_MONEY);
					GeneraryUsing.createPPSGameDialog(context, minMoneyText, false,
							null);
					return;
				} else if (currentMoney > PPSPaymetManager.PAYMENT_MAX_MONEY) {
					String maxMoneyFormat = PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_payment_max_money");
					String maxMoneyText = String.format(maxMoneyFormat,
							PPSPaymetManager.PAYMENT_MAX_MONEY);
					GeneraryUsing.createPPSGameDialog(context, maxMoneyText, false,
							null);
					return;
				}
			}
			PPSUser user = LoginService.getUser();
			// Payment needs a logged-in user with a uid; otherwise only the not-logged-in dialog
			// is shown.
			if (LoginService.isLogin() && user != null && user.uid != null) {

				// Any dlink other than "open" goes through the server request; "open" switches to
				// the web page flow below.
				if (!"open".equals(qudao.getDlink())) {
					// Neither back nor an outside touch can close the dialog, so it stays up until
					// onSuccess or onFailure dismisses it.
					dialog = PPSProgressDialog.createDialog(context,
							"pps_payment_progress_dialog");
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.setMessage(PPSResourcesUtil.getStringFormResouse(
							context, "ppsgame_payment_loading"));
					dialog.show();
					PPSGameApi.payment(context, qudao.getQudao_id(),
							user.uid, currentMoney, customParameter,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										JSONObject response) {
									super.onSuccess(statusCode, response);
									System.out
											.println("tn json => "
													+ response.toString());
									dialog.dismiss();
									try {
										String success = response
												.getString("is_success");
										// is_success "T" means content carries the payment
										// payload. Only the UPMP and ALIPAYSECURE types act on it;
										// other types just close the dialog.
										if ("T".equals(success)) {
											String content = response
													.getString("content");
											// UPMP银联
											if ("UPMP".equals(qudao.getType())) {
												// Both SDK calls need an Activity, so this view must
												// be hosted directly by one.
												Activity activity = (Activity) context;
												UPPayClient.pay(activity,
														content);
											}
											// 支付宝安全支付
											if ("ALIPAYSECURE".equals(qudao
													.getType())) {
												Activity activity = (Activity) context;
												AlixPay alixPay = new AlixPay(
														activity);
												alixPay.pay(content);
											}
										} else {
											// A server-side refusal shows the server's message as
											// a toast.
											GeneraryUsing
													.showToast(
															context,
															response.getString("message"));
										}
									} catch (JSONException e) {
										// A response missing expected keys is reported with the
										// data-wrong dialog instead of crashing.
										e.printStackTrace();
										GeneraryUsing
												.createPPSGameDialog(
														context,
														PPSResourcesUtil.getStringFormResouse(
																context,
																"ppsgame_payment_data_wrong"),
														false, null);
									}
								}

								@Override
								public void onFailure(Throwable error) {
									// Network or HTTP failure closes the progress dialog and shows
									// the request-wrong dialog.
									dialog.dismiss();
									GeneraryUsing
											.createPPSGameDialog(
													context,
													PPSResourcesUtil.getStringFormResouse(
															context,
															"ppsgame_order_request_wrong"),
													false, null);
								}
							});
				} else {
					// 跳转到WebView
					String loadUrl = PPSGameApi.getPaymentUrl(context, qudao.getQudao_id(), user.uid, currentMoney, customParameter);
					// The web page is started for a result with ChargeCenterActivity.REQUESTCODE,
					// so the hosting activity can react when it returns. NO_HISTORY keeps it out
					// of the back stack once the user leaves it.
					Intent intent = new Intent(context,
							PPSGamePaymentWebActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loadUrl", loadUrl);
					((Activity) context).startActivityForResult(intent, ChargeCenterActivity.REQUESTCODE);
				}
			} else {
				GeneraryUsing.createPPSGameDialog(context, PPSResourcesUtil
						.getStringFormResouse(context,
								"ppsgame_payment_notlogin"), false, null);
			}
		}
		if (v.getId() == errorBtn.getId()) {
			// Opens customer care without keeping it in the back stack.
			Intent intent = new Intent(context, CustomerCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
	}

	/**
	 * Keeps currentMoney, the grid highlight and the rate line in step with whatever is in the
	 * field.
	 */
	public void afterTextChanged(Editable s) {
		int textLength = s.toString().trim().length();
		if (textLength == 0) {
			currentMoney = 0;
		} else {
			try {
				currentMoney = Integer.parseInt(s.toString().trim());
			} catch (NumberFormatException e) {
				// 超出int的金额按最大值算, 提交时提示超过充值上限
				currentMoney = Integer.MAX_VALUE;
			}
		}
		// A typed amount matching a grid item highlights that item. Any other amount, such as 37,
		// clears the highlight with -1.
		if (currentMoney > 0) {
			List<String> moneyList = moneyAdapter.getDataSource();
			if (moneyList != null) {
				int index = moneyList.indexOf(String.valueOf(currentMoney));
				if (index >= 0 && index < moneyList.size()) {
					moneyAdapter.setSelectItem(index);
				} else {
					moneyAdapter.setSelectItem(-1);
				}
				moneyAdapter.notifyDataSetInvalidated();
			}
		} else {
			// An empty or zero field snaps back to the first grid item. Its setText re-enters this
			// method once, with a nonzero value. This assumes the grid has at least one item.
			moneyAdapter.setSelectItem(0);
			moneyAdapter.notifyDataSetInvalidated();
			currentMoney = Integer.parseInt(moneyAdapter.getItem(0));
			orderMoneyText.setText(currentMoney + "");
		}
		
		if(qudao.getBi_per_rmb() != null && qudao.getBi_per_rmb().length() > 0) {
			scaleTextView.setVisibility(View.VISIBLE);
			int scale = Integer.parseInt(qudao.getBi_per_rmb());
			// The cast to long keeps the product from wrapping. For example, MAX_VALUE times rate
			// 10 is shown as 21474836470.
			scaleTextView.setText(currentMoney
					+ PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_order_money_unit") + "="+(long) currentMoney*scale+qudao.getBi_name());
		} else {
			scaleTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only afterTextChanged is needed; these two TextWatcher callbacks do nothing.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
