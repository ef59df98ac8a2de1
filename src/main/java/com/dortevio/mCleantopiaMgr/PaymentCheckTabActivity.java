/*
 * Shows a manager's payment history for a chosen branch and time range, and fills a branch spinner
 * from a server query. Each request runs through cmdLocker, which builds a packet and starts one
 * ConnectThread. That thread stores the reply in rPacket and posts to a Handler chosen by the
 * command; the Handler parses fixed-width fields on the UI thread. After the first branch list
 * arrives, the activity either looks up the branch for the detected beacon or asks to rescan, and
 * then selects that branch in the spinner. Branch choice, payment records and beacon state are
 * kept in Globals, which these steps share.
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

public class PaymentCheckTabActivity extends Activity implements View.OnClickListener
{
	/**
	 * Most recent reply, written by ConnectThread on a worker thread and parsed later by the
	 * Handler it posts to; each reply overwrites the previous one.
	 */
	SMTLockerPacket rPacket = null;
	
	// 진행메시지 보이기
	ProgressDialog progressDlg = null; 
	
	/**
	 * Non-null while a request is in flight; cmdLocker starts a new exchange only when this is
	 * null, so at most one socket exchange runs at a time.
	 */
	ConnectThread mThread = null;
	ErrorMsgHandler mErrorHandler = null;
	GetPaymentListHandler mGetPaymentListHandler = null;
	GetMgrAreaList mGetMgrAreaList = null;
	GetBeaconArea mGetBeaconArea = null;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;
	
	/**
	 * mErrorID and mErrorMsg are set before a message is posted to ErrorMsgHandler, which shows
	 * mErrorMsg; on a non-zero result code the server's data string becomes the message.
	 */
	int mErrorID;
	String mErrorMsg;
 
	int cur_date_type = 0; // Start Date : 0 , End Date : 1 

	String m_month = "";
	String m_day = "";
	
	String m_hour = "";
	String m_minute = "";
	
	String m_start_date = "";
	String m_start_time = "";
	
	String m_end_date = "";
	String m_end_time = "";
	
	/**
	 * Built on search from the date and time button texts joined by a space, and sent as the range
	 * of the payment-list request.
	 */
	String search_start_date = "";
	String search_end_date = "";
	
	ListView lv_payment_list;

	Calendar cur_date;
	Button btn_date_start, btn_time_start, btn_date_end, btn_time_end, btn_search;
	TextView tv_total_amount;
	
	private Custom_PaymentCheckList_Adapter paymentcheck_adapter;
	private Custom_PaymentCheckList_Data paymentcheck_data;
	/**
	 * Backing list of paymentcheck_adapter; GetPaymentListHandler clears and refills it and then
	 * notifies the adapter.
	 */
	private ArrayList<Custom_PaymentCheckList_Data> arr_paymentcheck_data = new ArrayList<Custom_PaymentCheckList_Data>();
	
	int mTotalAmount = 0;
	
	
  // 스피너 위치 변경
	Spinner sp_store_choice;
	ArrayAdapter<String> area_list;
	/**
	 * Backing list of area_list, so area_list.clear() also empties it; items are added in the same
	 * order as areaName, which lets a spinner position index areaCode and areaName directly.
	 */
	ArrayList<String> arrArea = new ArrayList<String>();	  // 지점명 목록
	
	int AreaCount = 0;					// 추가된 지점의 개수	
	/**
	 * Fixed capacity of 500 branches; GetMgrAreaList clamps the server's count to this length so
	 * the loops cannot run past the arrays.
	 */
	String areaName[] = new String[500];	// 지점명칭
		String areaCode[] = new String[500];	// 지점코드
	String mUserType[] = new String[500];	// 매니저회원구분코드
	
		int cur_group_sel = 0;		// 스피너의 상태에 따라서 변화하는 값
	/**
	 * Set after the first branch list is handled, so the beacon lookup or rescan prompt happens
	 * once per activity instance even though onResume reloads the list each time.
	 */
	boolean m_bFindBeacon = false;
		
		
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_check_tab_activity);
        
        mErrorHandler = new ErrorMsgHandler();
        mGetPaymentListHandler = new GetPaymentListHandler();  
        mGetMgrAreaList = new GetMgrAreaList();
        mGetBeaconArea = new GetBeaconArea();
        mBeaconHandler = new BeaconHandler();
        mBeaconNoHandler = new BeaconNoHandler();
        
        // Fixed at creation time; it gives the initial button texts and the initial values of both
        // pickers.
        cur_date = Calendar.getInstance();
        
        tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
      	btn_date_start = (Button) findViewById(R.id.btn_date_start);
        btn_time_start = (Button) findViewById(R.id.btn_time_start);
        btn_date_end = (Button) findViewById(R.id.btn_date_end);
        btn_time_end = (Button) findViewById(R.id.btn_time_end);
        btn_search = (Button) findViewById(R.id.btn_search);
        
        btn_date_start.setOnClickListener(this);
        btn_time_start.setOnClickListener(this);
        btn_date_end.setOnClickListener(this);
        btn_time_end.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month.
        m_start_date = cur_date.get(Calendar.YEAR) + "-" + Globals.make_date_string((cur_date.get(Calendar.MONTH) + 1)) + "-" + Globals.make_date_string(cur_date.get(Calendar.DAY_OF_MONTH));
        m_end_date = cur_date.get(Calendar.YEAR) + "-" + Globals.make_date_string((cur_date.get(Calendar.MONTH) + 1)) + "-" + Globals.make_date_string(cur_date.get(Calendar.DAY_OF_MONTH));
        btn_date_start.setText(m_start_date);
        btn_date_end.setText(m_end_date);
        
        m_start_time = Globals.make_date_string(cur_date.get(Calendar.HOUR_OF_DAY)) + ":" + Globals.make_date_string(cur_date.get(Calendar.MINUTE));
        m_end_time = Globals.make_date_string(cur_date.get(Calendar.HOUR_OF_DAY)) + ":" + Globals.make_date_string(cur_date.get(Calendar.MINUTE));
        btn_time_start.setText(m_start_time);
        btn_time_end.setText(m_end_time);
        
        
        
        // The adapter shares arr_paymentcheck_data, so later changes to that list appear after
        // notifyDataSetChanged.
        paymentcheck_adapter = new Custom_PaymentCheckList_Adapter(this, android.R.layout.simple_list_item_1, arr_paymentcheck_data);
        
        lv_payment_list = (ListView) findViewById(R.id.lv_payment_list);
        lv_payment_list.setAdapter(paymentcheck_adapter);
        
        
      /// STORE SPINNER /////////////////////////////////////////////////////////////////////
        sp_store_choice = (Spinner)findViewById(R.id.sp_store_choice);
        area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list); 
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		
		
		sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
	  		// The spinner's positions match the array indexes filled by GetMgrAreaList, so the
	  		// selected position picks the code and name that later payment queries send through
	  		// Globals.mAreaCode.
	  		public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) 
	  		{
	  			cur_group_sel = sp_store_choice.getSelectedItemPosition();
		  			
	  			Globals.mAreaCode = areaCode[cur_group_sel];
	  			Globals.mAreaName = areaName[cur_group_sel];
				}

	  		public void onNothingSelected(AdapterView<?> parent) 
	  			{
	  			}
		});
        
	}
	
	@Override
	protected void onResume() 
    {
		super.onResume();
		// Reloads the branch list on every resume; the reply reaches GetMgrAreaList, which also
		// starts the beacon step the first time.
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST); 
	}
	
	
	/**
	 * cur_date_type records which end of the range the shared date and time dialogs should update,
	 * because one dialog instance serves both start and end.
	 */
	public void onClick(View v) {
		
		if (v.getId() == R.id.btn_date_start)
		{
			cur_date_type = 0;
			showDialog(Globals.DIALOG_DATE);
		}
		else if (v.getId() == R.id.btn_time_start)
		{
			cur_date_type = 0;
			showDialog(Globals.DIALOG_TIME);
		}
		else if (v.getId() == R.id.btn_date_end)
		{
			cur_date_type = 1;
			showDialog(Globals.DIALOG_DATE);
		}
		else if (v.getId() == R.id.btn_time_end)
		{
			cur_date_type = 1;
			showDialog(Globals.DIALOG_TIME);
		}
		else if (v.getId() == R.id.btn_search)
		{
			
			search_start_date = btn_date_start.getText().toString() + " " + btn_time_start.getText().toString(); 
			search_end_date = btn_date_end.getText().toString() + " " + btn_time_end.getText().toString();
			
			// The range is taken from the button texts at this moment, so picker changes made
			// after the search do not affect a request already sent.
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_PAYMENT_LIST);
			
			
			
		}
		
	}
	
	/**
	 * With showDialog, Android calls this only once per id and reuses the dialog afterwards, so
	 * each picker opens first on the activity's creation time; the listener reads cur_date_type at
	 * set time to choose the button.
	 */
	@Override    
	protected Dialog onCreateDialog(int id) 
	{
        switch(id) 
        {
        case Globals.DIALOG_DATE: 
        	return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        	{
        		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        		{
        			// monthOfYear is zero-based like Calendar.MONTH, hence the +1.
        			m_month = Globals.make_date_string(monthOfYear + 1);
        			m_day = Globals.make_date_string(dayOfMonth);
        			
        			if (cur_date_type == 0)
        				btn_date_start.setText(year + "-" + m_month + "-" + m_day);
        			else
        				btn_date_end.setText(year + "-" + m_month + "-" + m_day);
        		}
        	}, cur_date.get(Calendar.YEAR), cur_date.get(Calendar.MONTH), cur_date.get(Calendar.DAY_OF_MONTH));
        
	    case Globals.DIALOG_TIME:
	    	return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	    	    public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	    	    {
	    	    	m_hour = Globals.make_date_string(hourOfDay);
	    			m_minute = Globals.make_date_string(minute);
	    			
	    	    	if (cur_date_type == 0)
	    	            btn_time_start.setText(m_hour + ":" + m_minute);
	    	    	else
	    	            btn_time_end.setText(m_hour + ":" + m_minute);
	    	    }
	    	}, cur_date.get(Calendar.HOUR_OF_DAY), cur_date.get(Calendar.MINUTE), false);
        }
        
        return super.onCreateDialog(id);
    }
	
	// 이동 비콘 OK
		public class BeaconHandler extends Handler
		{
			/**
			 * Runs when BeaconThread saw a beacon; it closes the scan dialog and asks the server
			 * which branch the beacon belongs to.
			 */
			public void handleMessage(Message msg) 
			{
				if (progressDlg != null)
				{
					progressDlg.dismiss();
					progressDlg = null;
				}
				

				cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
				
			}

		}
		// 이동 비콘 FAIL
		public class BeaconNoHandler extends Handler
		{
			/**
			 * Runs when no beacon was found, either from the first branch-list reply or after a
			 * timed scan; confirming starts another scan, so the user can repeat this prompt and
			 * scan any number of times.
			 */
			public void handleMessage(Message msg) 
			{
				if (progressDlg != null)
				{
					progressDlg.dismiss();
					progressDlg = null;
				}
				

				AlertDialog.Builder alertbox = new AlertDialog.Builder(PaymentCheckTabActivity.this);
				alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");
				alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 확인 버튼을 누를 시, 재검색
						beaconStart();
						return;
					}
				});

				alertbox.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 취소시
						return;
					}
				});
				alertbox.show();

			}

		}
		
		private BeaconThread beaconThread;
		
		// 비콘시작
		public void beaconStart(){
    		// The spinner dialog stays up until BeaconHandler or BeaconNoHandler dismisses it
    		// after the thread ends.
    		progressDlg = new ProgressDialog(PaymentCheckTabActivity.this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("비콘을 검색 중입니다.");
			progressDlg.show();
		
			// With n = 3 the thread polls at most three times, one second apart, so a scan gives
			// up after about three seconds.
			beaconThread = new BeaconThread(3);
			beaconThread.start();
    	}
		
    	// 비콘이 검색되거나 n초가 지날 때까지 1초 간격으로 대기
    	private class BeaconThread extends Thread {
    		private int n = 0;
    		private int i = 0;
    		
    		public BeaconThread(int n) {
    			this.n = n;
    		}

    		/**
    		 * Stops early once Globals.find_beacon turns true; an interrupt ends the wait and
    		 * falls through to the same check of the flag.
    		 */
    		public void run() {
    			try {
    				while(!Globals.find_beacon && i != n) {
    					sleep(1000);
    					i++;
    				}
    			} catch(Exception e) {}
    			
    			// The result is sent through Handlers so that the dialogs and the next request run
    			// on the UI thread.
    			if(Globals.find_beacon) {
    				// 비콘이 검색된경우
    				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
    				beaconThread = null;
    			} else {
    				// 비콘이 검색이 안된경우
    				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
    				beaconThread = null;
    			}
    		}
    	}
    	
    	
	/* 통신 쓰레드 */
	@SuppressWarnings("finally")
	private boolean cmdLocker(byte cmdParam)
	{
		// Replaces any showing progress dialog with a new one; the Handler that receives the reply
		// dismisses it.
		boolean ret = false;
		
		if (progressDlg != null) 
		{
			progressDlg.dismiss();
		}
		
		try
		{
			mErrorID = 0;
			
			progressDlg = new ProgressDialog(PaymentCheckTabActivity.this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();

			// A packet is built only when no ConnectThread is pending; each command code chooses
			// which request builder fills it from the current Globals and search range.
			if (mThread == null)
	    	{		
				SMTLockerPacket packet = new SMTLockerPacket();
				
				if (cmdParam == 0)
	    		{
					return ret;
	    		}
				else if (cmdParam == SMTLockerPacket.CODE_CMD_GET_PAYMENT_LIST)
				{
					packet.create_get_payment_list(Globals.mAreaCode, Globals.mUserPhone, search_start_date, search_end_date);
				}
				else if (cmdParam == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST)
				{
					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				} 
				else if (cmdParam == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA)
				{
					packet.create_get_beacon_area(Globals.beacon_uuid, Globals.beacon_Major, Globals.beacon_Minor);
				}
				
				// The thread keeps the command code so it can route the reply to the matching
				// Handler.
				mThread = new ConnectThread(packet, cmdParam);
				mThread.start();
	    	}  

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			ret = true;
		}
		
		return ret;
	}
	
	/* 결제 내역 서버 QUERY */
	public class GetPaymentListHandler extends Handler 
	{
		/**
		 * Parses the payment reply: a 3-character count at offset 5, then 40-character records
		 * made of box number (3), phone (12), amount (6) and timestamp (19). The first record
		 * therefore begins at 8, with phone at 11, amount at 23, timestamp at 29, and the next
		 * record at 48.
		 */
		public void handleMessage(Message msg) 
		{
			if (progressDlg != null) 
			{
				progressDlg.dismiss();
				progressDlg = null;
			}

			int i = 0;
			
			Log.i("세탁소", rPacket.getDataString());
			
			int start_pos = 5;
			mTotalAmount = 0;

			// Clearing the shared Globals lists first means a failed parse never mixes old records
			// with new ones.
			Globals.payResultCnt = 0;
			Globals.payBoxNo.clear();
			Globals.payUserPhone.clear();
			Globals.payAmount.clear();
			Globals.payCreateDate.clear();
			
			try 
			{
				
				// 결제 건수 (3)
				Globals.payResultCnt = Integer.parseInt((rPacket.getDataString(start_pos, 3)).trim());
				start_pos += 3;
				
				for(i = 0; i < Globals.payResultCnt; i++)
				{
					int boxNo = Integer.parseInt((rPacket.getDataString(start_pos, 3)).trim());
					start_pos += 3;
					Globals.payBoxNo.add(boxNo + ""); 
					
					Globals.payUserPhone.add((rPacket.getDataString(start_pos, 12)).trim());
					start_pos += 12;
					
					
					Globals.payAmount.add((rPacket.getDataString(start_pos, 6)).trim());
					// Blank amounts are stored as they are but left out of the total, so they
					// cannot make parseInt fail.
					if(!(rPacket.getDataString(start_pos, 6)).trim().toString().equals(""))
					{
						mTotalAmount = mTotalAmount + Integer.parseInt((rPacket.getDataString(start_pos, 6)).trim());
					}
					start_pos += 6;
					
					
					
					// Only the first 16 characters of the timestamp are kept for display.
					Globals.payCreateDate.add((rPacket.getDataString(start_pos, 19)).trim().substring(0, 16));
					start_pos += 19;
				} 
			} catch (Exception e) {}
			
			
			// 받아온 데이터를 리스트에 삽입
			arr_paymentcheck_data.clear();
			paymentcheck_adapter.notifyDataSetChanged();
			// Bounding by payCreateDate.size() shows only records whose timestamp, the last field,
			// was parsed, so a partial record from a failed parse is dropped.
			for(int k = 0 ; k <Globals.payResultCnt && k < Globals.payCreateDate.size(); k++){
				paymentcheck_data = new Custom_PaymentCheckList_Data(Globals.payBoxNo.get(k), 
						Globals.payCreateDate.get(k),
						Globals.setStrDataToComma(Globals.payAmount.get(k)) + "원",
						Globals.payUserPhone.get(k));
						
						arr_paymentcheck_data.add(paymentcheck_data);
			}
			paymentcheck_adapter.notifyDataSetChanged();
			
			// The total is shown with comma grouping but without the currency suffix used on each
			// row.
			tv_total_amount.setText(Globals.setStrDataToComma("" + mTotalAmount));
			
		}
	}

/* 에러메시지 표시 */
public class ErrorMsgHandler extends Handler 
{
	/**
	 * Used for network failures, damaged replies and non-zero server result codes; it closes any
	 * progress dialog before showing the message.
	 */
	public void handleMessage(Message msg) 
	{
		if (progressDlg != null) 
		{
			progressDlg.dismiss();
			progressDlg = null;
		}
		
		Globals.AlertDlg(mErrorMsg, PaymentCheckTabActivity.this);
	}

}
	
	/* 지점정보 서버 QUERY */
	public class GetMgrAreaList extends Handler 
	{
		/**
		 * Parses the branch list: a 3-character count at offset 5, then per branch an 11-character
		 * code, a 2-digit name length, the name, and a 1-character user type. A branch with a
		 * 7-character name uses 11 + 2 + 7 + 1 = 21 characters.
		 */
		public void handleMessage(Message msg) 
		{
			if (progressDlg != null) 
			{
				progressDlg.dismiss();
				progressDlg = null;
			}

			int i = 0;
			int start_pos = 5;

			// 문자열 초기화
			for (i = 0; i < 500; i++)
			{
				areaName[i] = "";
				areaCode[i] = "";
			}

			try 
			{
				
				// 지점의 총 개수 (3)
				AreaCount = Integer.parseInt((rPacket.getDataString(5, 3)).trim());
				// Clamps the count to 0..500; for example, a count of 600 reads only 500 branches.
				AreaCount = Math.max(0, Math.min(AreaCount, areaName.length));
				start_pos += 3;
				
				for(i = 0; i < AreaCount; i++)
				{
					areaCode[i] = (rPacket.getDataString(start_pos, 11)).trim();
					start_pos += 11;
					
					int areaName_size = Integer.parseInt((rPacket.getDataString(start_pos, 2)).trim());
					start_pos += 2;
					
					areaName[i] = (rPacket.getDataString(start_pos, areaName_size)).trim();
					start_pos += areaName_size;
					
					
					mUserType[i] = (rPacket.getDataString(start_pos, 1)).trim();
					start_pos += 1;
				} 
			} catch (Exception e) {
				// A damaged reply empties the spinner and reports an error, but the beacon step
				// below still runs.
				AreaCount = 0;
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}
			
			// 스피너 데이터  := 초기화
			area_list.clear();
			area_list.notifyDataSetInvalidated();
			
			// 스피너 데이터 삽입
			for(i = 0; i<AreaCount; i++)
			{
				arrArea.add(areaName[i]);
			}
			
			// 스피너 갱신
			area_list.notifyDataSetChanged();
			// Runs only the first time: with a beacon already detected it asks the server for that
			// beacon's branch; otherwise it offers a rescan.
			if(!m_bFindBeacon){
				if(Globals.find_beacon == false){  //비콘 미검색 시 재검색 여부 확인
					m_bFindBeacon = true;
					mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				}else{
					m_bFindBeacon = true;
					// Works because ConnectThread clears mThread before posting this Handler's
					// message, so the chained request is not blocked.
					cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
				}
			}
		}
	}
	
	
	/* 비콘 지점정보 서버 QUERY */
		public class GetBeaconArea extends Handler 
		{
			/**
			 * Reads the branch code (11 characters), a 2-digit name length and the name from
			 * offset 5, and stores them in Globals as the current branch.
			 */
			public void handleMessage(Message msg) 
			{
				if (progressDlg != null) 
				{
					progressDlg.dismiss();
					progressDlg = null;
				}

				int start_pos = 5;
				String strOldCode = Globals.mAreaCode;
				
				try
				{
					Globals.mAreaCode = (rPacket.getDataString(start_pos, 11)).trim();
					start_pos += 11;
					
					
					int areaName_size = Integer.parseInt((rPacket.getDataString(start_pos, 2)).trim());
					start_pos += 2;
					
					
					Globals.mAreaName = (rPacket.getDataString(start_pos, areaName_size)).trim();
					start_pos += areaName_size;
					
					
				} catch (Exception e) {
					// Only the code is restored on failure; the name keeps whatever value it had
					// when parsing stopped.
					Globals.mAreaCode = strOldCode;
				}
				
				
				// 스피너에서 해당 지점 선택
				if(!(Globals.mAreaName).equals("")) 
				{
					// Moves the spinner to the branch with that name, which also sets
					// Globals.mAreaCode through the spinner listener.
					sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
				}
			}
		}
	
	


	/* 통신 쓰레드 */
	class ConnectThread extends Thread 
	{
		SMTLockerPacket mPacket;
		byte cmdlocker_t = 0;
		
		public ConnectThread(SMTLockerPacket packet, byte cmdParam) 
		{
			mPacket = packet;
			cmdlocker_t = cmdParam;
		}

		/**
		 * Runs off the UI thread because socket I/O would block the activity; results reach the UI
		 * only through the Handlers, which were created on the main thread in onCreate.
		 */
		public void run() 
		{

			Socket sock = new Socket();
			InputStream instream = null;
			OutputStream outstream = null;

			String server_ip;
			int server_port;
			
			server_ip = Globals.add;
			server_port = Globals.port;
						
			InetSocketAddress netAdd = new InetSocketAddress(server_ip, server_port);

			try 
			{ 
				// INTERNET 연결 timeout 은 20초
				sock.connect(netAdd, 20*1000);
				// The 20-second limit applies both to connecting and to each read of the reply.
				sock.setSoTimeout(20*1000);

			} 
			catch (Throwable e) 
			{
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				// Clearing mThread here makes the mThread == this check below fail, so the
				// exchange is skipped after a connect failure.
				mThread = null;
			} 
			
			if (mThread == this) 
			{
				try
				{
					outstream = sock.getOutputStream();
					outstream.flush();
					outstream.write(mPacket.getFullMessage());

					instream = sock.getInputStream();
					rPacket = SMTLockerPacket.readPacketStream(instream);
					sock.close();
					// Cleared before any Handler is notified so that a Handler can start the next
					// request straight away.
					mThread = null;

					if (rPacket.isPacket()) 
					{
						try 
						{
		                    if (rPacket.isPacket()) 
		                    {
		                        mErrorID = rPacket.getResultCode();
		        				mErrorMsg = rPacket.getDataString();

		        				// Result code 0 routes the reply by the command code that was
		        				// sent; an unknown command or a non-zero code goes to the error
		        				// Handler.
		        				if (mErrorID == 0)
		        				{
		        					if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_PAYMENT_LIST)
			        				{
		        						mGetPaymentListHandler.sendMessage(mGetPaymentListHandler.obtainMessage());
			        				}
		        					else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST)
			        				{
			        					mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
			        				}
		        					else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA)
			        				{
			        					mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
			        				}
			        				else
			        				{
			        					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			        				}
		        				}
		        				else	// 에러코드들
		        				{
		        					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		        				}
		                    } 
		                    else 
		                    {
		                    	// 253 인 경우는 socket 으로 부터 읽은 데이터를 packet 으로 확인하지 못한 경우
		        				// 여기로 옴. 
		        				mErrorID = 253;
		        				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
		        				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		                    }
			            } 
						catch (Throwable e) 
						{
							// 253 인 경우는 socket 으로 부터 읽은 데이터를 packet 으로 확인하지 못한 경우
							// 여기로 옴. 
							mErrorID = 253;
							mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						}
					} 
					else 
					{
						mErrorID = 252;
						mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
					}
					
					
				} 
				catch (Throwable e) 
				{
					// Any I/O failure, including a read timeout, closes the socket and is reported
					// as a lost connection.
					try { sock.close(); } catch (Throwable e2) { }
					mErrorID = 252;
					mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}

				// Clears the slot only if it is still this thread, leaving any newer request in
				// place.
				if (mThread == this) mThread = null;
			
			}
		}
	}
}
