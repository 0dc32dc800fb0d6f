/*
 * Shows a product's comments in a non-scrolling list, taking the ProductInfo from the
 * "detailcontent" argument and handing its comments to GoodsCommentAdapter.
 */
package com.zalrador.market.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrador.market.R;
import com.zalrador.market.model.Comment;
import com.zalrador.market.model.ProductInfo;
import com.zalrador.market.ui.adapter.GoodsCommentAdapter;
import com.zalrador.market.ui.common.wedigets.NoScrollListView;

import java.util.ArrayList;

public class GoodsDetailCommonFragment extends Fragment {
    private NoScrollListView mlvRecommend;
    private GoodsCommentAdapter gcadapter;
    private ProductInfo product;

    public static GoodsDetailCommonFragment getInstance(){
        // Returns a new instance each time; callers must set the "detailcontent" argument, because
        // onCreateView reads it without a null check.
        return new GoodsDetailCommonFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root's layout_ attributes.
        View view = View.inflate(getActivity(), R.layout.fragment_goodscommon, null);
        product = (ProductInfo) getArguments().getSerializable("detailcontent");
        mlvRecommend = (NoScrollListView) view.findViewById(R.id.lvRecommend);
        ArrayList<Comment> list= (ArrayList<Comment>) product.getComment();
        // With a null or empty comment list the list view gets no adapter and stays empty.
        if (list!=null&&list.size()>0){
            gcadapter = new GoodsCommentAdapter(getActivity(), list);
            mlvRecommend.setAdapter(gcadapter);
        }else {
            Log.i("暂无评论","暂无评论");
        }

        return view;
    }


}
