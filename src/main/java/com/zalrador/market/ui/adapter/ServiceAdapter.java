/*
 * Lists service shops with the shared shop row; it differs from ShopAdapter only in that a tap
 * opens ServiceShopDetailActivity.
 */
package com.zalrador.market.ui.adapter;

import android.content.Context;

import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.ui.activity.ServiceShopDetailActivity;

import java.util.ArrayList;

/**
 * 服务类店铺列表，点击进入 ServiceShopDetailActivity
 */
public class ServiceAdapter extends ShopAdapter {

    public ServiceAdapter(Context context, ArrayList<ShopInfo> list) {
        super(context, list, ServiceShopDetailActivity.class);
    }
}
