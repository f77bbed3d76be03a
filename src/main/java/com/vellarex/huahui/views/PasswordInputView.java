/*
 * An EditText subclass with no added behaviour; only the constructor taking an AttributeSet, the
 * one layout inflation calls, exists.
 */
package com.vellarex.huahui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 支付密码输入框
 */
public class PasswordInputView extends EditText {

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
