/*
 * A startup screen that records display size, app version and phone number in Globals, then asks
 * the server whether this version may run. A ConnectThread sends the version-check packet and
 * stores the reply in rPacket, mErrorID and mErrorMsg. It then posts to one of two handlers, which
 * were created on the UI thread in onCreate and so run their dialogs there. VerCheckHandler either
 * forces a store update or moves on to MainActivity or ManagerCheckActivity, depending on the
 * saved area registration.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Loading extends Activity {
	
	/**
	 * One preferences file, "area_registration", holds the phone number, the registration flag,
	 * the area code and the area name.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SMTLockerPacket rPacket = null;
	ErrorMsgHandler mErrorHandler = null;
	VerCheckHandler mVerCheckHandler = null;
	
	/**
	 * mErrorID and mErrorMsg are written by the worker thread just before it posts a message, and
	 * are read by ErrorMsgHandler when that message arrives.
	 */
	int mErrorID;
	String mErrorMsg;
	ProgressDialog progressDlg = null;
	/**
	 * Holds the thread that is in flight; the thread compares this field with itself to decide
	 * whether it may go on after connecting.
	 */
	ConnectThread mThread = null;
	public static byte cmd_locker = 0;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.loading_activity);
    	
    	Globals.displaywidth = Globals.getDisplayWidth(this);
		Globals.displayheight = Globals.getDisplayHeight(this);
		
		mErrorHandler = new ErrorMsgHandler();
		mVerCheckHandler = new VerCheckHandler();
		
		prefs = getSharedPreferences("area_registration", MODE_PRIVATE);
		editor = prefs.edit();
		// The version code is stored as a decimal string because create_check_version takes the
		// version as text.
		Globals.cur_ver = ""+Globals.getVersionCode(this);
		Globals.mUserPhone = Globals.getMyPhoneNumber(this);
		editor.putString("mUserPhone", Globals.mUserPhone);
		// commit() writes synchronously, so the phone number is saved before the network check
		// starts.
		editor.commit();

		// Stored values default to false and empty strings on a first run, which sends the user to
		// ManagerCheckActivity after a valid version check.
		Globals.is_area_registration = prefs.getBoolean("area_registration", false);
		Globals.mAreaCode = prefs.getString("areacode", "");
		Globals.mAreaName = prefs.getString("areaname", "");
		
		// sendVer must come after Globals.cur_ver and Globals.mVendor are set, since both go into
		// the request packet.
		sendVer();
    }
    
    // Opens the main screen after a one second delay
    private void Loading() {
    	// The Handler is made on the UI thread, so the delayed message starts MainActivity there
    	// and then closes this screen.
    	Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				finish();
			}
    	};
		
    	handler.sendEmptyMessageDelayed(0, 1000);
    }
    
    public void sendVer() {
		
		SMTLockerPacket packet = new SMTLockerPacket();	
		
		cmd_locker = SMTLockerPacket.CODE_CMD_CHECK_VERSION;	//	Check Version
		// The packet carries 'M', the current version, 'A' and the vendor, and is sent as-is by
		// the worker thread.
		packet.create_check_version('M', Globals.cur_ver, 'A', Globals.mVendor);
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("버전 정보를 확인하는 중입니다.");
		progressDlg.show();

		
		// The command code is copied into the thread, so later changes to the static cmd_locker do
		// not change how this reply is routed.
		mThread = new ConnectThread(packet, SMTLockerPacket.CODE_CMD_CHECK_VERSION);
		mThread.start();
	}
    
    class ConnectThread extends Thread {
		
		SMTLockerPacket mPacket = null;
		byte cmdlocker_t = 0;
		
		public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
			mPacket = packet;
			cmdlocker_t = cmd_locker;
		}
		
		public void run() {
			Socket sock = new Socket();
	    	InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port);
	    	try {
	    		// Both connecting and each read wait at most 20 seconds; a failure here is
	    		// reported as error 0xFE.
	    		sock.connect(netAdd, 20000);
	    		sock.setSoTimeout(20000);
	    	} catch (Throwable e) {
	    		mErrorID = 0xFE;
	    		mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
	    		mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
	    		
	    		// Clearing mThread here makes the mThread == this check below fail, so nothing is
	    		// sent on a socket that never connected.
	    		mThread = null;
			}
	    	if(mThread == this)
	    	{
		    	try {
		    		OutputStream outstream = sock.getOutputStream();
		    		outstream.flush();
		    		outstream.write(mPacket.getFullMessage());
					
		    		InputStream instream = sock.getInputStream();
		    		rPacket = SMTLockerPacket.readPacketStream(instream);
		    		
		    		sock.close();
		    		mThread = null;
		    		
		    		// A reply that does not parse as a packet counts as a dropped connection
		    		// (0xFC); a parse error while reading its fields counts as damaged data
		    		// (0xFD).
		    		if(rPacket.isPacket() == true) {
		    			try {
		    				if(rPacket.isPacket() == true) {
		        				mErrorID = rPacket.getResultCode();
		        				mErrorMsg = rPacket.getDataString();
		        				
		        				// Only a zero result code for the version command reaches
		        				// VerCheckHandler; any nonzero code shows the server's data string
		        				// as the error text.
		        				if(mErrorID == 0) {
		        					if(cmdlocker_t == SMTLockerPacket.CODE_CMD_CHECK_VERSION)
		        						mVerCheckHandler.sendMessage(mVerCheckHandler.obtainMessage());
		        					else
		        						mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		        				} else {
		        					mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		        				}
		        			} else {
		        				mErrorID = 0xFD;
		        	    		mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
		        	    		mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		        			}
		    			} catch(Throwable e) {
		    				mErrorID = 0xFD;
		    	    		mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
		    	    		mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		    			}
		    		} else {
		    			mErrorID = 0xFC;
			    		mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
			    		mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		    		}
		    	} catch(Throwable e) {
		    		try { sock.close(); } catch (Throwable e2) { }
		    		mErrorID = 0xFC;
		    		mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
		    		mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
		    	}
		    
	    		if (mThread == this) mThread = null;
	    	}
		}
	}
	
    public class ErrorMsgHandler extends Handler {
		public void handleMessage(Message msg) {
			// The spinner is dismissed and set to null first, so that a later handler call does
			// not dismiss it a second time.
			if (progressDlg != null) {
        		progressDlg.dismiss();
        		progressDlg = null;
        	}
			
			Globals.AlertDlg(mErrorMsg, Loading.this);
		}
	}
    
    public class VerCheckHandler extends Handler {
		public void handleMessage(Message msg) {
			if (progressDlg != null) {
        		progressDlg.dismiss();
        		progressDlg = null;
        	}
			// The version type and the new version are read from fixed positions in the reply's
			// data string and trimmed; an empty type field would make charAt(0) throw.
			Globals.ver_type = rPacket.getDataString(5,1).trim().charAt(0);
			Globals.new_ver = rPacket.getDataString(6,5).trim();
			// Type 'F' forces an update: the dialog cannot be cancelled, and its only button opens
			// this app's store page and closes the screen.
			if(Globals.ver_type == 'F')
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(Loading.this);
		        alertbox.setMessage("어플리케이션의 버전이 낮아 업데이트해야 합니다. \nPlay스토어로 이동합니다.");
		        alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface arg0, int arg1)
		            {
		    			Intent intent = new Intent(Intent.ACTION_VIEW);
		    			intent.setData(Uri.parse("market://details?id="+"com.dortevio.mCleantopiaMgr"));
		    			startActivity(intent);
		    			finish();
		            }
		        });
		        alertbox.setCancelable(false);
		        alertbox.show();
			}
			else 
			{
    		    // Any other type lets the app start: a registered area leads to MainActivity after
    		    // one second, and an unregistered one goes straight to ManagerCheckActivity.
    		    if(Globals.is_area_registration)
				{
					Loading();
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(), ManagerCheckActivity.class);
	    			startActivity(intent);
					finish();
				}
			}
		}
    }
}
