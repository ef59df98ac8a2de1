/*
 * Shows a manager an area's lockers as a paged grid of buttons, and lets them open, empty or edit
 * one box, open every box, or send wash messages for it. Every server exchange goes through
 * cmdLocker, which builds one SMTLockerPacket and starts a ConnectThread. That thread writes the
 * packet, reads one reply into the shared rPacket and posts to the Handler for that command; the
 * Handler runs on the UI thread, parses rPacket, and then updates the screen or starts the next
 * command. At startup, onResume fetches the area list, a spinner selection loads that area's
 * layout, and the first layout starts a beacon lookup.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Fields are shared between the UI thread and worker threads: ConnectThread writes rPacket,
 * mErrorID, mErrorMsg and mThread, and the handlers read them after a message is posted.
 */
public class BoxManagementActivity extends Activity implements View.OnClickListener {
	/**
	 * Last reply read by ConnectThread; each handler parses its data string starting at offset 5.
	 */
	SMTLockerPacket rPacket = null;
	/**
	 * Single progress dialog slot: cmdLocker and beaconStart replace it, and every handler
	 * dismisses it and sets it to null.
	 */
	ProgressDialog progressDlg = null;
	/**
	 * Non-null while a request is in flight; cmdLocker builds and sends nothing while it is set,
	 * and ConnectThread clears it before posting the result so the handler can issue a follow-up
	 * command.
	 */
	ConnectThread mThread = null;
	

		/**
		 * Command code held in this class rather than in SMTLockerPacket; it is sent as an open
		 * request for box number all_open_box_index, and its replies are routed to
		 * AllOpenPhoneHandler.
		 */
		final byte CODE_CMD_ALL_OPEN_PHONE = 23;
	
	/**
	 * 1-based index of the next box in the open-all chain; the confirm button resets it to 1, and
	 * AllOpenPhoneHandler raises it after each success.
	 */
	int all_open_box_index = 1;
	
	/**
	 * Result code of the last exchange; 252 to 254 are set locally for connection and parse
	 * failures, otherwise it holds the server's result code.
	 */
	int mErrorID;
	String mErrorMsg;
	ErrorMsgHandler mErrorHandler = null;
	AllOpenPhoneHandler mAllOpenPhoneHandler = null;
	OpenPhoneHandler mOpenPhoneHandler = null;
	BoxSetInfoAllHandler mBoxSetInfoAllHandler = null;
	GetLockerInfoHandler mGetLockerInfoHandler = null;
	ModifyBoxHandler mModifyBoxHandler = null;
	ReturnLockerHandler mReturnLockerHandler = null;
	SendMsgNewWashHandler mSendMsgNewWashHandler = null;
	SendMsgEndWashHandler mSendMsgEndWashHandler = null;
	GetBeaconArea mGetBeaconArea = null;
	GetMgrAreaList mGetMgrAreaList = null;
	BeaconHandler mBeaconHandler = null;
	BeaconNoHandler mBeaconNoHandler = null;

	TextView tv_boxno, tv_box_condition, tv_phonenum, tv_date, tv_user_memo, tv_authcode, tv_get_way;
	Button btn_modify_number, btn_modify_date, btn_send_authcode;
	Button btn_all_open, btn_open, btn_return;
	Button btn_left, btn_right, btn_back;
	FrameLayout frameview;
	Spinner sp_store_choice;

	/**
	 * Per-box state from the layout reply, indexed by box number minus StartBoxNo; DrawBox draws
	 * 1, 2 and 3 as used and any other value as empty.
	 */
	int[] usedbox = new int[500];
	/**
	 * Sized 200, which is also the largest locker count BoxSetInfoAllHandler accepts.
	 */
	Button[] btn_box = new Button[200];
	Button[] btn_master = new Button[1];
	/**
	 * Sized to max_page (20) pages and max_col (100) columns; Box_init recreates every one of them
	 * on each layout load.
	 */
	LinearLayout[] linear_page_horizontal = new LinearLayout[20];
	LinearLayout[] linear_col_vertical = new LinearLayout[100];

	int check_btn_id = 0; // 선택한 보관함 id
	/**
	 * Index of the visible page; btn_left and btn_right keep it between 0 and total_page.
	 */
	int cur_page = 0;
	/**
	 * Number of boxes in the last layout; it starts at 1, so the first reset loop in
	 * BoxSetInfoAllHandler clears only slot 0.
	 */
	int box_count = 1;
	int total_page = 0;
	int row_count = 5;
	int col_count = 5;
	/**
	 * 1-based column that receives the master button when MasterBoxUpNo is 0.
	 */
	int MasterBoxCol = 0;
	int BigBoxTopNum = 0;
	int[] BigBoxTop = new int[20];
	int Box4TopNum = 0;
	int[] Box4Top = new int[20];
	int time_use_box_start = 0;
	int time_use_box_end = 0;
	String use_couple = "N";
	String area_info = "";
	/**
	 * When non-zero, the running box number after which the master button is stacked; 0 places it
	 * at the top of column MasterBoxCol.
	 */
	int MasterBoxUpNo = 0;
	/**
	 * Master box height as a percentage of a column; Box_init turns it into pixels in
	 * MasterBoxHeightSize.
	 */
	int MasterBoxHeight = 0;
	int MasterBoxHeightSize = 0;
	/**
	 * Height of each box as a percentage of a column; Box_init starts a new column once the
	 * running sum passes 100.
	 */
	int[] BoxHeightList = new int[200];
	int MaxLocker = 0;
	int CurrUseLocker = 0;
	int LastCntMasterBoxCol = 0;
	/**
	 * Number of the first box; a button id minus StartBoxNo gives its usedbox index.
	 */
	int StartBoxNo = 1;
	int WashPackCnt = 0;
	int WashBagCnt = 0;
	int WashDuration = 0;
	/**
	 * Number shown on each box; Box_init also uses it as the button id, so it becomes
	 * Globals.mBoxNo when the box is tapped.
	 */
	int[] ShowBoxNoList = new int[200];
	int[] BoxType = new int[200];
	boolean box_full = false;
	int max_page = 20;
	int max_col = 100;
	int box_width = 96;
	int box_height = 96;
	int displaywidth = 0;
	int displayheight = 0;
	/**
	 * Columns per page; Box_init divides seven eighths of the screen width by show_col + 2 to get
	 * a column's width.
	 */
	int show_col = 5;
	int box_index = 0;

	Dialog phone_change_dialog = null;
	
	BeaconThread beaconThread;

	ArrayAdapter<String> area_list;
	private ArrayAdapter wash_adapter;
	private String wash_data;
	private ArrayList<String> arr_wash_data = new ArrayList<String>();

	FrameLayout.LayoutParams box_layout;
	FrameLayout.LayoutParams boxmaster_layout;

	int cur_group_sel = 0;

	/**
	 * Backing list of area_list; a spinner position maps straight into areaCode and areaName,
	 * which GetMgrAreaList fills in the same order.
	 */
	ArrayList<String> arrArea = new ArrayList<String>();
	int AreaCount = 0;
	String[] areaName = new String[500];
	String[] areaCode = new String[500];
	String[] mUserType = new String[500];

	/**
	 * Set after the first layout load, so the beacon check runs once per activity instance.
	 */
	boolean m_bFindBeacon = false;
	Button btn_phone_modify_confirm;
	Button btn_date_modify;
	Button btn_time_modify;
	Button btn_date_modify_confirm;
	Button btn_phone_modify_cancel;
	Button btn_date_modify_cancel;
	/**
	 * Box state from GetLockerInfoHandler: 0 is the empty view, 1 selects the new-wash message and
	 * 2 the end-wash message for the auth-code button; it is also sent with RETURN_LOCKER.
	 */
	int status = 0;
	char cur_status;

	EditText et_modify_phone;

	String recv_phone = "";
	String send_phone = "";
	String auth_code = "";
	String start_date = "";
	/**
	 * 'B' selects the first pickup label in set_locker_info; any other value selects the second.
	 */
	char RecvType = 'B';
	String MemoText = "";
	String MemoPicUrl = "";
	int Type = 2;
	String WashReqId = "";

	String modify_phone = "";
	char set_status = '0';
	/**
	 * 'P' when the phone dialog confirms and 'D' when the date dialog does; it is sent with every
	 * MODIFY_BOX.
	 */
	char set_type = 'P';

	Dialog date_modify_dialog = null;

	String m_month = "", m_day = "", m_hour = "", m_minute = "";
	/**
	 * org_full_date is tv_date's text when the date dialog opens; modify_full_date is the date
	 * button text, a space, the time button text and ":00".
	 */
	String org_full_date = "";
	String modify_full_date = "";
	/**
	 * Parsed from org_full_date by Get_org_date; they seed the date and time pickers.
	 */
	int org_year = 0;
	int org_month = 0;
	int org_date = 0;
	int org_hour = 0;
	int org_minute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.box_management_activity);

		frameview = (FrameLayout) findViewById(R.id.framelayout_box);

		// All box and master sizes in Box_init are derived from this width.
		displaywidth = Globals.getDisplayWidth(BoxManagementActivity.this);
		displayheight = Globals.getDisplayHeight(BoxManagementActivity.this);

		// The handlers are constructed on the UI thread, so they bind to its looper, and every
		// message ConnectThread or BeaconThread posts is handled where views may be touched.
		mErrorHandler = new ErrorMsgHandler();
		mAllOpenPhoneHandler = new AllOpenPhoneHandler();
		mOpenPhoneHandler = new OpenPhoneHandler();
		mBoxSetInfoAllHandler = new BoxSetInfoAllHandler();
		mGetLockerInfoHandler = new GetLockerInfoHandler();
		mModifyBoxHandler = new ModifyBoxHandler();
		mReturnLockerHandler = new ReturnLockerHandler();
		mSendMsgNewWashHandler = new SendMsgNewWashHandler();
		mSendMsgEndWashHandler = new SendMsgEndWashHandler();
		mGetBeaconArea = new GetBeaconArea();
		mBeaconHandler = new BeaconHandler();
		mBeaconNoHandler = new BeaconNoHandler();
		mGetMgrAreaList = new GetMgrAreaList();
		
		

		tv_boxno = (TextView) findViewById(R.id.tv_boxno);
		tv_box_condition = (TextView) findViewById(R.id.tv_box_condition);
		tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_user_memo = (TextView) findViewById(R.id.tv_user_memo);
		tv_authcode = (TextView) findViewById(R.id.tv_authcode);
		tv_get_way = (TextView) findViewById(R.id.tv_get_way);

		btn_modify_number = (Button) findViewById(R.id.btn_modify_number);
		btn_modify_date = (Button) findViewById(R.id.btn_modify_date);
		btn_send_authcode = (Button) findViewById(R.id.btn_send_authcode);

		btn_all_open = (Button) findViewById(R.id.btn_all_open);
		btn_open = (Button) findViewById(R.id.btn_open);
		btn_return = (Button) findViewById(R.id.btn_return);

		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_back = (Button) findViewById(R.id.btn_back);

		// Left and right paging go through the activity's own onClick.
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);

		btn_modify_number.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone_change_dlg();
			}
		});

		btn_modify_date.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				modify_date_dlg();

			}
		});

		btn_send_authcode.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				make_msg();
				// make_msg refreshes both texts first; status picks which one goes out, and status
				// 0 sends nothing.
				if (status == 1) {
					cmdLocker(SMTLockerPacket.CODE_CMD_SEND_MSG_NEW_WASH);
				} else if (status == 2) {
					cmdLocker(SMTLockerPacket.CODE_CMD_SEND_MSG_END_WASH);
				}
			}
		});

		btn_all_open.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(BoxManagementActivity.this);
				alertbox.setMessage("모든 보관함을 열겠습니까?");
				alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restart the chain at box 1; each success in AllOpenPhoneHandler opens
						// the next box.
						all_open_box_index = 1;
						cmdLocker(CODE_CMD_ALL_OPEN_PHONE);
					}
				});
				alertbox.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertbox.show();
			}
		});

		btn_open.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(BoxManagementActivity.this);
				alertbox.setMessage(Globals.mBoxNo + "번 보관함을 열겠습니까?");
				alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Targets Globals.mBoxNo, which the last box tap set.
						cmdLocker(SMTLockerPacket.CODE_CMD_OPEN_PHONE);
					}
				});
				alertbox.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertbox.show();
			}
		});

		btn_return.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(BoxManagementActivity.this);
				alertbox.setMessage(Globals.mBoxNo + "번 보관함을 비우시겠습니까?");
				alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the current status as a digit; ReturnLockerHandler then reloads
						// the whole layout.
						cmdLocker(SMTLockerPacket.CODE_CMD_RETURN_LOCKER);
					}
				});
				alertbox.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertbox.show();
			}
		});

		// The formatter reformats the number set_locker_info writes here.
		tv_phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_phonenum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		btn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sp_store_choice = (Spinner) findViewById(R.id.sp_store_choice);

		// The adapter wraps arrArea itself, so GetMgrAreaList can add names to the list and then
		// notify the adapter.
		area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);
		sp_store_choice.setAdapter(area_list);
		area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position is used directly as the index into areaCode and areaName, and the
				// choice is stored in Globals before the area's layout is requested.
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

	/**
	 * Opens the date edit dialog and seeds its two buttons from tv_date; on confirm it sends a
	 * MODIFY_BOX with set_type 'D'.
	 */
	public void modify_date_dlg() {
		date_modify_dialog = new Dialog(BoxManagementActivity.this);
		date_modify_dialog.setTitle("날짜 수정");
		date_modify_dialog.setContentView(R.layout.date_modify_popup);

		btn_date_modify = (Button) date_modify_dialog.findViewById(R.id.btn_date_modify);
		btn_time_modify = (Button) date_modify_dialog.findViewById(R.id.btn_time_modify);

		// Must run after both buttons are looked up, because it writes their texts.
		Get_org_date();

		btn_date_modify_confirm = (Button) date_modify_dialog.findViewById(R.id.btn_confirm);
		btn_date_modify_confirm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				date_modify_dialog.dismiss();
				set_type = 'D';
				// Joining the date, a space, the time and ":00" gives 19 characters, the width of
				// the start_date field in the locker info reply.
				modify_full_date = btn_date_modify.getText().toString() + " " + btn_time_modify.getText().toString() + ":00";
				cmdLocker(SMTLockerPacket.CODE_CMD_MODIFY_BOX);
			}
		});

		btn_date_modify_cancel = (Button) date_modify_dialog.findViewById(R.id.btn_cancel);
		btn_date_modify_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				date_modify_dialog.dismiss();
			}
		});

		btn_date_modify.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				// showDialog builds each picker once per id through onCreateDialog and reuses it
				// afterwards, so a picker starts from the org_* values read when it was first
				// opened.
				showDialog(Globals.DIALOG_DATE);
			}
		});

		btn_time_modify.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(Globals.DIALOG_TIME);
			}
		});

		date_modify_dialog.show();
	}

	/**
	 * Parses tv_date only when it is exactly 16 characters long, the length set_locker_info cuts
	 * start_date to. In that text the year is at 0-3, the month at 5-6, the day at 8-9, the hour
	 * at 11-12 and the minute at 14-15. At any other length it leaves the fields and buttons
	 * unchanged and returns false.
	 */
	public boolean Get_org_date() {
		boolean ret = false;

		org_full_date = tv_date.getText().toString();

		if (org_full_date.length() == 16) {
			// yyyy-MM-dd HH:mm
			org_year = Integer.parseInt(org_full_date.substring(0, 0 + 4));
			org_month = Integer.parseInt(org_full_date.substring(5, 5 + 2));
			org_date = Integer.parseInt(org_full_date.substring(8, 8 + 2));
			org_hour = Integer.parseInt(org_full_date.substring(11, 11 + 2));
			org_minute = Integer.parseInt(org_full_date.substring(14, 14 + 2));

			// The date button gets characters 0-9 and the time button 11-15, so confirming without
			// edits sends back the same minute.
			btn_date_modify.setText(org_full_date.substring(0, 0 + 10));
			btn_time_modify.setText(org_full_date.substring(11, 11 + 5));

			ret = true;
		}
		return ret;
	}

	/**
	 * Managed-dialog callback reached from showDialog with Globals.DIALOG_DATE or DIALOG_TIME.
	 */
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case Globals.DIALOG_DATE:
				DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
										  int dayOfMonth) {

						m_month = Globals.make_date_string(monthOfYear + 1);
						m_day = Globals.make_date_string(dayOfMonth);

						// month는 0~11까지 나옵니다. 반드시 +1 해 주셔야 합니다.
						btn_date_modify.setText(year + "-" + m_month + "-" + m_day);

					}
				};
				// org_month is 1-12 while the picker counts months from 0, so it is lowered by
				// one.
				dialog = new DatePickerDialog(this, onDate, org_year, org_month - 1, org_date);
				break;
			case Globals.DIALOG_TIME:
				// The time picker starts at org_hour:org_minute in 12-hour display; onTimeSet
				// still receives hourOfDay in 0-23, and the result is joined with ":".
				TimePickerDialog.OnTimeSetListener onTime = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						m_hour = Globals.make_date_string(hourOfDay);
						m_minute = Globals.make_date_string(minute);

						btn_time_modify.setText(m_hour + ":" + m_minute );
					}
				};

				//시간 설정에서 해당 시간으로 초기 설정하려고 할 때
				TimePickerDialog dlg_Time = new TimePickerDialog(this, onTime, org_hour, org_minute,false);
				return dlg_Time;
			default:
				// Any other id falls back to the platform behaviour.
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Each time the screen comes to the front, the manager's area list is fetched again.
	 */
	protected void onResume() {
		super.onResume();

		cmdLocker(SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST);
	}

	/**
	 * Paging stays within 0..total_page and redraws through DrawBox, which only switches which
	 * page layout is visible.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {

			if (cur_page > 0) {
				cur_page--;
				DrawBox();
			}

		} else if (v.getId() == R.id.btn_right) {
			if (cur_page < total_page) {
				cur_page++;
				DrawBox();
			}

		}
	}
	
	/**
	 * Polls Globals.find_beacon once a second, at most n times, then posts BeaconHandler if a
	 * beacon was found or BeaconNoHandler if not. With n = 3 the wait is about three seconds. An
	 * interrupt or other exception ends polling early, and the result is still posted.
	 */
	private class BeaconThread extends Thread {
		
		private int n = 0;
		private int i = 0;
		
		public BeaconThread(int n) {
			this.n = n;
		}
		
		public void run() {
			try {
			
			while( Globals.find_beacon != true && i != n) {
				sleep(1000);
				i++;
			}
			
			} catch(Exception e){
			
			
			}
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
	 * Shows the progress dialog that BeaconHandler or BeaconNoHandler later dismisses.
	 */
	public void beaconStart() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("비콘을 검색 중입니다.");
		progressDlg.show();
		beaconThread = new BeaconThread(3);
		beaconThread.start();
	}
	
	/**
	 * Builds the phone edit dialog and filters input as it is typed; on confirm it strips hyphens
	 * and sends a number of 11 or more characters as MODIFY_BOX with set_type 'P'.
	 */
	public void phone_change_dlg() {
		phone_change_dialog = new Dialog(BoxManagementActivity.this);
		phone_change_dialog.setTitle("전화번호 수정");
		phone_change_dialog.setContentView(R.layout.phone_modify_dlg);

		btn_phone_modify_confirm = (Button) phone_change_dialog.findViewById(R.id.btn_confirm);
		btn_phone_modify_cancel = (Button) phone_change_dialog.findViewById(R.id.btn_cancel);
		et_modify_phone = (EditText) phone_change_dialog.findViewById(R.id.et_phone);

		btn_phone_modify_confirm.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				phone_change_dialog.dismiss();

				String input_phone_num = et_modify_phone.getText().toString();
				// Hyphens inserted by the formatter are removed, so a 3-4-4 number typed as 13
				// characters becomes 11.
				modify_phone = input_phone_num.replace("-", "");

				// The empty check uses the raw input, while the length check uses the stripped
				// value.
				if (input_phone_num.length() == 0) {
					Globals.AlertDlg("휴대폰 번호를 입력하세요.", BoxManagementActivity.this);
				} else {
					if (modify_phone.length() < 11) {
						Globals.AlertDlg("휴대폰 번호를 확인하세요.", BoxManagementActivity.this);
					} else {
						// 모바일번호 자리수는 11자리이상이며 010, 016, 017, 018, 019로 시작함
						set_type = 'P';
						cmdLocker(SMTLockerPacket.CODE_CMD_MODIFY_BOX);
					}
				}
			}
		});

		btn_phone_modify_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone_change_dialog.dismiss();
			}
		});

		et_modify_phone.setInputType(InputType.TYPE_CLASS_PHONE);
		et_modify_phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		// Second watcher restores beforeText whenever a change makes the text invalid. Invalid
		// means more than 13 characters (11 digits plus the formatter's two hyphens), a first
		// character other than 0, a start other than "01", or a three-character start outside the
		// listed prefixes.
		et_modify_phone.addTextChangedListener(new TextWatcher() {

			String beforeText = "", endText = "";

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.toString().equals("")) {

					if (s.length() > 13) {
						et_modify_phone.setText(beforeText);
						et_modify_phone.setSelection(beforeText.length() - 1);
					} else if (s.length() == 1) {
						if (!s.toString().equals("0")) {
							et_modify_phone.setText(beforeText);
							et_modify_phone.setSelection(0);
						}
					} else if (s.length() == 2) {
						if (!s.toString().equals("01")) {
							et_modify_phone.setText(beforeText);
							et_modify_phone.setSelection(1);
						}
					} else if (s.length() == 3) {

						if (!(s.toString().equals("010") || s.toString().equals("016") || s.toString().equals("017") || s.toString().equals("018") ||
								s.toString().equals("019"))) {
							et_modify_phone.setText(beforeText);
							et_modify_phone.setSelection(2);
						}
					}

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captured before every change so onTextChanged can roll back to it.
				beforeText = s.toString();
			}

			public void afterTextChanged(Editable s) {

			}

		});
		// Returning false leaves editor actions to their default handling.
		et_modify_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});

		phone_change_dialog.show();
	}

	

	/**
	 * Parses the area layout reply and then rebuilds the grid with Box_init and repaints it with
	 * DrawBox. Fields are fixed-width digit strings read in order from offset 5. The area info is
	 * a 2-digit length followed by text. usedbox (1 char), BoxHeightList (3), BoxType (1) and
	 * ShowBoxNoList (3) each repeat box_count times. A parse failure is swallowed: fields read so
	 * far stay updated, the rest keep old values, and the grid is still rebuilt.
	 */
	public class BoxSetInfoAllHandler extends Handler {

		public void handleMessage(Message msg) {

			if(progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			int start_pos = 5;
			int full_box_count = 0;

			// Clears only the first box_count entries of the previous layout, before the new count
			// is known.
			for (int i = 0; i < box_count; i++) {
				usedbox[i] = 0;
				BoxType[i] = 0;
				ShowBoxNoList[i] = 0;
			}

			try {
				int locker_cnt = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				// Counts above the 200 available buttons are rejected; the NumberFormatException
				// lands in the catch below.
				if (locker_cnt < 0 || locker_cnt > btn_box.length) {
					throw new NumberFormatException();
				}
				box_count = locker_cnt;
				start_pos += 3; // <LOCKER_cnt:3>

				row_count = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2;

				col_count = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2;

				MasterBoxCol = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2;

				BigBoxTopNum = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				if (BigBoxTopNum < 0 || BigBoxTopNum > BigBoxTop.length) {
					throw new NumberFormatException();
				}
				start_pos += 3;

				// Each entry is read as three characters, and the cursor then moves four.
				for (int i = 0; i < BigBoxTopNum; i++) {
					BigBoxTop[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
					start_pos += 4;
				}

				Box4TopNum = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				if (Box4TopNum < 0 || Box4TopNum > Box4Top.length) {
					throw new NumberFormatException();
				}
				start_pos += 3;

				for (int i = 0; i < Box4TopNum; i++) {
					Box4Top[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
					start_pos += 4;
				}

				time_use_box_start = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3; // 사용시작시간

				time_use_box_end = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3; // 사용종료시간

				use_couple = rPacket.getDataString(start_pos, 1).trim();
				start_pos += 1; // 커플사용여부

				int area_info_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2; // 장소정보 길이

				// The area text has the length given by the preceding two digits.
				area_info = rPacket.getDataString(start_pos, area_info_num).trim();
				start_pos += area_info_num; // 장소정보

				int use_check = 0;
				// One character per box, in box order, giving the state DrawBox paints.
				for (int i = 0; i < box_count; i++) {
					use_check = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());
					start_pos += 1; // 보관함사용여부<usedbox:g,1>

					usedbox[i] = use_check;
				}

				MasterBoxUpNo = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3;

				MasterBoxHeight = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3; // 마스터 보관함 높이(%)

				for (int i = 0; i < box_count; i++) {
					BoxHeightList[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
					start_pos += 3; // 보관함 높이(%)<BoxHeight:g,3>
				}

				MaxLocker = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3; // 총보관함수

				CurrUseLocker = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3; // 사용보관함개수

				LastCntMasterBoxCol = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3;

				StartBoxNo = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3; // 보관함번호시작

				WashPackCnt = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3;

				WashBagCnt = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
				start_pos += 3;

				WashDuration = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2;

				for (int i = 0; i < box_count; i++) {
					BoxType[i] = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());
					start_pos += 1;
				}

				for (int i = 0; i < box_count; i++) {
					ShowBoxNoList[i] = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
					start_pos += 3; // 표시 보관함번호
				}
			}

			catch (Exception e) {

			}

			// Every reload returns to the first page.
			cur_page = 0;

			if (box_count == full_box_count) {
				box_full = true;
			} else {
				box_full = false;
			}

			// Box_init must run before DrawBox, which paints the buttons Box_init creates.
			Box_init();
			DrawBox();
			// Runs once per activity instance: if no beacon has been found, the retry prompt is
			// shown; otherwise the beacon's area is requested.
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
	 * Builds both message texts from the current area name, auth_code and recv_phone, so these
	 * must reflect the selected box, as GetLockerInfoHandler leaves them.
	 */
	public void make_msg() {
		
		Globals.end_wash_msg = "[" + Globals.mAreaName + "]\n신청하신 세탁 완료.\n수령시 인증번호 " + auth_code;
		Globals.new_wash_msg = "[" + Globals.mAreaName + "]\n세탁의뢰 1건 접수, 고객휴대폰:" + recv_phone;
	}

	/**
	 * Starts one request: replaces the progress dialog, builds the packet for cmd_locker from
	 * Globals and the edit fields, and runs it on a new ConnectThread. Returns false only for code
	 * 0. Exceptions are printed, and the method still returns true.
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

			// Start thread.
			if (mThread == null) {
				// Only one request runs at a time; while mThread is set, the command is not built
				// or sent.
				SMTLockerPacket packet = new SMTLockerPacket();

				if (cmd_locker == 0) {
					return false;
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_OPEN_PHONE) {
					
					packet.create_open_phone("000000", 'N', Globals.mAreaCode, Globals.mBoxNo, 'M', Globals.mUserPhone, 'I', "000000", false, "");
					
				} else if (cmd_locker == CODE_CMD_ALL_OPEN_PHONE) {
					
					// The box number is the running index as a string, from 1 up to box_count.
					packet.create_open_phone("000000", 'N', Globals.mAreaCode, "" + all_open_box_index, 'M', Globals.mUserPhone, 'I', "000000", false, "");
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_BOX_SET_INFO) {
					
					packet.create_box_set_info("", Globals.mAreaCode, Globals.mUserPhone, 'L');
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO) {
					
					packet.create_GET_LOCKER_INFO(Globals.mAreaCode, Globals.mBoxNo);
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_MODIFY_BOX) {
					
					// modify_phone and modify_full_date are both sent each time, holding whatever
					// the last edit left; set_type tells which edit this is.
					packet.create_modify_box("000000", Globals.mAreaCode, Globals.mBoxNo, Globals.mUserPhone, modify_phone, set_status, set_type, modify_full_date);
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_RETURN_LOCKER) {
					
					// forDigit turns status 0-9 into its digit character, for example 2 into '2'.
					packet.create_RETURN_LOCKER(Globals.mAreaCode, Globals.mBoxNo, 'N', Character.forDigit(status, 10));
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_SEND_MSG_NEW_WASH) {

					packet.create_SEND_MSG_NEW_WASH(Globals.mUserPhone, recv_phone, Globals.mAreaCode, Globals.mBoxNo, Globals.new_wash_msg);
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_SEND_MSG_END_WASH) {
					
					packet.create_SEND_MSG_END_WASH(Globals.mUserPhone, recv_phone, Globals.mAreaCode, Globals.mBoxNo, Globals.end_wash_msg);
					
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
					
					packet.create_get_beacon_area(Globals.beacon_uuid, Globals.beacon_Major, Globals.beacon_Minor);

				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) {

					packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
				}

				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		}

		catch (Throwable t) {
			t.printStackTrace();
		}

		return true;
	}

	/**
	 * Fills the detail panel from the fields GetLockerInfoHandler parsed; status 0 blanks the
	 * panel and hides the edit and send buttons.
	 */
	public void set_locker_info() {
		if (status == 0) {
			btn_modify_number.setVisibility(View.INVISIBLE);
			btn_modify_date.setVisibility(View.INVISIBLE);
			btn_send_authcode.setVisibility(View.INVISIBLE);

			tv_box_condition.setText("빈보관함");
			tv_phonenum.setText("");
			tv_date.setText("");
			tv_user_memo.setText("");
			tv_authcode.setText("");
			tv_get_way.setText("");
		} else {
			btn_modify_number.setVisibility(View.VISIBLE);
			btn_modify_date.setVisibility(View.VISIBLE);
			btn_send_authcode.setVisibility(View.VISIBLE);

			if (status == 1) {
				tv_box_condition.setText("세탁의뢰");
			} else if (status == 2) {
				tv_box_condition.setText("세탁완료");
			}

			tv_phonenum.setText(recv_phone);

			// Keeping only 16 characters gives Get_org_date the exact "yyyy-MM-dd HH:mm" length it
			// requires.
			if (start_date.length() > 16) {
				tv_date.setText(start_date.substring(0, 0 + 16));
			} else {
				tv_date.setText(start_date);
			}
			
			tv_user_memo.setText(MemoText);
			
			tv_authcode.setText(auth_code);

			if (RecvType == 'B') {
				tv_get_way.setText("보관함 수령");
			}

			else {
				tv_get_way.setText("점포 수령");
			}
		}
	}

	/**
	 * Rebuilds the paged grid. Each column is a vertical LinearLayout, columns are added to
	 * horizontal page layouts, and every page is stacked in frameview with only cur_page visible.
	 * Boxes fill a column top to bottom until their percentages pass 100, and each page takes
	 * show_col columns. The master button goes at the top of column MasterBoxCol, or after box
	 * MasterBoxUpNo when that is non-zero.
	 */
	public void Box_init() {

		int box_num_i = StartBoxNo - 1;
		int box_height_percent = 0;
		int page_count = 0;
		int col_num = 0;
		int end_box_no = box_count - LastCntMasterBoxCol + StartBoxNo - 1;
		boolean master_check = false;

		// Old buttons are dropped and frameview is cleared, so nothing from a previous layout
		// stays attached.
		for (int i = 0; i < btn_box.length; i++) {

			btn_box[i] = null;
		}

		btn_master[0] = null;

		frameview.removeAllViews();

		if (box_count < 5) {
			box_width = displaywidth / 10 * 9 / 5;
			box_height = displaywidth / 10 * 9 / 5;
		}

		LinearLayout.LayoutParams linear_horizontal_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams linear_vertical_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < max_page; i++) {
			linear_page_horizontal[i] = new LinearLayout(this);
			linear_page_horizontal[i].setId(1000 + i);
			linear_page_horizontal[i].setLayoutParams(linear_horizontal_params);
			linear_page_horizontal[i].setOrientation(LinearLayout.HORIZONTAL);
			linear_page_horizontal[i].removeAllViews();
		}

		for (int i = 0; i < max_col; i++) {
			linear_col_vertical[i] = new LinearLayout(this);
			linear_col_vertical[i].setId(2000 + i);
			linear_col_vertical[i].setLayoutParams(linear_vertical_params);
			linear_col_vertical[i].setOrientation(LinearLayout.VERTICAL);
			linear_col_vertical[i].removeAllViews();
		}

		btn_master[0] = new Button(getApplicationContext());

		if (MasterBoxHeight > 50) {
			btn_master[0].setBackgroundResource(R.drawable.box_control_full);
		} else {
			btn_master[0].setBackgroundResource(R.drawable.box_master);
		}

		// Example: a width of 1080 with show_col 5 gives 1080/8*7/7 = 135 pixels per column; the
		// integer steps truncate in that order.
		box_width = displaywidth / 8 * 7 / (show_col + 2);
		// Half the screen width stands for 100 percent; with a width of 1080 and MasterBoxHeight
		// 40, 108*5*40/100 = 216 pixels.
		MasterBoxHeightSize = displaywidth / 10 * 5 * MasterBoxHeight / 100;
		boxmaster_layout = new FrameLayout.LayoutParams(box_width, MasterBoxHeightSize);

		for (int i = 0; i < box_count; i++) {
			btn_box[i] = new Button(getApplicationContext());
			btn_box[i].setBackgroundResource(R.drawable.box_empty);
			btn_box[i].setTextColor(Color.BLACK);
			btn_box[i].setPadding(0, 0, 0, 0);
			btn_box[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, Globals.m_box_font_size);
			btn_box[i].setTypeface(Typeface.SANS_SERIF);

			// Tap handler: it highlights the tapped box, restores the previously selected box to
			// used or empty from usedbox, remembers the id and loads that box's details. Ids are
			// shown box numbers, so the usedbox index is id minus StartBoxNo; for example, id 7
			// with StartBoxNo 1 reads usedbox[6].
			btn_box[i].setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {

					for (int j = 0; j < box_count; j++) {
						if (btn_box[j].getId() == v.getId()) {
							btn_box[j].setBackgroundResource(R.drawable.box_select);
						}
					}

					// Nothing needs restoring on the first tap or when the same box is tapped
					// again.
					if (check_btn_id == 0 || v.getId() == check_btn_id) {
					} else {
						for (int j = 0; j < box_count; j++) {
							if (btn_box[j].getId() == check_btn_id) {
								if (usedbox[btn_box[j].getId() - 1 - (StartBoxNo - 1)] == 0) {
									btn_box[j].setBackgroundResource(R.drawable.box_empty);
								} else {
									btn_box[j].setBackgroundResource(R.drawable.box_used);
								}
							}
						}
					}

					check_btn_id = v.getId();

					Globals.mBoxNo = v.getId() + "";

					tv_boxno.setText(Globals.mBoxNo);

					cmdLocker(SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO);
				}
			});

			// Both branches size the box the same way, from its own BoxHeightList percentage.
			if (MasterBoxCol == col_num + 1 && LastCntMasterBoxCol > 0 && box_num_i < box_count + StartBoxNo - 1) {
				box_height = displaywidth / 10 * 5 * BoxHeightList[box_num_i - StartBoxNo + 1] / 100;
				box_layout = new FrameLayout.LayoutParams(box_width, box_height);
				box_height_percent += BoxHeightList[box_num_i - StartBoxNo + 1];
			} else {
				box_height = displaywidth / 10 * 5 * BoxHeightList[box_num_i - StartBoxNo + 1] / 100;
				box_layout = new FrameLayout.LayoutParams(box_width, box_height);
				box_height_percent += BoxHeightList[box_num_i - StartBoxNo + 1];
			}

			// Example with 20-percent boxes: five boxes sum to 100 and share one column; the sixth
			// brings the sum to 120, so it opens the next column, and the sum restarts at 20.
			if (box_height_percent < 101) {

				linear_col_vertical[col_num].addView(btn_box[i], box_layout);

				if (i + 1 == box_count) {
					// The last box also adds its column to the current page.
					linear_page_horizontal[page_count].addView(linear_col_vertical[col_num]);
				}
			} else {
				col_num++;

				// When the new column is the master column and MasterBoxUpNo is 0, the master
				// button goes at its top; at full height it fills that column, so the previous
				// column is flushed and the box moves on to the next one.
				if (MasterBoxCol == col_num + 1 && MasterBoxUpNo == 0) {
					linear_col_vertical[col_num].addView(btn_master[0], boxmaster_layout);

					if (MasterBoxHeight == 100) { // 마스터 보관함 높이가 컬럼 전체일 때
						linear_page_horizontal[page_count].addView(linear_col_vertical[col_num - 1]);

						if (col_num % show_col == 0) {
							page_count++;
						}
						col_num++;
						master_check = false;
					} else {
						master_check = true;
					}
				}

				linear_col_vertical[col_num].addView(btn_box[i], box_layout);
				// A column joins its page only when the next column starts, so the page break is
				// checked afterwards; with show_col 5, column 4 lands on page 0 when column 5
				// opens, and then page_count becomes 1.
				linear_page_horizontal[page_count].addView(linear_col_vertical[col_num - 1]);

				if (col_num % show_col == 0) {
					page_count++;
				}

				if (i + 1 == box_count) {
					linear_page_horizontal[page_count].addView(linear_col_vertical[col_num]);
				}

				// When the master button shares the new column, its height counts toward the new
				// sum.
				if (master_check) {
					if (MasterBoxCol == col_num + 1 && LastCntMasterBoxCol > 0) {
						box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1] + MasterBoxHeight;
					} else {
						box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1] + MasterBoxHeight;
					}

					master_check = false;
				} else {
					box_height_percent = BoxHeightList[box_num_i - StartBoxNo + 1];
				}
			}

			box_num_i++;

			// box_num_i has just advanced, so box_num_i - 1 equals i + StartBoxNo - 1; the number
			// read there becomes both the label and the id.
			btn_box[i].setId(ShowBoxNoList[box_num_i - 1]);
			btn_box[i].setText(Integer.toString(ShowBoxNoList[box_num_i - 1]));

			// When MasterBoxUpNo is set, the master button follows the box whose running number
			// equals it, and moves to a new column if its height pushes the sum past 100.
			if (box_num_i == MasterBoxUpNo && MasterBoxUpNo != 0) {

				box_height_percent += MasterBoxHeight;

				if (box_height_percent > 100) {
					col_num++;
				}

				linear_col_vertical[col_num].addView(btn_master[0], boxmaster_layout);
			}
		}

		// total_page is the highest page index btn_right may reach; when it is below 1, both
		// arrows are hidden.
		if ((col_num + 1) % show_col == 0) { // 한페이지에 설정한 컬럼 수를 표시하고 남는 여백이 없을 때
			if (MasterBoxUpNo == 0) {
				total_page = page_count - 1;
			} else {
				total_page = page_count;
			}
		} else {
			total_page = page_count;
		}

		// Pages 0 through page_count are stacked in frameview, hidden until cur_page is made
		// visible.
		for (int i = 0; i < page_count + 1; i++) {
			linear_page_horizontal[i].setVisibility(View.INVISIBLE);
			frameview.addView(linear_page_horizontal[i]);
		}

		linear_page_horizontal[cur_page].setVisibility(View.VISIBLE);

		if (total_page < 1) {
			btn_left.setVisibility(View.GONE);
			btn_right.setVisibility(View.GONE);
		} else {
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Repaints every box from usedbox and shows only cur_page; it relies on Box_init having
	 * created box_count buttons and all max_page page layouts.
	 */
	public void DrawBox() {

		for (int i = 0; i < box_count; i++) {
			btn_box[i].setBackgroundResource(R.drawable.box_empty);
		}

		for (int i = 0; i < box_count; i++) {

			if (usedbox[i] == 1 || usedbox[i] == 2 || usedbox[i] == 3) {
				for (int j = 0; j < box_count; j++) {
					// Buttons are found by id because they are numbered from ShowBoxNoList; box
					// index i corresponds to id i + StartBoxNo.
					if (btn_box[j].getId() == i + 1 + StartBoxNo - 1) {
						btn_box[j].setBackgroundResource(R.drawable.box_used);
					}
				}
			}
		}

		for (int i = 0; i < max_page; i++) {
			linear_page_horizontal[i].setVisibility(View.INVISIBLE);
		}

		linear_page_horizontal[cur_page].setVisibility(View.VISIBLE);
	}

	/**
	 * Parses one box's details in order. The fields are status (1), receiver phone (12), sender
	 * phone (12), auth code (6), start date (19) and pickup type (1). Memo and memo picture URL
	 * each follow as a 2-digit length and then text, followed by type (1) and a 10-character
	 * request id. On any parse error the panel is reset to the empty view and error 253 is shown.
	 */
	public class GetLockerInfoHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			int start_pos = 5;

			try {
				status = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());
				start_pos += 1; // 상태 <status:n,1>

				recv_phone = rPacket.getDataString(start_pos, 12).trim();
				start_pos += 12; // 수령 휴대폰 번호<mPhone:n,12>

				send_phone = rPacket.getDataString(start_pos, 12).trim();
				start_pos += 12; // 발신 휴대폰 번호<mPhone:n,12>

				auth_code = rPacket.getDataString(start_pos, 6).trim();
				start_pos += 6; // 인증번호<authcode:n,6>

				start_date = rPacket.getDataString(start_pos, 19).trim();
				start_pos += 19; // 시작<start_date:t,19>

				RecvType = rPacket.getDataString(start_pos, 1).trim().charAt(0);
				start_pos += 1; // 수령방법<RecvType:g,1>

				int name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2; // 메모 길이

				MemoText = rPacket.getDataString(start_pos, name_num).trim();
				start_pos += name_num;

				name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2; // 메모 사진 URL 길이

				MemoPicUrl = rPacket.getDataString(start_pos, name_num).trim();
				start_pos += name_num;

				Type = Integer.parseInt(rPacket.getDataString(start_pos, 1).trim());
				start_pos += 1;

				WashReqId = rPacket.getDataString(start_pos, 10).trim();
				start_pos += 10;

				// Reached only when every field parsed.
				set_locker_info();

			} catch (Exception e) {
				status = 0;
				set_locker_info();
				mErrorID = 253;
				mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
			}

		}
	}

	/**
	 * Continues the open-all chain: each success sends the open for the next index until
	 * all_open_box_index reaches box_count, so with 3 boxes the indexes 1, 2 and 3 go out one
	 * reply apart. A failed reply goes to ErrorMsgHandler instead, which ends the chain.
	 */
	public class AllOpenPhoneHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			if (box_count <= 0) {
			} else {
				if (box_count > all_open_box_index) {

					all_open_box_index++;

					// This works because ConnectThread cleared mThread before posting the message.
					cmdLocker(CODE_CMD_ALL_OPEN_PHONE);
				} else {
				}
			}
		}
	}

	public class OpenPhoneHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg("보관함이 열렸습니다.", BoxManagementActivity.this);
		}
	}

	public class ModifyBoxHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			// Refetches the box so the panel shows the edited phone or date.
			cmdLocker(SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO);
		}
	}

	/**
	 * Reads the beacon's area code (11 characters) and name (2-digit length, then text) into
	 * Globals, then selects the matching spinner entry, which reloads that area's layout when the
	 * selection changes.
	 */
	public class GetBeaconArea extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			int start_pos = 5;

			try {

				Globals.mAreaCode = rPacket.getDataString(start_pos, 11).trim();
				start_pos += 11;

				int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
				start_pos += 2; // 장소 이름 길이

				Globals.mAreaName = rPacket.getDataString(start_pos, area_name_num).trim();
				start_pos += area_name_num; // 장소 이름

			} catch (Exception e) {

			}
			// Skipped when Globals.mAreaName is empty.
			if (!Globals.mAreaName.equals("")) {
				sp_store_choice.setSelection(arrArea.indexOf(Globals.mAreaName));
			}
		}
	}

	/**
	 * A beacon was found, so the server is asked which area it belongs to.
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
	 * No beacon was found; offers a retry that restarts the three-second search, and cancelling
	 * keeps the current area.
	 */
	public class BeaconNoHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			AlertDialog.Builder alertbox = new AlertDialog.Builder(BoxManagementActivity.this);
			alertbox.setMessage("검색되는 비콘이 없습니다. \n다시 검색하시겠습니까?");
			alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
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

	public class ReturnLockerHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			// Reloads the layout so the emptied box is redrawn from fresh usedbox data.
			cmdLocker(SMTLockerPacket.CODE_CMD_BOX_SET_INFO);
		}
	}

	public class SendMsgNewWashHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg("세탁의뢰 메시지를 발송했습니다.", BoxManagementActivity.this);
		}
	}

	public class SendMsgEndWashHandler extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg("세탁완료 메시지를 발송했습니다.", BoxManagementActivity.this);

		}
	}

	/**
	 * Parses the manager's areas: a 3-digit count, then for each area an 11-character code, a
	 * 2-digit name length and the name, and a 1-character user type. The spinner list is then
	 * rebuilt from areaName.
	 */
	public class GetMgrAreaList extends Handler {

		public void handleMessage(Message msg) {

			if (progressDlg != null) {

				progressDlg.dismiss();
				progressDlg = null;
			}

			int start_pos = 5;

			// Names and codes are blanked, so a parse failure midway leaves empty strings, not old
			// entries, for the unread areas.
			for (int i = 0; i < 500; i++) {
				areaName[i] = "";
				areaCode[i] = "";
			}

			try {
				int area_cnt = Integer.parseInt(rPacket.getDataString(5, 3).trim());
				if (area_cnt < 0 || area_cnt > areaName.length) {
					throw new NumberFormatException();
				}
				AreaCount = area_cnt;
				start_pos += 3;

				for (int i = 0; i < AreaCount; i++) {

					areaCode[i] = rPacket.getDataString(start_pos, 11).trim();
					start_pos += 11; // 장소 코드

					int area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
					start_pos += 2; // 장소 이름 길이

					areaName[i] = rPacket.getDataString(start_pos, area_name_num).trim();
					start_pos += area_name_num; // 장소 이름

					mUserType[i] = rPacket.getDataString(start_pos, 1).trim();
					start_pos += 1;
				}
			} catch (Exception e) {

			}

			// clear() empties arrArea itself because the adapter wraps it; names are then added
			// straight to arrArea and announced with notifyDataSetChanged.
			area_list.clear();
			area_list.notifyDataSetInvalidated();

			for (int j = 0; j < AreaCount; j++) {
				arrArea.add(areaName[j]);
			}

			area_list.notifyDataSetChanged();
		}
	}

	/**
	 * Shows mErrorMsg, which is either a local text or the server's data string for a non-zero
	 * result.
	 */
	public class ErrorMsgHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			Globals.AlertDlg(mErrorMsg, BoxManagementActivity.this);
		}
	}

	/**
	 * One request per thread: it connects, writes the packet, reads a single reply into rPacket
	 * and closes the socket. It then posts to the handler chosen by the command code when the
	 * result code is 0, and to ErrorMsgHandler otherwise.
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
			InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port);

			try {
				sock.connect(netAdd, 20000); // 20초까지는 연결 시도
				// Reads also give up after 20 seconds.
				sock.setSoTimeout(20000);
			} catch (Throwable e) {
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				// Clearing mThread makes the check below skip the send and lets the next cmdLocker
				// start a thread.
				mThread = null;
				// 연결에러
			}

			if (mThread == this) {
				try {
					// Send data.
					OutputStream outstream = sock.getOutputStream();
					outstream.flush();
					outstream.write(mPacket.getFullMessage());

					// Receive data.
					InputStream instream = sock.getInputStream();
					rPacket = SMTLockerPacket.readPacketStream(instream);
					sock.close();
					// Cleared before posting, so a handler that sends a follow-up command finds no
					// request in flight.
					mThread = null;

					if (rPacket.isPacket()) {

						try {
							if (rPacket.isPacket()) {
								mErrorID = rPacket.getResultCode();
								// The reply's data string becomes the message ErrorMsgHandler
								// shows when the result code is non-zero.
								mErrorMsg = rPacket.getDataString();

								if (mErrorID == 0) {
									if (cmdlocker_t == SMTLockerPacket.CODE_CMD_OPEN_PHONE) {
										mOpenPhoneHandler.sendMessage(mOpenPhoneHandler.obtainMessage());
									} else if (cmdlocker_t == CODE_CMD_ALL_OPEN_PHONE) {
										mAllOpenPhoneHandler.sendMessage(mAllOpenPhoneHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_BOX_SET_INFO) {
										mBoxSetInfoAllHandler.sendMessage(mBoxSetInfoAllHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_LOCKER_INFO) {
										mGetLockerInfoHandler.sendMessage(mGetLockerInfoHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_MODIFY_BOX) {
										mModifyBoxHandler.sendMessage(mModifyBoxHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_RETURN_LOCKER) {
										mReturnLockerHandler.sendMessage(mReturnLockerHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_SEND_MSG_NEW_WASH) {
										mSendMsgNewWashHandler.sendMessage(mSendMsgNewWashHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_SEND_MSG_END_WASH) {
										mSendMsgEndWashHandler.sendMessage(mSendMsgEndWashHandler.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_BEACON_AREA) {
										mGetBeaconArea.sendMessage(mGetBeaconArea.obtainMessage());
									} else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST) {
										mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
									} else {
										mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
									}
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
						// 252 marks a reply that did not form a packet.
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
				// Covers the failure paths that did not reach the clear above.
				if (mThread == this) mThread = null;
			}
		}
	}

}
