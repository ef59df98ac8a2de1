/*
 * Shows the notices for each store area the manager can pick, loading every list from the server
 * over a socket. onResume requests the manager's area list, and GetMgrAreaList fills the spinner
 * from it. Picking an area stores its code and name in Globals and requests that area's notices,
 * which GetNoticeListHandler parses into the expandable list. After the first notice list arrives,
 * the screen either offers a beacon re-search or asks the server which area the found beacon
 * belongs to, and GetBeaconArea then selects that area. Every request goes through cmdLocker and
 * one ConnectThread at a time, sharing mThread, rPacket, mErrorID/mErrorMsg and progressDlg with
 * the Handlers the thread posts to.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.Spinner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class NoticeActivity extends Activity implements OnClickListener{
	Button btn_back;
	Spinner sp_store_choice;
	ProgressDialog progressDlg = null;
	/**
	 * Non-null while a request is running; cmdLocker starts no new thread while it is set, and
	 * ConnectThread clears it when its exchange ends.
	 */
	ConnectThread mThread = null;
	/**
	 * Holds the latest server reply; ConnectThread writes it before posting to a handler, and the
	 * handler parses it, so each new request overwrites the one before.
	 */
	SMTLockerPacket rPacket = null;
	ErrorMsgHandler mErrorHandler = null;
	GetNoticeListHandler  mGetNoticeListHandler = null;
	GetMgrAreaList mGetMgrAreaList =null;
	GetBeaconArea mGetBeaconArea = null;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;
	BeaconThread beaconThread;
	int mErrorID;
	String mErrorMsg;
	int cur_notice_pos = 0;
	int NotiCount = 0;
	/**
	 * NotiId, NotiTitle, NotiType, CreateDate and NotiText are parallel arrays indexed by notice
	 * number, with NotiCount valid entries filled by GetNoticeListHandler.
	 */
	String NotiId[] = new String[50];
	String NotiTitle[] = new String[50];
	char  NotiType[] = new char[50];
	String CreateDate[] = new String[50];
	String NotiText[] = new String[50];
	CustomExpandAdapter m_listExAdapter;
	ArrayList<CustomItemObject> noticeList = new ArrayList<CustomItemObject>();
	ArrayList<ArrayList<CustomSubItem>> detailList = new ArrayList<ArrayList<CustomSubItem>>();
	ExpandableListView m_listView;
	ArrayAdapter<String> area_list;
	ArrayList<String> arrArea = new ArrayList<String>();
	int AreaCount = 0;
	/**
	 * areaName, areaCode and mUserType are parallel arrays with AreaCount valid entries; spinner
	 * position i maps to index i because arrArea is filled in the same order.
	 */
	String areaName[] = new String[500];
	String areaCode[] = new String[500];
	String mUserType[] = new String[500];
	int cur_group_sel = 0;
	/**
	 * Set once the first notice list has been handled, so the beacon step runs only once per
	 * activity instance.
	 */
	boolean m_bFindBeacon = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity);	
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		m_listView = (ExpandableListView) findViewById(R.id.listview);
		m_listView.setGroupIndicator(null);
		mErrorHandler = new ErrorMsgHandler();
		mGetNoticeListHandler  = new GetNoticeListHandler();
		mGetMgrAreaList = new GetMgrAreaList();
		mGetBeaconArea = new GetBeaconArea();
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();
		
		sp_store_choice = (Spinner) findViewById(R.id.sp_store_choice);
		area_list = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		
		sp_store_choice.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The spinner position doubles as the index into areaCode and areaName.
				cur_group_sel = sp_store_choice.getSelectedItemPosition();		
				Globals.mAreaCode = areaCode[cur_group_sel];
				Globals.mAreaName = areaName[cur_group_sel];
				// This also runs when GetBeaconArea selects an area in code, so that selection
				// reloads the notices too.
				cmdLocker(SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST);	
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// The area list is requested again each time the screen returns to the foreground.
		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {	
			finish();
		}
	}
	
	/**
	 * Shows a spinner dialog, then lets BeaconThread poll Globals.find_beacon in the background.
	 */
	public void beaconStart(){
		progressDlg = new ProgressDialog(NoticeActivity.this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();
		beaconThread = new BeaconThread(3); 
		beaconThread.start();
	}
	private class BeaconThread extends Thread 
	{ 
		private int n=0, i=0; 
		public BeaconThread(int n)  { 
			this.n = n; 
		} 
	    public void run() 
	    { 
			try 
			{ 
				// The flag is checked once a second; with n = 3 the thread gives up after three
				// one-second sleeps, about 3 seconds.
				while(!Globals.find_beacon && i != n)
				{
					sleep(1000);
					i++;
				}
			} 
			catch(Exception e) {}
			// The outcome is posted to a handler because this code runs off the main thread.
			if(Globals.find_beacon)
			{
				mBeaconHandler.sendMessage(mBeaconHandler.obtainMessage());
				beaconThread = null;
			}
			else
			{
				mBeaconNoHandler.sendMessage(mBeaconNoHandler.obtainMessage());
				beaconThread = null;
			}
	    } 
	}
	/**
	 * Replaces any open dialog with a new one, builds the packet for the given command and starts
	 * a ConnectThread. If a request is already running, only the dialog is replaced and the
	 * command is not sent. Code 0 returns false without starting a thread; every other path
	 * returns true, even after a caught exception.
	 */
	private boolean cmdLocker(final byte cmd_locker) {
		boolean result = false;
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		try {
			mErrorID = 0;
			progressDlg = new ProgressDialog(NoticeActivity.this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();
			if (mThread == null) {
				SMTLockerPacket packet = new SMTLockerPacket();
				if (cmd_locker == 0)
					return result;
				else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST)
					packet.create_get_notice_list(Globals.mAreaCode, Globals.mUserPhone,'F');
				else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_NOTICE_DETAIL)
					packet.create_get_notice_detail(Globals.mAreaCode, Globals.mUserPhone,NotiId[cur_notice_pos]);
				else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST)
					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA)
					packet.create_get_beacon_area(Globals.beacon_uuid,Globals.beacon_Major,Globals.beacon_Minor);
				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return true;
	}
	/**
	 * Rebuilds the group and child lists from the notice arrays, giving each notice one group with
	 * exactly one child that holds its text.
	 */
	public void update_notice() {
		noticeList.clear();
		detailList.clear();
		for (int i = 0; i < NotiCount; i++) {
			
			CustomItemObject noticeItem = new CustomItemObject();
			noticeItem.m_strTitle = NotiTitle[i];
			noticeItem.m_strDate = CreateDate[i];
			noticeItem.m_bExpand = false;
			noticeList.add(noticeItem);
			ArrayList<CustomSubItem> subList = new ArrayList<CustomSubItem>();
			for (int j = 0; j < 1; j++) {				
				CustomSubItem sub = new CustomSubItem();
				sub.m_strContent = NotiText[i];
				subList.add(sub);
			}
			detailList.add(subList);
		}
		// A new adapter is made on every refresh, so the list shows the rebuilt data.
		m_listExAdapter = new CustomExpandAdapter(this, noticeList, detailList);
		m_listView.setAdapter(m_listExAdapter);

		m_listView.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			public void onGroupCollapse(int pos) {
				((CustomItemObject) m_listExAdapter.getGroup(pos)).m_bExpand = false;
			}
		});

		// Expanding a group collapses all the others, so at most one notice is open; m_bExpand
		// keeps each item's state in step for the adapter.
		m_listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			public void onGroupExpand(int pos) {
				((CustomItemObject) m_listExAdapter.getGroup(pos)).m_bExpand = true;
				int groupCnt = m_listExAdapter.getGroupCount();
				for (int i = 0; i < groupCnt; i++) {
					if (i != pos) {
						m_listView.collapseGroup(i);
					}
				}
			}
		});

		// The first notice opens by default; an empty list stays as it is.
		int groupCount = m_listExAdapter.getGroupCount();
		if (groupCount > 0) {
			m_listView.expandGroup(0);
		}
	}
	/**
	 * Parses the beacon-area reply: starting at offset 5, an 11-character area code, a 2-digit
	 * name length, then the name (a length of "08" reads the next 8 characters). If parsing fails,
	 * the old area code is put back.
	 */
	public class GetBeaconArea extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {

			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			int start_pos = 5;
			String strOldCode = Globals.mAreaCode;
			try {
				Globals.mAreaCode = rPacket.getDataString(start_pos,11).trim();
				start_pos += 11;
				
				int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2;
				Globals.mAreaName = rPacket.getDataString(start_pos,area_name_num).trim();
				start_pos += area_name_num;				
			} catch (Exception e) {
				Globals.mAreaCode = strOldCode;
			}			
			// Selecting the entry with the same name fires onItemSelected, which loads that area's
			// notices.
			if(!Globals.mAreaName.equals(""))
				sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
		}
	}
	/**
	 * Parses the area list: starting at offset 5, a 3-digit count, then for each area an
	 * 11-character code, a 2-digit name length, the name and a 1-character user type. With a name
	 * length of "05", one record takes 11 + 2 + 5 + 1 = 19 characters.
	 */
	public class GetMgrAreaList extends android.os.Handler {
			@Override
			public void handleMessage(Message msg) {
				int i;
				if (progressDlg != null) {
					progressDlg.dismiss();
					progressDlg = null;
				}
				int start_pos = 5;
				
				// Names and codes are reset before parsing; mUserType is not.
				for(i=0;i<500;i++)
				{
					areaName[i] = "";
					areaCode[i] = "";
				}

				try {
					AreaCount = Integer.parseInt(rPacket.getDataString(5, 3).trim());
					start_pos += 3;
					for(i=0;i<AreaCount;i++)
					{
						areaCode[i] = rPacket.getDataString(start_pos,11).trim();
						start_pos += 11;
						
						int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
						start_pos += 2;
						areaName[i] = rPacket.getDataString(start_pos,area_name_num).trim();
						start_pos += area_name_num;
						mUserType[i] = rPacket.getDataString(start_pos,1).trim();
						start_pos ++;
					}

				} catch (Exception e) {
					// On malformed data the count drops to 0, so the spinner is emptied, and the
					// corruption message is posted.
					AreaCount = 0;
					mErrorID = 253;
					mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}
				
	
	
				// The adapter was built on arrArea, so clear() empties that list and the adds
				// below refill what the spinner shows.
				area_list.clear();
				area_list.notifyDataSetInvalidated();	
				for(i=0;i<AreaCount;i++)
				{
					arrArea.add(areaName[i]);
				}
				area_list.notifyDataSetChanged();
			}
		
			
		}
	
	/**
	 * Parses the notice list: starting at offset 5, a 3-digit count, then for each notice a
	 * 10-character id, a 2-digit title length, the title, a 1-character type, a 3-digit text
	 * length, the text and a 10-character date. Title length 12 with text length 150 gives a
	 * record of 10 + 2 + 12 + 1 + 3 + 150 + 10 = 188 characters.
	 */
	public class GetNoticeListHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {

			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}			
			int start_pos = 5;
			NotiCount = 0;
			try {
				NotiCount = Integer.parseInt(rPacket.getDataString(start_pos,3).trim());
				start_pos+=3;
				for (int i = 0; i < NotiCount; i++) {				
					NotiId[i] = rPacket.getDataString(start_pos,10).trim();
					start_pos+=10;		

					int name_num = Integer.parseInt(rPacket.getDataString(start_pos,2).trim());
					start_pos+=2;
					NotiTitle[i] = rPacket.getDataString(start_pos,name_num).trim();
					start_pos += name_num;
					
					NotiType[i] = rPacket.getDataString(start_pos,1).trim().charAt(0);
					start_pos++;
					
					name_num = Integer.parseInt(rPacket.getDataString(start_pos,3).trim());
					start_pos+=3;
					NotiText[i] = rPacket.getDataString(start_pos,name_num).trim();
					start_pos+=name_num;
					CreateDate[i] = rPacket.getDataString(start_pos,10).trim();
					start_pos+=10;
				}
			
				// The list is rebuilt only when the whole reply parses; on an exception the old
				// list stays and no error is shown.
				update_notice();
				} catch (Exception e) {

				}
			// On the first list only, either ask to search for beacons again or request the found
			// beacon's area.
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
	 * Shows whatever mErrorMsg the poster set just before sending.
	 */
	public class ErrorMsgHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			Globals.AlertDlg(mErrorMsg, NoticeActivity.this);

		}
	}
	/**
	 * Offers a new beacon search; confirming restarts beaconStart, and cancelling does nothing.
	 */
	public class BeaconNoHandler extends android.os.Handler {
		@Override
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			AlertDialog.Builder alertbox = new AlertDialog.Builder(NoticeActivity.this);		           
			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");
			alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					beaconStart();						
				}
			});		  	
		  	alertbox.setNegativeButton("취소",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
			});
		  	alertbox.show();
		}
	}
	/**
	 * A beacon was found, so ask the server which area it belongs to.
	 */
	public class BeaconHandler extends android.os.Handler {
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
	 * Makes one request/reply exchange with the server, with a 20-second limit for both connecting
	 * and reading.
	 */
	class ConnectThread extends Thread {
		SMTLockerPacket mPacket;
		byte cmdlocker_t = 0;

		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet;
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
				// After a failed connect, clearing mThread makes the check below skip the
				// exchange.
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				mThread = null;
			}
			if (mThread == this) {
				try {
					OutputStream outstream = sock.getOutputStream();
					outstream.flush();
					outstream.write(mPacket.getFullMessage());
					InputStream instream = sock.getInputStream();
					rPacket = SMTLockerPacket.readPacketStream(instream);
					sock.close();
					// mThread is cleared before dispatch so the handler can start the next request
					// through cmdLocker, as GetNoticeListHandler does for the beacon area.
					mThread = null;
					if (rPacket.isPacket()) {
						try {
							if (rPacket.isPacket()) {
								// Result code 0 means success; for any other code, the server's
								// data string becomes the message that ErrorMsgHandler shows.
								mErrorID = rPacket.getResultCode();
								mErrorMsg = rPacket.getDataString();
								if (mErrorID == 0) {
									// A command with no handler here, such as the notice-detail
									// request, falls to the error handler, which shows the reply's
									// data string.
									if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST)
										mGetNoticeListHandler.sendMessage(mGetNoticeListHandler.obtainMessage());
									else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST)
										mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
									else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA)
										mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
									else
										mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
								} else {
									mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
								}
							} else {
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
						// readPacketStream returned something that is not a packet, so this is
						// reported as a lost connection.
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
				if (mThread == this) mThread = null;
			}

		}
	}

}
