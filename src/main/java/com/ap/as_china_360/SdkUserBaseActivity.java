/*
 * Connects a Unity game activity to a game-center SDK: onCreate scans installed apps for listed
 * package names, classifies the SIM operator, starts the SDK's Matrix and records whether pay
 * intents use a fixed amount. doSdkLogin and doSdkPay open the SDK's ContainerActivity with a
 * Bundle and a function code, and the SDK answers through IDispatcherCallback with a JSON string.
 * Payment passes through shared fields: doSdkPay sets the static money and the instance _goodID,
 * getPayIntent reads both, and mPayCallback reports a successful pay back to Unity with _goodID.
 * Matrix is started in onCreate and released in onDestroy.
 */
package com.ap.as_china_360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.demop.bean.QihooPayInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUserBaseActivity extends UnityPlayerActivity {
	private static final String TAG = "SdkUserBaseActivity";

	/**
	 * Static fields here and below are shared by every instance of this activity and its
	 * subclasses.
	 */
	protected static boolean mIsLandscape;

	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true; // 卖点计费QT有效性
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// noCheat to prevent cheating tools.
		noCheat();
		
		mContext = this;

		simType = GetPhoneType(mContext);
		// A missing or unreadable SIM only shows a toast and does not stop the activity.
		if (simType == eSimType.NoSimCard
				|| simType == eSimType.TypeMax) {
			String message = "请确认SIM卡已插入或者有效";
			Toast.makeText(mContext, message,
					Toast.LENGTH_LONG).show();
		}

		// Both branches start Matrix; the SIM type only decides isCheckPayType, which doSdkPay
		// later passes as the fixed-amount flag.
		switch (simType) {
		case ChinaTelecom:
		case ChinaUnicom:
		case ChinaMobile_MM: {
			isCheckPayType = true;
			Matrix.init(this); // 初始化Matrix
		}
			break;
		default: {
			isCheckPayType = false;
			Matrix.init(this); // 初始化Matrix
		}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Matrix is released before super.onDestroy, reversing the order used in onCreate.
		Matrix.destroy(this); // 销毁Matrix
		super.onDestroy();
	}
	
	public enum eSimType {
		NoSimCard, UnknownSimType, // 未知类型
		ChinaTelecom, // 中国电信
		ChinaUnicom, // 中国联通
		ChinaMobile_MM, // 中国移动-MM
		TypeMax, // 最大值
	}

	static Activity mContext;
	static eSimType simType = eSimType.TypeMax;
	static String money = "";

	protected void doSdkLogin(boolean isLandScape) {
		Bundle bundle = new Bundle();
		// true横屏，false竖屏
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("ui_background_pictrue", "");
		bundle.putString("ui_background_picture_in_assets", "");

		int nFunctionCode = 257; // 登录
		bundle.putInt("function_code", nFunctionCode);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(this, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
				// An empty or null reply ends the callback silently.
				if (TextUtils.isEmpty(data)) {
					return;
				}

				try {
					JSONObject json = new JSONObject(data);
					// getInt and getString throw JSONException when a key is missing, so such
					// replies only print a stack trace.
					int errCode = json.getInt("error_code");
					String errorMsg = json.getString("error_msg");
					// Both outcomes show the SDK's error_msg as a toast.
					if (errCode == 0) {
						Toast.makeText(SdkUserBaseActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SdkUserBaseActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	protected void doSdkPay(boolean isLandScape, boolean isFixed, String goodID) {
		// Maps a goods ID to the amount string stored in the static money field, e.g.
		// "202339106_7633" sets "1500"; any other ID leaves money as it was.
		if(goodID.equals("202339106_7630")){
			money = "400";
		}else if(goodID.equals("202339106_7631")){
			money = "600";
		}else if(goodID.equals("202339106_7632")){
			money = "1000";
		}else if(goodID.equals("202339106_7633")){
			money = "1500";
		}else if(goodID.equals("202339106_7634")){
			money = "3000";
		}else if(goodID.equals("202339106_7635")){
			money = "3000";
		}else if(goodID.equals("202339106_7636")){
			money = "600";
		}else if(goodID.equals("202339106_7637")){
			money = "600";
		}
		_goodID = goodID;
		// The fixed-amount argument comes from isCheckPayType, set in onCreate from the SIM type,
		// not from isFixed.
		Intent intent = getPayIntent(isLandScape, isCheckPayType, goodID);
		intent.putExtra("function_code", 1030); // 支付
		Matrix.invokeActivity(this, intent, mPayCallback);
	}

	/**
	 * Must run after doSdkPay has set money and _goodID, since "amount" and "productId" are read
	 * from those fields.
	 */
	protected Intent getPayIntent(boolean isLandScape, boolean isFixed, String goodID) {
		Bundle bundle = new Bundle();

		QihooPayInfo qihooPayInfo = getQihooPayInfo(isFixed);

		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("ui_background_pictrue", "");
		bundle.putString("amount", money);
		bundle.putString("rate", qihooPayInfo.getExchangeRate()); // 充值比例
		bundle.putString("product_name", qihooPayInfo.getProductName()); //充值项目名称。字符串
		bundle.putString("product_id", qihooPayInfo.getProductId()); //充值项目的ID。字符串
		bundle.putString("notify_uri", qihooPayInfo.getNotifyUri()); //支付成功后的回调地址。字符串
		bundle.putString("app_name", qihooPayInfo.getAppName()); //应用名字。字符串
		bundle.putString("app_user_name", qihooPayInfo.getAppUserName()); //用户在游戏内的昵称。字符串
		bundle.putString("app_user_id", qihooPayInfo.getAppUserId()); //用户在游戏内的id。字符串
		bundle.putString("app_ext_1", qihooPayInfo.getAppExt1());
		bundle.putString("app_ext_2", qihooPayInfo.getAppExt2());
		bundle.putString("productId", _goodID);
		// Appends "000" to the millisecond time as text, so a time of 1234 gives "1234000".
		bundle.putString("cpDefine", String.valueOf(System.currentTimeMillis()+"000"));
				
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}

	protected QihooPayInfo getQihooPayInfo(boolean isFixed) {
		// When fixed, the pay info carries the current money value; otherwise it carries "0".
		if (isFixed) {
			return getQihooPay(money); // 固定金额
		}
		return getQihooPay("0"); // 非固定金额
	}

	private QihooPayInfo getQihooPay(String strAmount) {

		// Builds a pay info from constant values; only the money amount varies between calls.
		String mAppOrderId = ""; // 订单号，没有就传空串
		QihooPayInfo pay = new QihooPayInfo();

		pay.setMoneyAmount(strAmount);

		pay.setExchangeRate("1"); // 充值比例
		pay.setProductName("abc"); //充值项目名称。字符串
		pay.setProductId("100"); // 充值项目ID。字符串
		pay.setNotifyUri("http://sdbxapp.msdk.mobilem.360.cn/pay_callback.php"); // 支付成功后的回调地址
		pay.setAppName("abc"); //应用的名字
		pay.setAppUserName("abc"); //用户在游戏内的昵称。字符串
		pay.setAppUserId("1888"); // 游戏内的玩家id
		pay.setAppExt1("abc");
		pay.setAppExt2("abc");
		pay.setAppOrderId(mAppOrderId);

		return pay;
	}

	/**
	 * Kept as a field so each doSdkPay call reuses the same callback.
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (TextUtils.isEmpty(data))
				return;

			boolean isCallbackParseOk = false;
			try {
				JSONObject jsonRes = new JSONObject(data);
				// optInt yields 0 when error_code is absent, so such a reply takes the success
				// branch.
				int error_code = jsonRes.optInt("error_code");
				// Set once the JSON has parsed, so the warning below appears only when data is not
				// valid JSON.
				isCallbackParseOk = true;

				switch (error_code) {
				case 0: {
					// Sends the goods ID of the latest doSdkPay call to the Unity object
					// "Manager360", method "Pay_Result".
					UnityPlayer.UnitySendMessage("Manager360","Pay_Result",_goodID);
				}
				break;
				case -1: {
					Toast.makeText(SdkUserBaseActivity.this, "支付取消",
							Toast.LENGTH_SHORT).show();
				}
				break;
				case -2: {
					// An in-progress payment resets both validity flags, which the two cases below
					// clear.
					isAccessTokenValid = true;
					isQTValid = true;
					Toast.makeText(SdkUserBaseActivity.this, "支付进行中",
							Toast.LENGTH_SHORT).show();
				}
				break;
				case 4010201: {
					isAccessTokenValid = false;
					Toast.makeText(SdkUserBaseActivity.this, "登录状态已失效",
							Toast.LENGTH_SHORT).show();
				}
				break;
				case 4009911: {
					isQTValid = false;
					// 引导用户重新登录
					Toast.makeText(SdkUserBaseActivity.this, "引导用户重新登录",
							Toast.LENGTH_SHORT).show();
				}
				break;

				default:
				break;

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			//用于测试数据格式是否异常
			if(!isCallbackParseOk){
				Toast.makeText(SdkUserBaseActivity.this, "用于测试数据格式是否异常", Toast.LENGTH_LONG).show();
			}

		}
	};
	
	/**
	 * Written by doSdkPay and read by getPayIntent and mPayCallback, so a second pay call before
	 * the first reply replaces the ID reported to Unity.
	 */
	String _goodID = "";
	boolean bCheat = false;	//是否有作弊工具
	boolean isCheckPayType=true;

	// 检测是否安装了已知的作弊工具
	void noCheat(){
		PackageManager pm=getPackageManager();
        List<ApplicationInfo> appList=pm.getInstalledApplications(0);
        int nSize = appList.size();
        for (int i=0; i<nSize; i++) {
	        // indexOf matches any package name that contains a listed string, not only exact
	        // names.
	        if((appList.get(i).packageName.indexOf("com.cih.gamecih2") != -1)
		    ||(appList.get(i).packageName.indexOf("com.cih.game_cih") != -1)
		    ||(appList.get(i).packageName.indexOf("cn.maocai.gamekiller") != -1)
		    ||(appList.get(i).packageName.indexOf("idv.aqua.bulldog") != -1)
		    ||(appList.get(i).packageName.indexOf("com.google.android.xyz") != -1)
		    ||(appList.get(i).packageName.indexOf("com.google.android.kkk") != -1)
		    ||(appList.get(i).packageName.indexOf("com.cih.gamecih") != -1)
		    ||(appList.get(i).packageName.indexOf("cn.luomao.gamekiller") != -1)
		    ||(appList.get(i).packageName.indexOf("cn.mc.sq") != -1)
		    ||(appList.get(i).packageName.indexOf("org.aqua.gg") != -1)
		    ||(appList.get(i).packageName.indexOf("rmeodu.skdml.djflsdo") != -1)){
        		// One match is enough; the loop keeps going, but the flag is never cleared.
        		bCheat = true;
	        }
        }
        
        if(bCheat){
        	String message = "Abnormal data found.";
        	AlertDialog.Builder builder=new AlertDialog.Builder(this);
			// The dialog cannot be dismissed by back or outside touch; its only button finishes
			// the activity.
			builder.setCancelable(false);
			builder.setMessage(message);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					
	             @Override 
	             public void onClick(DialogInterface dialog, int which) {
	            	 finish();
	             }
			});
				
			AlertDialog dialog=builder.create();
			dialog.show();	
		}
	}
	
	public eSimType GetPhoneType(Context context)
    {
        if (context== null)
        {
        	String message = "Context is null";
    		Toast.makeText(context, message,
    				Toast.LENGTH_LONG).show();
            return eSimType.TypeMax;
        }
        
        eSimType eSimTypeRet = eSimType.TypeMax;

        // Without a TelephonyManager the result is NoSimCard.
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null)
        {
        	// The operator is read and trimmed before the SIM state check, so an absent SIM still
        	// returns NoSimCard after this read.
        	String strOperator = manager.getSimOperator().trim();
        	int simState = manager.getSimState();
        	if(simState == TelephonyManager.SIM_STATE_ABSENT){
        		return eSimType.NoSimCard;
        	}
        	
            // Matching uses only the string's ending, e.g. "12301" ends with "01" and gives
            // ChinaUnicom, while an empty string matches none and falls to the last branch.
            if (strOperator.endsWith("00") || strOperator.endsWith("02") || strOperator.endsWith("07"))
            {
                eSimTypeRet = eSimType.ChinaMobile_MM;
            }
            else if (strOperator.endsWith("01"))
            {
                eSimTypeRet = eSimType.ChinaUnicom;
            }
            else if (strOperator.endsWith("03") || strOperator.endsWith("99") || strOperator.endsWith("20404"))
            {
                eSimTypeRet = eSimType.ChinaTelecom;
            }
            else
            {
                // 未识别的运营商按中国移动处理
            	eSimTypeRet = eSimType.ChinaMobile_MM;
            }
        }
        else
        {
            eSimTypeRet = eSimType.NoSimCard;
        }
        return eSimTypeRet;
    }
}
