/*
 * Compound title bar that inflates view_title into itself and offers setters for its title, left
 * and right text, left and right image buttons, back link and message badge. The setters for the
 * side views and the back link also make that view visible; the title is only changed, never shown
 * or hidden here. setBack and showInput cast the stored Context to Activity.
 */
package com.zalrador.market.ui.common.wedigets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.market.R;

public class TitleView extends RelativeLayout {
	private View view_parent;

	/**
	 * txt_left_back is the view with id txt_left, while txt_left is the one with id txt_left_text;
	 * setBack and setLeftClick act on txt_left_back.
	 */
	private TextView txt_left_back, txt_title, txt_right, txt_left, txt_MessageCount;

	private ImageView img_Left, img_Right;

	/**
	 * Kept for decoding bitmaps and for the Activity casts in setBack and showInput.
	 */
	private Context context;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public TitleView(Context context) {
		super(context);
		this.init(context);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		this.context = context;
		// Inflated without a parent and added as the only child, so the root's layout attributes
		// from the XML are dropped and addView gives it default layout params.
		view_parent = LayoutInflater.from(this.context).inflate(R.layout.view_title, null);
		this.addView(view_parent);

		img_Left = (ImageView) view_parent.findViewById(R.id.btn_img_left);
		img_Right = (ImageView) view_parent.findViewById(R.id.btn_img_right);
		txt_title = (TextView) view_parent.findViewById(R.id.txt_title);
		txt_left = (TextView) view_parent.findViewById(R.id.txt_left_text);
		txt_right = (TextView) view_parent.findViewById(R.id.txt_right_text);
		txt_left_back = (TextView) view_parent.findViewById(R.id.txt_left);
		txt_MessageCount = (TextView) view_parent.findViewById(R.id.img_message_count);
	}

	/**
	 * 
	 * 设置返回键
	 */
	public void setBack() {
		txt_left_back.setVisibility(View.VISIBLE);
		// Finishes the Activity this view was created with.
		txt_left_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}

	/**
	 * Same effect as setLeftClick: shows the back link and gives it the caller's listener.
	 */
	public void setBack(OnClickListener listener) {
		txt_left_back.setVisibility(View.VISIBLE);
		txt_left_back.setOnClickListener(listener);
	}

	/**
	 * set back Click
	 * 
	 * @param onClickListener
	 */
	public void setLeftClick(OnClickListener onClickListener) {
		txt_left_back.setVisibility(View.VISIBLE);
		txt_left_back.setOnClickListener(onClickListener);
	}

	/**
	 * set right Btn state
	 * 
	 * @param enable
	 */
	public void setRightBtnEnable(boolean enable) {
		// Shows the right text and sets its enabled state; passing false keeps it visible.
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setEnabled(enable);
	}

	/**
	 * 
	 * 设置左图片
	 * 
	 * @param resIdLeft
	 */
	public void setLeftBtnImg(int resIdLeft) {
		img_Left.setVisibility(View.VISIBLE);
		// Decodes the resource into a full Bitmap on each call before setting it.
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), resIdLeft);
		img_Left.setImageBitmap(btm);

	}

	/**
	 * 
	 * @param resIdLeft
	 * @param lis
	 */
	public void setLeftBtn(int resIdLeft, OnClickListener lis) {
		img_Left.setVisibility(View.VISIBLE);
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), resIdLeft);
		img_Left.setImageBitmap(btm);
		img_Left.setOnClickListener(lis);

	}

	/**
	 * 
	 * set text of left
	 * 
	 * @param text
	 */
	public void setLeftTxt(String text) {
		txt_left.setVisibility(View.VISIBLE);
		txt_left.setText(text);

	}

	/**
	 * 
	 * set text of left Click
	 * 
	 * @param lis
	 */
	public void setLeftTxtClick(OnClickListener lis) {
		txt_left.setVisibility(View.VISIBLE);
		txt_left.setOnClickListener(lis);

	}

	/**
	 * 
	 * 设置 右文本
	 * 
	 * @param text
	 */
	public void setRightTxt(String text) {
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setText(text);
	}

	/**
	 * get right text
	 */
	public TextView getRightTxt() {
		return txt_right;
	}

	/**
	 * 
	 * 设置右文本点击事件
	 * 
	 * @param lis
	 */
	public void setRightTxtClick(OnClickListener lis) {
		txt_right.setVisibility(View.VISIBLE);
		txt_right.setOnClickListener(lis);
	}

	/**
	 * 
	 * 设置右图片
	 * 
	 * @param resIdRight
	 * @param lis
	 */
	public void setRightBtn(int resIdRight, OnClickListener lis) {
		img_Right.setVisibility(View.VISIBLE);
		Bitmap btm = BitmapFactory.decodeResource(context.getResources(), resIdRight);
		img_Right.setImageBitmap(btm);
		img_Right.setOnClickListener(lis);
	}

	/**
	 * 
	 * 设置右按钮长按事件
	 * 
	 * @param resIdRight
	 * @param lis
	 */
	public void setRightBtnLongClick(int resIdRight, OnLongClickListener lis) {
		img_Right.setVisibility(View.VISIBLE);
		// Sets the resource as the background rather than the image, unlike setRightBtn, so an
		// image set earlier stays drawn over it.
		img_Right.setBackgroundResource(resIdRight);
		img_Right.setOnLongClickListener(lis);
	}

	public void setTitle(String title) {
		txt_title.setText(title);
	}

	public void setTitle(int title_id) {
		txt_title.setText(title_id);
	}

	public void titleClick(OnClickListener lis) {
		txt_title.setOnClickListener(lis);
	}

	/**
	 * show message count in right button
	 * 
	 * @param counts
	 */
	public void setRightBtnCounts(int counts) {
		// Example: 3 shows "3"; 0 or a negative count hides the badge with INVISIBLE, which keeps
		// its space in the layout.
		if (counts > 0) {
			txt_MessageCount.setVisibility(View.VISIBLE);
			txt_MessageCount.setText("" + counts);
		} else {
			txt_MessageCount.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 
	 * 显示/隐藏输入法
	 * 
	 * @param showOrhide
	 */
	public void showInput(boolean showOrhide) {
		// Both branches use the Activity's focused view; hiding with no focused view throws
		// NullPointerException, which is caught, as is any other exception such as a failed
		// Activity cast, leaving the keyboard as it was.
		try {
			if (showOrhide) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(((Activity) context).getCurrentFocus(), 0);
			} else {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getApplicationWindowToken(), 0);
			}
		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
	}
}
