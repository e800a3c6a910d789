/*
 * Starts a payment through the secure pay service when that service is present, then handles the
 * service's result string in the handler. Each result is first posted, Base64-encoded, to a
 * verification endpoint whose outcome is only printed, and is then parsed for its status code and
 * memo. Success reports SUCCESSPAYMENT to the platform listener and finishes the activity. Every
 * other status shows a dialog with the memo and reports ERRORPAYMENT once the dialog is clicked.
 * getErrorString maps the same status codes to user-facing text.
 */
package com.ixlero.sdk.alipay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSResultCode;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.widget.PPSGameDailog;

import org.json.JSONException;
import org.json.JSONObject;

public class AlixPay {
	static String TAG = "AlixPay";

	private static final int ACCOUNTBINDERROR = 4005;
	private static final int ACCOUNTFREEZEERROR = 4003;
	private static final int ACCOUNTNOTFREEZEERROR = 4004;
	private static final int ACCOUNTREBINDERROR = 4010;
	private static final int CANCELERROR = 6001;
	private static final int DATAERROR = 4001;
	private static final int NETERROR = 6002;
	private static final int ORDERERROR = 4006;
	private static final int OSERROR = 4000;
	private static final int PAYSUCCESS = 9000;
	private static final int UPATEERROR = 6000;
	private Activity mActivity;
	
	public AlixPay(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Unknown codes fall to the default generic failure message, so the returned string is never
	 * null.
	 */
	public static String getErrorString(int code) {
		String msg;
		switch (code) {
		case OSERROR:
			msg = "系统异常";
			break;
		case DATAERROR:
			msg = "数据格式不正确";
			break;
		case ACCOUNTFREEZEERROR:
			msg = "该用户绑定的支付宝账户被冻结或不允许支付";
			break;
		case ACCOUNTNOTFREEZEERROR:
			msg = "该用户已解除绑定";
			break;
		case ACCOUNTBINDERROR:
			msg = "绑定失败或没有绑定";
			break;
		case ORDERERROR:
			msg = "订单支付失败";
			break;
		case ACCOUNTREBINDERROR:
			msg = "重新绑定账户";
			break;
		case UPATEERROR:
			msg = "支付服务正在进行升级操作";
			break;
		case CANCELERROR:
			msg = "用户中途取消支付操作";
			break;
		case NETERROR:
			msg = "网络连接异常";
			break;
		case PAYSUCCESS:
			msg = "支付成功";
			break;
		default:
			msg = "支付失败";
			break;
		}
		return msg;
	}

	public void pay(String result) {
		// 检测安全支付服务是否安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// If the service is not detected, nothing is started and no result reaches the handler, so
		// the listener gets no callback from this call.
		if (isMobile_spExist) {
			MobileSecurePayer msp = new MobileSecurePayer();
			msp.pay(result, mHandler, 1, mActivity);
		}
	}

	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			this.mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog is treated as pressing Back on the owning activity, with a
			// null event passed.
			this.mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Expects msg.obj to be the result string. Example: "resultStatus={9000};memo={ok}" is
			// split on ";" and then on "=", and the braces are stripped, giving status 9000 and
			// memo "ok".
			String strRet = (String) msg.obj;
			checkedPaymentResult(strRet);
			String[] result = strRet.split(";");
			// Stays 0 when no resultStatus entry is found, which reaches the default branch and is
			// treated as a failure.
			int resultStatus = 0;
			String memo = "";
			for (String s:result) {
				String[] pair = s.split("=");
				if ("resultStatus".equals(pair[0])) {
					String state = pair[1].replace("{", "");
					state = state.replace("}", "");
					resultStatus = Integer.parseInt(state);
				} else if ("memo".equals(pair[0])) {
					String memoString =  pair[1].replace("{", "");
					memo = memoString.replace("}", "");
				}
			}
			
			switch (resultStatus) {
			case PAYSUCCESS:
				if (mActivity != null) {
					// 第三方观察者
					PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.SUCCESSPAYMENT);
					mActivity.finish();
				}
				break;
			case OSERROR:
			case DATAERROR:
			case ACCOUNTBINDERROR:
			case ACCOUNTFREEZEERROR:
			case ACCOUNTNOTFREEZEERROR:
			case ACCOUNTREBINDERROR:
			case ORDERERROR:
			case CANCELERROR:
			case UPATEERROR:
			case NETERROR:
			default:
				if (mActivity != null) {
					GeneraryUsing.createPPSGameDialog(mActivity, memo, false, new PPSGameDailog.PPSGameDialogListener() {
						
						@Override
						public void onclick() {
							// 第三方观察者
							PPSPlatform.getInstance().getListener().paymentResult(PPSResultCode.ERRORPAYMENT);
							mActivity.finish();
						}
					});
				}
			    break;
			}
				
		}
	};

	private void checkedPaymentResult(final String resultContent) {
		String urlString = PPSGameApi.AlixCheckSecurePay;
		if (PPSConfigManager.isDebug) {
			urlString = PPSGameApi.AlixCheckSecurePayDebug;
		}
		RequestParams params = new RequestParams();
		// The whole raw result is encoded from its bytes in the platform default charset and sent
		// as the content field. Debug mode switches the request to the debug endpoint.
		params.put("content", Base64.encode(resultContent.getBytes()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(urlString, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObj = new JSONObject(content);
					String resultString = "验证失败";
					
					// is_success 为 t 时表示验证成功
					String is_success = jsonObj.getString("is_success");
					// Only the verdict is printed; it does not change the outcome the handler
					// reports.
					if ("t".equalsIgnoreCase(is_success)) {
						resultString = "验证成功";
					}
					System.out.println("支付宝客户端支付验证结果: => " + resultString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				// On a network failure, the same content is posted again in a new request.
				checkedPaymentResult(resultContent);
			}
		});
	}
}
