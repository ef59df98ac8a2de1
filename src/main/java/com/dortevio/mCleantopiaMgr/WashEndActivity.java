/*
 * Runs the laundry-delivery screen, where one request at a time goes to the locker server and each
 * reply is parsed on the main thread by a matching Handler. ConnectThread writes the reply into
 * the shared rPacket, clears mThread and posts to the handler chosen by the command byte. Handlers
 * chain the next request themselves: the area list fills the store spinner, whose listener loads
 * boxes, then wash requests, then (once) the beacon's store. Box_init builds the paged box buttons
 * from the parsed layout fields and DrawBox paints them from usedbox and selBoxes. The open and
 * complete buttons start the box-opening chain and the end-of-wash request.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Wash delivery (HelpActivity part 3): choose the store, the customer (a wash request or a typed
 * phone), one or more empty boxes, open them one after another, then complete with fee and memo.
 * Command flow: 117 area list; choosing a store sends 18 (boxes), then 114 (wash requests); 19
 * opens each selected box in turn; 103 ends the wash; 57 area for the found beacon.
 */
public class WashEndActivity extends Activity implements View.OnClickListener
{
	/**
	 * Reply of the latest request, set by ConnectThread just before it posts to a handler; every
	 * handler below starts parsing it at offset 5.
	 */
	SMTLockerPacket rPacket = null;
	/**
	 * Single spinner dialog shared by all requests: cmdLocker replaces it and each handler
	 * dismisses and nulls it before acting.
	 */
	ProgressDialog progressDlg = null;
	
	/**
	 * Non-null while a request is in flight; cmdLocker starts a new ConnectThread only when this
	 * is null, and the thread clears it once its socket work ends.
	 */
	ConnectThread mThread = null;
	ErrorMsgHandler mErrorHandler = null;

	OpenPhoneHandler mOpenPhoneHandler = null;
	BoxSetInfoAllHandler mBoxSetInfoAllHandler = null;
	WashReqListHandler mWashReqListHandler = null;
	ReqEndWashHandler mReqEndWashHandler = null;
	GetMgrAreaList mGetMgrAreaList = null;
	GetBeaconArea mGetBeaconArea = null;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;
	/**
	 * Written by ConnectThread before posting; on a successful reply mErrorMsg holds the reply's
	 * data string, on failure one of the fixed messages.
	 */
	int mErrorID;
	String mErrorMsg;
	
	/**
	 * Shows whatever message the worker left in mErrorMsg; no further request is sent, so any
	 * running chain (box opening, store loading) stops here.
	 */
	public class ErrorMsgHandler extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			Globals.AlertDlg(mErrorMsg, WashEndActivity.this);
		}
	}
	
	/** Each reply opens the next selected box; after the last one the user is told. */
	public class OpenPhoneHandler extends Handler
	{
		/**
		 * Handlers are built in onCreate with the no-argument constructor, so they bind to the
		 * main looper and handleMessage runs on the UI thread.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// Example with selBoxes [3, 7]: the open button sets open_index 0 and opens 3; this
			// reply makes it 1 and opens 7; the next makes it 2, which equals the size, so the
			// user is told.
			open_index++;
			if(open_index < selBoxes.size()){
				cmdLocker(SMTLockerPacket.CODE_CMD_OPEN_PHONE);
			}else{
				Globals.AlertDlg("보관함이 열렸습니다. \n세탁물을 넣고 문을 반드시 닫은 후 완료를 눌러주세요.", WashEndActivity.this);
			}
		}
	}
	
	public class BoxSetInfoAllHandler extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// Fixed offsets follow; each read advances start_pos by the width of the field, so one
			// wrong width shifts every later field.
			int start_pos = 5;
			
			// Flags of the previous store are zeroed using the old box_count, before the new count
			// is read.
			for(int i=0;i<box_count;i++){
				usedbox[i] = 0;
				ShowBoxNoList[i] = 0;
			}
			
			// A malformed field jumps to the empty catch: fields read before it keep their new
			// values, later ones keep the old, and the handler still redraws and goes on to 114.
			try{
				int box_count_recv = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());		//Int 3 전체 사물함 개수
				// The limit is the 200 buttons Box_init can create; BoxHeightList and
				// ShowBoxNoList have the same size, so every later per-box loop stays in range.
				if(box_count_recv < 0 || box_count_recv > btn_box.length){
					throw new IllegalArgumentException("box count out of range: " + box_count_recv);
				}
				box_count = box_count_recv;
				start_pos+=3;

				row_count = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());				//Int 2 가로 배열 보관함 개수
				start_pos+=2;

				col_count = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());				//Int 2 세로 배열 보관함 개수
				start_pos+=2;

				MasterBoxCol = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//Int 2 전시형 보관함이 나타날 첫칼럼 번호(0:안됨)
				start_pos+=2;
				
				// Same widths as WashStartActivity: each Top count is read two wide and moves
				// three, each Top entry is read three wide and moves four.
				BigBoxTopNum = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//Int 2 Top배열 개수
				if(BigBoxTopNum < 0 || BigBoxTopNum > BigBoxTop.length){
					throw new IllegalArgumentException("top count out of range: " + BigBoxTopNum);
				}
				start_pos+=3;
				
				// Example: BigBoxTopNum 2 makes this block take 3 + 2 × 4 = 11 characters before
				// Box4TopNum.
				for(int i=0;i<BigBoxTopNum;i++){
					BigBoxTop[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 Top배열 항목
					start_pos+=4;
				}
				
				Box4TopNum = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//Int 2 Top배열 개수
				if(Box4TopNum < 0 || Box4TopNum > Box4Top.length){
					throw new IllegalArgumentException("top count out of range: " + Box4TopNum);
				}
				start_pos+=3;
				
				for(int i=0;i<Box4TopNum;i++){
					Box4Top[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 Top배열 항목
					start_pos+=4;
				}
				
				time_use_box_start = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());		//Int 3
				start_pos+=3;
				
				time_use_box_end = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());		//Int 3
				start_pos+=3;
				
				use_couple = rPacket.getDataString(start_pos, 1).trim();								//String 1 보관함 쌍사용여부(y/n)
				start_pos+=1;
				
				// Length prefix of a variable field: everything after it is located by adding this
				// number, e.g. 12 moves the box flags 12 characters on.
				int area_info_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());		//Int 2 지역 정보 길이
				start_pos+=2;
				
				area_info = rPacket.getDataString(start_pos, area_info_num).trim();			//지역 정보
				start_pos+= area_info_num;
				
				// One character per box in position order; 0 means empty, and only empty boxes can
				// be selected by a button click.
				for(int i=0;i<box_count;i++){
					usedbox[i] = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());		//보관함 상태(0:빈 보관함)
					start_pos+=1;
				}
				
				MasterBoxUpNo = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 전시형 보관함 보관함번호 (0:사용안함)
				start_pos+=3;
				
				MasterBoxHeight = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 전시형 보관함 높이(%)
				start_pos+=3;
				
				for(int i=0;i<box_count;i++){
					// Percent of a column's height for each box; Box_init stacks boxes in a column
					// until these add up past 100.
					BoxHeightList[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 보관함 높이(%)
					start_pos+=3;
				}
				
				MaxLocker = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3
				start_pos+=3;
				
				CurrUseLocker = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3
				start_pos+=3;
				
				LastCntMasterBoxCol = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3
				start_pos+=3;
				
				StartBoxNo = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 시작 보관함 번호
				start_pos+=3;
				
				WashPackCnt = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3
				start_pos+=3;
				
				WashBagCnt = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3
				start_pos+=3;

				WashDuration = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//Int 2
				start_pos+=2;
				
				// Box types are not used on this screen; they only precede the shown numbers.
				start_pos+=box_count;
				for(int i=0;i<box_count;i++){
					ShowBoxNoList[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
					start_pos+=3;
				}
			}catch(Exception e){
				
			}
			// A new box list drops the previous selection.
			selBoxes.clear();
			// The new layout may have fewer pages, and Box_init makes page cur_page visible, so
			// the page index goes back to the first.
			cur_page = 0;
			// Box_init must run first because DrawBox reads btn_box[i] for every i below
			// box_count.
			Box_init();
			DrawBox();
			
			// The store's wash requests follow its boxes, one request at a time.
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_WASH_REQ_LIST);
		}
	}
	
	/**
	 * Reply to 114: count (3), then per request: wash request id (10), customer phone (12), box
	 * number (3), request date (19). Entry 0 of the spinner is "direct input" (no request).
	 */
	public class WashReqListHandler extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
			
			// The three lists stay parallel with an offset of one: spinner entry k+1 matches reqId
			// and reqPhone entry k, which the spinner listener relies on.
			reqId.clear();
			reqPhone.clear();
			arrReq.clear();
			arrReq.add("고객 직접 입력");
			try{
				int req_count = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());		//Int 3 의뢰 개수
				start_pos+=3;
				// Each request takes 10 + 12 + 3 + 19 = 44 characters; e.g. the second starts at 5
				// + 3 + 44 = 52. An entry is added only after all four fields are read, so a short
				// reply keeps only whole requests.
				for(int i=0;i<req_count;i++){
					String id = rPacket.getDataString(start_pos, 10).trim();						//String 10 세탁 요청 ID
					start_pos+=10;
					String phone = rPacket.getDataString(start_pos, 12).trim();					//String 12 고객 전화번호
					start_pos+=12;
					String boxno = rPacket.getDataString(start_pos, 3).trim();						//String 3 보관함 번호
					start_pos+=3;
					String date = rPacket.getDataString(start_pos, 19).trim();						//String 19 의뢰일자
					start_pos+=19;
					reqId.add(id);
					reqPhone.add(phone);
					arrReq.add(phone + " (" + boxno + "번, " + date + ")");
				}
			}catch(Exception e){
				
			}
			req_list.notifyDataSetChanged();
			// Returning to entry 0 and clearing WashReqId keeps a request id from the previous
			// store out of the next 103.
			sp_wash_req.setSelection(0);
			WashReqId = "";
			
			// 비콘 위치 세팅: once per screen, after the first store has loaded (as MngSettingActivity).
			if(!m_bFindBeacon){
				m_bFindBeacon = true;
				// Runs only after the first store of this screen has loaded: no beacon yet asks
				// whether to search again, otherwise 57 looks up the store for the known beacon.
				if(Globals.find_beacon == false){  //비콘 미검색 시 재검색 여부 확인
					mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				}else{
					cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
				}
			}
		}
	}
	
	public class ReqEndWashHandler extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// The screen closes only after the user confirms the completion dialog.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(WashEndActivity.this);
			alertbox.setMessage("세탁물 전달이 완료되었습니다.");
			alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertbox.show();
		}
	}
	
	public class GetMgrAreaList extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
			
			// 500 is the size of areaName, areaCode and mUserType, so every slot is blanked.
			for(int i=0;i<500;i++){
				areaName[i] = "";
				areaCode[i] = "";
			}
			
			try{
				// Reads the same offset as start_pos; on an out-of-range count AreaCount keeps its
				// previous value.
				int area_count_recv = Integer.parseInt(rPacket.getDataString(5, 3).trim());
				if(area_count_recv < 0 || area_count_recv > areaName.length){
					throw new IllegalArgumentException("area count out of range: " + area_count_recv);
				}
				AreaCount = area_count_recv;
				start_pos+=3;
				// Each area takes 11 + 2 + name length + 1 characters; a 6-character name makes
				// the entry 20 characters.
				for(int i=0;i<AreaCount;i++){
					areaCode[i] = rPacket.getDataString(start_pos, 11).trim();
					start_pos+=11;
					
					int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//String 2 지점명 길이
					start_pos+=2;
					
					areaName[i] = rPacket.getDataString(start_pos, area_name_num).trim();
					start_pos+=area_name_num;
					
					mUserType[i] = rPacket.getDataString(start_pos, 1).trim();				//String 1 사용자 유형
					start_pos+=1;
				}
			}catch(Exception e){
				
			}
			
			// The adapter was built on arrArea, and ArrayAdapter.clear empties that same list, so
			// the loop below refills the spinner in areaName order, keeping spinner positions
			// equal to array indexes.
			area_list.clear();
			area_list.notifyDataSetInvalidated();
			for(int i=0;i<AreaCount;i++){
				arrArea.add(areaName[i]);
			}
			area_list.notifyDataSetChanged();
		}
	}
	
	public class GetBeaconArea extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
	    	try{
	    		// Overwrites the global store with the beacon's store; the spinner listener will
	    		// set both again from the arrays.
	    		Globals.mAreaCode = rPacket.getDataString(start_pos, 11).trim();							//String 11 지사코드
	    		start_pos+=11;
	    		
	    		int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());							//String 2 지사명 길이
				start_pos+=2;
				
	    		Globals.mAreaName = rPacket.getDataString(start_pos, area_name_num).trim();					//String 지사명
	    		start_pos+=area_name_num;	    		
	    	}catch(Exception e){
	    		
	    	}
	    	// Moving the spinner to the store's entry lets its selection listener send 18 for that
	    	// store.
	    	if(!Globals.mAreaName.equals("")){
	    		sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
	    	}
		}
	}
	
	/**
	 * Waits off the main thread for Globals.find_beacon, checking once a second up to n times (n =
	 * 3 gives about three seconds), then posts to BeaconHandler or BeaconNoHandler since only the
	 * UI thread may touch dialogs.
	 */
	private class BeaconThread extends Thread {
		private int n=0;
		private int i=0;
		public BeaconThread(int n)
		{
			this.n=n;
		}

		@Override
		public void run() {
			try {			
				// i counts completed waits; with n = 3 the loop ends after the third sleep unless
				// a beacon turns up first.
				while(!Globals.find_beacon && i!=n) {
					sleep(1000);
					i++;
				}
			}catch(Exception e) {
				
			}
			// An interrupted sleep also lands here, so the result is decided by the flag at that
			// moment.
			if(Globals.find_beacon) {
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			}else {
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			}
		}
	}
	
	BeaconThread beaconThread = null;
	
	public class BeaconHandler extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// Sends 57 with the global beacon identifiers; GetBeaconArea then picks the store.
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
		}
	}
	
	public class BeaconNoHandler extends Handler
	{
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			AlertDialog.Builder alertbox = new AlertDialog.Builder(WashEndActivity.this);
			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");
			alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {
			    	 // Starts another timed wait through beaconStart, which loops back here if
			    	 // nothing is found; cancel leaves the store as chosen by hand.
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
	
	FrameLayout frameview;			//보관함 표시영역
	FrameLayout.LayoutParams box_layout;
	FrameLayout.LayoutParams boxmaster_layout;
	
	Button btn_left, btn_right, btn_open, btn_complete, btn_back;
	EditText et_phonenum, et_fee, et_memo;
	Spinner sp_store_choice;
	ArrayAdapter<String> area_list;
	/**
	 * Spinner positions index areaName and areaCode directly, as GetMgrAreaList fills this list in
	 * array order.
	 */
	ArrayList<String> arrArea = new ArrayList<String>();
	Spinner sp_wash_req;
	ArrayAdapter<String> req_list;
	ArrayList<String> arrReq = new ArrayList<String>();
	ArrayList<String> reqId = new ArrayList<String>();
	ArrayList<String> reqPhone = new ArrayList<String>();
	
	/**
	 * Ranges from 0 to total_page; the arrow buttons keep it inside that range.
	 */
	int cur_page = 0; // 현재 페이지..
	int box_count = 1; // 몇개의 보관함이 있는가?
	int total_page = 0; // 토탈 페이지 수..
	int row_count = 5; // 가로에 사물함이 몇개 있는가
	int col_count = 5; // 세로에 사물함이 몇개 있는가
	int MasterBoxCol = 0;
	int BigBoxTopNum = 0;
	/**
	 * Sizes bound the Top counts BoxSetInfoAllHandler accepts.
	 */
	int[] BigBoxTop = new int[20]; // 큰거 보관함 Top 배열
	int Box4TopNum = 0;
	int[] Box4Top = new int[20]; // 소형 4구 보관함
	int time_use_box_start = 0;
	int time_use_box_end = 0;
	String use_couple = "N";
	String area_info = "";
	
	int MasterBoxUpNo = 0;
	int MasterBoxHeight = 0;
	int MasterBoxHeightSize = 0;
	int[] BoxHeightList = new int[200];
	int MaxLocker = 0;
	int CurrUseLocker = 0;
	int LastCntMasterBoxCol = 0;
	
	int StartBoxNo = 1;
	int WashPackCnt = 0;
	int WashBagCnt = 0;
	int WashDuration = 0;
	
	int[] ShowBoxNoList = new int[200];
	
	/**
	 * Number of page rows and column layouts Box_init builds; page_count and col_horizontal index
	 * these arrays.
	 */
	int max_page = 20;
	int max_col = 100;
	
	int box_width = 96;
	int box_height = 96;
	
	int displaywidth = 0;
	
	int show_col = 5;
	
	int[] usedbox = new int[500];
	Button[] btn_box = new Button[200];
	Button[] btn_master = new Button[1]; // 전시형 보관함
	LinearLayout[] linear_page_horizontal = new LinearLayout[20];
	LinearLayout[] linear_col_vertical = new LinearLayout[100];
	
	/**
	 * Holds shown box numbers (button ids), sent one by one in 19 and as a whole in 103.
	 */
	ArrayList<Integer> selBoxes = new ArrayList<Integer>(); // 선택된 보관함 번호들
	int open_index = 0; // 열고 있는 selBoxes 위치
	
	String WashReqId = "";
	int AreaCount = 0;
	String[] areaName = new String[500];
	String[] areaCode = new String[500];
	String[] mUserType = new String[500];
	
	/**
	 * Index into areaCode and areaName for the store chosen in the spinner.
	 */
	int cur_group_sel = 0;
	
	//비콘이 찾아졌는지 여부
	boolean m_bFindBeacon = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wash_end_activity);

		frameview = (FrameLayout)findViewById(R.id.framelayout_box);
		
		// Box sizes in Box_init are fractions of this width.
		displaywidth = Globals.getDisplayWidth(this);
		
		// Created here on the main thread so every reply is handled on the UI thread.
		mErrorHandler = new ErrorMsgHandler();

		mOpenPhoneHandler = new OpenPhoneHandler();
		mBoxSetInfoAllHandler = new BoxSetInfoAllHandler();
		mWashReqListHandler = new WashReqListHandler();
		mReqEndWashHandler = new ReqEndWashHandler();
		mGetMgrAreaList = new GetMgrAreaList();
		mGetBeaconArea = new GetBeaconArea();
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();
		
		btn_left = (Button)findViewById(R.id.btn_left);
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_open = (Button)findViewById(R.id.btn_open);
		btn_complete = (Button)findViewById(R.id.btn_complete);
		btn_back = (Button)findViewById(R.id.btn_back);
		et_phonenum = (EditText)findViewById(R.id.et_phonenum);
		et_fee = (EditText)findViewById(R.id.et_fee);
		et_memo = (EditText)findViewById(R.id.et_memo);
		
		btn_open.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		sp_store_choice = (Spinner)findViewById(R.id.sp_store_choice);
		area_list = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The chosen store becomes global and its boxes (18), then its requests (114), load.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();
				// The global area code is what 18, 114, 19 and 103 send, so it must change before
				// 18 is sent.
				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];
				cmdLocker(SMTLockerPacket.CODE_CMD_BOX_SET_INFO);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		sp_wash_req = (Spinner)findViewById(R.id.sp_wash_req);
		// Entry 0 exists before any request list loads, so the list always starts with the
		// typed-phone choice.
		arrReq.add("고객 직접 입력");
		req_list = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrReq);
		sp_wash_req.setAdapter(req_list);
		req_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_wash_req.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Entry 0 is a typed phone (no request); any other entry fills in its customer.
				if(arg2 == 0){
					WashReqId = "";
				}else{
					// Minus one skips the typed-phone entry 0.
					WashReqId = reqId.get(arg2-1);
					et_phonenum.setText(reqPhone.get(arg2-1));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads the area list and so restarts the store-loading chain.
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btn_open) {
			if(selBoxes.size() == 0){
				Globals.AlertDlg("보관함을 선택해주세요.", WashEndActivity.this);
				return;
			}
			// The chain in OpenPhoneHandler opens selBoxes.get(open_index), so it must start at
			// the first selected box.
			open_index = 0;
			cmdLocker(SMTLockerPacket.CODE_CMD_OPEN_PHONE);
		} else if (v.getId() == R.id.btn_complete) {
			// Dashes are removed here and in the 103 packet, so a phone of only dashes counts as
			// empty.
			if(et_phonenum.getText().toString().replace("-","").length() == 0){
				Globals.AlertDlg("휴대폰 번호를 입력하세요.", WashEndActivity.this);
			}else if(selBoxes.size() == 0){
				Globals.AlertDlg("보관함을 선택해주세요.", WashEndActivity.this);
			}else{
				cmdLocker(SMTLockerPacket.CODE_CMD_REQ_END_WASH); // 세탁물 전달 완료
			}
		} else if(v.getId() == R.id.btn_back){
			finish();
		} else if(v.getId() == R.id.btn_left){
			if(cur_page > 0){
				cur_page -= 1;
				DrawBox();
			}
		} else if(v.getId() == R.id.btn_right){
			if(cur_page < total_page){
				cur_page += 1;
				DrawBox();
			}
		}
	}
	
	public void beaconStart() {
		// Its own spinner; BeaconHandler or BeaconNoHandler dismisses it when the wait ends.
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();

		beaconThread = new WashEndActivity.BeaconThread(3);
		beaconThread.start();
	}
	
	/**
	 * Only one request runs at a time. While a ConnectThread is live the command is dropped, but
	 * the dialog is still shown and true returned.
	 */
	private boolean cmdLocker(byte cmd_locker) 
	{
		// The old dialog is closed first so only one spinner is on screen.
		if ( progressDlg != null )
			progressDlg.dismiss();

		try {
			mErrorID = 0;
			
			progressDlg = new ProgressDialog(WashEndActivity.this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();
	
			if ( mThread == null ) {
				
				SMTLockerPacket packet = new SMTLockerPacket();
	
				if(cmd_locker == 0) {
					return false;
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_OPEN_PHONE) {
					// The box sent is the one at open_index, so callers set open_index before
					// calling.
					packet.create_open_phone("000000",'Y',Globals.mAreaCode,""+selBoxes.get(open_index),'W',Globals.mUserPhone,'I',"000000",false,"");
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_BOX_SET_INFO) {
					packet.create_box_set_info("",Globals.mAreaCode,Globals.mUserPhone,'L');
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_WASH_REQ_LIST) {
					packet.create_GET_WASH_REQ_LIST(Globals.mAreaCode,Globals.mUserPhone,'R',"");
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_REQ_END_WASH) {
					// Sends every selected box, the phone without dashes, the request id ("" for
					// typed input), fee and memo as typed.
					packet.create_REQ_END_WASH(Globals.mAreaCode,selBoxes,et_phonenum.getText().toString().replace("-",""),
							Globals.mUserPhone,WashReqId,et_fee.getText().toString(),et_memo.getText().toString(),"");
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST){
					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
					packet.create_get_beacon_area(Globals.beacon_uuid,Globals.beacon_Major,Globals.beacon_Minor);
				}
				
				// Stored before start so the thread's own check of mThread against itself holds
				// when it runs.
				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		} catch ( Throwable t ) {
			t.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Builds one button per box and lays them out: boxes stack into a column until their height
	 * percents pass 100, show_col columns make a page, and the display box goes either at column
	 * MasterBoxCol or under box number MasterBoxUpNo. It also sets total_page and the arrow
	 * visibility.
	 */
	public void Box_init(){
		int page_count=0, box_height_percent=0;	
		int col_horizontal = 0;
		// box_num_i - StartBoxNo + 1 equals i throughout; with StartBoxNo 11, i = 0 gives
		// box_num_i 10 and index 0.
		int box_num_i = StartBoxNo-1;
		boolean master_place = false;
		
		for(int i = 0 ; i < btn_box.length; i++){
			btn_box[i] = null;
		}
		
		btn_master[0] = null;
		
		// Old pages are removed because all page and column layouts are rebuilt below.
		frameview.removeAllViews();
		
		LinearLayout.LayoutParams linear_horizontal_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams linear_vertical_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		for(int i = 0; i < max_page ; i++){
			linear_page_horizontal[i] = new LinearLayout(this);
			linear_page_horizontal[i].setId(1000 + i);
			linear_page_horizontal[i].setLayoutParams(linear_horizontal_params);
			linear_page_horizontal[i].setOrientation(LinearLayout.HORIZONTAL);
		}
		
		for(int i = 0 ; i < max_col ; i ++){
			linear_col_vertical[i] = new LinearLayout(this);
			linear_col_vertical[i].setId(2000 + i);
			linear_col_vertical[i].setLayoutParams(linear_vertical_params);
			linear_col_vertical[i].setOrientation(LinearLayout.VERTICAL);
		}
		
		btn_master[0] = new Button(getApplicationContext());
		if(MasterBoxHeight > 50){
			btn_master[0].setBackgroundResource(R.drawable.box_control_full);
		}else{
			btn_master[0].setBackgroundResource(R.drawable.box_master);
		}
		
		// With displaywidth 1080 and show_col 5: 7 × 135 / 7 = 135 pixels per box.
		box_width = 7 * (displaywidth/8) / (show_col + 2);
		
		// A full column is half the display width tall; with 1080 and 60 percent: 108 × 5 × 60 /
		// 100 = 324 pixels.
		MasterBoxHeightSize = (displaywidth / 10) *5 * MasterBoxHeight / 100;
		boxmaster_layout = new FrameLayout.LayoutParams(box_width, MasterBoxHeightSize);
		
		for(int i = 0; i < box_count; i++){
			btn_box[i] = new Button(getApplicationContext());
			btn_box[i].setBackgroundResource(R.drawable.box_empty);
			btn_box[i].setTextColor(0xFF000000);
			btn_box[i].setPadding(0, 0, 0, 0);
			btn_box[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, Globals.m_box_font_size);
			btn_box[i].setTypeface(Typeface.SANS_SERIF);
			btn_box[i].setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					// Button ids are the shown box numbers (as in WashStartActivity). An empty box
					// (flag 0) toggles in and out of the selection.
					if(usedbox[v.getId()-1-(StartBoxNo-1)] == 0){
						Integer box_no = v.getId();
						// box_no is an Integer, so remove takes the object, not an index; it
						// returns false when the box was not selected, which makes the click a
						// toggle.
						if(selBoxes.remove(box_no)){
							v.setBackgroundResource(R.drawable.box_empty);
						}else{
							selBoxes.add(box_no);
							v.setBackgroundResource(R.drawable.box_select);
						}
					}
				}
			});
			
			// Same scale as the display box: 30 percent on a 1080 display gives 162 pixels.
			box_height = (displaywidth / 10)*5 * BoxHeightList[box_num_i - StartBoxNo + 1] / 100;
			box_layout = new FrameLayout.LayoutParams(box_width, box_height);
			box_height_percent += BoxHeightList[box_num_i - StartBoxNo + 1];
			
			// Example with heights 40, 40, 30: the third box brings the sum to 110, so it starts a
			// new column whose sum then restarts at 30.
			if(box_height_percent < 101){
				linear_col_vertical[col_horizontal].addView(btn_box[i], box_layout);
				
				if(i+1 == box_count){
					linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal]);
				}
			} else {
				col_horizontal += 1;
				
				// MasterBoxCol counts columns from 1. A display box of 100 percent takes a whole
				// column, so the previous column is closed and the box moves one further; a
				// shorter one shares the column with this box.
				if(MasterBoxCol == col_horizontal + 1 && MasterBoxUpNo == 0){
					linear_col_vertical[col_horizontal].addView(btn_master[0], boxmaster_layout);
					if(MasterBoxHeight == 100){
						linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal-1]);
						if(col_horizontal%show_col == 0){
							page_count++;
						}
						
						col_horizontal+=1;
						master_place = false;
					}else{
						master_place = true;
					}
				}
				
				linear_col_vertical[col_horizontal].addView(btn_box[i], box_layout);
				
				// The column just finished goes onto the current page; with show_col 5, starting
				// column 5 puts column 4 on page 0 and moves to page 1.
				linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal-1]);
				if(col_horizontal%show_col == 0){
					page_count++;
				}
				
				// The last box's column has no later box to close it, so it is added here.
				if(i+1 == box_count){
					linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal]);
				}
				
				if(master_place){
					box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1] + MasterBoxHeight;
					master_place = false;
				}else{
					box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1];
				}
			}
			
			box_num_i += 1;
			
			// Ids are set after layout: each button's id and text are the shown box number, which
			// the click listener, DrawBox and selBoxes use.
			btn_box[i].setId(ShowBoxNoList[box_num_i - 1]);
			btn_box[i].setText(Integer.toString(ShowBoxNoList[box_num_i - 1]));
			
			// The display box goes under the box whose running number equals MasterBoxUpNo, moving
			// to the next column when it would overflow 100 percent.
			if(box_num_i == MasterBoxUpNo && MasterBoxUpNo != 0){
				box_height_percent += MasterBoxHeight;
				
				if(box_height_percent > 100){
					col_horizontal += 1;
				}
				
				linear_col_vertical[col_horizontal].addView(btn_master[0], boxmaster_layout);
			}
		}
			
		if((col_horizontal + 1) % show_col == 0){
			if(MasterBoxUpNo == 0){
				total_page = page_count-1;
			}else{
				total_page = page_count;
			}
		}else{
			total_page = page_count;
		}
		
		// Pages 0 to page_count are attached hidden and only cur_page is shown.
		for(int i = 0 ; i < page_count+1 ; i ++){
			linear_page_horizontal[i].setVisibility(View.INVISIBLE);
			frameview.addView(linear_page_horizontal[i]);
		}
		linear_page_horizontal[cur_page].setVisibility(View.VISIBLE);
		
		// A single page needs no arrows.
		if(total_page < 1){
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}else{
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Redraws every box: used boxes (flag not 0) as used, selected ones as selected, the rest
	 * empty; then shows only cur_page.
	 */
	public void DrawBox(){
		for(int i = 0; i < box_count ; i++){
			btn_box[i].setBackgroundResource(R.drawable.box_empty);
		}
		
		for(int i = 0; i < box_count; i++){
			if(usedbox[i] != 0){
				for(int t = 0; t < box_count; t++){
					// usedbox index i stands for box number StartBoxNo + i; with StartBoxNo 11, a
					// used flag at index 2 marks the button with id 13.
					if(btn_box[t].getId() == i+1+StartBoxNo - 1){
						btn_box[t].setBackgroundResource(R.drawable.box_used);
					}
				}
			}
			// Checked after the used colouring, so a selected box shows as selected.
			if(selBoxes.contains(btn_box[i].getId())){
				btn_box[i].setBackgroundResource(R.drawable.box_select);
			}
		}
		
		// All 20 page rows are hidden, including ones with no boxes, before cur_page is shown.
		for(int i=0; i < max_page; i++){
			linear_page_horizontal[i].setVisibility(View.INVISIBLE);
		}
		linear_page_horizontal[cur_page].setVisibility(View.VISIBLE);
	}
	
	class ConnectThread extends Thread 
	{
		SMTLockerPacket mPacket;
		/**
		 * Chooses which handler receives a successful reply.
		 */
		byte cmdlocker_t = 0;
	
		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet; cmdlocker_t = cmd_locker; 
		}
	
		/**
		 * Connect waits up to 20000 ms. Error codes: 0xFE no connection, 0xFD unreadable reply,
		 * 0xFC connection lost or reply not a packet.
		 */
		public void run() {
	
			Socket sock = new Socket();
			
			InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port); 
			try {
				// 20000 ms bounds both the connect and each later read.
				sock.connect(netAdd, 20000);
				sock.setSoTimeout(20000);
			} catch (Throwable e1) {
				mErrorID = 0xFE;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				mThread = null;
			}
	
			// A failed connect has already cleared mThread and reported, so the thread ends here.
			if ( mThread != this ) 
				return;
	
			OutputStream outstream;
			try {
				outstream = sock.getOutputStream();
				outstream.flush();
				
				// One full packet is written, then exactly one reply packet is read before the
				// socket closes.
				outstream.write(mPacket.getFullMessage());
				
				InputStream instream = sock.getInputStream();
				
				rPacket = SMTLockerPacket.readPacketStream(instream);
				
				sock.close();
				// Cleared before any handler is told (and never after), because handlers here chain
				// the next request (18 -> 114, 19 -> 19, 114 -> 57) and cmdLocker drops it while
				// mThread is set; clearing it later could also wipe the next request's thread.
				mThread = null;
	
				if ( rPacket.isPacket() ) {
					try {
						// Result code 0 goes to the handler for the command; any other code shows
						// the reply's data string through ErrorMsgHandler.
						mErrorID = rPacket.getResultCode();
						mErrorMsg = rPacket.getDataString();
						
						if ( mErrorID == 0x00 ) {
							if ( cmdlocker_t == SMTLockerPacket.CODE_CMD_OPEN_PHONE ) 
								mOpenPhoneHandler.sendMessage(mOpenPhoneHandler.obtainMessage());
							else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_BOX_SET_INFO)
								mBoxSetInfoAllHandler.sendMessage(mBoxSetInfoAllHandler.obtainMessage());
							else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_WASH_REQ_LIST)
								mWashReqListHandler.sendMessage(mWashReqListHandler.obtainMessage());
							else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_REQ_END_WASH) 
								mReqEndWashHandler.sendMessage(mReqEndWashHandler.obtainMessage());
							else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) 
								mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
							else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA)
					    		mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
							else
								mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						}else{
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						}
					}catch (Throwable t) {
						// Reached when the result code or data string cannot be read from the
						// reply.
						mErrorID = 0xFD;
						mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
					}
				}else{
					mErrorID = 0xFC;
					mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}
			} catch (Throwable e) {
				// Any I/O failure closes the socket and clears mThread before reporting, so the
				// next cmdLocker call can start a request.
				try { sock.close(); } catch (Throwable e2) { }
				mThread = null;
				mErrorID = 0xFC;
				mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}
		}
	}
	
}
