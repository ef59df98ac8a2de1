/*
 * Shows a manager's past charge records for one area between two dates, and picks that area from a
 * list the server sends or from a nearby beacon. Each server request goes through cmdLocker, which
 * shows a spinner and starts a ConnectThread. The thread sends one packet over a socket, stores
 * the reply in rPacket and posts to the Handler that matches the command, or to ErrorMsgHandler.
 * Those handlers run on the main thread, parse rPacket at fixed offsets and fill the spinner, the
 * list or the shared Globals lists. Each resume fetches the area list, and after the first one
 * either the beacon's area is requested or a beacon search is offered. The fields mThread,
 * rPacket, mErrorID and mErrorMsg are written by worker threads and read by the handlers.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The list adapter calls back through onListItemClickListener when a row is tapped, which opens
 * the detail popup.
 */
public class CalculateCheckTabActivity extends Activity implements onListItemClickListener {
	/**
	 * Holds the most recent reply; ConnectThread writes it before posting, and the handler that
	 * runs next parses it.
	 */
	SMTLockerPacket rPacket = null;
	ProgressDialog progressDlg = null;
	ConnectThread mThread = null;
	ErrorMsgHandler mErrorHandler = null;
	GetShopOldChargeListHandler mGetShopOldChargeListHandler = null;	
	GetMgrAreaList mGetMgrAreaList = null;
	GetBeaconArea mGetBeaconArea = null;	
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;

	ListView lv_calculate_check_list, lv_shop_pay_detail_list;
	Spinner sp_store_choice;
	Button btn_date_start, btn_date_end, btn_search;
	ArrayAdapter<String> area_list;
	Calendar cur_date;
	
	/**
	 * 0 means the next picked date goes to the start button, 1 means the end button.
	 */
	int cur_date_type = 0;

	String m_month = "";
	String m_day = "";
	String m_hour = "";
	String m_minute = "";

	String m_start_date = "", m_start_time = "";
	String m_end_date = "", m_end_time = "";
	
	/**
	 * Copied from the button texts when search is tapped and sent with the charge list request.
	 */
	String search_start_date = "", search_end_date = "";

	private Custom_CalculateCheckList_Data calculatecheck_data;
	private ArrayList<Custom_CalculateCheckList_Data> arr_calculatecheck_data = new ArrayList<Custom_CalculateCheckList_Data>();
	private Custom_CalculateCheckList_Adapter calculatecheck_adapter;
	
	Dialog shop_detail_dialog = null;
	Button btn_shop_detail_confirm;

	ArrayList<String> arrArea = new ArrayList<String>();
	int mErrorID;
	String mErrorMsg;
	int AreaCount = 0;
	/**
	 * Parallel arrays indexed by spinner position, filled by GetMgrAreaList for the first
	 * AreaCount entries.
	 */
	String areaName[] = new String[500];
	String areaCode[] = new String[500];
	String mUserType[] = new String[500];
	int cur_group_sel = 0;
	/**
	 * Set after the first area list so the beacon step runs at most once for this activity
	 * instance.
	 */
	boolean m_bFindBeacon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.calculate_check_tab_activity);

		// Handlers built here with no Looper argument bind to the main thread, so worker threads
		// can post UI work to them.
		mErrorHandler = new ErrorMsgHandler();
		mGetShopOldChargeListHandler = new GetShopOldChargeListHandler();
		mGetMgrAreaList = new GetMgrAreaList();
		mGetBeaconArea = new GetBeaconArea();		
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();		

		cur_date = Calendar.getInstance();

		btn_date_start = (Button) findViewById(R.id.btn_date_start);
		btn_date_end = (Button) findViewById(R.id.btn_date_end);
		btn_search = (Button) findViewById(R.id.btn_search);
		
		btn_date_start.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				cur_date_type = 0;
				showDialog(Globals.DIALOG_DATE);
			}
		});
		btn_date_end.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				cur_date_type = 1;
				showDialog(Globals.DIALOG_DATE);
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The search range is whatever the buttons show, set either here in onCreate or by
				// onDateSet, in year-month-day form.
				search_start_date = btn_date_start.getText().toString();
				search_end_date = btn_date_end.getText().toString();
				cmdLocker(SMTLockerPacket.CODE_CMD_GET_SHOP_OLD_CHARGE_LIST);
			}
		});
		
		// Calendar months count from zero, so one is added before formatting.
		m_start_date = cur_date.get(Calendar.YEAR) + "-" + Globals.make_date_string(cur_date.get(Calendar.MONTH) + 1) + "-"
				+ Globals.make_date_string(cur_date.get(Calendar.DAY_OF_MONTH));
		
		m_end_date = cur_date.get(Calendar.YEAR) + "-" + Globals.make_date_string(cur_date.get(Calendar.MONTH) + 1) + "-"
				+ Globals.make_date_string(cur_date.get(Calendar.DAY_OF_MONTH));
		
		btn_date_start.setText("" + m_start_date);
		btn_date_end.setText("" + m_end_date);
		
		m_start_time = Globals.make_date_string(cur_date.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Globals.make_date_string(cur_date.get(Calendar.MINUTE));
		
		m_end_time = Globals.make_date_string(cur_date.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Globals.make_date_string(cur_date.get(Calendar.MINUTE));
		
		calculatecheck_adapter = new Custom_CalculateCheckList_Adapter(CalculateCheckTabActivity.this, android.R.layout.simple_list_item_1,
				arr_calculatecheck_data);
		// Registering this activity lets taps on rows reach onListItemClick.
		calculatecheck_adapter.setClickHandler(this);
		lv_calculate_check_list = (ListView) findViewById(R.id.lv_calculate_check_list);
		lv_calculate_check_list.setAdapter(calculatecheck_adapter);

		sp_store_choice = (Spinner) findViewById(R.id.sp_store_choice);
		
		// The adapter is backed by arrArea itself, so clearing the adapter empties arrArea and
		// GetMgrAreaList can refill arrArea directly.
		area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes the parallel arrays, and the chosen code goes into
				// Globals.mAreaCode, which the next charge list request sends.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();
				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});					
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The area list is fetched again on every resume, not only on the first start.
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
	}
	
	@Override
	public void onListItemClick() {
		shopDetailDlg();
	}

	/**
	 * Builds a popup listing the detail title and text pairs of the shop at
	 * Globals.cur_shop_pay_detail, taken from the lists GetShopOldChargeListHandler filled.
	 */
	public void shopDetailDlg() {
		ArrayList<Custom_ShopPayDetailList_Data> arr_shoppaydetail_data = new ArrayList<Custom_ShopPayDetailList_Data>();
		
		shop_detail_dialog = new Dialog(CalculateCheckTabActivity.this);
		shop_detail_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shop_detail_dialog.setContentView(R.layout.shop_detail_popup);
		
		Custom_ShopPayDetailList_Adapter shoppaydetail_adapter = new Custom_ShopPayDetailList_Adapter(CalculateCheckTabActivity.this, android.R.layout.simple_list_item_1,
				arr_shoppaydetail_data);
		lv_shop_pay_detail_list = (ListView) shop_detail_dialog.findViewById(R.id.lv_shop_pay_detail_list);
		lv_shop_pay_detail_list.setAdapter(shoppaydetail_adapter);

		arr_shoppaydetail_data.clear();
		shoppaydetail_adapter.notifyDataSetChanged();
		
		// Titles and texts are stored in separate lists of the same length, so index i pairs them.
		for (int i = 0; i < Globals.shopDetailCount.get(Globals.cur_shop_pay_detail); i++) {
			Custom_ShopPayDetailList_Data shoppaydetail_data = new Custom_ShopPayDetailList_Data(Globals.shopDetailItemTitle.get(Globals.cur_shop_pay_detail).get(i),
					Globals.shopDetailItemText.get(Globals.cur_shop_pay_detail).get(i));
			arr_shoppaydetail_data.add(shoppaydetail_data);
		}			
		
		shoppaydetail_adapter.notifyDataSetChanged();

		// A colour value of 0 is fully transparent, so only the popup layout itself is drawn.
		shop_detail_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		btn_shop_detail_confirm = (Button) shop_detail_dialog.findViewById(R.id.btn_confirm);
		btn_shop_detail_confirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				shop_detail_dialog.dismiss();
			}
		});
		shop_detail_dialog.show();
	}	
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case Globals.DIALOG_DATE:
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The picker reports months from zero, so one is added before writing the
					// button text.
					m_month = Globals.make_date_string(monthOfYear+1);
					m_day = Globals.make_date_string(dayOfMonth);
					
					if(cur_date_type == 0)
						btn_date_start.setText(year+"-"+m_month+"-"+m_day);
					else
						btn_date_end.setText(year+"-"+m_month+"-"+m_day);
				}				
			}, 
			cur_date.get(Calendar.YEAR), cur_date.get(Calendar.MONTH), cur_date.get(Calendar.DAY_OF_MONTH));
			break;
		case Globals.DIALOG_TIME:
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					m_hour = Globals.make_date_string(hourOfDay);
					m_minute = Globals.make_date_string(minute);
				}				
			},
			cur_date.get(Calendar.HOUR), cur_date.get(Calendar.MINUTE), false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	class ConnectThread extends Thread {
		SMTLockerPacket mPacket;
		byte cmdlocker_t = 0;

		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet;
			cmdlocker_t = cmd_locker;
		}

		@Override
		public void run() {
			// Connect and read each wait up to 20 seconds before failing.
			Socket sock = new Socket();
			InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port);

			try {
				sock.connect(netAdd, 20000);
				sock.setSoTimeout(20000);
			} catch (Throwable e) {
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				// Clearing mThread makes the check below skip sending on a socket that never
				// connected.
				mThread = null;
			}

			// mThread still equals this only when the connect succeeded.
			if (mThread == this) {
				try {
					OutputStream outstream = sock.getOutputStream();
					outstream.flush();
					outstream.write(mPacket.getFullMessage());

					InputStream instream = sock.getInputStream();
					rPacket = SMTLockerPacket.readPacketStream(instream);
					// The socket is closed and mThread cleared before any handler is posted, so a
					// handler that calls cmdLocker, as GetMgrAreaList does, can start a new
					// thread.
					sock.close();
					mThread = null;

					if (rPacket.isPacket()) {
						try {
							if (rPacket.isPacket()) {
								// A non-zero result code sends the server's own text to
								// ErrorMsgHandler as the message shown.
								mErrorID = rPacket.getResultCode();
								mErrorMsg = rPacket.getDataString();

								if (mErrorID == 0) {
									// The result code 0 reply is routed to the handler that matches
									// the command sent, and any other command goes to the error handler.
									if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_SHOP_OLD_CHARGE_LIST) {
										mGetShopOldChargeListHandler.sendMessage(mGetShopOldChargeListHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) {
										mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
										mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());										
									} else {
										mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
									}
								} else {
									mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
								}
							} else {
								// 254 marks a failed connect, 253 damaged data and 252 a lost
								// connection, each with its own message.
								mErrorID = 253;
								mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
								mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
							}
						} catch (Throwable e) {
							mErrorID = 253;
							mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						}
					} else {
						mErrorID = 252;
						mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
					}
				} catch (Throwable e) {
					try { sock.close(); } catch (Throwable e2) { }
					mErrorID = 252;
					mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}
				// Clearing mThread lets the next cmdLocker start a request. While it is non-null,
				// cmdLocker still shows a spinner but starts no thread. A reply clears it before any
				// handler runs; an error clears it here unless a newer request already holds it.
				if (mThread == this) mThread = null;
			}
		}
	}

	/**
	 * Parses the area list: from offset 5 a three-digit count, then for each area an 11-character
	 * code, a two-digit name length, the name and one user type character.
	 */
	public class GetMgrAreaList extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
						
			// For count "002" at offset 5, the first code spans 8 to 18, a length of "05" at 19
			// puts the name at 21 to 25, the type at 26, and the next area starts at 27.
			int iPos = 5;			
			
			// Blanking every slot keeps names from an earlier, longer reply from lingering past
			// the new count.
			for(int i=0;i<500;i++) {
				areaName[i] = "";
				areaCode[i] = "";
			}
			
			try {
				AreaCount = Integer.parseInt(rPacket.getDataString(iPos,3).trim());
				iPos += 3;
				
				for (int i = 0; i < AreaCount; i++) {

					areaCode[i] = rPacket.getDataString(iPos, 11).trim();					
					iPos += 11;
					
					int lv_strLen = Integer.parseInt(rPacket.getDataString(iPos, 2).trim());
					
					iPos += 2;
					
					areaName[i] = rPacket.getDataString(iPos, lv_strLen).trim();					
					iPos += lv_strLen;
					
					mUserType[i] = rPacket.getDataString(iPos, 1).trim();
					iPos++;
				}				
			} catch (Exception e) {
				// A damaged reply lists no area rather than blank ones, and is reported.
				AreaCount = 0;
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}
			
			area_list.clear();
			area_list.notifyDataSetInvalidated();
			
			for(int i=0;i<AreaCount;i++) {
				arrArea.add(areaName[i]);
			}			
			
			area_list.notifyDataSetChanged();			
			// The beacon step runs once; with no beacon found, the user is asked whether to
			// search, otherwise the beacon's area is requested.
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
	 * Reads one area for the current beacon, as an 11-character code, a two-digit length and the
	 * name, and selects it in the spinner.
	 */
	public class GetBeaconArea extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
						
			int iPos = 5;
			int lv_strLen;
			// The previous code is kept so a reply that fails to parse leaves Globals.mAreaCode as
			// it was.
			String strOldCode = Globals.mAreaCode;
			
			try {
				Globals.mAreaCode = rPacket.getDataString(iPos,11).trim();				
				iPos+=11;
				
				lv_strLen = Integer.parseInt(rPacket.getDataString(iPos,2).trim());
				iPos+=2;
				
				Globals.mAreaName = rPacket.getDataString(iPos,lv_strLen).trim();
				iPos+=lv_strLen;		
			} catch (Exception e) {
				Globals.mAreaCode = strOldCode;
			}
			
			// An empty name means no area is known, so the spinner keeps its selection;
			// setSelection triggers onItemSelected, which resets both Globals from the arrays.
			if(!Globals.mAreaName.equals("")) {
				sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
			} 		
		}
	}	
	
	/**
	 * Parses the charge list: a three-digit count, then per shop a length-prefixed name,
	 * 10-character id, six-digit amount, 19-character date, three-digit detail count and that many
	 * pairs of length-prefixed title and text.
	 */
	public class GetShopOldChargeListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			Log.i("세탁소", rPacket.getDataString());
			
			int iPos = 5;

			// The shared Globals lists are emptied first so they describe only this reply, as
			// shopDetailDlg later indexes them.
			Globals.shopResultCnt = 0;
			Globals.shopChargeName.clear();
			Globals.shopChargeId.clear();
			Globals.shopPayAmount.clear();
			Globals.shopPayDate.clear();
			
			Globals.shopDetailCount.clear();
			Globals.shopDetailItemTitle.clear();
			Globals.shopDetailItemText.clear();
			
			ArrayList<String> DetailItemTitle = new ArrayList<String>();
			ArrayList<String> DetailItemText = new ArrayList<String>();
			
			try {					
				Globals.shopResultCnt = Integer.parseInt(rPacket.getDataString(iPos,3).trim());
				
				iPos+=3;							
													
				for(int i=0;i<Globals.shopResultCnt;i++) {			
										
					int lv_strLen = Integer.parseInt(rPacket.getDataString(iPos,2).trim());
					iPos+=2;
					
					Globals.shopChargeName.add(rPacket.getDataString(iPos, lv_strLen).trim());
					
					iPos+=lv_strLen;
					
					Globals.shopChargeId.add(rPacket.getDataString(iPos, 10).trim()); 
					iPos+=10;
					
					// Parsing and reprinting drops padding, so "001500" becomes "1500".
					Globals.shopPayAmount.add(""+Integer.parseInt(rPacket.getDataString(iPos, 6).trim()));
					iPos+=6;		
					
					// Of the 19 date characters only the first 16 are kept.
					Globals.shopPayDate.add(rPacket.getDataString(iPos, 19).trim().substring(0, 16));
					iPos+=19;
					
					Globals.shopDetailCount.add(Integer.parseInt(rPacket.getDataString(iPos,3).trim()));
					iPos+=3;
					
					// 매장마다 상세 항목 목록을 따로 둔다
					DetailItemTitle = new ArrayList<String>();
					DetailItemText = new ArrayList<String>();
					
					for(int j=0;j<Globals.shopDetailCount.get(i);j++) {
						lv_strLen = Integer.parseInt(rPacket.getDataString(iPos,2).trim());
						
						iPos+=2;
						
						DetailItemTitle.add(rPacket.getDataString(iPos,lv_strLen).trim());
						
						iPos+=lv_strLen;
						
						lv_strLen = Integer.parseInt(rPacket.getDataString(iPos,2).trim());
						
						iPos+=2;		
						
						DetailItemText.add(rPacket.getDataString(iPos,lv_strLen).trim());
						
						iPos+=lv_strLen;
					}
					
					// Both detail lists are added only after a shop's pairs are all read, so their
					// size counts the complete shops.
					Globals.shopDetailItemTitle.add(DetailItemTitle);
					Globals.shopDetailItemText.add(DetailItemText);
				}												
			} catch(Exception e) {
				// Only the shops read whole are listed, and the damaged reply is reported.
				Globals.shopResultCnt = Globals.shopDetailItemText.size();
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}
			
			// The visible list is rebuilt from the Globals lists, using the count possibly lowered
			// in the catch above.
			arr_calculatecheck_data.clear();
			calculatecheck_adapter.notifyDataSetChanged();
			
			for(int i=0;i<Globals.shopResultCnt;i++) {
				calculatecheck_data = new Custom_CalculateCheckList_Data(Globals.shopChargeName.get(i),Globals.shopPayAmount.get(i),Globals.shopPayDate.get(i));				
				arr_calculatecheck_data.add(calculatecheck_data);
			}
			
			calculatecheck_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows whatever mErrorMsg holds when this message is handled, after closing any spinner.
	 */
	public class ErrorMsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg(mErrorMsg, CalculateCheckTabActivity.this);
		}
	}

	/**
	 * Runs when BeaconThread sees a beacon, and requests the area for it.
	 */
	public class BeaconHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);			
		}
	}

	/**
	 * Asks whether to search again; confirm restarts the search through beaconStart and cancel
	 * leaves the screen as it is.
	 */
	public class BeaconNoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			AlertDialog.Builder alertbox = new AlertDialog.Builder(CalculateCheckTabActivity.this);

			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");

			alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					beaconStart();
				}
			});

			alertbox.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			alertbox.show();
		}
	}

	/**
	 * Checks Globals.find_beacon once a second, up to n times, then reports through BeaconHandler
	 * or BeaconNoHandler.
	 */
	private class BeaconThread extends Thread {
		private int n = 0;
		private int i = 0;

		public BeaconThread(int num) {
			n = num;
		}

		@Override
		public void run() {

			try {
				// 비콘이 발견되거나 n초가 지날 때까지 대기
				while (((Globals.find_beacon != true) && (i != n))) {
					// With n of 3 the wait lasts at most about three seconds; an interrupted sleep
					// ends the wait early and the flag is checked anyway.
					sleep(1000);
					i++;
				}
			} catch (Exception e) {

			}

			if ((Globals.find_beacon == true)) {
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			} else {
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			}
		}

	}
	
	/**
	 * Set while a search runs and cleared by the thread just before it posts its result.
	 */
	BeaconThread beaconThread;
	
	/**
	 * The spinner shown here is closed by whichever beacon handler runs next.
	 */
	public void beaconStart() {
		progressDlg = new ProgressDialog(CalculateCheckTabActivity.this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();		
		beaconThread = new BeaconThread(3);
		beaconThread.start();
	}	
	
	/**
	 * Replaces any open spinner with a new one, builds the packet for the command and starts a
	 * ConnectThread when none is running; it returns true whether or not a thread started.
	 */
	private boolean cmdLocker(byte cmd_locker) {
		boolean isOk = false;

		if (progressDlg != null) {
			progressDlg.dismiss();
		}

		try {
			mErrorID = 0;

			// mErrorID is reset before the request so earlier errors do not carry over into the
			// handlers.
			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();
			
			if (mThread == null) {
				SMTLockerPacket packet = new SMTLockerPacket();
				
				if (cmd_locker == 0x00) {
					return isOk;
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_SHOP_OLD_CHARGE_LIST) {
					packet.create_get_shop_old_charge_list(Globals.mAreaCode, Globals.mUserPhone, search_start_date, search_end_date);					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) {
					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
					packet.create_get_beacon_area(Globals.beacon_uuid,Globals.beacon_Major,Globals.beacon_Minor);
				}

				// The command code travels with the thread so the reply is routed to the matching
				// handler.
				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return true;
	}
}
