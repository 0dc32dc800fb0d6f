/*
 * Shop list that reuses ShopAdapter entirely and only names PrivateShopDetailActivity as the
 * screen a tapped shop opens.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;

import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.ui.activity.PrivateShopDetailActivity;

import java.util.ArrayList;

/**
 * 私密店铺列表，点击进入 PrivateShopDetailActivity
 */
public class PrivateAdapter extends ShopAdapter {

    public PrivateAdapter(Context context, ArrayList<ShopInfo> list) {
        super(context, list, PrivateShopDetailActivity.class);
    }
}
