/*
 * Home screen of the manager app. It opens other screens from seven buttons, keeps a push token in
 * preferences, and sends requests to a locker server over a raw TCP socket. On resume it either
 * starts token registration or fetches the notice list. When a local broadcast delivers a new
 * token, it saves it and sends a push-settings request whose success handler then fetches notices.
 * Each request runs on a ConnectThread that stores the reply and error fields shared with the UI,
 * then posts to one of three main-thread Handlers that dismiss the progress dialog and parse or
 * report.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.altbeacon.beacon.BeaconManager;

public class MainActivity extends Activity implements View.OnClickListener {
	Button btn_wash_start, btn_wash_delivery, btn_inquiry, btn_payment, btn_box_management, btn_management, btn_notice_detail;
	TextView tv_notice;
	
	SMTLockerPacket m_pushSetPacket = null;
	PushSetHandler mPushSetHandler = null;
	GetNoticeListHandler mGetNoticeListHandler = null;
	ProgressDialog progressDlg = null;
	ConnectThread mThread = null;
	/**
	 * Reply packet written by ConnectThread on its worker thread and read later by
	 * GetNoticeListHandler on the main thread.
	 */
	SMTLockerPacket rPacket = null;
	ErrorMsgHandler mErrorHandler = null;
	
	/**
	 * Result code of the last request: 0 means success, the server's code otherwise, and 252–254
	 * are set locally by ConnectThread for connect, transport and corrupt-reply failures.
	 */
	int mErrorID;
	/**
	 * Text shown by ErrorMsgHandler; after a server reply it holds the reply's data string.
	 */
	String mErrorMsg;
	
	/**
	 * Parallel notice arrays with a fixed capacity of 50, filled by index from the notice-list
	 * reply; NotiCount is the number of entries parsed.
	 */
	int NotiCount = 0;
	String[] NotiId		= new String[50];
	String[] NotiTitle = new String[50];
	char[] NotiType	= new char[50];
	String[] CreateDate = new String[50];
	
	SharedPreferences prefs; 
	private SharedPreferences mPref;
	
    SharedPreferences.Editor editor;
    private static final int PLAY_SERVICES_RESOLUTION_REQ = 9000;

    BroadcastReceiver m_regBroadcastReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        btn_wash_start = (Button) findViewById(R.id.btn_wash_start);
        btn_wash_delivery = (Button) findViewById(R.id.btn_wash_delivery);
        btn_inquiry = (Button) findViewById(R.id.btn_inquiry);
        btn_payment = (Button) findViewById(R.id.btn_payment);
        btn_box_management = (Button) findViewById(R.id.btn_box_management);
        btn_management = (Button) findViewById(R.id.btn_management);
        btn_notice_detail = (Button) findViewById(R.id.btn_notice_detail);
        
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        
        btn_wash_start.setOnClickListener(this);
        btn_wash_delivery.setOnClickListener(this);
        btn_inquiry.setOnClickListener(this);
        btn_payment.setOnClickListener(this);
        btn_box_management.setOnClickListener(this);
        btn_management.setOnClickListener(this);
        btn_notice_detail.setOnClickListener(this);
        
        // The "token_registration" file holds token_code; the editor is kept so the broadcast
        // receiver can save a newly issued token.
        prefs = getSharedPreferences("token_registration", MODE_PRIVATE);
        editor = prefs.edit();
        
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This switch decides in onDestroy whether the beacon service is stopped or left running.
        Globals.m_beacon_switch = mPref.getBoolean("useBeaconAllway", false);
        
        // An empty string here means no token yet, which onResume checks to choose between
        // registration and fetching notices.
        Globals.token_code = prefs.getString("token_code", "");
		
        mErrorHandler = new ErrorMsgHandler();
        mGetNoticeListHandler = new GetNoticeListHandler();
        // Must run before the registerReceiver calls below, since they pass
        // m_regBroadcastReceiver, which is still null until this method builds it.
        registBroadcastReceiver();
        mPushSetHandler = new PushSetHandler();
        
        // One receiver is registered for three actions, but only PUSH_REG_COMPLETE does any work.
        LocalBroadcastManager.getInstance(this).registerReceiver(m_regBroadcastReceiver, new IntentFilter(Globals.PUSH_REG_READY));
        LocalBroadcastManager.getInstance(this).registerReceiver(m_regBroadcastReceiver, new IntentFilter(Globals.PUSH_REG_GEN));        
        LocalBroadcastManager.getInstance(this).registerReceiver(m_regBroadcastReceiver, new IntentFilter(Globals.PUSH_REG_COMPLETE));        

		// The service is started only while the global flag says it is not running, so repeated
		// creations do not start it twice.
		if(!Globals.m_beacon_service_start){
			Globals.m_call_beacon_service = true;
			startService(new Intent(this, BeaconServiceUser.class));
		}		
		Globals.m_app_start = true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

        // With no token, registration runs first; notices are then fetched through the push-set
        // chain once the token broadcast arrives.
        if (Globals.token_code.equals("")) {
        	getInstanceIdToken();
        }else{
        	cmdLocker(SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST);
        }
        
		// The flag is set inside verifyBluetooth and cleared in onDestroy, so the Bluetooth prompt
		// appears at most once per activity lifetime.
		if(!Globals.mverify_bluetooth) {
			verifyBluetooth();
		}
		
		BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);

		// can_beacon is refreshed on every resume, so it reflects a Bluetooth change the user made
		// while away.
		if(!beaconManager.checkAvailability()) {
			Globals.can_beacon = false;
		}else{
			Globals.can_beacon = true;
		}
    }

	@Override
	public void onClick(View v) {
		// Maps each button id to the screen it launches; any other id is ignored.
		if( v.getId() == R.id.btn_wash_start ){
			Intent intent = new Intent(getApplicationContext(), WashStartActivity.class);
			startActivity(intent);
		} else if( v.getId() == R.id.btn_wash_delivery ){
			Intent intent = new Intent(getApplicationContext(), WashEndActivity.class);
			startActivity(intent);
		} else if( v.getId() == R.id.btn_inquiry ){
			Intent intent = new Intent(getApplicationContext(), UseCheckActivity.class);
			startActivity(intent);
		} else if( v.getId() == R.id.btn_payment ){
			Intent intent = new Intent(getApplicationContext(), CalculateActivity.class);
			startActivity(intent);
		} else if( v.getId() == R.id.btn_box_management ){
			Intent intent = new Intent(getApplicationContext(), BoxManagementActivity.class);
			startActivity(intent);
		} else if( v.getId() == R.id.btn_management ){
			Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
			startActivity(intent);
		} else if( v.getId() == R.id.btn_notice_detail ){
			Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
			startActivity(intent);
		}
	}
	
	private void verifyBluetooth() {
		Globals.mverify_bluetooth = true;
		
		try {
			BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);

			// An unavailable adapter triggers the system enable-Bluetooth request; a
			// RuntimeException from the beacon manager is treated as no BLE support and shows a
			// dialog.
			if(!beaconManager.checkAvailability()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, Globals.REQUEST_BLUETOOTH_SETTING);
			}
			else Globals.can_beacon = true;
		} catch (RuntimeException e) {
			Globals.can_beacon = false;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("블루투스 LE를 사용할 수 없습니다.");
			builder.setMessage("죄송합니다. 이장치는 Bluetooth LE를 지원하지 않습니다.");
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			builder.show();
		}
	}
	
	public void updatePushStatus() {
		cmdLocker(SMTLockerPacket.CODE_CMD_REQ_PUSH_SET);
	}
	
	/**
	 * Dismisses any earlier spinner and shows a new one, then builds and sends the packet only
	 * while no ConnectThread is in flight. If a thread is already running, its handler will
	 * dismiss this newer dialog, because progressDlg is a shared field. A zero command returns
	 * false before a thread is created. Any other command that matches neither branch sends an
	 * empty packet, and a success reply is routed to the error handler.
	 */
	private boolean cmdLocker(byte cmd_locker) {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		
		try{
			mErrorID = 0;
			progressDlg = new ProgressDialog(this);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
			progressDlg.show();
		
			if (mThread == null) {
				SMTLockerPacket packet = new SMTLockerPacket();
				
				if (cmd_locker == 0) {
					return false;
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_REQ_PUSH_SET) {
					packet.create_REQ_PUSH_SET(Globals.mUserPhone, Globals.use_push, "cleanmgr", Globals.token_code);
				} else if (cmd_locker == SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST) {
					packet.create_get_notice_list(Globals.mAreaCode, Globals.mUserPhone, 'M'); //M 은 업주 : 공지사항 관련
				}
	
				mThread = new ConnectThread(packet, cmd_locker);
				mThread.start();
			}
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		return true;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// If the beacon switch is off, the service is stopped and its flag cleared; otherwise the
		// service keeps running and only m_app_start is reset.
		Globals.m_beacon_go = false;
		Globals.mverify_bluetooth = false;
		
		if(!Globals.m_beacon_switch){
			stopService(new Intent(this, BeaconServiceUser.class));
			Globals.m_beacon_service_start = false;
		}else{
			Globals.m_app_start = false;
		}
		
		// Undoes the three registrations made in onCreate; they share one receiver object.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(m_regBroadcastReceiver);
		super.onDestroy();
	}

	
	/**
	 * The intent service is expected to broadcast PUSH_REG_COMPLETE with a "token" extra, which
	 * the receiver below consumes.
	 */
	public void getInstanceIdToken() {
        if (checkPlayServices()) {
            // Start IntentService to register this application for push messages.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
	}
	
	public void registBroadcastReceiver(){
		m_regBroadcastReceiver = new BroadcastReceiver(){
			@Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Globals.PUSH_REG_READY)) {
                } else if (action.equals(Globals.PUSH_REG_GEN)) {
                } else if (action.equals(Globals.PUSH_REG_COMPLETE)) {     
                	// commit writes synchronously, so the token is on disk before the push-set
                	// request and is read back at the next onCreate.
                	Globals.token_code = intent.getStringExtra("token");
                	editor.putString("token_code", Globals.token_code);
                	editor.commit();
                	updatePushStatus();
                }
            }
		};
	}
	
    /**
     * A user-recoverable failure shows Play Services' error dialog under request code 9000; any
     * other failure finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQ).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }
    
	/**
	 * Chains the requests: once the push setting succeeds, it fetches the notice list.
	 */
	public class PushSetHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}

			cmdLocker(SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST);
		}
	};
	
	public class GetNoticeListHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
			// Data layout from offset 5: a 3-character count, then per notice a 10-character id, a
			// 2-character title length, the title, a 1-character type and a 10-character date.
			// Example: count "002" moves start_pos to 8; the id is at 8–17, the title length "05"
			// at 18–19, the title at 20–24, the type at 25, the date at 26–35, and the next notice
			// starts at 36.
			int name_num;
			int start_pos = 5;
			NotiCount = 0;

			try {
				NotiCount = Integer.parseInt(rPacket.getDataString(start_pos,3).trim()); 
				start_pos += 3;
				
				for(int i=0;i < NotiCount;i++) {
					NotiId[i] = rPacket.getDataString(start_pos,10).trim(); 
					start_pos += 10;
					
					name_num = Integer.parseInt(rPacket.getDataString(start_pos,2).trim());
					start_pos += 2;
					
					NotiTitle[i] = rPacket.getDataString(start_pos,name_num).trim(); 
					start_pos += name_num;
					
					NotiType[i] = rPacket.getDataString(start_pos,1).trim().charAt(0); 
					start_pos += 1;
					
					CreateDate[i] = rPacket.getDataString(start_pos,10).trim();
					start_pos += 10;
				}
				
				// Only the first title is shown; any parse exception stops reading and silently
				// leaves the entries parsed so far.
				if( NotiCount > 0 ){
					tv_notice.setText(NotiTitle[0]);
				}
			} catch (Exception e) {
			}
		}
	};	
	
    public class ErrorMsgHandler extends Handler {
    	
        /**
         * Shows mErrorMsg for both local failures and nonzero server result codes.
         */
        public void handleMessage(Message msg) {
        	if (progressDlg != null) {
				progressDlg.dismiss();
				progressDlg = null;
			}
			
        	Globals.AlertDlg(mErrorMsg, MainActivity.this);
        }
    };
	
	/**
	 * Runs one request–reply exchange per thread; the command byte is captured at construction so
	 * the reply can be routed to the right handler.
	 */
	class ConnectThread extends Thread {
		SMTLockerPacket mPacket;
		byte cmdlocker_t = 0;
		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet;
			cmdlocker_t = cmd_locker;
		}

		public void run() {
			Socket sock;
			InetSocketAddress netAdd;
			
			sock = new Socket();
			netAdd = new InetSocketAddress(Globals.add, Globals.port);
			
			try {
				// The connect timeout and the read timeout are both 20 seconds, so a silent server
				// fails the read after 20 s instead of hanging.
				sock.connect(netAdd, 20000);
				sock.setSoTimeout(20000);
			} catch (Throwable e) {
				mErrorID = 254;
				mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
				mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				// Clearing mThread on connect failure makes the check below skip sending and lets
				// cmdLocker start a new request.
				mThread = null;
			}

			// Proceeds only if the connect succeeded, because only the failure path clears mThread
			// before this point.
			if (mThread == this) {
				try {
					OutputStream outstream = sock.getOutputStream();
					
					outstream.flush();
					outstream.write(mPacket.getFullMessage());

					InputStream instream = sock.getInputStream();
					rPacket = SMTLockerPacket.readPacketStream(instream);
					sock.close();
					// Cleared before dispatch so that a handler's follow-up cmdLocker call
					// (push-set then notice list) can start a new thread.
					mThread = null;

					if (rPacket.isPacket()) {
						try {
							
							if (rPacket.isPacket()) {
								
								mErrorID = rPacket.getResultCode();
								mErrorMsg = rPacket.getDataString();
								
								// A zero result is routed by the captured command; any nonzero
								// result goes to the error dialog with the server's text.
								if (mErrorID == 0) {
									
									if (cmdlocker_t == SMTLockerPacket.CODE_CMD_REQ_PUSH_SET) {
										mPushSetHandler.sendMessage(mPushSetHandler.obtainMessage());
									}else if (cmdlocker_t == SMTLockerPacket.CODE_CMD_GET_NOTICE_LIST){
										mGetNoticeListHandler.sendMessage(mGetNoticeListHandler.obtainMessage());		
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
						// A reply that fails isPacket is reported as a lost connection (252).
						mErrorID = 252;
						mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
					}
				} catch (Throwable e) {
					// Any I/O failure while sending or reading closes the socket and reports code
					// 252.
					try { sock.close(); } catch (Throwable e2) { }
					mErrorID = 252;
					mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
				}
				// Releases the guard when an exception skipped the earlier clearing, so later
				// requests are not blocked.
				if (mThread == this) mThread = null;
			}
		}
	}
}
