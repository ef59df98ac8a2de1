/*
 * Lets a manager pick an area and a start/end date and time, then asks a server for the matching
 * sent-message records and lists them with a total count. Every server request goes through
 * cmdLocker, which builds a packet for a command code and starts a ConnectThread. That thread
 * stores the reply in rPacket and posts to the Handler for that command, which parses fixed-width
 * fields on the UI thread. onResume requests the area list; its handler fills the area spinner and
 * then, once per activity instance, either asks for the area tied to a found beacon or offers to
 * search for beacons again. The threads and handlers share rPacket, mThread, progressDlg,
 * mErrorID/mErrorMsg and several Globals fields.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageCheckTabActivity extends Activity implements android.view.View.OnClickListener{
	
	/**
	 * Reply of the most recent ConnectThread, assigned on the worker thread before its handler
	 * message is posted; each parsing handler reads its fields from offset 5 onward.
	 */
	SMTLockerPacket rPacket = null;
	
	ProgressDialog progressDlg = null;
	
	/**
	 * Running ConnectThread, or null when idle; cmdLocker starts a new request only while this is
	 * null, and the thread clears it once its exchange ends.
	 */
	ConnectThread mThread = null;
	ErrorMsgHandler mErrorHandler = null;
	GetMsgSendListHandler mGetMsgSendListHandler  = null;
	
	GetMgrAreaList mGetMgrAreaList = null;
	
	GetBeaconArea mGetBeaconArea = null;
	
	BeaconHandler mBeaconHandler = null;
	
	BeaconNoHandler mBeaconNoHandler = null;
	
	BeaconThread beaconThread;
	
	Calendar cur_date = null;
	
	/**
	 * Chosen by onClick before a picker opens and read in the picker callbacks, so one picker can
	 * fill either the start buttons or the end buttons.
	 */
	int cur_date_type = 0; // 0, 1
	String m_month = "";
	String m_day = "";
	String m_hour = "";
	String m_minute = "";
	String m_start_date  = "";
	String m_start_time  = "";
	String m_end_date  = "";
	String m_end_time  = "";
	
	String search_start_date  = "";
	String search_end_date  = "";
	
	/**
	 * Sent with the message-list request: 'A' for spinner position 0, 'S' for position 1, 'E' for
	 * position 2, as mapped by the listener in onCreate.
	 */
	char search_type = 'A'; //  전체 
	
	Button btn_date_start;
	Button btn_time_start;
	Button btn_date_end;
	Button btn_time_end;
	Button btn_search;
		
	TextView tv_total_msg;	
	
	ArrayList<String> arrSearch = new ArrayList<String>();
	Spinner sp_search_type;
	ArrayAdapter<String> search_list;
	
	ArrayAdapter<String> area_list;
	Spinner sp_store_choice;

	EditText et_userphone;
	
	ListView lv_message_list;
	private Custom_MessageCheckList_Data messagecheck_data;
	private Custom_MessageCheckList_Adapter messagecheck_adapter = null;
	private ArrayList<Custom_MessageCheckList_Data> arr_messagecheck_data = new ArrayList<Custom_MessageCheckList_Data>();
			
	int mErrorID;
	String mErrorMsg;
	
	ArrayList<String> arrArea = new ArrayList<String>();
	int AreaCount = 0;
	/**
	 * Parallel arrays indexed by area-spinner position, holding at most 500 entries; only the
	 * first AreaCount entries come from the latest reply.
	 */
	String areaName[] = new String[500];
	String areaCode[] = new String[500];	
	String mUserType[] = new String[500];
		
	int cur_group_sel = 0;
	/**
	 * Set the first time the area list arrives, so the beacon step runs once even though onResume
	 * fetches the list again on every return to the screen.
	 */
	boolean m_bFindBeacon = false;
	
	
	
	
	// Called when the activity is first created. 
 	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_check_tab_activity);

        mErrorHandler = new ErrorMsgHandler();
        mGetMsgSendListHandler = new GetMsgSendListHandler();
        mGetMgrAreaList = new GetMgrAreaList();
        mGetBeaconArea = new GetBeaconArea();
        mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();
               
        cur_date = Calendar.getInstance();
        
        tv_total_msg = (TextView)findViewById(R.id.tv_total_msg);	

        btn_date_start = (Button)findViewById(R.id.btn_date_start);
        btn_time_start = (Button)findViewById(R.id.btn_time_start);
        btn_date_end = (Button)findViewById(R.id.btn_date_end);
        btn_time_end = (Button)findViewById(R.id.btn_time_end);
        btn_search = (Button)findViewById(R.id.btn_search);
        sp_search_type = (Spinner)findViewById(R.id.sp_search_type);
        
        btn_date_start.setOnClickListener(this);
        btn_time_start.setOnClickListener(this);
        btn_date_end.setOnClickListener(this);
        btn_time_end.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        
        // Both ends of the range default to today; Calendar.MONTH is zero-based, so January's 0
        // becomes 1 before formatting.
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
			
        // The adapter wraps arrSearch, so items added straight to the list appear only after
        // notifyDataSetChanged; their order fixes the position-to-search_type mapping below.
        search_list.clear();
        search_list.notifyDataSetInvalidated();
		arrSearch.add("전체");
		arrSearch.add("세탁의뢰");
		arrSearch.add("세탁완료");
		
		search_list.notifyDataSetChanged();
	    
		sp_search_type.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            
				// 구분은 조회만 보고 
				if( sp_search_type.getSelectedItemPosition() == 1 )
					search_type = 'S';
				else if( sp_search_type.getSelectedItemPosition() == 2 )
					search_type = 'E';
				else
					search_type = 'A';		
				
				
			}
            
			public void onNothingSelected(AdapterView<?> arg0) {}
        });

        messagecheck_adapter = new Custom_MessageCheckList_Adapter(this,
				android.R.layout.simple_list_item_1,arr_messagecheck_data);
		
		lv_message_list = (ListView)findViewById(R.id.lv_message_list);
		lv_message_list.setAdapter(messagecheck_adapter);
		
        sp_store_choice = (Spinner)findViewById(R.id.sp_store_choice);
        
        area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);

        sp_store_choice.setAdapter(area_list);
        area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_store_choice.setOnItemSelectedListener(new OnItemSelectedListener() {
        	
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            
				// The chosen area's code and name go into Globals, where cmdLocker takes the area
				// code for the message-list request.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();
				Globals.mAreaCode = areaCode[cur_group_sel];					
				Globals.mAreaName = areaName[cur_group_sel];	
				
				
			}
            
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        
        
 	}
	
	// 다시 화면에 나타날때 불림 메뉴에서 백버튼이 눌려졌을때 이곳을 지나간다.
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, so the area list is fetched again each time.
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
	}
    
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.btn_date_start ){
			cur_date_type = 0;
			showDialog(Globals.DIALOG_DATE);
		}
		else if( v.getId() == R.id.btn_time_start ){
			cur_date_type = 0;
			showDialog(Globals.DIALOG_TIME);
		}
		else if( v.getId() == R.id.btn_date_end ){
			cur_date_type = 1;
			showDialog(Globals.DIALOG_DATE);
		}
		else if( v.getId() == R.id.btn_time_end ){
			cur_date_type = 1;
			showDialog(Globals.DIALOG_TIME);
		}else if( v.getId() == R.id.btn_search ){
			
			// The search range is taken from the button texts, date and time joined by one space,
			// so it always matches what the pickers last showed.
			search_start_date = btn_date_start.getText().toString()+ " " + btn_time_start.getText().toString();
			search_end_date = btn_date_end.getText().toString()+ " " + btn_time_end.getText().toString();
				
			
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_MSG_SEND_LIST);
			
			
			
			
		}
		
	}
	
	@Override
 	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// The date and time pickers open on the time the activity was created. Because showDialog
		// keeps the dialog built for each id, one picker instance serves both start and end, and
		// cur_date_type decides which button it updates.
		Dialog dialog = null;
	    switch(id) {
			case Globals.DIALOG_DATE:
			    // year, month, day 임의로 맞춰줌(오늘날짜로)
				 dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						 // 여기가 버튼클릭 후 확인버튼 클릭시 호출됨
						 m_month = Globals.make_date_string(monthOfYear+1);
						 m_day = Globals.make_date_string(dayOfMonth);
																		 
						 // text에 아무것도 안해주면 맨처음의 값이됨
						 if( cur_date_type == 0 )
							 btn_date_start.setText(year +"-" + m_month + "-" + m_day );
						 else
							 btn_date_end.setText(year +"-" + m_month + "-" + m_day );
						 
					 }}, cur_date.get(Calendar.YEAR), cur_date.get(Calendar.MONTH), 
					 	cur_date.get(Calendar.DAY_OF_MONTH));	  
				break;
			case Globals.DIALOG_TIME:
				// hourOfDay, minute
				dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					   // 여기가 버튼클릭 후 확인버튼 클릭시 호출됨
						m_hour = Globals.make_date_string(hourOfDay);
						m_minute = Globals.make_date_string(minute);

						// text에 아무것도 안해주면 맨처음의 값이됨
						if( cur_date_type == 0 )
							btn_time_start.setText(m_hour + ":" + m_minute);
						else
							btn_time_end.setText(m_hour + ":" + m_minute);
					}}, cur_date.get(Calendar.HOUR_OF_DAY), cur_date.get(Calendar.MINUTE), false);	
				break;				
			default:
				dialog = super.onCreateDialog(id);
				break;
	    }
	    return dialog;
	}
	
	/**
	 * Shows a spinner and starts a BeaconThread that polls Globals.find_beacon for up to three
	 * seconds; the thread reports the result through BeaconHandler or BeaconNoHandler.
	 */
	public void beaconStart() {
		// start the search for another bluetooth device
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		progressDlg.setMessage("비콘을 검색 중입니다.");

		progressDlg.show();
		
		beaconThread= new BeaconThread(3); // 3초 
		beaconThread.start();	
	}

	// Acitivity내에서만 동작하므로 Handler를 control 해야한다.
	public class GetBeaconArea extends Handler {
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
		/* 서버로부터 받은 데이터를 처리한다. */
			int start_pos = 5;
			int area_name_num  = 0;
			// Kept so the catch below can restore the code if the reply breaks after the code
			// field has already been overwritten.
			String strOldCode = Globals.mAreaCode;
			
			try { 				
				// Layout after the 5-byte offset: an 11-character area code, a 2-digit name
				// length, then the name; a length of "07" reads the next 7 characters.
				Globals.mAreaCode  = rPacket.getDataString( start_pos, 11 ).trim();
				start_pos += 11;			
				area_name_num =  Integer.parseInt(rPacket.getDataString( start_pos, 2 ).trim());// 2자리
				start_pos += 2;
			
				Globals.mAreaName = rPacket.getDataString( start_pos, area_name_num ).trim();
				start_pos += area_name_num;
			}
			catch(Exception e){
				// A reply broken after its code keeps the old area, so code and name still agree.
				Globals.mAreaCode = strOldCode;
			}	
			
			// Selects the spinner entry whose text equals the area name from the reply, so the
			// lookup relies on names being unique in the list.
			if( !Globals.mAreaName.equals("")) {
				sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
			}
		}
	};
	
	// Acitivity내에서만 동작하므로 Handler를 control 해야한다.
	public class GetMgrAreaList extends Handler {
		/**
		 * Parses the area list: a 3-digit count at offset 5, then for each area an 11-character
		 * code, a 2-digit name length, the name and a 1-character user type. With a name length of
		 * 4, the first record reads its code at 8..18, the length at 19..20, the name at 21..24
		 * and the type at 25, and the next record starts at 26.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
		/* 서버로부터 받은 데이터를 처리한다. */
			int i;
			int start_pos = 5;
			int area_name_num  = 0;
			
			// Names and codes from an earlier reply are blanked so the selection listener never
			// reads stale entries past the new count.
			for(i=0; i<500; i++){
				areaName[i] = "";
				areaCode[i] = "";
			}
 				
			try {
				AreaCount = Integer.parseInt(rPacket.getDataString( 5, 3 ).trim());// 3자리
				start_pos += 3; 
 			
				for(i=0; i<AreaCount; i++){
					areaCode[i] = rPacket.getDataString( start_pos, 11 ).trim();
					start_pos += 11;						
						area_name_num =  Integer.parseInt(rPacket.getDataString( start_pos, 2 ).trim());// 2자리
						start_pos += 2;
						
						areaName[i] = rPacket.getDataString( start_pos, area_name_num ).trim();
						start_pos += area_name_num;						
						
						mUserType[i] = rPacket.getDataString( start_pos, 1 ).trim();
						start_pos += 1;
						
				}
			}
			catch(Exception e){				
				// A damaged reply empties the spinner completely, including any records that had
				// already been parsed.
				AreaCount = 0;
				mErrorID = 0xFD;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}	
			
			// Clearing the adapter also clears arrArea, which it wraps, so the loop below rebuilds
			// the list from scratch.
			area_list.clear();
			area_list.notifyDataSetInvalidated();
			for (i=0; i<AreaCount; i++) {
				arrArea.add(areaName[i]);
			}
			area_list.notifyDataSetChanged();
			// First arrival only: with no beacon found, the user is asked whether to search again;
			// otherwise the area for the known beacon is requested.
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
	};	
		

	// Acitivity내에서만 동작하므로 Handler를 control 해야한다.
	public class GetMsgSendListHandler extends Handler {
		/**
		 * Parses the message list: a 3-digit count at offset 5, then for each record a 3-digit box
		 * number, a 12-character phone, a 2-digit type length, the type text and a 19-character
		 * date. For a 6-character type, the first record reads box 8..10, phone 11..22, length
		 * 23..24, type 25..30 and date 31..49, and the next record starts at 50.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
		/* 서버로부터 받은 데이터를 처리한다. */
			int i;
			int boxno;
			
			int start_pos = 5;
			int name_num = 0;
			// The shared result lists are emptied first so they hold only this reply, even if
			// parsing fails part-way through.
			Globals.msgResultCnt  = 0;
			Globals.msgBoxNo.clear();
			Globals.msgUserPhone.clear();
			Globals.msgType.clear();
			Globals.msgCreateDate.clear();
			
			try {
				Globals.msgResultCnt = Integer.parseInt(rPacket.getDataString( start_pos, 3 ).trim());// 3자리
				start_pos += 3; 
				for(i=0; i<Globals.msgResultCnt; i++){
							// Parsing the box number as an integer drops leading zeros, so "007"
							// is stored as "7".
							boxno = Integer.parseInt(rPacket.getDataString( start_pos, 3 ).trim());// 3자리
							start_pos += 3; 
							Globals.msgBoxNo.add("" + boxno );
							Globals.msgUserPhone.add(rPacket.getDataString( start_pos, 12 ).trim());
							start_pos += 12;			
							
							name_num =  Integer.parseInt(rPacket.getDataString( start_pos, 2 ).trim());// 2자리
							start_pos += 2;
						
							Globals.msgType.add(rPacket.getDataString( start_pos, name_num ).trim());
							start_pos += name_num;
							
							// Only the first 16 of the 19 date characters are kept. The date is
							// the last field added for each record, so the size of msgCreateDate
							// counts complete records, which the catch below relies on.
							Globals.msgCreateDate.add(rPacket.getDataString( start_pos, 19 ).trim().substring(0, 16));
							start_pos += 19;									
				
				}
			}
			catch(Exception e){				
				// Only the records read whole are listed and counted, and the damaged reply is reported.
				Globals.msgResultCnt = Globals.msgCreateDate.size();
				mErrorID = 0xFD;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}	

			// The rows are rebuilt from the Globals lists up to msgResultCnt, the same count shown
			// in tv_total_msg.
			arr_messagecheck_data.clear();
			messagecheck_adapter.notifyDataSetChanged();
						    					
			for (i=0; i<Globals.msgResultCnt; i++) {
	        	messagecheck_data = new Custom_MessageCheckList_Data(Globals.msgType.get(i),Globals.msgCreateDate.get(i),Globals.msgBoxNo.get(i),Globals.msgUserPhone.get(i));
				arr_messagecheck_data.add(messagecheck_data);
			}
			
			messagecheck_adapter.notifyDataSetChanged();			
			tv_total_msg.setText(""+Globals.msgResultCnt);			
   		
		}
	};	

	// Acitivity내에서만 동작하므로 Handler를 control 해야한다.
	public class ErrorMsgHandler extends Handler {
		/**
		 * Shows whatever text the sender last stored in mErrorMsg; mErrorID is not read here.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			Globals.AlertDlg(mErrorMsg, MessageCheckTabActivity.this);
		}
    };
	
	// Handler의 재정의
    public class BeaconHandler extends Handler {
        /**
         * A beacon was found within the polling time, so the area linked to Globals.beacon_uuid,
         * Major and Minor is requested.
         */
        public void handleMessage(Message msg) {
        	if(progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
        	}
        	
        	
        	cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
            
         }
    };
    
    // Handler의 재정의
    public class BeaconNoHandler extends Handler {
        /**
         * Asks whether to search again. Confirming calls beaconStart, which can come back here
         * after another three seconds, so the prompt repeats until a beacon is found or the user
         * cancels.
         */
        public void handleMessage(Message msg) {
        	
        	if(progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
        	}
        	
        	final AlertDialog.Builder alertbox = new AlertDialog.Builder(MessageCheckTabActivity.this);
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
    };
       

	/* 서버와 연결후 처리를 하는 부분이다. */
	class ConnectThread extends Thread {

        byte cmdlocker_t = 0x00;
		SMTLockerPacket mPacket;
		
		/**
		 * cmd_locker tells run which handler should parse a successful reply to mPacket.
		 */
		public ConnectThread(SMTLockerPacket packet, byte cmd_locker){
			mPacket = packet;
			cmdlocker_t = cmd_locker;
		}

		/**
		 * Connects with a 20-second timeout and sets the same limit on reads. A failed connect
		 * clears mThread, so the check below skips the exchange and only the error handler runs.
		 */
		public void run(){
			Socket sock = new Socket();
			
			InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port);
			
			// 서버에 접속한다.
			try{
				sock.connect(netAdd, 20000); /* 타임아웃 설정추가 20초*/
				sock.setSoTimeout(20000);
			} catch (Throwable e){
				mErrorID = 0xFE;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				mThread = null;
			}
			
			// 소켓 연결에 정상이면 계속 진행
			if(mThread == this){
				try{
					
					// 아웃풋 스트림을 오픈한다.
					OutputStream outstream = sock.getOutputStream();
					outstream.flush();
					// 서버로 전송한다.
					outstream.write(mPacket.getFullMessage());
					
					// 데이터를 처리한 후 응답할 변수 생성
					InputStream instream = sock.getInputStream();

					// Blocks until a full reply arrives, the 20-second read timeout expires, or
					// the stream fails; the last two cases go to the outer catch as a lost
					// connection.
					rPacket = SMTLockerPacket.readPacketStream(instream);

					
					sock.close();
					// Cleared before any handler is posted, so a handler that calls cmdLocker
					// itself, as the area-list handler does for the beacon area, can start a new
					// thread.
					mThread = null;
					
					if(rPacket.isPacket()){
						try{
							// 전송받은 패킷이 유효한(정상적인) 패킷인가
							if(rPacket.isPacket()){
								// 정상적인 패킷인 경우 결과 메시지 받아오기
								mErrorID = rPacket.getResultCode();
								// On a non-zero result the whole data string becomes mErrorMsg, so
								// the error dialog shows the server's own text.
								mErrorMsg = rPacket.getDataString();
								
								// 결과 메시지가 성공일때만 Handler 동작.
								if (mErrorID == 0){
									
									// A successful reply goes to the parser for the command that
									// was sent; any other command code shows mErrorMsg through the
									// error handler.
									if( cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MSG_SEND_LIST )	
										mGetMsgSendListHandler.sendMessage(mGetMsgSendListHandler.obtainMessage());
                                    else if( cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST )	
                                    	mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
                                    else if( cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA )	
                                    	mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
									else
										mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
								}
								// 결과 메시지가 실패일때는 화면에 표시 하고 화면 유지.
								else{
					        		//에러 상황을 보여준다.
									mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
								}
							}
							else{	// 패킷의 데이터가 없는 경우			
				        		//에러 상황을 보여준다.
								mErrorID = 0xFD;
								mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
								mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
							}
						} catch (Throwable e){
			        		//에러 상황을 보여준다.
							mErrorID = 0xFD;
							mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						}
					}
					else{
		        		//에러 상황을 보여준다.
						mErrorID = 0xFC;
						mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
					}
				} catch (Throwable e){
		        		// The socket is closed before the error is reported, whichever step
		        		// failed.
		        		try { sock.close(); } catch (Throwable e2) { }
		        		//에러 상황을 보여준다.
						mErrorID = 0xFC;
						mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}
				// Clears mThread only if it still refers to this thread, so a newer request
				// started in the meantime is left alone.
				if (mThread == this) mThread = null;
			}
		}
	};
	

	
	/**
	 * Replaces any progress dialog with a new one, then builds and sends the packet for
	 * cmd_locker. It returns false only for code 0, after the dialog is already shown. When
	 * mThread is not null, no packet is built and no thread starts, yet true is still returned.
	 */
	private boolean cmdLocker(byte cmd_locker){
		
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		try {
			mErrorID = 0x00;
			progressDlg = new ProgressDialog(MessageCheckTabActivity.this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");    
			progressDlg.show();

			if (mThread == null) {
				// 패킷생성
				SMTLockerPacket packet = new SMTLockerPacket();
				if (cmd_locker == 0x00) {
					return false;
				}else if( cmd_locker == SMTLockerPacket.CODE_CMD_GET_MSG_SEND_LIST ){					
					// The message-list query combines the selected area code, the user's phone,
					// the range built in onClick and search_type.
					packet.create_get_msg_list(Globals.mAreaCode, Globals.mUserPhone, search_start_date, search_end_date, search_type);
			    }
                else if( cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST ){					
                	packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
			    }else if( cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA ){					
                	packet.create_get_beacon_area(Globals.beacon_uuid, Globals.beacon_Major, Globals.beacon_Minor);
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
	 * Polls Globals.find_beacon once a second for at most n seconds. The check comes before each
	 * sleep, so with n = 3 the loop sleeps at i = 0, 1 and 2 and stops at i = 3. An interrupt also
	 * ends the loop, and the result is then reported at once.
	 */
	private class BeaconThread extends Thread {

		private int n = 0;
		private int i = 0;

		public BeaconThread(int n) {
			this.n = n;
		}

		public void run() {

			try {
				for (;;) {

					if (Globals.find_beacon == true || i == n) {
						break;
					}

					sleep(1000);
					i++;
				}
			} catch (Exception e) {
			}

			// The choice between the two handlers depends only on the flag's final value, not on
			// why the loop stopped.
			if (Globals.find_beacon == true) {
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread= null;
			}else{
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread= null;
			} 
			
		}

	}

	
}
