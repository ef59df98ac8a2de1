/*
 * Lets an owner-level user list, add, edit and delete the managers of the stores linked to the
 * current phone. On each resume it asks the server for those stores and fills the spinner;
 * choosing a store in the spinner requests that store's manager list. After the first manager list
 * arrives, it either asks the server which store the detected beacon belongs to and selects that
 * store, or offers a beacon rescan. Every request goes through cmdLocker, which builds a packet
 * and starts a ConnectThread. The thread stores the reply in rPacket and posts to the Handler for
 * that command, and the Handler parses rPacket on the UI thread. Store, user-type and selection
 * state is shared through Globals and through parallel arrays that the handlers fill.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class MngSettingActivity extends Activity implements onListItemClickListener {
	
    /**
     * Reply from the latest request. ConnectThread creates and fills it, and the handler it posts
     * to reads it afterwards, so each new request replaces what an earlier handler would see.
     */
    SMTLockerPacket rPacket = null;
    /**
     * Spinner dialog shared by all requests. cmdLocker and beaconStart replace it, and each
     * handler dismisses it and sets it to null.
     */
    ProgressDialog progressDlg = null;
    /**
     * Non-null while a request is in flight. cmdLocker starts a new ConnectThread only when this
     * is null, and the thread clears it once the exchange ends.
     */
    ConnectThread mThread = null;
    ErrorMsgHandler mErrorHandler = null;
    GetBeaconArea mGetBeaconArea = null;
    GetMgrAreaListHandler mGetMgrAreaListHandler = null;
    GetAreaMgrListHandler mGetAreaMgrListHandler = null;
    UpdateManagerHandler mUpdateManagerHandler = null;
    BeaconHandler mBeaconHandler = null;
    BeaconNoHandler mBeaconNoHandler = null;
    
	Button btn_back;
	Button btn_confirm;
	Spinner sp_store_choice;
	
	//팝업 다이얼로그 버튼
	Button dlg_btn_confirm;
	Button dlg_btn_cancel;
	Button dlg_btn_owner;
	Button dlg_btn_recvmsg;
	Button dlg_btn_manager;
	EditText dlg_et_phonenum;
	
	//스피너에서 선택된 매장 위치
	int cur_group_sel = 0;
	
	/**
	 * Set by ConnectThread just before it posts to ErrorMsgHandler, which shows mErrorMsg. For a
	 * non-zero server result code the message is the reply's data string.
	 */
	int mErrorID;
	String mErrorMsg;
	ArrayAdapter<String> area_list;
	ArrayList<String> arrArea = new  ArrayList<String>();

	// 서버응답- 매장관리자 소속 매장
	int AreaCount = 0;
	/**
	 * Parallel arrays indexed by spinner position. Only the first AreaCount entries come from the
	 * latest store-list reply.
	 */
	String areaName[] = new String[500];
	String areaCode[] = new String[500];
	String mUserType[] = new String[500];  //점주,관리자 구분자
	
	//비콘이 찾아졌는지 여부
	boolean m_bFindBeacon = false;
	
	//매장별 관리자 관련 변수
    private Custom_MngList_Adapter mng_adapter;
	private Custom_MngList_Data mng_data;
	private ArrayList<Custom_MngList_Data> arr_mng_data = new ArrayList<Custom_MngList_Data>();  
	
	//관리자 정보
    int mMgrCount = 0;
    /**
     * Parallel arrays indexed by list row, and so by Globals.mng_sel_pos. Only the first mMgrCount
     * entries come from the latest manager-list reply.
     */
    String mMgrPhone[] = new String[500];
    char mMgrType[] = new char[500];
    char mRecvMsg[] = new char[500];
    
    //수정할 관리자 정보
	String mModifyPhone = "";
	/**
	 * Working values of the edit dialog, sent by UPDATE_MANAGER: type 'O' or 'M', and message flag
	 * 'Y' or 'N'. They start as the add defaults.
	 */
	char mModifyMgrType = 'M';
	char mModifyRecvMsg = 'Y';
	
	Dialog mng_modify_dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mng_management_avtivity);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
        // The handlers are created here on the main thread, so their handleMessage runs on the UI
        // thread, where views and dialogs may be touched.
        mErrorHandler = new ErrorMsgHandler();
        mGetBeaconArea = new GetBeaconArea();
        mBeaconHandler = new BeaconHandler();
        mBeaconNoHandler = new BeaconNoHandler();
        mGetMgrAreaListHandler = new GetMgrAreaListHandler();
        mGetAreaMgrListHandler = new GetAreaMgrListHandler();
        mUpdateManagerHandler = new UpdateManagerHandler();
		
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 'A' marks an add. The dialog then opens blank with the defaults, and cmdLocker
				// sends the typed number as both key and new number.
				Globals.mng_cmd_type = 'A';
				// Only user types "A" and "O" may open the editor. The type is the one copied from
				// the selected store.
				if(Globals.mUserType.equals("A") || Globals.mUserType.equals("O")){ 
					//점주이상 사용 가능한 기능(추가)
					MngModifyPopup();
				}else {
					Globals.AlertDlg("점주이상 사용 가능한 기능입니다.", MngSettingActivity.this);
				}
			}			
		});
		
		// 관리자 목록 리스트
		mng_adapter = new Custom_MngList_Adapter(this, android.R.layout.simple_list_item_1, arr_mng_data);
		// List clicks come back to onListItemClick, which acts on whatever Globals.mng_cmd_type
		// and Globals.mng_sel_pos hold at that moment.
		mng_adapter.setClickHandler(this);
		ListView lv_mng = (ListView) findViewById(R.id.lv_mng);
		lv_mng.setAdapter(mng_adapter);
		lv_mng.setDivider(new ColorDrawable(Color.TRANSPARENT));
		lv_mng.setDividerHeight(3);
		
		//매장선택영역
		sp_store_choice = (Spinner) findViewById(R.id.sp_store_choice);
		// Backed directly by arrArea, so GetMgrAreaListHandler can refill arrArea and then notify
		// this adapter.
		area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
        sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes the store arrays. For example, position 2 copies
				// areaCode[2], areaName[2] and mUserType[2] into Globals, so the manager request
				// and the later permission checks use that store. Setting the selection from code,
				// as GetBeaconArea does, also runs this.
				cur_group_sel = sp_store_choice.getSelectedItemPosition(); 
				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];
				Globals.mUserType = mUserType[cur_group_sel];
				
				cmdLocker(SMTLockerPacket.CODE_CMD_GET_AREA_MGR_LIST);  //선택된 매장의 관리자 목록 요청
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
        });       
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on every return to the foreground, so the store list is fetched again each
		// time, not only at first launch.
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);  //서버에서 내정보 받아오자~
	}
	
	@Override
	public void onListItemClick() {
		// A delete skips the dialog. The selected row's number goes out straight away, along with
		// whatever type and message flag the dialog values last held.
		if(Globals.mng_cmd_type == 'D'){
			if(Globals.mUserType.equals("A")||Globals.mUserType.equals("O")){  //점주 이상만 사용가능 기능
				mModifyPhone = mMgrPhone[Globals.mng_sel_pos];  //삭제할 전화번호
				cmdLocker(SMTLockerPacket.CODE_CMD_UPDATE_MANAGER);
			}else {
				Globals.AlertDlg("점주이상 사용 가능한 기능입니다.", MngSettingActivity.this);
			}
		}else{
			if(Globals.mUserType.equals("A")||Globals.mUserType.equals("O")){  //점주 이상만 사용가능 기능
				MngModifyPopup();
			}else {
				Globals.AlertDlg("점주이상 사용 가능한 기능입니다.", MngSettingActivity.this);
			}
		}
	}
	
	//비콘 검색 쓰레드 실행
	BeaconThread beaconThread;
	/**
	 * Shows a spinner and starts a BeaconThread that polls Globals.find_beacon. The result arrives
	 * at BeaconHandler or BeaconNoHandler.
	 */
	public void beaconStart() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();
		beaconThread = new BeaconThread(3);
		beaconThread.start();
	}
	
	//매니저 정보 수정 팝업
	public void MngModifyPopup(){
		// A new Dialog is built on each call, and the dlg_ fields are rebound to its views.
		// Listeners below therefore always refer to the dialog that is open.
		mng_modify_dialog = new Dialog(this);
		mng_modify_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mng_modify_dialog.setContentView(R.layout.mng_modify_popup);
		
		dlg_btn_confirm = (Button)mng_modify_dialog.findViewById(R.id.btn_confirm);
		dlg_btn_cancel = (Button)mng_modify_dialog.findViewById(R.id.btn_cancel);
		dlg_btn_owner = (Button)mng_modify_dialog.findViewById(R.id.btn_owner);
		dlg_btn_recvmsg = (Button)mng_modify_dialog.findViewById(R.id.btn_recvmsg);
		dlg_btn_manager = (Button)mng_modify_dialog.findViewById(R.id.btn_manager);
		dlg_et_phonenum = (EditText)mng_modify_dialog.findViewById(R.id.et_phonenum);
		// For 'M', the number, type and flag come from row mng_sel_pos. For anything else the
		// dialog starts blank with 'M' and 'Y'.
		if(Globals.mng_cmd_type == 'M'){  //기존 등록된 사용자 수정
			dlg_et_phonenum.setText(mMgrPhone[Globals.mng_sel_pos]);
			mModifyMgrType = mMgrType[Globals.mng_sel_pos];
			mModifyRecvMsg = mRecvMsg[Globals.mng_sel_pos];
		}else{  //관리자 추가 기능
			dlg_et_phonenum.setText("");
			mModifyMgrType = 'M';
			mModifyRecvMsg = 'Y';
		}

		//버튼 눌림 표시
		if(mModifyMgrType == 'O'){
			dlg_btn_owner.setBackgroundResource(R.drawable.button_check_box_dn);
			dlg_btn_manager.setBackgroundResource(R.drawable.button_check_box_up);
		}else if(mModifyMgrType == 'M'){
			dlg_btn_owner.setBackgroundResource(R.drawable.button_check_box_up);
			dlg_btn_manager.setBackgroundResource(R.drawable.button_check_box_dn);
		}
		
		 if(mModifyRecvMsg == 'Y'){
			 dlg_btn_recvmsg.setBackgroundResource(R.drawable.button_check_box_dn);
		 }else{
			 dlg_btn_recvmsg.setBackgroundResource(R.drawable.button_check_box_up);
		 }
		
		 //확인 버튼 눌린경우
		dlg_btn_confirm.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 mng_modify_dialog.dismiss();   //창닫기
				 String input_phone_num = dlg_et_phonenum.getText().toString();
				 // Removes the dashes added by the formatting watcher, so "010-1234-5678" becomes
				 // "01012345678". That is the form that is compared with stored numbers and sent.
				 mModifyPhone = input_phone_num.replace("-","");  //  - 제거하기
				 Log.i("전화번호 변경", mModifyPhone+" 기존번호:"+mMgrPhone[Globals.mng_sel_pos]);
				 
				 // These length checks count the raw text, dashes included. A full formatted
				 // number such as "010-1234-5678" is 13 characters.
				 if(input_phone_num.length() == 0){
					 Globals.AlertDlg("휴대폰 번호를 입력하세요.", MngSettingActivity.this);
				 }else if(input_phone_num.length() < 11){
					 Globals.AlertDlg("휴대폰 번호를 확인하세요.", MngSettingActivity.this);
				 }else if (CheckPhoneNum(mModifyPhone) && Globals.mng_cmd_type == 'A'){  //관리자 추가시 이미 등록된 번호면 경고창
					 Globals.AlertDlg("이미 등록된 휴대폰 번호입니다.", MngSettingActivity.this);
				 }else{
					 // cmdLocker builds the packet at once, reading
					 // mMgrPhone[Globals.mng_sel_pos], so the reset on the next line does not
					 // affect this request.
					 cmdLocker(SMTLockerPacket.CODE_CMD_UPDATE_MANAGER);  //관리자 정보 Update
				 }
				 // Reset after every confirm, whether or not a request was sent.
				 Globals.mng_sel_pos = 0;  //선택 위치 초기화
			 }
		 });
		 
		 //취소 버튼 눌린경우
		dlg_btn_cancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 mng_modify_dialog.dismiss();
				 Globals.mng_sel_pos = 0;  //선택 위치 초기화
			 }
		 });
		
		//점주 권한
		dlg_btn_owner.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Only user type "A" may grant owner type 'O'. Type "O" users can only set
				 // manager type 'M'.
				 if(Globals.mUserType.equals("A")){  //통합관리자만 가능
					 mModifyMgrType = 'O';
					 dlg_btn_owner.setBackgroundResource(R.drawable.button_check_box_dn);
					 dlg_btn_manager.setBackgroundResource(R.drawable.button_check_box_up);
				 }else {
					 Globals.AlertDlg("점주 관리는 통합관리자만 가능합니다.", MngSettingActivity.this);
				 }
			 }
		 });

		//관리
		dlg_btn_manager.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 mModifyMgrType = 'M';
				 dlg_btn_owner.setBackgroundResource(R.drawable.button_check_box_up);
				 dlg_btn_manager.setBackgroundResource(R.drawable.button_check_box_dn);
			 }
		 });
		 
		 //메세지 받기
		dlg_btn_recvmsg.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Toggles between 'Y' and 'N' and keeps the check box in step.
				 if(mModifyRecvMsg == 'Y'){
					 dlg_btn_recvmsg.setBackgroundResource(R.drawable.button_check_box_up);
					 mModifyRecvMsg = 'N';
				 }else{
					 dlg_btn_recvmsg.setBackgroundResource(R.drawable.button_check_box_dn);
					 mModifyRecvMsg = 'Y';
				 }
			 }
		 });
		
		 //전화번호 형식 변환 작업
		 dlg_et_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		 // The formatting watcher inserts the dashes. The second watcher rejects text that is too
		 // long or has a wrong prefix by restoring the previous text.
		 dlg_et_phonenum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		 dlg_et_phonenum.addTextChangedListener(new TextWatcher() {
			 // Snapshot taken in beforeTextChanged. It is the text restored when an edit is
			 // rejected.
			 String beforeText = "";
			 String endText = ""; //변환된 문자열
			 
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().equals("")) {
					// More than 13 characters, one past the formatted "010-1234-5678", restores
					// the previous text, with the cursor placed before its last character.
					if (s.length() > 13) {
						dlg_et_phonenum.setText(beforeText);
						dlg_et_phonenum.setSelection(beforeText.length()-1);
					}else if (s.length() == 1) {
						if (!s.toString().equals("0")) {
							dlg_et_phonenum.setText(beforeText);
							dlg_et_phonenum.setSelection(0);
						}
					}else if (s.length() == 2) {
						if (!s.toString().equals("01")) {
							dlg_et_phonenum.setText(beforeText);
							dlg_et_phonenum.setSelection(1);
						}
					}else if (s.length() == 3) {
						if (!s.toString().equals("010") && !s.toString().equals("016") && !s.toString().equals("017") && !s.toString().equals("018") && !s.toString().equals("019")) {
							dlg_et_phonenum.setText(beforeText);
							dlg_et_phonenum.setSelection(2);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		 });
        mng_modify_dialog.show();
	}	          
        
    //매니저 전화번호 존재여부 확인
    public boolean CheckPhoneNum(String input_num){
		boolean bret = false;
		int i;
		for(i=0 ; i < mMgrCount; i++)  {
            if(input_num.equals(mMgrPhone[i])){
            	bret = true;
            	break;
            }
		}
		return bret;
    }
	 
    /**
     * Replaces the progress dialog, then, if no request is in flight, builds the packet for
     * cmd_locker and starts a ConnectThread. It returns false only for code 0; otherwise true,
     * even when nothing was sent.
     */
    private boolean cmdLocker(byte cmd_locker)  
    {
        if (progressDlg != null) {
            progressDlg.dismiss();
        }
        
        try {
            mErrorID = 0;
            
            progressDlg = new ProgressDialog(this);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
            progressDlg.show();
           
            // With a request already in flight, the call shows the progress dialog but sends
            // nothing. That dialog is dismissed by the handler of the pending request.
            if (mThread == null) { 
                SMTLockerPacket packet = new SMTLockerPacket();

                if (cmd_locker == 0) return false;                 
                else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA){ //비콘영역 산출
                	packet.create_get_beacon_area(Globals.beacon_uuid, Globals.beacon_Major, Globals.beacon_Minor);
                }
                else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST){ //매장 관리자로 지정된 매장
                	packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
                }
                else if(cmd_locker == SMTLockerPacket.CODE_CMD_GET_AREA_MGR_LIST){ //지정된 매장 관리자
                	packet.create_GET_AREA_MGR_LIST(Globals.mAreaCode, Globals.mUserPhone);
                }
                else if(cmd_locker == SMTLockerPacket.CODE_CMD_UPDATE_MANAGER){ //관리자 정보 변경(추가/삭제/변경)
                	// An edit sends the row's current number as the key and mModifyPhone as the
                	// new number. Add and delete pass mModifyPhone in both places.
                	if(Globals.mng_cmd_type == 'M')	packet.create_UPDATE_MANAGER(Globals.mAreaCode, Globals.mng_cmd_type, mMgrPhone[Globals.mng_sel_pos], mModifyMgrType, mModifyRecvMsg, mModifyPhone);
                	else packet.create_UPDATE_MANAGER(Globals.mAreaCode, Globals.mng_cmd_type, mModifyPhone, mModifyMgrType, mModifyRecvMsg, mModifyPhone);
                }
                
                // 쓰레드 생성 및 실행                
                mThread = new ConnectThread(packet, cmd_locker);
                mThread.start();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return true;
    }    

    
    //현재 위치한 비콘의 정보를 가져오자
    public class GetBeaconArea extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }

            // Reply layout from offset 5: an 11-character area code, a 2-digit name length, then
            // the name. A length of "08" reads 8 characters from offset 18.
            int start_pos = 5;
            int area_name_num = 0;
            // A parse failure leaves the Globals values set before it and skips the rest.
            try{
            	Globals.mAreaCode = rPacket.getDataString(start_pos, 11).trim();
            	start_pos += 11;
            	area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim()); //매장 이름자릿수
            	start_pos += 2;
            	Globals.mAreaName = rPacket.getDataString(start_pos,area_name_num).trim();  //매장 이름
            }catch(Exception e){
            }
            
            //매장명을 스피너에 셋팅
            if(!Globals.mAreaName.equals("")){
            	// Selecting the matching spinner entry fires onItemSelected, which updates Globals
            	// from the arrays and requests that store's managers.
            	sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
            }
        }
    }
	
	//매장 관리자로 지정된 매장 리스트
    public class GetMgrAreaListHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            
            int i = 0;
            int start_pos = 5;
            int area_name_num = 0;
            
            // Clears names and codes, so stores from an earlier reply beyond the new count are not
            // shown. mUserType is not cleared here.
            for(i=0 ; i < 500; i++)  {
               areaName[i] = "";
               areaCode[i] = "";
            }
            
            try{
            	// Layout: a 3-digit count at offset 5, then for each store an 11-character code, a
            	// 2-digit name length, the name and a 1-character user type. With count "002", the
            	// first code spans offsets 8 to 18, its name length 19 to 20, and its name starts
            	// at 21.
            	AreaCount = Integer.parseInt(rPacket.getDataString(5, 3).trim());
            	start_pos+=3;
            	// On any parse exception the loop stops, and the entries parsed before it remain
            	// in the arrays.
            	for(i=0 ; i < AreaCount; i++)  {
            		areaCode[i] = rPacket.getDataString(start_pos, 11).trim();
            		start_pos+=11;
            		area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
            		start_pos+=2;
            		areaName[i] = rPacket.getDataString(start_pos,area_name_num).trim();
            		start_pos+=area_name_num;
            		mUserType[i] = rPacket.getDataString(start_pos,1).trim(); //소속정보
            		start_pos+=1;
            	}
            	
            }catch(Exception e){	
            }
            
            //매장명을 스피너에 셋팅
            area_list.clear();
    		// Clearing the adapter empties arrArea, the list it wraps. The loop then adds to
    		// arrArea directly, and notifyDataSetChanged shows the new entries.
    		area_list.notifyDataSetInvalidated();
            for(i=0 ; i < AreaCount; i++)  {
            	arrArea.add(areaName[i]);
            }
            area_list.notifyDataSetChanged();
        }
    }
    
    //매장의 관리자 리스트를 핸들링 한다
    public class GetAreaMgrListHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }
 
            int i = 0;
            int start_pos = 5;
            String mgr_type = "";
            boolean recv_msg = false;
            
            for(i=0 ; i < 500; i++)  {
               mMgrPhone[i] = "";
               mMgrType[i] = 'M';
               mRecvMsg[i] = 'N';
            }
            
            try{
            	// Layout: a 3-digit count at offset 5, then 14 characters per manager (a
            	// 12-character phone, a type character and a message flag). Entry i therefore
            	// starts at offset 8 + 14*i.
            	mMgrCount = Integer.parseInt(rPacket.getDataString(5, 3).trim());

            	start_pos+=3;
            	for(i=0 ; i < mMgrCount; i++)  {
            		mMgrPhone[i] = rPacket.getDataString(start_pos, 12).trim();
            		start_pos+=12;
            		// charAt(0) throws on a blank field, which ends parsing at that entry through
            		// the catch below.
            		mMgrType[i] = rPacket.getDataString(start_pos,1).trim().charAt(0);
            		start_pos+=1;
            		mRecvMsg[i] = rPacket.getDataString(start_pos,1).trim().charAt(0);
            		start_pos+=1;
            	}
            	
            }catch(Exception e){	
            }
            
            //리스트에 매장 관리자 출력
            arr_mng_data.clear();
    		mng_adapter.notifyDataSetChanged();
            for(i=0 ; i < mMgrCount; i++)  {
            	if(mMgrType[i] == 'O'){
                	mgr_type = "점주";
                }else if(mMgrType[i] == 'M'){
                	mgr_type = "관리자";
                }
            	if(mRecvMsg[i] == 'Y'){
            		recv_msg = true;
                }else{
                	recv_msg = false;
                }
            	
            	// Each row shows the phone, the type label and whether messages are received. The
            	// adapter reads arr_mng_data.
            	mng_data = new Custom_MngList_Data(mMgrPhone[i], mgr_type, recv_msg);
            	arr_mng_data.add(mng_data);
            }
            mng_adapter.notifyDataSetChanged();
           
            //비콘 위치 세팅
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
	
	//관리자 정보 업데이트 처리
    public class UpdateManagerHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            
 			// The text follows Globals.mng_cmd_type: 'D' delete, 'A' add, anything else change.
 			// Confirming reloads the store list from the server.
 			AlertDialog.Builder alertbox = new AlertDialog.Builder(MngSettingActivity.this);   
 			if(Globals.mng_cmd_type == 'D')	alertbox.setMessage("삭제되었습니다");
 			else if(Globals.mng_cmd_type == 'A') alertbox.setMessage("추가되었습니다");
 			else alertbox.setMessage("변경되었습니다");
 			alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
 					@Override																		
 					public void onClick(DialogInterface dialog, int which) { 
 						cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);  //내정보 다시받자~
 					}
 				});
 				alertbox.show();         
		}
    }
	
    public class ErrorMsgHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            
           // Shows the message the thread stored last: a connection, damage or disconnect text, or
           // the server's own data string.
           Globals.AlertDlg(mErrorMsg, MngSettingActivity.this);
        }
    }        

    
    /**
     * One request per thread. It connects, writes the packet and reads until rPacket holds a
     * complete packet, the stream ends or the buffer fills. It then posts to the handler for
     * cmdlocker_t, or to ErrorMsgHandler.
     */
    class ConnectThread extends Thread {
        
    	byte cmdlocker_t = 0;
        SMTLockerPacket mPacket;
        
        public ConnectThread (SMTLockerPacket packet, byte cmd_locker) {
            mPacket = packet;    
            cmdlocker_t = cmd_locker;
        }
                
        public void run()
        {
            Socket sock = new Socket();
            InetSocketAddress netAdd;
            OutputStream outstream;
            InputStream instream;
            
            netAdd = new InetSocketAddress(Globals.add, Globals.port);
            
            try {
                // 20*1000 ms, so 20 seconds, is used both as the connect timeout and as the read
                // timeout.
                sock.connect(netAdd, 20*1000);
                sock.setSoTimeout(20*1000);
            }
            catch (Throwable e) {
                mErrorID = 0xFE;
                mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
                mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                // Clearing mThread makes the mThread == this test below fail, so nothing is sent
                // after a failed connect.
                mThread = null;
            }
            
            if (mThread == this) {
                try {
                    outstream = sock.getOutputStream();
                    outstream.flush();
                    outstream.write(mPacket.getFullMessage());
                    
                    instream = sock.getInputStream();
                    // Reads accumulate in one 5000-byte buffer. Each read appends at ntotnread,
                    // and create_result is handed the whole prefix received so far.
                    byte[] buf = new byte[5000];
                    int nread = 0;
                    int ntotnread = 0;
                    
                    rPacket = new SMTLockerPacket();
                    while (!rPacket.isPacket() && nread >= 0) {
                        nread = instream.read(buf, ntotnread, buf.length - ntotnread);
                        if (nread > 0) {
                            ntotnread += nread;
                            rPacket.create_result(buf, ntotnread);
                            
                            // A full buffer ends the loop even when rPacket is not yet a complete
                            // packet.
                            if (ntotnread >= buf.length) {
                                nread = -1;
                            }
                        }
                        
                        Thread.sleep(10);
                    }
                                
                    sock.close();
                    // mThread is cleared before any handler is posted, so a handler that calls
                    // cmdLocker, as GetAreaMgrListHandler does for the beacon area, can start a
                    // new thread.
                    mThread = null;
                    
                    if (ntotnread > 0) {
                        byte[] msg = new byte[ntotnread];
                        System.arraycopy(buf, 0, msg, 0, ntotnread);
                    
                        try {
                            if (rPacket.isPacket()) {
                                // A result code of 0 routes to the handler for the command sent.
                                // Any other code routes to ErrorMsgHandler with the reply's data
                                // string.
                                mErrorID = rPacket.getResultCode();
                                mErrorMsg = rPacket.getDataString();
                                if (mErrorID == 0) {
                                    if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) { //비콘 영역 정보
                                    	mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
                                    }
                                  
                                    else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) { //매장관리자 부분
                                    	mGetMgrAreaListHandler.sendMessage(mGetMgrAreaListHandler.obtainMessage());
                                    }
                                    else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_AREA_MGR_LIST) { //매장 관리자 정보
                                    	mGetAreaMgrListHandler.sendMessage(mGetAreaMgrListHandler.obtainMessage());
                                    }
                                    else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_UPDATE_MANAGER) { //관리자 정보 업데이트
                                    	mUpdateManagerHandler.sendMessage(mUpdateManagerHandler.obtainMessage());
                                    }
                                    
                                    else {
                                        mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                                    }
                                    
                                }
                                else {
                                    mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                                }
                            }
                            else {
                                // 253 means bytes arrived but did not form a complete packet, or
                                // checking them threw. 252 below means no bytes arrived or the
                                // exchange threw.
                                mErrorID = 253;
                                mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
                                mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                            }
                        } catch (Throwable e) {
                            mErrorID = 253;
                            mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
                            mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                        }
                    }
                    else {
                        mErrorID = 252;
                        mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
                        mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                    }
                }
                catch (Throwable e) {
                    try { sock.close(); } catch (Throwable e2) { }
                    mErrorID = 252;
                    mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
                    mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                }
                
                // Clears mThread on paths that did not already clear it, unless another thread has
                // taken its place.
                if (mThread == this) mThread = null;   
            }
        }        
    };
    

	// 비콘 검색
	public class BeaconHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {		
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			//비콘으로 담당매장 판단
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_BEACON_AREA);
		}
	}	
	
	// 비콘 검색 쓰레드
	private class BeaconThread extends Thread { 
		/**
		 * n is the number of one-second waits allowed. i counts the waits done so far.
		 */
		private int n = 0; // 시도 횟수
		private int i = 0; // 현재 시도 중인 수

		public BeaconThread(int n) {
			this.n = n;
		} 

		public void run() { 
			try {   
				// With n = 3, it checks the flag at start and after each of up to three one-second
				// sleeps, so it gives up after about 3 seconds.
				while(!Globals.find_beacon && i != n) {
					sleep(1000);    
					i++;   
				}
			} catch (Exception e) {}
			
			// The thread cannot touch the UI, so it reports its result by posting to one of the
			// two handlers.
			if(Globals.find_beacon) {
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			} else { 
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			} 
		}
	}

	/**
	 * Offers a rescan when no beacon was found. Confirming calls beaconStart again; cancelling
	 * leaves the current spinner selection in place.
	 */
	public class BeaconNoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			AlertDialog.Builder alertbox = new AlertDialog.Builder(MngSettingActivity.this);
			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");
			alertbox.setPositiveButton("확인",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							beaconStart();
						}
					});
			alertbox.setNegativeButton("취소",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertbox.show();
		}
	}		
}
