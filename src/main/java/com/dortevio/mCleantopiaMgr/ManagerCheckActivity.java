/*
 * Lets a manager pick a store area and confirm registration before moving on to MainActivity. Each
 * time the activity resumes it asks the server for the manager's area list. Picking an entry
 * copies that area's code and name into Globals and sends a manager-check request. Requests go
 * through cmdLocker, which starts a ConnectThread. The thread does one socket exchange, stores the
 * reply in rPacket, sets mErrorID and mErrorMsg, and posts to one of three Handlers. Those
 * Handlers are built in onCreate, so they parse the reply on the main thread.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

public class ManagerCheckActivity extends Activity implements View.OnClickListener {

    Button btn_confirm;
    TextView tv_phonenum;

    ArrayAdapter<String> area_list;

    /**
     * Holds the most recent reply. ConnectThread writes it on its background thread just before
     * posting to a handler, and the handlers read it from fixed offsets.
     */
    SMTLockerPacket rPacket = null;
    ErrorMsgHandler mErrorHandler = null;
    CheckAreaManagerHandler mCheckAreaManagerHandler = null;
    GetMgrAreaList mGetMgrAreaList = null;
    ProgressDialog progressDlg = null;
    /**
     * Non-null while a request is in flight, and cmdLocker starts a new thread only when it is
     * null.
     */
    ConnectThread mThread = null;
    /**
     * mErrorID holds either the server's result code or a local code: 254 when the connection
     * fails, 253 when reply data is corrupt, 252 when the link is lost.
     */
    int mErrorID, AreaCount;
    String mErrorMsg;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ArrayList<String> arrArea = new ArrayList<String>();
    Spinner sp_store_choice;

    int cur_group_sel = 0;

    // Command List
    public static byte cmd_locker = 0;

    // >>>>>>>>>>>> Server Command STX
    static final byte MCLEANTOPIA_LOCKER_CHK_MANAGER = SMTLockerPacket.CODE_CMD_CHECK_AREA_MANAGER;	 // 관리자 확인
    static final byte MCLEANTOPIA_LOCKER_GET_MGR_AREA_LIST = SMTLockerPacket.CODE_CMD_GET_MGR_AREALIST;	 // 가맹점리스트


    /**
     * Parallel arrays filled by GetMgrAreaList, where index i matches spinner position i because
     * arrArea is filled in the same order.
     */
    String[] areaName = new String[500];
    String[] areaCode = new String[500];
    String[] mUserType = new String[500];

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.manager_check_activity);

        btn_confirm = (Button) this.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        tv_phonenum = (TextView) this.findViewById(R.id.tv_phonenum);

        mErrorHandler = new ErrorMsgHandler();
        mCheckAreaManagerHandler = new CheckAreaManagerHandler();
        mGetMgrAreaList = new GetMgrAreaList();

        prefs = getSharedPreferences("area_registration", Activity.MODE_PRIVATE);
        editor = prefs.edit();

        sp_store_choice = (Spinner) findViewById(R.id.sp_store_choice);
        area_list = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrArea);
        sp_store_choice.setAdapter(area_list);
        area_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_store_choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                // The position indexes areaCode and areaName directly, so the spinner order must
                // stay the same as the array order.
                cur_group_sel = sp_store_choice.getSelectedItemPosition();

                Globals.mAreaCode = areaCode[cur_group_sel];
                Globals.mAreaName = areaName[cur_group_sel];

                cmdLocker(MCLEANTOPIA_LOCKER_CHK_MANAGER);
            }

            public void onNothingSelected(AdapterView<?> adapter) {
                return;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the area list is fetched again each time the activity returns
        // to the foreground.
        cmdLocker(MCLEANTOPIA_LOCKER_GET_MGR_AREA_LIST);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // An empty area code means no area has been chosen, so the user is told and the
            // activity closes when the dialog is acknowledged.
            if (Globals.mAreaCode.equals("")) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                alertbox.setMessage("등록된 관리자만 사용가능합니다.");
                alertbox.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });
                alertbox.show();
            } else {
                // commit writes the flag synchronously before the delayed switch to MainActivity
                // is scheduled.
                editor.putBoolean("area_registration", true);
                editor.commit();

                Loading();
            }
        }
    }

    private void Loading() {
        // This Handler runs on the main looper; after 1000 ms it opens MainActivity and finishes
        // this activity.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);

    }

    /**
     * Always replaces the progress dialog with a new spinner, but builds a packet and starts a
     * ConnectThread only when no request is running. It returns false only for command 0;
     * otherwise it returns true, including when an exception is caught and printed.
     */
    private boolean cmdLocker(byte cmd_locker) {
        if (progressDlg != null) progressDlg.dismiss();
        try {
            SMTLockerPacket packet;
            mErrorID = 0;
            progressDlg = new ProgressDialog(this);
            progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDlg.setMessage("사용자 정보를 확인하는 중입니다.");
            progressDlg.show();

            // While a request is running, the new command is dropped; the dialog shown above is
            // dismissed by whichever handler the running request reaches.
            if (mThread == null) {
                packet = new SMTLockerPacket();
                switch (cmd_locker) {
                    case 0:
                        return false;
                    case MCLEANTOPIA_LOCKER_GET_MGR_AREA_LIST:
                        packet.create_GET_MGR_AREALIST(Globals.mUserPhone);
                        break;
                    case MCLEANTOPIA_LOCKER_CHK_MANAGER:
                        packet.create_CHECK_AREA_MANAGER(Globals.mUserPhone);
                        break;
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
     * Parses a manager-check reply: from offset 5 come an 11-char area code, a 2-digit name length
     * n, n chars of name, then 1 char of user type. For example, with length "06" the code spans
     * 5–15, the length spans 16–17, the name spans 18–23, and the type is at 24.
     */
    public class CheckAreaManagerHandler extends Handler {
        public void handleMessage(Message msg) {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }

            int start_pos = 5;
            int name_num;
            // If parsing fails, only the area code is restored; the name or type may already have
            // been overwritten.
            String strOldCode = Globals.mAreaCode;
            try {
                Globals.mAreaCode = rPacket.getDataString(start_pos, 11).trim();
                start_pos += 11;
                name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
                start_pos += 2;
                Globals.mAreaName = rPacket.getDataString(start_pos, name_num).trim();
                start_pos += name_num;
                Globals.mUserType = rPacket.getDataString(start_pos, 1).trim();
                start_pos += 1;
            } catch (Exception ex) {
                Globals.mAreaCode = strOldCode;
                mErrorID = 253;
                mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
                mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                return;
            }

            // Reached only after a complete parse, so the prefs never receive a half-read code.
            editor.putString("areacode", Globals.mAreaCode);
            editor.putString("areaname", Globals.mAreaName);
            editor.commit();
            tv_phonenum.setText(Globals.mUserPhone);
        }
    }

    /**
     * Parses the area-list reply: from offset 5 comes a 3-digit count, followed by that many
     * records in the same 11 + 2 + n + 1 layout as the manager check. With count "002" and a first
     * name length of 04, the first record spans 8–25 and the second starts at 26.
     */
    public class GetMgrAreaList extends Handler {

        public void handleMessage(Message msg) {
            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }

            int start_pos = 5;
            int area_name_num;

            // Resets names and codes so entries from an earlier, longer list do not linger past
            // the new count.
            for (int j = 0; j < 500; j++) {
                areaName[j] = "";
                areaCode[j] = "";
            }

            try {
                AreaCount = Integer.parseInt(rPacket.getDataString(start_pos, 3).trim());
                start_pos += 3;
                for (int i = 0; i < AreaCount; i++) {
                    areaCode[i] = rPacket.getDataString(start_pos, 11).trim();
                    start_pos += 11;
                    area_name_num = Integer.parseInt(rPacket.getDataString(start_pos, 2).trim());
                    start_pos += 2;
                    areaName[i] = rPacket.getDataString(start_pos, area_name_num).trim();
                    start_pos += area_name_num;
                    mUserType[i] = rPacket.getDataString(start_pos, 1).trim();
                    start_pos += 1;
                }
            } catch (Exception ex) {
                // A count of 0 leaves the spinner empty; any records parsed before the failure
                // stay in the arrays but are not shown.
                AreaCount = 0;
                mErrorID = 253;
                mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
                mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
            }

            // The adapter wraps arrArea, so clear() empties that same list before the loop below
            // refills it in array order.
            area_list.clear();
            area_list.notifyDataSetInvalidated();

            for (int i = 0; i < AreaCount; i++) {
                arrArea.add(areaName[i]);
            }

            area_list.notifyDataSetChanged();
        }
    }

    /**
     * Runs one request/response exchange off the main thread and clears mThread when done, so
     * cmdLocker can start the next one.
     */
    class ConnectThread extends Thread {
        byte cmdlocker_t = 0;


        SMTLockerPacket mPacket;


        public ConnectThread(SMTLockerPacket packet, byte cmd_locker) {
            mPacket = packet;
            cmdlocker_t = cmd_locker;
        }

        public void run() {
            Socket sock = new Socket();
            InetSocketAddress netAdd = new InetSocketAddress(Globals.add, Globals.port);

            try {
                // Both the connect and each read wait at most 20000 ms.
                sock.connect(netAdd, 20000);
                sock.setSoTimeout(20000);
            } catch (Throwable t) {
                mErrorID = 254;
                mErrorMsg = "서버와 연결할 수 없습니다.\n\n다시 시도해주세요. ";
                mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                // Clearing mThread here makes the mThread == this check below skip the exchange
                // after a failed connect.
                mThread = null;
            }

            if (mThread == this) {
                try {
                    // Send Command packet
                    OutputStream outstream = sock.getOutputStream();
                    outstream.flush();
                    outstream.write(mPacket.getFullMessage());

                    // Read reply packet
                    InputStream instream = sock.getInputStream();

                    rPacket = SMTLockerPacket.readPacketStream(instream);
                    sock.close();
                    // mThread is cleared before the handler is posted, so a request triggered from
                    // the handler can start a new thread.
                    mThread = null;

                    // A reply that is not a valid packet is reported as a lost connection (252).
                    if (rPacket.isPacket()) {
                        try {
                            if (rPacket.isPacket()) {
                                // A nonzero result code routes to the error handler, which shows
                                // the reply's data string as the message.
                                mErrorID = rPacket.getResultCode();
                                mErrorMsg = rPacket.getDataString();

                                if (mErrorID == 0) {
                                    switch (cmdlocker_t) {
                                        case MCLEANTOPIA_LOCKER_CHK_MANAGER:
                                            mCheckAreaManagerHandler.sendMessage(mCheckAreaManagerHandler.obtainMessage());
                                            break;
                                        case MCLEANTOPIA_LOCKER_GET_MGR_AREA_LIST:
                                            mGetMgrAreaList.sendMessage(mGetMgrAreaList.obtainMessage());
                                            break;
                                        default:
                                            mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                                            break;
                                    }
                                } else {
                                    mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                                }
                            } else {
                                mErrorID = 253;
                                mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
                                mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                            }
                        } catch (Throwable t) {
                            mErrorID = 253;
                            mErrorMsg = "서버로부터 전달된 데이터가 손상되었습니다.\n\n다시 시도해주세요.";
                            mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                        }
                    } else {
                        mErrorID = 252;
                        mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
                        mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                    }
                } catch (Throwable t) {
                    try { sock.close(); } catch (Throwable e2) { }
                    mErrorID = 252;
                    mErrorMsg = "서버와의 연결이 끊겼습니다.\n\n다시 시도해주세요.";
                    mErrorHandler.sendMessage(mErrorHandler.obtainMessage());
                }
                // Covers exits that threw before mThread was cleared above.
                if (mThread == this) mThread = null;
            }
        }
    }

    /**
     * Dismisses the spinner and shows mErrorMsg, which the sender sets before posting.
     */
    public class ErrorMsgHandler extends Handler {

        public void handleMessage(Message msg) {

            if (progressDlg != null) {
                progressDlg.dismiss();
                progressDlg = null;
            }
            Globals.AlertDlg(mErrorMsg, ManagerCheckActivity.this);
        }
    }

}
