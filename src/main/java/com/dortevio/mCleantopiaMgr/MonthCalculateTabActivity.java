/*
 * Shows a manager the current monthly charge for a chosen area and takes payment through a web
 * page that returns control to the app. On resume it asks the server for the manager's areas.
 * Picking one in the spinner stores it in Globals and asks for that area's charge. The charge
 * reply fills the amount, date and detail list, and once per instance it starts a beacon step that
 * can reselect the spinner. Each server call runs on a ConnectThread started only while mThread is
 * null; the thread stores the reply in rPacket and posts to a Handler created in onCreate, so
 * parsing and view updates run on the main thread. Payment moves m_nPayStatus from SEND to CREATE
 * when the browser opens, then to CHECK when the activity resumes, and then the result is fetched.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class MonthCalculateTabActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Holds the last reply read by ConnectThread. The handler posted for that reply parses it on
	 * the main thread.
	 */
	SMTLockerPacket rPacket = null;
	ProgressDialog progressDlg = null;
	ConnectThread mThread = null;

	/**
	 * ConnectThread checks this payment step before it routes a payment reply. cmdPayment sets
	 * SEND, ReqPaymentHandler sets CREATE, onResume sets CHECK, and a failed result sets NONE
	 * again. A payment reply whose step does not match falls through to the error handler.
	 */
	int m_nPayStatus = PAY_STATUS_NONE;
	final static int PAY_STATUS_NONE = 0;
	final static int PAY_STATUS_SEND = 1;
	final static int PAY_STATUS_CREATE = 2;
	final static int PAY_STATUS_CHECK = 3;

	/**
	 * The scheme and host are matched against incoming links and are also sent as the scheme and
	 * host parameters of the payment URL. A link counts as a payment return only when it carries
	 * both.
	 */
	final static String m_strPayWebScheme = "month";
	final static String m_strPayWebHost = "cleanmgr_pay";
	boolean m_bFromPayWeb = false;

	String m_strOrderId = "";
	String m_strOrderUrl = "";
	/**
	 * Starts as "0000", which GetPayResultHandler treats as success. Only a pay-result reply
	 * overwrites it.
	 */
	String m_strOrderResultCode = "0000";
	String m_strOrderResultMsg = "";

	Spinner sp_store_choice;
	Button btn_confirm;
	ListView lv_shop_pay_detail_list;
	TextView tv_chargename;
	TextView tv_payamount;
	TextView tv_paydate;

	private Custom_ShopPayDetailList_Adapter shoppaydetail_adapter;
	private Custom_ShopPayDetailList_Data shoppaydetail_data;
	/**
	 * Rows of the detail list. GetShopCurrChargeHandler rebuilds them from DetailItemTitle and
	 * DetailItemText on each charge reply.
	 */
	private ArrayList<Custom_ShopPayDetailList_Data> arr_shoppaydetail_data = new ArrayList<Custom_ShopPayDetailList_Data>();

	String ChargeName = "";
	String ChargeId = "";
	int PayAmount = 0;
	String PayDate = "";
	int DetailCount = 0;
	ArrayList<String> DetailItemTitle = new ArrayList<String>();
	ArrayList<String> DetailItemText = new ArrayList<String>();

	ArrayAdapter<String> area_list;
	ArrayList<String> arrArea = new ArrayList<String>();
	int AreaCount = 0;
	/**
	 * Parallel arrays indexed by spinner position, holding at most 500 entries. GetMgrAreaList
	 * clamps the reported count to this size.
	 */
	String[] areaName = new String[500];
	String[] areaCode = new String[500];
	String[] mUserType = new String[500];
	int cur_group_sel = 0;
	/**
	 * Set after the first charge reply, so the beacon prompt or the beacon area request runs once
	 * per activity instance and not after every area change.
	 */
	boolean m_bFindBeacon = false;

	/**
	 * Written by ConnectThread or a parser just before posting to mErrorHandler, which shows
	 * mErrorMsg on the main thread. 254 marks a failed connect, 253 a damaged reply and 252 a
	 * dropped connection; any other value is the server's result code.
	 */
	int mErrorID;
	String mErrorMsg;
	ErrorMsgHandler mErrorHandler = null;
	GetShopCurrChargeHandler mGetShopCurrChargeHandler = null;
	ReqPaymentHandler mReqPaymentHandler = null;
	GetPayResultHandler mPayResultHandler = null;
	GetMgrAreaList mGetMgrAreaList = null;
	GetBeaconArea mGetBeaconArea = null;
	BeaconThread beaconThread;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.month_calculate_tab_activity);

		tv_chargename = (TextView) findViewById(R.id.tv_chargename);
		tv_payamount = (TextView) findViewById(R.id.tv_payamount);
		tv_paydate = (TextView) findViewById(R.id.tv_paydate);

		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

		mErrorHandler = new ErrorMsgHandler();
		mGetShopCurrChargeHandler = new GetShopCurrChargeHandler();
		mReqPaymentHandler = new ReqPaymentHandler();
		mPayResultHandler = new GetPayResultHandler();

		mGetMgrAreaList = new GetMgrAreaList();
		mGetBeaconArea = new GetBeaconArea();
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();

		shoppaydetail_adapter = new Custom_ShopPayDetailList_Adapter(this,
				android.R.layout.simple_list_item_1, arr_shoppaydetail_data);
		lv_shop_pay_detail_list = (ListView) findViewById(R.id.lv_shop_pay_detail_list);
		lv_shop_pay_detail_list.setAdapter(shoppaydetail_adapter);

		// Cleared first. Only a link with the payment scheme and host sets it, and then onResume
		// checks the payment result instead of reloading areas.
		m_bFromPayWeb = false;

		if (getIntent() != null) {
			Intent intent = getIntent();
			Uri intentUri = intent.getData();

			if (intentUri != null) {
				String strScheme = intentUri.getScheme();
				String strHost = intentUri.getHost();

				if (strScheme.equals(m_strPayWebScheme)
						&& strHost.equals(m_strPayWebHost)) {
					Log.i("log_store", "m_bFromPayWeb");

					// The order id comes from the link's oid query parameter and is sent in the
					// pay-result request.
					m_strOrderId = intentUri.getQueryParameter("oid");

					m_bFromPayWeb = true;
				}
			}
		}

		sp_store_choice = (Spinner) findViewById(R.id.sp_store_choice);
		area_list = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The position indexes areaCode and areaName, which GetMgrAreaList fills in the
				// same order as the spinner labels.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();

				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];

				// cmdLocker builds the charge request from Globals.mAreaCode, so the globals must
				// be set before this call.
				cmdLocker(SMTLockerPacket.CODE_CMD_GET_SHOP_CURR_CHARGE);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_confirm) {
			// A zero amount means no charge was parsed or none is due, so there is nothing to pay.
			if (PayAmount <= 0)
				return;
			cmdPayment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from the browser leaves the status at CREATE, and a payment link sets
		// m_bFromPayWeb. In either case the status becomes CHECK before the request, so
		// ConnectThread routes the reply to GetPayResultHandler. Otherwise the area list is
		// requested again and the spinner is repopulated.
		if (m_nPayStatus != MonthCalculateTabActivity.PAY_STATUS_CREATE
				&& !m_bFromPayWeb) {
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);

		} else {

			Log.i("log", "OnResume m_bFromPayWeb");

			m_bFromPayWeb = false;
			m_nPayStatus = MonthCalculateTabActivity.PAY_STATUS_CHECK;

			cmdGetPayResult();
		}

	}

	/**
	 * Always returns true. If a request is already running, no packet is sent, and the new dialog
	 * stays up until that request's handler dismisses it.
	 */
	private boolean cmdGetPayResult() {
		if (progressDlg != null)
			progressDlg.dismiss();
		try {
			mErrorID = 0;

			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("결제 결과를 확인하는 중입니다.");
			progressDlg.show();

			if (mThread == null) {
				SMTLockerPacket sPacket = new SMTLockerPacket();
				sPacket.create_get_pay_result(m_strOrderId,
						Globals.mUserPhone, Globals.mAreaCode);
				mThread = new ConnectThread(sPacket,
						SMTLockerPacket.CODE_CMD_GET_PAY_RESULT);
				mThread.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Android pauses the activity before it delivers a new intent, so onResume runs next and sees
	 * m_bFromPayWeb together with the new order id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			Uri intentUri = intent.getData();

			if (intentUri != null) {
				Log.i("log_store", "onNewIntent");

				String strScheme = intentUri.getScheme();
				String strHost = intentUri.getHost();

				if (strScheme.equals(m_strPayWebScheme)
						&& strHost.equals(m_strPayWebHost)) {
					m_strOrderId = intentUri.getQueryParameter("oid");

					m_bFromPayWeb = true;
				}
			}
		}
	}

	/**
	 * Parses the area list reply. After a 5-character prefix comes a 3-digit count, then for each
	 * area an 11-character code, a 2-digit name length, the name and a 1-character user type. With
	 * count "002" and a first name length of "06", the first code is read at offset 8, the name at
	 * 21 to 26 and the type at 27, and the next entry starts at 28.
	 */
	public class GetMgrAreaList extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			int nStartPos = 0;
			int i;
			String strLen;

			nStartPos += 5;

			// Names and codes are blanked first so no entry of an earlier reply stays. A short or
			// failed parse lists no area and reports the damaged reply.
			for (i = 0; i < 500; i++) {
				areaName[i] = "";
				areaCode[i] = "";
			}

			try {
				strLen = rPacket.getDataString(nStartPos, 3).trim();
				// The count is clamped to 0 through 500 so the loop stays within the arrays. For
				// example, "700" gives 500 and "-1" gives 0.
				AreaCount = Math.max(0, Math.min(Integer.parseInt(strLen),
						Math.min(areaCode.length, Math.min(areaName.length,
								mUserType.length))));

				nStartPos += 3;
				for (i = 0; i < AreaCount; i++) {
					areaCode[i] = rPacket.getDataString(nStartPos, 11).trim();
					nStartPos += 11;

					strLen = rPacket.getDataString(nStartPos, 2).trim();
					int nLen = Integer.parseInt(strLen);
					nStartPos += 2;

					areaName[i] = rPacket.getDataString(nStartPos, nLen).trim();
					nStartPos += nLen;

					mUserType[i] = rPacket.getDataString(nStartPos, 1).trim();
					nStartPos += 1;
				}

			} catch (Exception e) {
				AreaCount = 0;
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}

			// The adapter was built on arrArea, so clear() empties that list too. The names are
			// then added to arrArea directly, and the adapter only sees them after
			// notifyDataSetChanged.
			area_list.clear();
			area_list.notifyDataSetInvalidated();

			for (i = 0; i < AreaCount; i++) {
				arrArea.add(areaName[i]);
			}

			area_list.notifyDataSetChanged();
		}
	}

	/**
	 * A success code only sets Globals.m_bPayOk and leaves the screen as it is. Any other code
	 * shows the server's result message and sets the status to NONE, so the next onResume reloads
	 * the area list instead of checking again.
	 */
	public class GetPayResultHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			if (m_strOrderResultCode.equals("0000")) {

				Globals.m_bPayOk = true;
				if (m_nPayStatus == MonthCalculateTabActivity.PAY_STATUS_CHECK) {
				}
			} else {

				String strMsg = "결제결과 : " + m_strOrderResultMsg;

				strMsg += "\n";
				strMsg += "확인 버튼을 눌러 이전 화면으로 이동하시기 바랍니다.";

				m_nPayStatus = MonthCalculateTabActivity.PAY_STATUS_NONE;

				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						MonthCalculateTabActivity.this);
				alertbox.setMessage(strMsg);

				alertbox.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});

				alertbox.show();

				return;
			}

		}
	}

	/**
	 * The status becomes CREATE before the browser opens, so onResume on the way back fetches the
	 * result. The URL is the server's order URL with the order id appended as is, followed by the
	 * device, scheme, host and area parameters.
	 */
	public class ReqPaymentHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			m_nPayStatus = MonthCalculateTabActivity.PAY_STATUS_CREATE;

			String strUrl = m_strOrderUrl + m_strOrderId
					+ "&device=android&scheme=" + m_strPayWebScheme + "&host="
					+ m_strPayWebHost + "&area=" + Globals.mAreaCode;
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));

		}
	}

	/**
	 * Parses the charge reply. After a 5-character prefix come a 2-digit name length and the name,
	 * a 10-character charge id, a 6-digit amount, a 19-character date and a 3-digit detail count,
	 * then for each detail a length-prefixed title and a length-prefixed text. Fields are reset
	 * first and parse errors are swallowed, so a failed reply keeps whatever was read before the
	 * failure, and the amount stays zero if the failure came before it.
	 */
	public class GetShopCurrChargeHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			int nStartPos = 0;

			nStartPos += 5;
			String strLen;
			ChargeName = "";
			ChargeId = "";
			PayAmount = 0;
			PayDate = "";
			DetailCount = 0;

			DetailItemTitle.clear();
			DetailItemText.clear();

			try {

				strLen = rPacket.getDataString(nStartPos, 2).trim();
				int nLen = Integer.parseInt(strLen);
				nStartPos += 2;

				ChargeName = rPacket.getDataString(nStartPos, nLen).trim();

				nStartPos = nStartPos + nLen;
				ChargeId = rPacket.getDataString(nStartPos, 10).trim();
				nStartPos += 10;

				strLen = rPacket.getDataString(nStartPos, 6).trim();
				PayAmount = Integer.parseInt(strLen);
				nStartPos += 6;

				PayDate = rPacket.getDataString(nStartPos, 19).trim();
				nStartPos += 19;

				strLen = rPacket.getDataString(nStartPos, 3).trim();
				DetailCount = Integer.parseInt(strLen);
				nStartPos += 3;

				for (int i = 0; i < DetailCount; i++) {
					strLen = rPacket.getDataString(nStartPos, 2).trim();
					nLen = Integer.parseInt(strLen);
					nStartPos += 2;
					DetailItemTitle.add(rPacket.getDataString(nStartPos, nLen)
							.trim());
					nStartPos += nLen;

					strLen = rPacket.getDataString(nStartPos, 2).trim();
					nLen = Integer.parseInt(strLen);
					nStartPos += 2;
					DetailItemText.add(rPacket.getDataString(nStartPos, nLen)
							.trim());
					nStartPos += nLen;

				}

			} catch (Exception e) {

			}

			// The views change only when a charge is due, so a zero amount leaves the previous
			// text in place. The date shows its first 10 characters.
			if (PayAmount > 0) {
				tv_chargename.setText(ChargeName);
				tv_payamount.setText("" + PayAmount);
				tv_paydate.setText(PayDate.substring(0, 10));
			}

			arr_shoppaydetail_data.clear();
			shoppaydetail_adapter.notifyDataSetChanged();

			// The loop stops at the shortest of the three counts, because a parse that fails
			// midway can leave fewer items than DetailCount. For example, a count of 3 with an
			// error in the third text gives 2 rows.
			int nDetailItems = Math.min(DetailCount,
					Math.min(DetailItemTitle.size(), DetailItemText.size()));
			for (int i = 0; i < nDetailItems; i++) {
				shoppaydetail_data = new Custom_ShopPayDetailList_Data(
						DetailItemTitle.get(i), DetailItemText.get(i));
				arr_shoppaydetail_data.add(shoppaydetail_data);

			}

			shoppaydetail_adapter.notifyDataSetChanged();
			// Runs after the first charge reply only. If no beacon has been found, BeaconNoHandler
			// asks whether to search again; otherwise the beacon's area is requested.
			// ConnectThread clears mThread before posting here, which lets this request start.
			if(!m_bFindBeacon){
				if(Globals.find_beacon == false){  //비콘 미검색 시 재검색 여부 확인
					m_bFindBeacon = true;
					mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				}else{
					m_bFindBeacon = true;
					cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
				}
			}

		}
	}

	/**
	 * Uses ChargeId and PayAmount from the last charge reply. m_bPayOk is cleared and the status
	 * set to SEND before the thread starts, because ConnectThread routes the reply to
	 * ReqPaymentHandler only while the status is SEND. Always returns true.
	 */
	private boolean cmdPayment() {
		if (progressDlg != null)
			progressDlg.dismiss();
		try {
			mErrorID = 0;

			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("결제 정보를 생성하는 중입니다.");
			progressDlg.show();

			Globals.m_bPayOk = false;
			m_nPayStatus = MonthCalculateTabActivity.PAY_STATUS_SEND;

			if (mThread == null) {
				SMTLockerPacket sPacket = new SMTLockerPacket();
				sPacket.create_req_shop_payment(Globals.mAreaCode,
						Globals.mUserPhone, ChargeId, "" + PayAmount);
				mThread = new ConnectThread(sPacket,
						SMTLockerPacket.CODE_CMD_REQ_SHOP_PAYMENT);
				mThread.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Shows the progress dialog, builds the request for the charge, area list or beacon area
	 * command from the current Globals values, and sends it on a new ConnectThread. If a request
	 * is already running, nothing is sent. ConnectThread picks the reply handler from the same
	 * command byte.
	 */
	private boolean cmdLocker(byte cmd_locker) {
		if (progressDlg != null)
			progressDlg.dismiss();
		try {
			mErrorID = 0;

			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();
			if (mThread == null) {
				SMTLockerPacket sPacket = new SMTLockerPacket();
				if (cmd_locker == 0) {
					return false;
				} else {
					if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_SHOP_CURR_CHARGE)
						sPacket.create_get_shop_curr_charge(Globals.mAreaCode,
								Globals.mUserPhone);
					else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST)
						sPacket.create_GET_MGR_AREALIST(Globals.mUserPhone);
					else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA)
						sPacket.create_get_beacon_area(Globals.beacon_uuid,
								Globals.beacon_Major, Globals.beacon_Minor);
				}

				mThread = new ConnectThread(sPacket, cmd_locker);
				mThread.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * mErrorMsg is read when the message is handled, so the dialog shows the text set just before
	 * the post.
	 */
	public class ErrorMsgHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg(mErrorMsg, MonthCalculateTabActivity.this);
		}
	}

	/**
	 * Parses a beacon area reply: after a 5-character prefix come an 11-character area code, a
	 * 2-digit name length and the name. On a parse error the old code is restored. A non-empty
	 * name selects the spinner entry with that label, and a change of selection runs
	 * onItemSelected, which asks for that area's charge.
	 */
	public class GetBeaconArea extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			int nStartPos = 0;
			nStartPos += 5;
			String strOldCode = Globals.mAreaCode;

			try {
				Globals.mAreaCode = rPacket.getDataString(nStartPos, 11).trim();
				nStartPos += 11;
				int nLen = Integer.parseInt(rPacket.getDataString(nStartPos, 2)
						.trim());
				nStartPos += 2;
				Globals.mAreaName = rPacket.getDataString(nStartPos, nLen)
						.trim();
				nStartPos += nLen;
			} catch (Exception e) {
				Globals.mAreaCode = strOldCode;
			}
			if (!Globals.mAreaName.equals("")) {
				sp_store_choice.setSelection(arrArea
						.indexOf(Globals.mAreaName));
			}
		}
	}

	/**
	 * BeaconThread posts here once a beacon is seen, and this handler requests the beacon's area.
	 */
	public class BeaconHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
		}
	}

	/**
	 * Confirm starts another timed search through beaconStart, so the user can retry any number of
	 * times. Cancel leaves the screen as it is.
	 */
	public class BeaconNoHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			AlertDialog.Builder alertbox = new AlertDialog.Builder(
					MonthCalculateTabActivity.this);
			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");

			alertbox.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							beaconStart();
						}
					});

			alertbox.setNegativeButton("취소",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							return;
						}
					});
			alertbox.show();
		}
	}

	/**
	 * BeaconHandler or BeaconNoHandler dismisses the dialog shown here when BeaconThread posts its
	 * result.
	 */
	public void beaconStart() {
		progressDlg = new ProgressDialog(MonthCalculateTabActivity.this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();
		beaconThread = new BeaconThread(3);
		beaconThread.start();
	}

	/**
	 * Polls Globals.find_beacon once a second, up to n times, and stops as soon as the flag is
	 * set. With n = 3 it gives up after about 3 seconds. An interrupt ends the wait early, and the
	 * flag is then checked as it stands.
	 */
	private class BeaconThread extends Thread {
		private int n = 0;
		private int i = 0;

		public BeaconThread(int n) {
			this.n = n;
		}

		@Override
		public void run() {

			try {
				while (Globals.find_beacon != true && i != n) {
					sleep(1000);
					i++;
				}
			} catch (Exception e) {

			}

			if (Globals.find_beacon) {
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			} else {
				mBeaconNoHandler
						.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			}
		}
	}

	/**
	 * Runs one request. It connects to Globals.add and Globals.port with 20-second connect and
	 * read timeouts, writes the packet, reads one reply into rPacket and posts to the handler for
	 * its command. Callers start one only while mThread is null, and the thread clears mThread
	 * when it is done.
	 */
	class ConnectThread extends Thread {
		SMTLockerPacket sPacket;
		byte cmdlocker_t = 0;

		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			sPacket = packet;
			cmdlocker_t = cmd_locker;
		}

		public void run() {
			Socket sock = new Socket();
			InetSocketAddress netAdd = new InetSocketAddress(
					Globals.add, Globals.port);

			try {
				sock.connect(netAdd, 20000);
				sock.setSoTimeout(20000);
			} catch (Throwable e) {
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				mThread = null;
			}

			// mThread is no longer this thread only after a failed connect, so nothing is sent then.
			if (mThread == this) {

				try {
					OutputStream out = sock.getOutputStream();
					out.flush();
					out.write(sPacket.getFullMessage());

					InputStream in = sock.getInputStream();
					rPacket = SMTLockerPacket.readPacketStream(in);

					sock.close();
					// mThread is cleared before any handler is posted, so a handler can start the
					// next request, as the charge handler does for the beacon area.
					mThread = null;

					if (rPacket.isPacket()) {
						try {
							if (rPacket.isPacket()) {
								mErrorID = rPacket.getResultCode();
								mErrorMsg = rPacket.getDataString();

								// With result code 0 the reply is routed by command, and the
								// payment commands also need the matching pay status. A non-zero
								// code shows the server's data string as the error.
								if (mErrorID == 0) {

									if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_SHOP_CURR_CHARGE) {
										mGetShopCurrChargeHandler
												.sendMessage(mGetShopCurrChargeHandler
														.obtainMessage());
									} else if (m_nPayStatus == MonthCalculateTabActivity.PAY_STATUS_SEND
											&& cmdlocker_t == SMTLockerPacket.CODE_CMD_REQ_SHOP_PAYMENT) {

										// The order id and URL are stored before posting, because
										// ReqPaymentHandler builds the browser URL from them.
										m_strOrderId = rPacket.getOrderId((char) SMTLockerPacket.CODE_CMD_REQ_SHOP_PAYMENT);
										m_strOrderUrl = rPacket.getOrderUrl((char) SMTLockerPacket.CODE_CMD_REQ_SHOP_PAYMENT);

										mReqPaymentHandler
												.sendMessage(mReqPaymentHandler
														.obtainMessage());
									} else if (m_nPayStatus == MonthCalculateTabActivity.PAY_STATUS_CHECK
											&& cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_PAY_RESULT) {
										m_strOrderResultCode = rPacket
												.getOrderResultCode((char) SMTLockerPacket.CODE_CMD_GET_PAY_RESULT);
										m_strOrderResultMsg = rPacket
												.getOrderResultMsg((char) SMTLockerPacket.CODE_CMD_GET_PAY_RESULT);

										mPayResultHandler
												.sendMessage(mPayResultHandler
														.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) {
										mGetMgrAreaList
												.sendMessage(mGetMgrAreaList
														.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
										mGetBeaconArea
												.sendMessage(mGetBeaconArea
														.obtainMessage());
									} else {
										mErrorHandler
												.sendMessage(mErrorHandler
														.obtainMessage());
									}

								} else {
									mErrorHandler.sendMessage(mErrorHandler
											.obtainMessage());

								}
							} else {
								mErrorID = 253;
								mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";

								mErrorHandler.sendMessage(mErrorHandler
										.obtainMessage());
							}
						} catch (Throwable e) {
							mErrorID = 253;
							mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";

							mErrorHandler.sendMessage(mErrorHandler
									.obtainMessage());
						}
					} else {
						mErrorID = 252;
						mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";

						mErrorHandler.sendMessage(mErrorHandler
								.obtainMessage());
					}
				} catch (Throwable e) {
					// The socket is closed here because a failure while writing or reading skips
					// the close above.
					try { sock.close(); } catch (Throwable e2) { }
					mErrorID = 252;
					mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";

					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}
				// Clears mThread when an exception came before it was cleared, so later requests
				// are not blocked.
				if (mThread == this) mThread = null;
			}
		}
	}

}
