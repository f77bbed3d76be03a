/*
 * Base for fragments: onCreateView inflates the layout id that initContentView returns, then calls
 * initView with that view, initListener and initData in that order, and returns the view. A
 * subclass can therefore rely on its views being found before listeners and data are set.
 */
package com.vellarex.huahui.bean;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：加载布局后依次取得控件、设置监听器、初始化数据
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching to the FragmentManager, which adds the returned view to
		// the container itself.
		View view = inflater.inflate(initContentView(), container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	// support-v4 19.1.0的Fragment没有getContext()
	public Context getContext() {
		return getActivity();
	}

	public abstract int initContentView();

	public abstract void initView(View view);

	public abstract void initListener();

	public abstract void initData();
}
