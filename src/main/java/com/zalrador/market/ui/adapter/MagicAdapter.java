/*
 * Shop list that reuses ShopAdapter entirely and only names ShopDetailActivity as the screen a
 * tapped shop opens.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;

import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.ui.activity.ShopDetailActivity;

import java.util.ArrayList;

/**
 * 神奇小店店铺列表，点击进入 ShopDetailActivity。SearchActivity 的各类搜索结果也用它。
 */
public class MagicAdapter extends ShopAdapter {

    public MagicAdapter(Context context, ArrayList<ShopInfo> list) {
        super(context, list, ShopDetailActivity.class);
    }
}
