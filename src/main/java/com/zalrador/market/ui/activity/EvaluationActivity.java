/*
 * Lets the user rate an order and comment on it: the title bar's submit text reads the comment,
 * does nothing if it is empty, and otherwise calls submitEvaluation. That sends request 1056 with
 * userId, orderId, the comment and a grade worked out from the rating bar. A nonzero resCode shows
 * "评价成功" (review done), sends the local broadcast "com.refresh.data.evaluation" and closes the
 * screen.
 */
package com.zalrador.market.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.base.BaseActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.DialogUtil;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.TitleView;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends BaseActivity {
	/**
	 * Taken from the launching intent's "orderId" extra and sent with every submit.
	 */
	private String orderId;
	private EditText mEtEvaluation;
	private RatingBar mRating;
	private int count;
	private String content;
	private TitleView mViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		initView();
	}

	private void initView() {
		mViewTitle = (TitleView) findViewById(R.id.viewTitle);
		mViewTitle.setTitle("评论");
		mViewTitle.setRightTxt("提交");
		mViewTitle.setBack();
		mViewTitle.setLeftBtnImg(R.mipmap.btn_back_whrite);
		// The listener reads mEtEvaluation, which is assigned further down; a tap can only come
		// after initView returns, so the field is set by then.
		mViewTitle.setRightTxtClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = mEtEvaluation.getText().toString();
				// Empty text leaves the screen as it is, with no request and no message.
				if (!StringUtils.isEmpty(content)) {
					submitEvaluation();
				}
			}
		});
		mEtEvaluation = (EditText) findViewById(R.id.etEvaluation);
		mRating = (RatingBar) findViewById(R.id.rating);
		orderId = getIntent().getStringExtra("orderId");
	}
	private void submitEvaluation() {
		DialogUtil.showProgress(this);
		Map<String, String> data = new HashMap<>();
		data.put("code", String.valueOf(1056));
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", Constants.getUserId(this));
			jsonObject.put("orderId", orderId);
			jsonObject.put("content", content);
			// grade is the star rating doubled, so 3.5 stars becomes 7.0 and 5 stars becomes 10.0.
			jsonObject.put("grade", mRating.getRating()*2);
			data.put("json", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error no request is sent.
			return;
		}
		MarketClient.getInstance().confirmCartOrder(new IHttpCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgress();
				String jsonStr;
				if (statusCode == HttpStatus.SC_OK) {
					jsonStr = new String(responseBody, Charset.forName("UTF-8"));
				} else {
					jsonStr = "server error";
				}
				MarketParser.getInstance().getRetCode(1056, jsonStr, new EvaluationInterfaceCallback());
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgress();
				if (!NetWorkUtil.isNetWorkAvailable(EvaluationActivity.this)) {
					Toast.makeText(EvaluationActivity.this, "网络不给力,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			class EvaluationInterfaceCallback implements OperationCallback<DataResult> {
				@Override
				public void onResult(DataResult result) {
					Map<String, Object> retMap = (Map<String, Object>) result.getData();
					int resCode = (int) retMap.get("resCode");
					// Only a nonzero resCode counts as success here; resCode 0 leaves the screen
					// open with no message.
					if (resCode != 0 ) {
						Toast.makeText(EvaluationActivity.this,"评价成功",Toast.LENGTH_SHORT).show();
						LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(EvaluationActivity.this);
						// A local broadcast reaches only receivers in this app registered for this
						// action, so they can reload their data after the review.
						lbm.sendBroadcast(new Intent("com.refresh.data.evaluation"));
						finish();
					}
				}
			}
		}, data);
	}
}
