/*
 * Abstract click listener whose default onClick does nothing, leaving click handling to
 * subclasses.
 */
package com.zalrador.library.view;

import android.view.View;

/**
 * 界面根对象UI绑定对象
 */
abstract class ViewModel implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		
	}
}
