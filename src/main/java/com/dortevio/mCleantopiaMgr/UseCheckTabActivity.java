/*
 * Lets a manager search usage records for a chosen area within a date-time range, optionally
 * filtered by phone or box number, and view the memo for a record. Every server request goes
 * through cmdLocker, which shows a progress dialog, builds a request packet and starts a
 * ConnectThread. That thread stores the reply in rPacket and posts to the Handler subclass for
 * that command, which parses fixed-width fields from rPacket on the main thread. onResume reloads
 * the area list. After the first load, the activity either asks the server which area matches the
 * detected beacon or offers to rescan for beacons.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

public class UseCheckTabActivity extends Activity implements onListItemClickListener{
	
	/**
	 * Reply to the most recent request. ConnectThread writes it before posting a message, and the
	 * result handlers read it when they run.
	 */
	SMTLockerPacket rPacket = null;
	
	ProgressDialog progressDlg = null;
	/**
	 * Non-null while a request is in flight. cmdLocker starts a new thread only when this is null,
	 * so at most one request runs at a time.
	 */
	ConnectThread mThread = null;
	
	/**
	 * Set before any post to ErrorMsgHandler, which shows mErrorMsg as it stands when the message
	 * is handled.
	 */
	int mErrorID;
	String mErrorMsg;
	
	Button btn_date_start;
	Button btn_time_start;
	Button btn_date_end;
	Button btn_time_end;
	Button btn_search;
	Spinner sp_search_type;
	EditText et_userphone;
	
	Calendar cur_date;
	
	Spinner sp_store_choice;
	ArrayAdapter<String> area_list;
	ArrayAdapter<String> search_list;
	BeaconThread beaconThread;
	
	ListView lv_use_list;
	
	ErrorMsgHandler mErrorHandler = null;
	GetUsageListHandler mGetUsageListHandler = null;
	GetMgrAreaList mGetMgrAreaList = null;
	GetBeaconArea mGetBeaconArea = null;
	GetReqMemo mGetReqMemo = null;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;
	
	/**
	 * 0 makes the shared date/time dialogs write to the start buttons, 1 to the end buttons; each
	 * button sets it just before opening a dialog.
	 */
	int cur_date_type = 0;
	
	String m_month = "";
	String m_day = "";
	String m_hour = "";
	String m_minute = "";
	
	String m_start_date = "";
	String m_start_time = "";
	String m_end_date = "";
	String m_end_time = "";
	
	ArrayList<String> arrSearch = new ArrayList<String>();
	
	/**
	 * 'A', 'P' or 'B', mirroring search spinner positions 0, 1 and 2; sent with the usage-list
	 * request.
	 */
	char search_type = 'A';
	String search_phone = "";
	String search_box = "";
	String search_start_date = "";
	String search_end_date = "";
	
	private Custom_UseCheckList_Adapter usecheck_adapter;
	private Custom_UseCheckList_Data usecheck_data;

	private ArrayList<Custom_UseCheckList_Data> arr_usecheck_data = new ArrayList<Custom_UseCheckList_Data>();
	
	ArrayList<String> arrArea = new ArrayList<String>();

	int AreaCount;
	/**
	 * Parallel arrays indexed like the area spinner, with a fixed capacity of 500 that
	 * GetMgrAreaList clamps to.
	 */
	String[] areaName = new String[500];
	String[] areaCode = new String[500];
	String[] mUserType = new String[500];
	
	int cur_group_sel;
	/**
	 * Becomes true after the first area-list reply, so later onResume reloads skip the beacon
	 * lookup and the rescan prompt.
	 */
	boolean m_bFindBeacon = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AreaCount = 0;
    	
        cur_group_sel = 0;

        // Must come before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.use_check_tab_activity);

		// Created here on the main thread, so their handleMessage runs on the UI thread even
		// though ConnectThread and BeaconThread post to them.
		mErrorHandler = new ErrorMsgHandler();
		mGetUsageListHandler = new GetUsageListHandler();
		mGetMgrAreaList = new GetMgrAreaList();
		mGetBeaconArea = new GetBeaconArea();
		mGetReqMemo = new GetReqMemo();
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();

        cur_date = Calendar.getInstance();
        
		btn_date_start = (Button)findViewById(R.id.btn_date_start);
		btn_time_start = (Button)findViewById(R.id.btn_time_start);
		btn_date_end = (Button)findViewById(R.id.btn_date_end);
		btn_time_end = (Button)findViewById(R.id.btn_time_end);
		btn_search = (Button)findViewById(R.id.btn_search);
		et_userphone = (EditText)findViewById(R.id.et_userphone);
		sp_search_type = (Spinner)findViewById(R.id.sp_search_type);
		
		// showDialog caches one dialog per id, so the start and end buttons share one picker; its
		// listener reads cur_date_type when the user confirms, which is why each button sets the
		// flag first.
		btn_date_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cur_date_type = 0;
				showDialog(Globals.DIALOG_DATE);
			}
		});

		btn_time_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cur_date_type = 0;
				showDialog(Globals.DIALOG_TIME);
			}
		});

		btn_date_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cur_date_type = 1;
				showDialog(Globals.DIALOG_DATE);
			}
		});

		btn_time_end.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cur_date_type = 1;
				showDialog(Globals.DIALOG_TIME);
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The range is read from the button labels, giving strings shaped like "yyyy-MM-dd
				// HH:mm".
				search_start_date = btn_date_start.getText().toString() + " " + btn_time_start.getText().toString();
				search_end_date = btn_date_end.getText().toString() + " " + btn_time_end.getText().toString();
				
				// Phone mode strips dashes, so "12-34" is sent as "1234". In box mode, input
				// longer than 3 characters returns without sending a request or showing any
				// message.
				if(sp_search_type.getSelectedItemPosition() == 1){
					search_phone = et_userphone.getText().toString();
					search_phone = search_phone.replace("-", "");
					search_box = "";
				}else if(sp_search_type.getSelectedItemPosition() == 2){
					search_phone = "";
					search_box = et_userphone.getText().toString();
					search_box = search_box.replace("-", "");
					
					if(search_box.length() > 3){
						return;
					}
				}else{
					search_box = "";
					search_phone = "";
				}
				
				// search_type was already set by the spinner's selection listener, not by this
				// click.
				cmdLocker(SMTLockerPacket.CODE_CMD_GET_USAGE_LIST);
			}
		});

		// Start and end both begin at the moment onCreate ran; Calendar months are 0-based, hence
		// the +1.
		m_start_date = cur_date.get(Calendar.YEAR) + "-" + Globals.make_date_string(cur_date.get(Calendar.MONTH)+1) + "-" + Globals.make_date_string(cur_date.get(Calendar.DAY_OF_MONTH));
		m_end_date = cur_date.get(Calendar.YEAR) + "-" + Globals.make_date_string(cur_date.get(Calendar.MONTH)+1) + "-" + Globals.make_date_string(cur_date.get(Calendar.DAY_OF_MONTH));
		btn_date_start.setText(m_start_date);
		btn_date_end.setText(m_end_date);
		
		m_start_time = Globals.make_date_string(cur_date.get(Calendar.HOUR_OF_DAY)) + ":" + Globals.make_date_string(cur_date.get(Calendar.MINUTE));
		m_end_time = Globals.make_date_string(cur_date.get(Calendar.HOUR_OF_DAY)) + ":" + Globals.make_date_string(cur_date.get(Calendar.MINUTE));
		btn_time_start.setText(m_start_time);
		btn_time_end.setText(m_end_time);
		
		search_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrSearch);
		sp_search_type.setAdapter(search_list);
		search_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The adapter is backed by arrSearch, so items added to the list appear after
		// notifyDataSetChanged; the order all/phone/box defines positions 0, 1 and 2 used by both
		// listeners.
		search_list.clear();
		search_list.notifyDataSetInvalidated();
		arrSearch.add("전체");
		arrSearch.add("전화번호");
		arrSearch.add("박스번호");
		search_list.notifyDataSetChanged();
		
		sp_search_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(sp_search_type.getSelectedItemPosition() == 1){
					search_type = 'P';
				}else if(sp_search_type.getSelectedItemPosition() == 2){
					search_type = 'B';
				}else{
					search_type = 'A';
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		sp_store_choice = (Spinner)findViewById(R.id.sp_store_choice);
		area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp_store_choice.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Choosing an area rewrites the global code and name that the usage-list and memo
				// requests send.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();
				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
//      사용 내역 리스트 어댑터
		usecheck_adapter = new Custom_UseCheckList_Adapter(this, android.R.layout.simple_list_item_1, arr_usecheck_data);
		// Row clicks in the adapter call back into onListItemClick below.
		usecheck_adapter.setClickHandler(this);
		lv_use_list = (ListView)findViewById(R.id.lv_use_list);
		lv_use_list.setAdapter(usecheck_adapter);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The area list is requested again every time the activity resumes, not only on first
    	// start.
    	cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
    }
    
    @Override
	public void onListItemClick() {
    	// The memo request uses Globals.cur_usecheck as the row index into Globals.useWashReqId.
    	cmdLocker(SMTLockerPacket.CODE_CMD_GET_REQ_MEMO);
	}

    @Override
    @Deprecated
	protected Dialog onCreateDialog(int id){
		// Pickers open at the time cur_date holds from onCreate, not at the button's current text;
		// the time picker uses a 12-hour display (false).
		DatePickerDialog dateDlg = null;
		TimePickerDialog timeDlg = null;
		
		switch(id){
		case Globals.DIALOG_DATE:
			dateDlg = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// monthOfYear is 0-based, so choosing March arrives as 2 and is
							// formatted from 3.
							m_month = Globals.make_date_string(monthOfYear+1);
							m_day = Globals.make_date_string(dayOfMonth);

							if(cur_date_type == 0)
								btn_date_start.setText(year + "-" + m_month + "-" + m_day);
							else
								btn_date_end.setText(year + "-" + m_month + "-" + m_day);
						}
					}, cur_date.get(Calendar.YEAR), cur_date.get(Calendar.MONTH), cur_date.get(Calendar.DAY_OF_MONTH));

			return dateDlg;
			
		case Globals.DIALOG_TIME:
			timeDlg = new TimePickerDialog(this, 
					new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							m_hour = Globals.make_date_string(hourOfDay);
							m_minute = Globals.make_date_string(minute);
							
							if(cur_date_type == 0)
								btn_time_start.setText(m_hour + ":" + m_minute);
							else
								btn_time_end.setText(m_hour + ":" + m_minute);
						}
					}, cur_date.get(Calendar.HOUR_OF_DAY), cur_date.get(Calendar.MINUTE), false);
			return timeDlg;
		}
		return super.onCreateDialog(id);
	}
    
    public class ErrorMsgHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg(mErrorMsg, UseCheckTabActivity.this);
		}
	}

    public class GetUsageListHandler extends Handler {
    	public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			// Payload starts at offset 5: a 3-char count, then per record a 2-char name length,
			// the name, a 19-char date cut to 16 chars (seconds dropped), a 3-char box number, a
			// 12-char phone and a 10-char request id. With a 6-char name, the first record's date
			// is at 16, box at 35, phone at 38, id at 50, and the next record at 60.
			int start_pos = 5;
			
        	// Global lists are cleared first so that only this reply's records remain, even if
        	// parsing fails partway.
        	Globals.useResultCnt = 0;
        	Globals.useEventName.clear();
        	Globals.useCreateDate.clear();
        	Globals.useBoxNo.clear();
        	Globals.useUserPhone.clear();
        	Globals.useWashReqId.clear();
        	
        	try {
        		Globals.useResultCnt = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
        		start_pos+=3;
        		
        		// Fields are appended only after a whole record has parsed, so a failure
        		// mid-record adds nothing from that record.
        		for(int i=0; i<Globals.useResultCnt; i++) {
        			int name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
        			start_pos += 2;
        			
        			String eventName = rPacket.getDataString(start_pos, name_num).trim();
        			start_pos += name_num;
        			
        			String createDate = rPacket.getDataString(start_pos, 19).trim().substring(0, 16);
        			start_pos += 19;
        			
        			int boxno = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
        			start_pos += 3;
        			
        			String userPhone = rPacket.getDataString(start_pos, 12).trim();
        			start_pos += 12;
        			
        			String washReqId = rPacket.getDataString(start_pos, 10).trim();
        			start_pos += 10;
        			
        			Globals.useEventName.add(eventName);
        			Globals.useCreateDate.add(createDate);
        			Globals.useBoxNo.add("" + boxno);
        			Globals.useUserPhone.add(userPhone);
        			Globals.useWashReqId.add(washReqId);
        		}        		
        	}
        	catch(Exception ex) {
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
        	}
        	
        	// The count is reset to the number of records actually parsed. If the header says 5
        	// but the third record fails, 2 rows are shown alongside the error dialog.
        	Globals.useResultCnt = Globals.useEventName.size();
        	
		    // Rows are rebuilt from the global lists; a row's index also locates its request id in
		    // Globals.useWashReqId for the memo lookup.
		    arr_usecheck_data.clear();
		    usecheck_adapter.notifyDataSetChanged();
		    
        	for(int i=0; i<Globals.useResultCnt; i++) {
        		usecheck_data = new Custom_UseCheckList_Data(
		    			Globals.useEventName.get(i),
		    			Globals.useCreateDate.get(i),
		    			Globals.useBoxNo.get(i),
		    			Globals.useUserPhone.get(i));
		    	
	  			arr_usecheck_data.add(usecheck_data);
        	}

        	usecheck_adapter.notifyDataSetChanged();
    	}
    }
    
    public class GetMgrAreaList extends Handler {
    	public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			// Payload from offset 5: a 3-char count, then per area an 11-char code, a 2-char name
			// length, the name and a 1-char user type. For two areas, the first code is at 8, its
			// name length at 19 and its name at 21.
			int start_pos = 5;
			
			for(int i=0;i<500;i++){
				areaName[i] = "";
				areaCode[i] = "";
			}
        	
        	try {
        		AreaCount = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
        		start_pos+=3;
        		// Parsing stops at 500 entries even if the count is larger; mUserType is not reset
        		// before the loop, unlike the other two arrays.
        		for(int i=0; i<AreaCount && i<areaCode.length; i++) {
        			areaCode[i] = rPacket.getDataString(start_pos, 11).trim();
        			start_pos+=11;
        			int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
        			start_pos+=2;
        			areaName[i] = rPacket.getDataString(start_pos, area_name_num).trim();
        			start_pos+=area_name_num;
        			mUserType[i] = rPacket.getDataString(start_pos, 1).trim();
        			start_pos++;
        		}
        	}
        	catch(Exception ex) {
				AreaCount = 0;
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
        	}
        	
        	// Clamps the count to 0..500, so the fill loop below stays inside the arrays.
        	if (AreaCount < 0) {
        		AreaCount = 0;
        	} else if (AreaCount > areaName.length) {
        		AreaCount = areaName.length;
        	}
        	
        	// Clearing the adapter also empties arrArea, the list it wraps, before the names are
        	// added back directly.
        	area_list.clear();
			area_list.notifyDataSetInvalidated();
			
			for(int i=0;i<AreaCount;i++){
				arrArea.add(areaName[i]);
			}
			
			area_list.notifyDataSetChanged();
			// Runs only after the first successful load in this activity instance; the flag is set
			// before branching, so an error in either path is not retried on the next resume.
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
    
    public class GetReqMemo extends Handler {
    	public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
    		
			// Memo payload: a 2-char length at offset 5, followed by that many chars of text.
			int start_pos = 5;
			
			String MemoText = "";
			try {
				int name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2;
				
				MemoText = rPacket.getDataString(start_pos, name_num).trim();
				start_pos += name_num;
			}
			catch(Exception ex) {
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				// On bad data only the error dialog appears, with no memo box.
				return;
			}
			
			//Dialog
			AlertDialog.Builder alertbox = new AlertDialog.Builder(UseCheckTabActivity.this);
	        alertbox.setTitle("메모 확인");
	        alertbox.setMessage(MemoText);
	        
	        alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
				}
			});
	        alertbox.show();
    	}
    }
    
    public class GetBeaconArea extends Handler {
    	public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			// Payload: an 11-char area code, a 2-char name length and the name. The global name is
			// assigned last, so on failure it keeps its old value.
			int start_pos = 5;
			String strOldCode = Globals.mAreaCode;
        	
        	try {
        		Globals.mAreaCode = rPacket.getDataString(start_pos, 11).trim();
        		start_pos+=11;
        		
    			int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
    			start_pos+=2;
    			
    			Globals.mAreaName = rPacket.getDataString(start_pos, area_name_num).trim();
        	}
        	catch(Exception ex) {
        		// Only the code needs restoring, because a failed parse never reaches the name
        		// assignment.
        		Globals.mAreaCode = strOldCode;
        	}
        	
        	// Selects the spinner entry whose name matches the beacon's area; if none matches, the
        	// spinner is untouched while Globals.mAreaCode keeps the beacon's code.
        	if(!Globals.mAreaName.equals("")){
        		int areaIndex = arrArea.indexOf(Globals.mAreaName);
        		if (areaIndex >= 0) {
        			sp_store_choice.setSelection(areaIndex);
        		}
        	}
    	}
    }
    
	class ConnectThread extends Thread {
		SMTLockerPacket mPacket;
		byte cmdlocker_t=0x00;
		

		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet;
			cmdlocker_t= cmd_locker;
		}

		/**
		 * Both the connect and each read time out after 20 seconds.
		 */
		public void run() {
			Socket sock = new Socket();
			InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port);
			try {
				sock.connect(netAdd, 20000);
				sock.setSoTimeout(20000);
			} catch (Throwable e) {
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				mThread = null;
			}

			// After a connect failure mThread has been cleared above, so this check ends the
			// thread before it uses the unconnected socket.
			if (mThread != this)
				return;

			try {
				OutputStream outstream = sock.getOutputStream();
				outstream.flush();

				outstream.write(mPacket.getFullMessage());

				InputStream instream = sock.getInputStream();
				
				// Blocks until a full packet is read or the read times out, which lands in the
				// outer catch.
				rPacket = SMTLockerPacket.readPacketStream(instream);
				
				// The socket is closed and mThread cleared before posting, so a result handler
				// such as GetMgrAreaList can start the next request right away.
				sock.close();
				mThread = null;

				if (!rPacket.isPacket()) {
					mErrorID = 252;
					mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				} else {
					try {
						if (!rPacket.isPacket()) {
							mErrorID = 253;
							mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						} else {
							mErrorID = rPacket.getResultCode();
							mErrorMsg = rPacket.getDataString();

							// A non-zero result code shows the server's own data string as the
							// error text.
							if (mErrorID != 0) {
								mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
							} else {
								if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_USAGE_LIST){
									mGetUsageListHandler.sendMessage(mGetUsageListHandler.obtainMessage());
								}else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST){
									mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
								}else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA){
									mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
								}else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_REQ_MEMO){
									mGetReqMemo.sendMessage(mGetReqMemo.obtainMessage());
								}else{
									mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
								}
							}
						}
					} catch (Throwable e) {
						mErrorID = 253;
						mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
					}


				}
			} catch (Throwable e) {
				// Any I/O failure, including a read timeout, closes the socket quietly and reports
				// code 252.
				try { sock.close(); } catch (Throwable e2) { }
				mErrorID = 252;
				mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}

			// Clears the slot only if no newer thread has taken it.
			if (mThread == this) mThread = null;
		}
	}

	/**
	 * Always replaces the progress dialog. If a request is already running, no new thread starts,
	 * and the running request's handler dismisses the new dialog.
	 */
	private boolean cmdLocker(byte cmd_locker) {

		if (progressDlg != null) {
			progressDlg.dismiss();
		}

		try {
			mErrorID = 0;				
				
			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();

			// An exception while building the packet, such as an out-of-range memo index, is
			// printed and swallowed, so no thread starts.
			if (mThread == null) {
				
				SMTLockerPacket packet = new SMTLockerPacket();

				// Command code 0 returns false after the progress dialog is already shown; every
				// other path returns true, including when busy.
				if(cmd_locker == 0) return false;
				else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_USAGE_LIST){
					packet.create_get_usage_list(
							Globals.mAreaCode, Globals.mUserPhone,
							search_type, search_phone, search_box,
							search_start_date, search_end_date,
							'Y');
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST){
					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA){
					packet.create_get_beacon_area(Globals.beacon_uuid, Globals.beacon_Major, Globals.beacon_Minor);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_REQ_MEMO){
					Log.i("memoreq", Globals.mAreaCode + " " + Globals.mUserPhone + " " + Globals.useWashReqId.get(Globals.cur_usecheck));
					packet.create_get_req_memo(Globals.mAreaCode, Globals.mUserPhone, Globals.useWashReqId.get(Globals.cur_usecheck));
				}
				
				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return true;
	}

	
	/**
	 * Shows a progress dialog while BeaconThread waits up to three one-second polls for
	 * Globals.find_beacon.
	 */
	public void beaconStart(){
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();

		beaconThread = new BeaconThread(3);
		beaconThread.start();
	}

	
    /**
     * A beacon was found: its area is requested through the normal request path.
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
     * No beacon was found: asks whether to rescan. Confirming restarts beaconStart and cancelling
     * does nothing, so the area stays as already chosen.
     */
    public class BeaconNoHandler extends Handler {
    	public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(UseCheckTabActivity.this);
			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");
	        alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					beaconStart();
				}
			});
	        
	        alertbox.setNegativeButton("취소",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
				}
			});
			
			alertbox.show();
    	}
    }
    
	/**
	 * n is the maximum number of one-second polls and i counts the polls done.
	 */
	private class BeaconThread extends Thread {
		private int n=0;
		private int i=0;
		
		public BeaconThread(int n) {			
			this.n=n;			
		}

		public void run() {
			try {
				// With n = 3 it stops as soon as the flag becomes true or after three sleeps, so
				// it waits at most about 3 seconds. An interruption ends the loop early.
				while(!Globals.find_beacon && i!=n){
					sleep(1000);
					i++;
				}
			} catch (Exception e) {
			}
			
			// The outcome is decided by the flag's value at this point, so a late detection is
			// still reported as found.
			if(Globals.find_beacon){
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			}else{
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			}
		}
	}
    
}
