/*
 * Edits one text value for a caller: the intent supplies title, content and an int code, and Save
 * returns the text in the "data" extra with setResult, using that code as the result code. Code 12
 * accepts the text only when ACache's isQQNO check passes. Code 13 makes the box 200 pixels tall
 * with text at the top.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.market.R;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.util.ACache;

public class EditInfoActivity extends BaseActivity {
	private ImageView btnBack;
	private TextView tvTitle;
	private EditText etInfo;
	private TextView btnSave;
	private int code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		
		initViews();
		initDatas();
		addListeners();
	}
	private void initViews(){
		btnBack=(ImageView) findViewById(R.id.btn_img_left);
		tvTitle=(TextView) findViewById(R.id.txt_title);
		etInfo=(EditText) findViewById(R.id.et_info);
		btnSave=(TextView) findViewById(R.id.btn_save);
	}
	private void initDatas(){
		// Defaults to 11 when the extra is absent; only 12 and 13 change behaviour.
		code=getIntent().getIntExtra("code",11);
		tvTitle.setText(getIntent().getStringExtra("title"));
		etInfo.setText(getIntent().getStringExtra("content"));
		
		if (13==code) {
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) etInfo.getLayoutParams();
			// LayoutParams heights are in pixels, so the box's on-screen size depends on screen
			// density.
			params.height=200;
			etInfo.setLayoutParams(params);
			etInfo.setGravity(Gravity.TOP);
		}
	}
	private void addListeners(){
		// Both views use the activity as listener. onClick calls BaseActivity's version first,
		// then handles these two ids.
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_img_left:
			onBackPressed();
			break;
		case R.id.btn_save:
			if(12==code){
				if(ACache.get(this).isQQNO(etInfo.getText().toString())){
					Intent data = new Intent();
					data.putExtra("data", etInfo.getText().toString());
					// The code, not RESULT_OK, is the result code, so the caller tells fields
					// apart by resultCode in onActivityResult.
					setResult(code, data);
					finish();
				}else{
					Toast.makeText(EditInfoActivity.this, "请输入正确的QQ号", Toast.LENGTH_SHORT).show();
				}
			}else{
				Intent data = new Intent();
				data.putExtra("data", etInfo.getText().toString());
				setResult(code, data);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
