/*
 * Keeps app-wide state in static fields and offers static helpers used by the screens and list
 * adapters; for example, the row tapped in the use-check list is stored in cur_usecheck. The
 * helpers format numbers, dates and version strings, and read the phone number, screen size and
 * package version. They also write fixed-width text fields into packet buffers with a running XOR
 * checksum, and work out which box starts the master box's column in a box layout.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Globals {
	public static final int UPLOAD_IMAGE_BASE_SIZE = 1024;
	public static final int REQUEST_BLUETOOTH_SETTING = 1;
	
	public static final String PUSH_REG_GEN = "PushRegGenerating";
	public static final String PUSH_REG_READY = "PushRegReady";
	public static final String PUSH_REG_COMPLETE = "PushRegComplete";
	
	/**
	 * Host and port come from the locker.server and locker.port system properties and fall back to
	 * the fixed defaults when a property is unset; Integer.getInteger also falls back when the
	 * value is not a number.
	 */
	public static final String add = System.getProperty("locker.server", "203.0.113.12");
	public static final int port = Integer.getInteger("locker.port", 9840);
	public static final int max_add_pack = 5;
	public static final int max_add_drymin = 5;
	public static final int max_softener = 2;
	public static final String mVendor = "010";
	
	public static final int DIALOG_DATE = 1;

	public static final int DIALOG_TIME = 2;
	
	public static int displaywidth = 0;
	public static int displayheight = 0;

	public static String token_code = "";
	public static boolean use_push = true;
	
	public static String cur_ver = "";
	public static String new_ver = "";
	public static char ver_type = 'S';	// A: 필수,  B: 선택, C, D, E, F, S,( S 는 최신버전...)
	
	public static String mSiteCode = "C001";
	public static String mGroupCode = "0001"; 
	public static String mAreaCode = "";
	public static String mAreaName = "";
	public static boolean is_area_registration = false;
	
	public static final int account_timer = 300;
	
	public static String mUserPhone = "";
	public static String mUserType = "";
	public static String mBoxNo = "";
	
	public static final int m_box_font_size = 12;
	public static final int box_draw_type = 2; // 0: memory , 1: file , 2: default
	
	public static int mng_sel_pos = 0;
	public static char mng_cmd_type = 'A';
	
	public static int useResultCnt = 0;
	public static ArrayList<String> useEventName = new ArrayList<String>();
	public static ArrayList<String> useCreateDate = new ArrayList<String>();
	public static ArrayList<String> useBoxNo = new ArrayList<String>();
	public static ArrayList<String> useUserPhone = new ArrayList<String>();
	public static ArrayList<String> useWashReqId = new ArrayList<String>();
	
	public static int cur_usecheck = 0;
	
	public static int payResultCnt = 0;
	public static ArrayList<String> payBoxNo = new ArrayList<String>();
	public static ArrayList<String> payUserPhone = new ArrayList<String>();
	public static ArrayList<String> payAmount = new ArrayList<String>();
	public static ArrayList<String> payCreateDate= new ArrayList<String>();

	public static int msgResultCnt = 0;
	public static ArrayList<String> msgBoxNo = new ArrayList<String>();
	public static ArrayList<String> msgUserPhone = new ArrayList<String>();
	public static ArrayList<String> msgType = new ArrayList<String>();
	public static ArrayList<String> msgCreateDate= new ArrayList<String>();

	public static int shopResultCnt = 0;	
	public static ArrayList<String> shopChargeName = new ArrayList<String>();
	public static ArrayList<String> shopChargeId = new ArrayList<String>();
	public static ArrayList<String> shopPayAmount = new ArrayList<String>();
	public static ArrayList<String> shopPayDate = new ArrayList<String>();
	
	public static ArrayList<Integer> shopDetailCount = new ArrayList<Integer>();
	public static ArrayList<ArrayList<String>> shopDetailItemTitle = new ArrayList<ArrayList<String>>();
	public static ArrayList<ArrayList<String>> shopDetailItemText = new ArrayList<ArrayList<String>>();

	public static int cur_shop_pay_detail = 0;
	
	public static boolean m_beacon_switch = false;
	public static boolean m_beacon_go = false;
	public static boolean m_app_start = false;
	public static boolean m_beacon_service_start = false;
	public static boolean mverify_bluetooth = false;
	public static boolean can_beacon = false;
	public static boolean m_call_beacon_service = false;
	public static boolean find_beacon = false;
	public static String beacon_uuid = "6A3801A5-02E7-45C6-919E-4B74FE5F88D9";
	public static String beacon_Major = "";
	public static String beacon_Minor = "";

	public static boolean[] m_WasherCheck = new boolean[10];
	public static boolean[] m_DryerCheck = new boolean[10];
	public static boolean[] m_PackCheck = new boolean[10];
	public static int[] m_SofteningCount = new int[10];
	public static int[] m_DryTimeCount = new int[10];
	public static int m_WasherCount = 0;
	public static int m_DryerCount = 0;
	public static int apply_empty_box = 0;

	
	public static boolean m_bPayOk = false;
	public static int mPayAmount = 0;
	
	
	public static String new_wash_msg = "";
	public static String end_wash_msg = "";
	
	/**
	 * The dialog is shown without blocking, so the call returns at once; the OK button's empty
	 * handler just lets the dialog close.
	 */
	public static void AlertDlg(String alertmsg, Context mcontext)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mcontext);
        alertbox.setMessage(alertmsg);
        alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
			@Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
		alertbox.show();
	}

	/**
	 * Reads the SIM line number and treats null as empty. Anything longer than 8 characters
	 * becomes "01" plus its last 9 characters, so "+821012345678" keeps "012345678" and becomes
	 * "01012345678". Shorter strings come back as read.
	 */
	static String getMyPhoneNumber(Context context) {

		TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String mPhoneNumber = mTelManager.getLine1Number();      

		if(mPhoneNumber == null)
			mPhoneNumber = "";
		
		if(mPhoneNumber.length() > 8)
		{
			mPhoneNumber = "01"+mPhoneNumber.substring(mPhoneNumber.length()-9);
		}
		
		return mPhoneNumber;
	}
	
/**
 * Writes inStr as KSC5601 bytes into a field of exactly nLen bytes at outOffset, pads the rest
 * with SMTLockerPacket.CODE_SPACE, and XORs every written byte into sum, which is returned for the
 * next field. If the encoded text is longer than nLen, none of it is copied and the field is all
 * spaces. outOffset moves only locally, so the caller advances its own offset by nLen. For
 * example, "AB" with nLen 4 writes A, B, space, space.
 */
public static byte makeStringToPacket(String inStr, int nLen, byte[] out, int outOffset, byte sum) {
        
        byte[] inbytes;
        int i = 0, j = 0;
        
        inbytes = inStr.getBytes(Charset.forName("KSC5601"));
        
        if(inbytes.length <= nLen) {
        	while(i < inbytes.length) {
        		out[outOffset++] = inbytes[i++];
        		sum ^= (out[outOffset - 1]);
        	}
        	j = inbytes.length;
        }
        
        for(i=j; i<nLen; i++) { 
        	out[outOffset++] = SMTLockerPacket.CODE_SPACE;	// 스페이스 채우기...
        	sum ^= (out[outOffset - 1]);
        }
        
        return sum;
}

/**
 * Values below 10 get a leading zero: 7 gives "07", while 12 gives "12".
 */
public static String make_date_string(int input_date)
{
	int cur_input_date = input_date;
	String output_date = "";
	
	if(cur_input_date < 10)
		output_date = "0"+cur_input_date;
	else
		output_date = ""+cur_input_date;
		
	return output_date;
}

public static int getDisplayWidth(Activity context)
{
	int width = -1;
	
	DisplayMetrics metrics = new DisplayMetrics();		
	context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	width = metrics.widthPixels;
	
	return width;
}

public static int getDisplayHeight(Activity context)
{
	int height = -1;
	
	DisplayMetrics metrics = new DisplayMetrics();
	context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	height = metrics.heightPixels;
	
	return height;
}

public static String getVersionName(Context context)
{
	// Stays null if the lookup throws NameNotFoundException, because the catch leaves it unset;
	// getVersionCode returns 0 in the same case.
	String version = null;
	try {
		PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		version = i.versionName;
	}
	catch (PackageManager.NameNotFoundException e) {
		
	}
	return version;
}

public static int getVersionCode(Context context)
{
	int versionCode = 0;
	try {
		PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		versionCode = i.versionCode;
	}
	catch (PackageManager.NameNotFoundException e) {
		
	}
	return versionCode;
}


/**
 * Puts a dot between each pair of characters, so "123" becomes "1.2.3" and an empty string gives
 * "".
 */
public static String VersionName(String ver)
{
	String verName = "";
	for(int i = 0;i < ver.length();i++)
	{
		verName = verName+ver.charAt(i);
		if(i != ver.length() - 1)
			verName = verName+".";
	}
	return verName;
}

public static String toNumFormat(int num) {
	   DecimalFormat df = new DecimalFormat("#,###");
	   return df.format(num);
	  }

/**
 * Empty input returns "" before parsing; any other non-digit text makes Long.parseLong throw
 * NumberFormatException. For example, "12345" gives "12,345".
 */
public static String setStrDataToComma(String str) {

	if(str.length() == 0)
		return "";		

	long value = Long.parseLong(str);

	DecimalFormat format = new DecimalFormat("###,###");

	return format.format(value);
}


/**
 * Commas go only in front of the last six and the last three characters of the text as given:
 * "1234567" gives "1,234,567", "1234" gives "1,234", and three characters or fewer come back
 * unchanged.
 */
public static String MoneyCheck(String mMoney)
{
	String money_change="";
	
	if(mMoney.length() > 6)
	{
		for(int i=0;i < mMoney.length();i++)
		{
			if(mMoney.length()-i == 6 || mMoney.length()-i == 3)
				money_change += ",";
			money_change += mMoney.charAt(i);
		}
	}
	else if(mMoney.length() > 3)
	{
		for(int i=0;i < mMoney.length();i++)
		{
			if(mMoney.length()-i == 3)
				money_change += ",";
			money_change += mMoney.charAt(i);
		}
	}
	else
	{
		money_change = mMoney;
	}
	
	return money_change;
}



// Returns the index of the first box laid out in the master box's column.
public static int MasterBoxUpNo(int box_count, int MasterBoxCol, int MasterBoxUpNo, int MasterBoxHeight, int LastCntMasterBoxCol, int StartBoxNo, int box_height, int[] BoxHeightList)
{
	int i = 0;
	// j is one below the number of the next box to place, and j-StartBoxNo+1 turns it into a
	// 0-based index into BoxHeightList, so with StartBoxNo 1 the first box read is index 0.
	int j = StartBoxNo-1;
	int col_num = 0;
	int all_height = 0;
	int box_height_unit = 0;
	boolean mast_box_col_check = false;
	int mast_box_col_first_box = 0;
	boolean master_check = false;
	// Master-column boxes come from the end of the list: with box_count 10, LastCntMasterBoxCol 3
	// and StartBoxNo 1 this is 7, so indexes 7 to 9 fill that column.
	int last_box_startnum =box_count-LastCntMasterBoxCol+StartBoxNo-1;
	
	for(i=0;i < box_count;i++)
	{
		// While in the master column and tail boxes remain, heights come from the tail counter;
		// everywhere else they come from j in order.
		if(MasterBoxCol == col_num+1 && LastCntMasterBoxCol>0 && last_box_startnum < box_count+StartBoxNo-1)
		{
			box_height_unit = BoxHeightList[last_box_startnum-StartBoxNo+1] * 0 / 100;
			all_height += BoxHeightList[last_box_startnum-StartBoxNo+1];
		}
		else 
		{
			box_height_unit = BoxHeightList[j-StartBoxNo+1] * 0 / 100;
			all_height += BoxHeightList[j-StartBoxNo+1];
		}
		
		// column is full: move on to the next one
		if(all_height >= 101)
		{
			// The box just added passed the 100 limit, so it opens the next column, and the first
			// time that column is the master one the loop index is saved. Example: six boxes of
			// height 30, MasterBoxCol 2, MasterBoxUpNo 0 and MasterBoxHeight 40 give sums of 30,
			// 60, 90, then 120 at i 3. col_num becomes 1, the result is 3, and the new column
			// starts at 30+40=70.
			col_num++;
			if(MasterBoxCol == col_num+1 && mast_box_col_check == false)
			{
				mast_box_col_check = true;
				mast_box_col_first_box = i;
			}
			if(MasterBoxCol == col_num+1 && MasterBoxUpNo == 0)
			{
				// With MasterBoxUpNo 0 the master box sits at the top of its column. A height of
				// 100 takes the whole column, so the layout skips to the next one; otherwise its
				// height is added to the first box of the new column.
				if(MasterBoxHeight == 100)
				{
					col_num++;
					master_check = false;
				}
				else
				{
					master_check = true;
				}
			}
			if(master_check)
			{
				if(MasterBoxCol == col_num+1 && LastCntMasterBoxCol > 0)
				{
					all_height = BoxHeightList[last_box_startnum-StartBoxNo+1] + MasterBoxHeight;
				}
				else
				{
					all_height = BoxHeightList[j-StartBoxNo+1] + MasterBoxHeight;
				}
				master_check= false;
			}
			else
			{
				if(MasterBoxCol == col_num+1 && LastCntMasterBoxCol > 0)
				{
					all_height = BoxHeightList[last_box_startnum-StartBoxNo+1];
				}
				else
				{
					all_height = BoxHeightList[j-StartBoxNo+1];
				}
			}								
		}
		// Only the counter the height was read from moves on.
		if(MasterBoxCol == col_num+1 && LastCntMasterBoxCol > 0)
			last_box_startnum++;
		else
			j++;
		
		// Once the counter reaches MasterBoxUpNo, the master box is stacked below that box, and
		// the column count advances if this takes the column over 100.
		if(MasterBoxCol == col_num+1 && LastCntMasterBoxCol > 0)
		{
			if(last_box_startnum == MasterBoxUpNo && MasterBoxUpNo != 0)
			{
				all_height += MasterBoxHeight;
				if(all_height > 100)
					col_num++;
			}
		}
		else
		{
			if(j == MasterBoxUpNo && MasterBoxUpNo != 0)
			{
				all_height += MasterBoxHeight;
				if(all_height > 100)
					col_num++;
			}
		}

	}
	// Stays 0 when no column break ever lands in MasterBoxCol, which is always the case for
	// MasterBoxCol 1.
	return mast_box_col_first_box;
}


}
