/*
 * A base for developer test screens: each subclass passes its button label to the constructor and
 * implements request(). onCreateView inflates the shared layout, binds the button and the result
 * text view, and sends every button click to request(). request() reports by writing into mTvTest.
 */
package com.zalrador.market.ui.fragment.test;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrador.market.R;

/**
 * 开发测试页：按钮发出一个请求，结果显示在下面的文字里
 */
public abstract class TestFragment extends Fragment implements View.OnClickListener {

    private final String mButtonText;
    private Button mBtnTest;
    /**
     * This is left protected so subclasses can write results; it stays null until onCreateView has
     * run.
     */
    protected TextView mTvTest;

    protected TestFragment(String buttonText) {
        mButtonText = buttonText;
    }

    /**
     * 按钮的请求，结果写进 mTvTest
     */
    protected abstract void request();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test, container, false);
        // initView must run first, because addLisener sets the listener on the button that
        // initView looks up.
        initView(rootView);
        addLisener();
        return rootView;
    }

    private void initView(View rootView) {
        mBtnTest = (Button) rootView.findViewById(R.id.btnTest);
        mTvTest = (TextView) rootView.findViewById(R.id.tvTest);
        // The label comes from the subclass constructor.
        mBtnTest.setText(mButtonText);
    }

    private void addLisener() {
        mBtnTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        request();
    }

    /**
     * 宿主页面须实现的交互接口
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
