/*
 * Shows a fixed, numbered usage guide for the manager app in a text view on a title-less screen,
 * and gives the user two buttons, either of which closes the screen.
 */
package com.dortevio.mCleantopiaMgr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class HelpActivity extends Activity
{
	Button		btn_back, btn_confirm;
	TextView 	tv_guid_msg;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_activity);
		
		btn_back  			= (Button)			findViewById(R.id.btn_back);
		btn_confirm			= (Button)			findViewById(R.id.btn_confirm);
		tv_guid_msg			= (TextView)		findViewById(R.id.tv_guid_msg);
		
		// Both buttons only call finish(), so either one returns the user to whichever activity
		// opened this screen.
		btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_confirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The guide text is built in code, so changing it means editing this string; the \n pairs
		// leave a blank line between sections.
		tv_guid_msg.setText("1. 등록된 휴대폰에서만 사용 가능 \n\n"+
							"2. 세탁 하기\n"+
							"  1) 세탁의뢰가 있는 함 선택 \n"+
							"  2) 의뢰정보 확인 후 함 열기\n"+
							"  3) 세탁물 꺼내고 함 닫기 \n\n"+
							"3. 세탁물 전달\n"+
							"  1) 고객 휴대폰 번호 입력 혹은 선택\n"+
							"  2) 세탁 요금 입력\n"+
							"  3) 세탁함 선택 및 열기(복수개 가능) \n"+
							"  4) 메모 입력 및 사진 등록\n"+
							"  5) 세탁물 투입 후 완료 \n\n"+
							"4. 내역 조회\n"+
							"  1) 기간별 사용 내역 조회 \n"+
							"  2) 고객 결제 내역 조회\n"+
							"  3) 메시지 발송 내역 조회 \n\n"+
							"5. 정산/결제 \n"+
							"  1) 월별 점주 정산 기능(페이코)\n"+
							"  2) 결제 이력 조회\n\n"+
							"6. 보관함 관리 \n"+	
							"  1) 개별 함 정보 확인 \n"+
							"  2) 함 열기 및 정보 수정 기능");
	}
}
