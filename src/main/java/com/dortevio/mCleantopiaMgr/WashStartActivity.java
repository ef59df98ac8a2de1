/*
 * Runs a manager screen that shows one site's lockers as a paged grid of buttons, loads the stored
 * item of a tapped box, and starts a wash on it. Every server request goes through cmdLocker,
 * which builds one SMTLockerPacket and hands it to a ConnectThread. That thread sends the packet
 * over a socket, stores the reply in rPacket and posts to the Handler for that command, or to
 * ErrorMsgHandler. The handlers are created in onCreate, parse rPacket at fixed offsets starting
 * at 5, update shared fields and views, and often chain the next request. The usual order is: area
 * list on resume, box layout after a spinner selection, an optional beacon lookup that picks an
 * area, locker info after a box tap, then the wash start followed by opening the box.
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
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class WashStartActivity extends Activity implements View.OnClickListener
{
	/**
	 * Holds the latest reply, written by ConnectThread before it posts. Each handler parses this
	 * field rather than anything carried in the Message.
	 */
	SMTLockerPacket rPacket = null;
	/**
	 * Spinner dialog shown by cmdLocker and beaconStart. Each handler dismisses it and sets it to
	 * null before doing its own work.
	 */
	ProgressDialog progressDlg = null;
	
	/**
	 * Non-null while a request is in flight. cmdLocker starts a new ConnectThread only when this
	 * is null, and the thread clears it when it finishes.
	 */
	ConnectThread mThread = null;
	ErrorMsgHandler mErrorHandler = null;

	OpenPhoneHandler mOpenPhoneHandler = null;
	BoxSetInfoAllHandler mBoxSetInfoAllHandler = null;
	GetLockerInfoHandler mGetLockerInfoHandler = null;
	ReqStartWashHandler mReqStartWashHandler = null;
	GetMgrAreaList mGetMgrAreaList = null;
	GetBeaconArea mGetBeaconArea = null;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;
	/**
	 * Result code and text for ErrorMsgHandler. ConnectThread sets them from the reply, or from
	 * its own codes 0xFC to 0xFE, before posting.
	 */
	int mErrorID;
	String mErrorMsg;
	
	public class ErrorMsgHandler extends Handler
	{
		/**
		 * Closes the progress dialog and shows whatever mErrorMsg holds. For a reply with a
		 * non-zero result code, that text is the reply's data string.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			Globals.AlertDlg(mErrorMsg, WashStartActivity.this);
		}
	}
	
	public class OpenPhoneHandler extends Handler
	{
		/**
		 * Runs after the server accepts the open request. It clears the selection and the stored
		 * item fields so the detail views go blank, then asks whether to continue: confirm reloads
		 * the layout with BOX_SET_INFO, and cancel closes the screen.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// A check_btn_id of 0 means no box is selected, so btn_open shows the select-a-box
			// alert until another box is tapped.
			check_btn_id = 0;
			// 정보 초기화
			status = 0;
			recv_phone = "";
			send_phone = "";
			auth_code = "";
			start_date = "";
			RecvType = 'B';
			MemoText = "";
			MemoPicUrl = "";
			Type = 2;
			WashReqId = "";
			// Because status is now 0, this empties every detail view.
			set_locker_info();
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(WashStartActivity.this);
				
				alertbox.setMessage("보관함이 열렸습니다. \n세탁물을 넣고 문을 반드시 닫아주세요.\n추가로 세탁하시려면 확인을 눌러주세요");
				     
				alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) {
				    	 cmdLocker(SMTLockerPacket.CODE_CMD_BOX_SET_INFO);
				     }
				});
				alertbox.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int which) {
				    	 finish();
				     }
				});
				alertbox.show();
		} 
	}
	
	public class BoxSetInfoAllHandler extends Handler
	{
		/**
		 * Parses the layout reply field by field, advancing start_pos by each field's width. It
		 * then rebuilds the buttons with Box_init, colours them with DrawBox and, once per
		 * activity, starts the beacon step. Any parse failure is swallowed: fields already read
		 * keep their new values and the rest keep their old ones.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// full_box_count stays 0 here, so box_full becomes true only when box_count is 0.
			int start_pos = 5;
			int full_box_count = 0;
			Log.i("세탁소",rPacket.getDataString());
			
			// Clears per-box state for the old box_count, before the new count has been read.
			for(int i=0;i<box_count;i++){
				usedbox[i] = 0;
				BoxType[i] = 0;
				ShowBoxNoList[i] = 0;
			}
			
			try{
				int box_count_recv = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());		//Int 3 전체 사물함 개수
				// Caps the count at btn_box.length, which is 200. That is also the size of
				// BoxHeightList, BoxType and ShowBoxNoList, so the per-box loops below stay in
				// bounds.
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
				
				BigBoxTopNum = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//Int 2 Top배열 개수
				if(BigBoxTopNum < 0 || BigBoxTopNum > BigBoxTop.length){
					throw new IllegalArgumentException("top count out of range: " + BigBoxTopNum);
				}
				// The count is two characters wide but three are skipped, and each 3-character
				// entry below advances by 4. With BigBoxTopNum 2 at position p, entries are read
				// at p+3 and p+7, and the next count at p+11.
				start_pos+=3;
				
				for(int i=0;i<BigBoxTopNum;i++){
					BigBoxTop[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 Top배열 항목
					start_pos+=4;
				}
				
				Box4TopNum = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());			//Int 2 Top배열 개수
				// Same 20-entry cap and same spacing as the BigBoxTop list above.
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
				
				// Length prefix: two digits give how many characters of area text follow.
				int area_info_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());		//Int 2 지역 정보 길이
				start_pos+=2;
				
				area_info = rPacket.getDataString(start_pos, area_info_num).trim();			//지역 정보
				start_pos+= area_info_num;
				
				// One digit per box, in box order, where 1 marks a box that can be selected. The
				// tap listener and DrawBox both index this array by box number minus StartBoxNo.
				for(int i=0;i<box_count;i++){
					int use_check = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());		//보관함 사용여부(1:사용가능, 0:사용불가)
					start_pos+=1;
					usedbox[i] = use_check;
				}
				
				MasterBoxUpNo = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 전시형 보관함 보관함번호 (0:사용안함)
				start_pos+=3;
				
				MasterBoxHeight = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());			//Int 3 전시형 보관함 높이(%)
				start_pos+=3;
				
				// Each value is a percent of the full column height. Box_init stacks boxes in a
				// column until their sum passes 100.
				for(int i=0;i<box_count;i++){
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
				
				for(int i=0;i<box_count;i++){
					BoxType[i] = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());
					start_pos+=1;
				}
				// Shown number for each box. Box_init uses it as both the button id and the button
				// label.
				for(int i=0;i<box_count;i++){
					ShowBoxNoList[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
					start_pos+=3;
				}
							
			}catch(Exception e){
				
			}
			// 보관함 불러오는거 여기서 처리..
			cur_page = 0; // 현재 페이지 0부터 시작..
			
			if(box_count == full_box_count){
				box_full = true;
			}else{
				box_full = false;
			}
			Box_init();
			DrawBox();
			// m_bFindBeacon lets the beacon step run only once per activity instance, after the
			// first layout load; later reloads skip it. If no beacon has been seen yet, the retry
			// dialog appears; otherwise the area tied to the beacon is requested.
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
	
	public class GetMgrAreaList extends Handler
	{
		/**
		 * Fills areaCode, areaName and mUserType from the reply, then refills the spinner so that
		 * spinner position i matches index i of these arrays. Each entry is an 11-character code,
		 * a 2-digit name length, the name, and a 1-character user type.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
			
			for(int i=0;i<500;i++){
				areaName[i] = "";
				areaCode[i] = "";
			}
			
			try{
				int area_count_recv = Integer.parseInt(rPacket.getDataString(5, 3).trim());
				if(area_count_recv < 0 || area_count_recv > areaName.length){
					throw new IllegalArgumentException("area count out of range: " + area_count_recv);
				}
				AreaCount = area_count_recv;
				start_pos+=3;
				// With one entry whose name is 6 characters, the code is read at 8, the length at
				// 19, the name at 21 and the type at 27.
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
			
			// Clearing the adapter empties arrArea, the list it was built on, so the names below
			// replace the old ones instead of being appended. If parsing failed partway, AreaCount
			// is already set and the unread entries are added as empty names.
			area_list.clear();
			area_list.notifyDataSetInvalidated();
			for(int i=0;i<AreaCount;i++){
				arrArea.add(areaName[i]);
			}
			area_list.notifyDataSetChanged();
		}
	}
	
	public class ReqStartWashHandler extends Handler
	{
		/**
		 * Once the server accepts the wash start for WashReqId, requests that the selected box,
		 * Globals.mBoxNo, be opened.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			// 보관함 열기..
			cmdLocker(SMTLockerPacket.CODE_CMD_OPEN_PHONE);
		}
	}
	
	public class GetLockerInfoHandler extends Handler
	{
		/**
		 * Parses the selected box's stored item at fixed offsets and shows it. The parsed status
		 * decides what btn_open does next.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
	    	try{
	    		status = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());		//Int 1 상태
	    		start_pos+=1;
	    		
	    		recv_phone = rPacket.getDataString(start_pos, 12).trim();					//String 12 수취인 전화번호
	    		start_pos+=12;
	    		
	    		send_phone = rPacket.getDataString(start_pos, 12).trim();					//String 12 보내는 사람 전화번호
	    		start_pos+=12;
	    		
	    		auth_code = rPacket.getDataString(start_pos, 6).trim();						//String 6 인증번호
	    		start_pos+=6;
	    		
	    		start_date = rPacket.getDataString(start_pos, 19).trim();					//String 19 일자(yyyy-mm-dd hh:mi:ss)
	    		start_pos+=19;
	    		
	    		// A blank receive type makes charAt(0) throw. status is then cleared and the views
	    		// emptied, so btn_open cannot start a wash with the previous box's WashReqId, and the
	    		// error is shown.
	    		RecvType = rPacket.getDataString(start_pos, 1).trim().charAt(0);			//String 1 보관함수령(B:보관함) 점포수령(S:점포)
	    		start_pos+=1;
	    		
	    		// Offsets so far are: status 5, phones 6 and 18, code 30, date 36, receive type
	    		// 55. So this memo length sits at 56, a 10-character memo fills 58 to 67, and the
	    		// photo URL length follows at 68.
	    		int name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());						//String 2 메모 길이
	    		start_pos+=2;
	    		
	    		MemoText = rPacket.getDataString(start_pos, name_num).trim();					//String 메모(한글 지원)	
	    		start_pos += name_num;
	    		
				name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos+=2;
				MemoPicUrl = rPacket.getDataString(start_pos, name_num).trim();					//String 메모 사진 URL
				start_pos+=name_num;
				
	    		Type = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());		//Int 1 타입
	    		start_pos+=1;
	    		
	    		// REQ_START_WASH sends WashReqId, so it has to belong to the box currently shown.
	    		WashReqId = rPacket.getDataString(start_pos, 10).trim();					//String 10 세탁 요청 ID
	    		start_pos+=10;
	    		
	    		set_locker_info();
	    	}catch(Exception e){
	    		status = 0;
	    		set_locker_info();
	    		// 0xFD is the same code ConnectThread uses for a damaged reply.
	    		mErrorID = 0xFD;
	    		mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
	    		mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
	    	}
		}
	}
	
	public class GetBeaconArea extends Handler
	{
		/**
		 * Stores the area code and name returned for the current beacon in Globals, then selects
		 * that name in the spinner. When the selection changes, the spinner's listener loads that
		 * area's layout.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
	    	try{
	    		Globals.mAreaCode = rPacket.getDataString(start_pos, 11).trim();							//String 11 지사코드
	    		start_pos+=11;
	    		
	    		int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());							//String 2 지사명 길이
				start_pos+=2;
				
	    		Globals.mAreaName = rPacket.getDataString(start_pos, area_name_num).trim();					//String 지사명
	    		start_pos+=area_name_num;	    		
	    	}catch(Exception e){
	    		
	    	}
	    	// An empty area name leaves the spinner selection as it is.
	    	if(!Globals.mAreaName.equals("")){
	    		sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
	    	}
		}
	}
	
	/**
	 * Polls Globals.find_beacon once a second for up to n checks. It then posts BeaconHandler if a
	 * beacon was seen, or BeaconNoHandler if not; the result reaches the UI only through these
	 * posts.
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
				// With n at 3 and a beacon seen after 1.5 seconds, the loop sleeps twice and exits
				// with i at 2. With no beacon, it exits after three sleeps, when i reaches n.
				while(!Globals.find_beacon && i!=n) {
					sleep(1000);
					i++;
				}
				
			}catch(Exception e) {
				
			}
			if(Globals.find_beacon) {
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			}else {
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			}
			
		}
	}
	
	/**
	 * Set by beaconStart and cleared by the thread itself when it posts its result.
	 */
	BeaconThread beaconThread = null;
	
	public class BeaconHandler extends Handler
	{
		/**
		 * Requests the area bound to the found beacon's uuid, major and minor values.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
		}
	}
	
	
	public class BeaconNoHandler extends Handler
	{
		/**
		 * Asks whether to search again. Confirm restarts the three-second poll through
		 * beaconStart; cancel keeps the area already chosen in the spinner.
		 */
		public void handleMessage(Message msg) {
			if(progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			AlertDialog.Builder alertbox = new AlertDialog.Builder(WashStartActivity.this);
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
	 * Holds one LinearLayout per page, stacked on top of each other. Box_init adds them, and only
	 * cur_page is made visible.
	 */
	FrameLayout frameview;			//보관함 표시영역
	FrameLayout.LayoutParams box_layout;
	FrameLayout.LayoutParams boxmaster_layout;
	
	Button btn_left, btn_right, btn_open;
	TextView tv_boxno;
	Button btn_back;
	
	TextView tv_phonenum;
	TextView tv_date;
	TextView tv_user_name;
	TextView tv_user_memo;
	TextView tv_get_way;
	Spinner sp_store_choice;
	/**
	 * Adapter over arrArea. Spinner position i maps to areaCode[i] and areaName[i].
	 */
	ArrayAdapter<String> area_list;
	ArrayList<String> arrArea = new ArrayList<String>();
	
	int mUserCnt = 0;
	String[] mUsedBoxNoArray = new String[100]; 
	
	/**
	 * Runs from 0 to total_page and is moved by btn_left and btn_right.
	 */
	int cur_page = 0; // 현재 페이지..
	int box_count = 1; // 몇개의 보관함이 있는가?
	int total_page = 0; // 토탈 페이지 수..
	int row_count = 5; // 가로에 사물함이 몇개 있는가
	int col_count = 5; // 세로에 사물함이 몇개 있는가
	/**
	 * MasterBoxCol is 1-based, because Box_init compares it with col_horizontal + 1. A value of 0
	 * never matches.
	 */
	int MasterBoxCol = 0;
	int BigBoxTopNum = 0;
	int[] BigBoxTop = new int[20]; // 큰거 보관함 Top 배열
	int Box4TopNum = 0;
	int[] Box4Top = new int[20]; // 소형 4구 보관함
	int time_use_box_start = 0;
	int time_use_box_end = 0;
	String use_couple = "N";
	String area_info = "";
	
	/**
	 * A non-zero value puts the display box right after the box whose running number (StartBoxNo
	 * plus its index) equals it. A value of 0 leaves the placement to MasterBoxCol.
	 */
	int MasterBoxUpNo = 0;
	int MasterBoxHeight = 0;
	/**
	 * Pixel height of the display box, computed in Box_init.
	 */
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
	int[] BoxType = new int[200];
	
	
	boolean box_full = false;
	/**
	 * Sizes of linear_page_horizontal and linear_col_vertical. Box_init builds that many layouts
	 * each time it runs.
	 */
	int max_page = 20;
	int max_col = 100;
	
	int box_width = 96;
	int box_height = 96;
	
	int displaywidth = 0;
	int displayheight = 0;
	
	/**
	 * Columns per page. page_count advances each time col_horizontal reaches a multiple of this
	 * value.
	 */
	int show_col = 5;
	
	
	/**
	 * Indexed by box number minus StartBoxNo.
	 */
	int[] usedbox = new int[500];
	Button[] btn_box = new Button[200];
	Button[] btn_master = new Button[1]; // 전시형 보관함
	LinearLayout[] linear_page_horizontal = new LinearLayout[20];
	LinearLayout[] linear_col_vertical = new LinearLayout[100];
	/**
	 * The id of the selected button, which is its shown box number. A value of 0 means no box is
	 * selected.
	 */
	int check_btn_id = 0;
	
	int box_index = 0;
	
	/**
	 * A status of 0 blanks the detail views. btn_open starts a wash on 1, refuses on 2, and does
	 * nothing for any other value.
	 */
	int status = 0;
	String recv_phone= "";
	String send_phone= "";
	String auth_code= "";
	String start_date= "";
	char RecvType = 'B';
	String MemoText= "";
	String MemoPicUrl = "";
	
	int Type= 2;
	String WashReqId= "";
	int AreaCount = 0;
	String[] areaName = new String[500];
	String[] areaCode = new String[500];
	String[] mUserType = new String[500];
	/**
	 * Becomes true after the first layout load, so the beacon step is not repeated.
	 */
	boolean m_bFindBeacon = false;
	
	int cur_group_sel = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wash_start_activity);

		frameview = (FrameLayout)findViewById(R.id.framelayout_box);
		
		displaywidth = Globals.getDisplayWidth(this);
		displayheight = Globals.getDisplayHeight(this);
		
		mErrorHandler = new ErrorMsgHandler();

		mOpenPhoneHandler = new OpenPhoneHandler();
		mBoxSetInfoAllHandler = new BoxSetInfoAllHandler();
		mGetLockerInfoHandler = new GetLockerInfoHandler();
		mReqStartWashHandler = new ReqStartWashHandler();
		mGetMgrAreaList = new GetMgrAreaList();
		mGetBeaconArea = new GetBeaconArea();
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();
		
		btn_left = (Button)findViewById(R.id.btn_left);
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_open = (Button)findViewById(R.id.btn_open);
		tv_boxno = (TextView)findViewById(R.id.tv_boxno);
		btn_back = (Button)findViewById(R.id.btn_back);

		tv_phonenum = (TextView)findViewById(R.id.tv_phonenum);
		tv_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_user_name = (TextView)findViewById(R.id.tv_user_name);
		tv_user_memo = (TextView)findViewById(R.id.tv_user_memo);
		tv_get_way = (TextView)findViewById(R.id.tv_get_way);
		
		btn_open.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		sp_store_choice = (Spinner)findViewById(R.id.sp_store_choice);
		area_list = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Copies the chosen area into Globals, which later requests read, then loads that
				// area's box layout.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();
				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];
				cmdLocker(SMTLockerPacket.CODE_CMD_BOX_SET_INFO);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
		
		
	}
	
	/**
	 * btn_open needs a selected box. What it does then depends on the status returned by
	 * GET_LOCKER_INFO.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_open) {
			if(check_btn_id == 0){
				Globals.AlertDlg("보관함을 선택해주세요.", WashStartActivity.this);
				return;
			}else{
				if(status == 1){ // 보관중
					cmdLocker(SMTLockerPacket.CODE_CMD_REQ_START_WASH); // 세탁 시작하기
				}else if(status == 2){
					Globals.AlertDlg("세탁 의뢰함이 아닙니다.", WashStartActivity.this);
				}
			}
		} else if(v.getId() == R.id.btn_back){
			finish();
		} else if(v.getId() == R.id.btn_left){
			if(cur_page > 0){
				cur_page -= 1;
				DrawBox();
			}
			
		} else if(v.getId() == R.id.btn_right){
			// total_page is the last valid page index, so cur_page never goes past it.
			if(cur_page < total_page){
				cur_page += 1;
				DrawBox();
			}
			
		}
	}
	
	/**
	 * Shows a progress dialog that BeaconHandler or BeaconNoHandler later dismisses, then polls
	 * for up to three seconds.
	 */
	public void beaconStart() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();

		beaconThread = new WashStartActivity.BeaconThread(3);
		beaconThread.start();
	}
	
	/**
	 * Shows the parsed item fields, or blanks them when status is 0. Memos longer than 15
	 * characters get a 10 dip font instead of 13. A RecvType of 'B' reads as box pickup; any other
	 * value reads as store pickup.
	 */
	public void set_locker_info(){
		if(status == 0){
			tv_phonenum.setText("");
			tv_date.setText("");
			tv_user_name.setText("");
			tv_user_memo.setText("");
			tv_get_way.setText("");
		}else{
			tv_phonenum.setText(recv_phone);
			tv_date.setText(start_date);
			tv_user_name.setText("");
			if(MemoText.length() > 15){
				tv_user_memo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}else{
				tv_user_memo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			}
			tv_user_memo.setText(MemoText);
			
			if(RecvType == 'B'){
				tv_get_way.setText("보관함 수령");
			}else{
				tv_get_way.setText("점포 수령");
			}
		}
	}
	
	/**
	 * Replaces any progress dialog with a new one. Then, when no ConnectThread is running, it
	 * builds the packet for cmd_locker from Globals and the current fields and starts the thread.
	 * A zero command returns false before any thread starts; otherwise the call returns true
	 * whether or not a thread was started.
	 */
	private boolean cmdLocker(byte cmd_locker) 
	{
		if ( progressDlg != null )
			progressDlg.dismiss();

		try {
			mErrorID = 0;
			
			progressDlg = new ProgressDialog(WashStartActivity.this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();
	
			// Only one request runs at a time. A call made while mThread is set is not queued, and
			// nothing is sent for it.
			if ( mThread == null ) {
				
				SMTLockerPacket packet = new SMTLockerPacket();
	
				if(cmd_locker == 0) {
					return false;
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_OPEN_PHONE) {
					packet.create_open_phone("000000",'Y',Globals.mAreaCode,Globals.mBoxNo,'W',Globals.mUserPhone,'I',"000000",false,"");
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_BOX_SET_INFO) {
					packet.create_box_set_info("",Globals.mAreaCode,Globals.mUserPhone,'L');
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO) {
					packet.create_GET_LOCKER_INFO(Globals.mAreaCode,Globals.mBoxNo);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
					packet.create_get_beacon_area(Globals.beacon_uuid,Globals.beacon_Major,Globals.beacon_Minor);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_REQ_START_WASH){
					packet.create_REQ_START_WASH(Globals.mAreaCode,Globals.mUserPhone,WashReqId);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST){
					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				}else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
					packet.create_get_beacon_area(Globals.beacon_uuid,Globals.beacon_Major,Globals.beacon_Minor);
				}
				
				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		} catch ( Throwable t ) {
			t.printStackTrace();
		}
		return true;
	}
	
	
	
	/**
	 * Rebuilds the grid from the parsed layout. Boxes go top-down into vertical columns until
	 * their height percents pass 100, and columns go into horizontal page rows of show_col columns
	 * each. The display box goes either at the top of column MasterBoxCol or after box
	 * MasterBoxUpNo. This must run before DrawBox, which uses the buttons created here.
	 */
	public void Box_init(){
		int page_count=0, box_height_percent=0;	
		int col_horizontal = 0;
		// At the top of each pass, box_num_i - StartBoxNo + 1 equals i, so BoxHeightList is read
		// by box index.
		int box_num_i = StartBoxNo-1;
		boolean master_place = false;
		
		int end_box_no = box_count - LastCntMasterBoxCol + StartBoxNo - 1;
		
		for(int i = 0 ; i < btn_box.length; i++){
			btn_box[i] = null;
		}
		
		btn_master[0] = null;
		
		frameview.removeAllViews();
		
		if(box_count < 5){
			box_width = 9 * (displaywidth/10) / 5;
			box_height = 9 * (displaywidth/10) / 5;
		}
		
		LinearLayout.LayoutParams linear_horizontal_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams linear_vertical_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		for(int i = 0; i < max_page ; i++){
			linear_page_horizontal[i] = new LinearLayout(this);
			linear_page_horizontal[i].setId(1000 + i);
			linear_page_horizontal[i].setLayoutParams(linear_horizontal_params);
			linear_page_horizontal[i].setOrientation(LinearLayout.HORIZONTAL);
			linear_page_horizontal[i].removeAllViews();
		}
		
		for(int i = 0 ; i < max_col ; i ++){
			linear_col_vertical[i] = new LinearLayout(this);
			linear_col_vertical[i].setId(2000 + i);
			linear_col_vertical[i].setLayoutParams(linear_vertical_params);
			linear_col_vertical[i].setOrientation(LinearLayout.VERTICAL);
			linear_col_vertical[i].removeAllViews();
		}
		
		btn_master[0] = new Button(getApplicationContext());
		if(MasterBoxHeight > 50){
			btn_master[0].setBackgroundResource(R.drawable.box_control_full);
		}else{
			btn_master[0].setBackgroundResource(R.drawable.box_master);
		}
		
		// Seven eighths of the screen width, split over show_col + 2 slots. With a width of 1080
		// and show_col 5, this gives 945 / 7 = 135 px.
		box_width = 7 * (displaywidth/8) / (show_col + 2);
		
		// A column is half the screen width tall at 100 percent. With a width of 1080 and
		// MasterBoxHeight 40, this gives 540 * 40 / 100 = 216 px.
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
					// Maps the button's id back to its usedbox slot; with StartBoxNo 1, box 7
					// reads usedbox[6]. Only boxes marked 1 react to a tap.
					if(usedbox[v.getId()-1-(StartBoxNo-1)] == 1){
						
						for(int i = 0; i < box_count; i++){
							if(btn_box[i].getId() == v.getId()){
								btn_box[i].setBackgroundResource(R.drawable.box_select);
							}
						}
						
						// Restores the previous selection's background, so a single box stays
						// highlighted.
						if(check_btn_id != 0 && v.getId() != check_btn_id){
							for(int i = 0 ; i<box_count ; i++){
								if(btn_box[i].getId() == check_btn_id){
									btn_box[i].setBackgroundResource(R.drawable.box_empty);
								}
							}
						}
						
						// Globals.mBoxNo is the box number that GET_LOCKER_INFO and OPEN_PHONE
						// send.
						check_btn_id = v.getId();
						Globals.mBoxNo = check_btn_id+"";
						
						tv_boxno.setText(Globals.mBoxNo);
						cmdLocker(SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO);
					}
				}
			});
					
			if(MasterBoxCol == col_horizontal + 1 && LastCntMasterBoxCol > 0 && box_num_i < box_count + StartBoxNo - 1){
				box_height = (displaywidth / 10)*5 * BoxHeightList[box_num_i - StartBoxNo + 1] / 100;
				box_layout = new FrameLayout.LayoutParams(box_width, box_height);
				box_height_percent += BoxHeightList[box_num_i - StartBoxNo + 1];	
			}else{
				
				box_height = (displaywidth / 10)*5 * BoxHeightList[box_num_i - StartBoxNo + 1] / 100;
				box_layout = new FrameLayout.LayoutParams(box_width, box_height);
				box_height_percent += BoxHeightList[box_num_i - StartBoxNo + 1];
			}
			
			
			// Sums up to 100 percent fit in the current column. For example, heights 40, 40 and 30
			// put the first two boxes in one column; the third starts a new column, and its 30
			// becomes the new running sum.
			if(box_height_percent < 101){
				linear_col_vertical[col_horizontal].addView(btn_box[i], box_layout);
				
				if(i+1 == box_count){
					linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal]);
				}
			} else {
				col_horizontal += 1;
				
				// When the new column is MasterBoxCol and no MasterBoxUpNo is set, the display box
				// goes on top. At 100 percent it fills that column alone and the box moves to the
				// next column; otherwise the box shares the column and the master height counts
				// toward its sum.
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
				
				// A column is added to its page only when the next column starts, or when the last
				// box is placed.
				linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal-1]);
				// A new page starts every show_col columns; page_count is the page the next
				// finished column goes into.
				if(col_horizontal%show_col == 0){
					page_count++;
				}
				
				if(i+1 == box_count){
					linear_page_horizontal[page_count].addView(linear_col_vertical[col_horizontal]);
				}
				
				if(master_place){
					if(MasterBoxCol == col_horizontal + 1 && LastCntMasterBoxCol > 0){
						box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1] + MasterBoxHeight;
					}else{
						box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1] + MasterBoxHeight;
					}
					master_place = false;
				}else{
					box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1];
				}
			}
			
			box_num_i += 1;
			
			// Id and label are the shown number from the reply. The click listener and DrawBox
			// both look boxes up by this id.
			btn_box[i].setId(ShowBoxNoList[box_num_i - 1]);
			btn_box[i].setText(Integer.toString(ShowBoxNoList[box_num_i - 1]));
			
			
			// With MasterBoxUpNo set, the display box follows that box, moving to the next column
			// if the added height passes 100 percent.
			if(box_num_i == MasterBoxUpNo && MasterBoxUpNo != 0){
				box_height_percent += MasterBoxHeight;
				
				if(box_height_percent > 100){
					col_horizontal += 1;
				}
				
				linear_col_vertical[col_horizontal].addView(btn_master[0], boxmaster_layout);
			}
		}
			
		// total_page equals page_count, lowered by one when the last column closes a page exactly
		// and no MasterBoxUpNo is set.
		if((col_horizontal + 1) % show_col == 0){
			if(MasterBoxUpNo == 0){
				total_page = page_count-1;
			}else{
				total_page = page_count;
			}
		}else{
			total_page = page_count;
		}
		
		
		// Pages 0..page_count are added hidden and only cur_page is shown; btn_right lets cur_page
		// reach total_page.
		for(int i = 0 ; i < page_count+1 ; i ++){
			linear_page_horizontal[i].setVisibility(View.INVISIBLE);
			frameview.addView(linear_page_horizontal[i]);
		}
		linear_page_horizontal[cur_page].setVisibility(View.VISIBLE);
		
		
		// With a single page, the arrow buttons are hidden.
		if(total_page < 1){
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		}else{
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Resets every button to empty, marks each box whose usedbox value is not 1 as used, and shows
	 * only cur_page. For example, with StartBoxNo 1 and usedbox[2] at 0, the button with id 3 is
	 * drawn as used. This also clears the selection highlight, although check_btn_id keeps its
	 * value.
	 */
	public void DrawBox(){
		for(int i = 0; i < box_count ; i++){
			btn_box[i].setBackgroundResource(R.drawable.box_empty);
		}
		
		for(int i = 0; i < box_count; i++){
			if(usedbox[i] != 1){
				for(int t = 0; t < box_count; t++){
					if(btn_box[t].getId() == i+1+StartBoxNo - 1){
						btn_box[t].setBackgroundResource(R.drawable.box_used);
					}
				}
			}
		}
		
		for(int i=0; i < max_page; i++){
			linear_page_horizontal[i].setVisibility(View.INVISIBLE);
		}
		linear_page_horizontal[cur_page].setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends one packet and reads one reply on a fresh socket, then hands the result to a handler.
	 * cmdlocker_t decides which handler is used.
	 */
	class ConnectThread extends Thread 
	{
		SMTLockerPacket mPacket;
		byte cmdlocker_t = 0;
	
		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet; cmdlocker_t = cmd_locker; 
		}
	
		public void run() {
	
			Socket sock = new Socket();
			
			InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port); 
			try {
				// The connect and each read wait at most 20 seconds.
				sock.connect(netAdd, 20000);
				sock.setSoTimeout(20000);
			} catch (Throwable e1) {
				mErrorID = 0xFE;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				// Clearing mThread here makes the check below return, and lets the next cmdLocker
				// call start a thread.
				mThread = null;
			}
	
			if ( mThread != this ) 
				return;
	
			OutputStream outstream;
			try {
				outstream = sock.getOutputStream();
				outstream.flush();
				
				outstream.write(mPacket.getFullMessage());
				
				InputStream instream = sock.getInputStream();
				
				// The reply goes into the shared rPacket, which the posted handler then parses.
				rPacket = SMTLockerPacket.readPacketStream(instream);
				
				sock.close();
				// Cleared before posting, so a handler that chains a request through cmdLocker can
				// start a new thread.
				mThread = null;
	
				if ( rPacket.isPacket() ) {
					try {
						if ( rPacket.isPacket() ) {
							mErrorID = rPacket.getResultCode();
							mErrorMsg = rPacket.getDataString();
							
							// Result 0 goes to the handler for the command that was sent. Any
							// other code shows the reply's data string as the error.
							if ( mErrorID == 0x00 ) {
								if ( cmdlocker_t == SMTLockerPacket.CODE_CMD_OPEN_PHONE ) 
									mOpenPhoneHandler.sendMessage(mOpenPhoneHandler.obtainMessage());
								else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_BOX_SET_INFO)
									mBoxSetInfoAllHandler.sendMessage(mBoxSetInfoAllHandler.obtainMessage());
								else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO)
									mGetLockerInfoHandler.sendMessage(mGetLockerInfoHandler.obtainMessage());
								else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_REQ_START_WASH) 
									mReqStartWashHandler.sendMessage(mReqStartWashHandler.obtainMessage());
								else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) 
									mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
								else if(cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
						    		mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
						    	}
								else
									mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
							}else{
								mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
							}
						}else{
							
							mErrorID = 0xFD;
							mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
							mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
						}
					}catch (Throwable t) {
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
				try { sock.close(); } catch (Throwable e2) { }
				mErrorID = 0xFC;
				mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}
			// A reply clears mThread before any handler runs; an error clears it here so cmdLocker can
			// start the next request, unless a newer request already holds it.
			if (mThread == this) mThread = null;
		}
	}
	
}
