/*
 * Shows a pull-to-refresh list of shops of one type, loaded page by page from the server with
 * request code 1036. newInstance stores the type in the arguments, and onCreateView reads it,
 * builds the list and its adapter around one shared ArrayList, then asks for page 0. A pull-down
 * empties the list and reloads page 0 with flag 1. A pull-up asks for the next page with flag 2.
 * Each reply goes through MarketParser, and any shops returned are appended to the shared list;
 * the page field is stepped back when a pull-up fails or returns nothing. Tapping a row opens the
 * shop detail screen.
 */
package com.zalrador.market.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.ShopInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.activity.DaliyShopDetailActivity;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.NetWorkUtil;
import com.zalrador.market.utils.PreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ： 日用品店铺列表 fragment
 */

public class DaliyShopListFragment extends Fragment {


    /**
     * Shop category sent in every request; read from the arguments in onCreateView before the
     * first request.
     */
    private int type;
    /**
     * Index of the last page requested, starting at 0; only the callbacks of a pull-up (flag 2)
     * move it back down.
     */
    int page = 0;
    /**
     * The same list object is held by the adapter, so changes here show after
     * notifyDataSetChanged; initView creates a new one for each new view.
     */
    private ArrayList<ShopInfo> mlist;
    private DaliyAdapter magicAdapter;
    private PullToRefreshListView mlistview;

    /**
     * The type goes into the argument bundle, which Android keeps when it recreates the fragment;
     * getArguments is null for an instance not made here, and onCreateView would then throw.
     */
    public static DaliyShopListFragment newInstance(int type) {
        DaliyShopListFragment fragment = new DaliyShopListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elec3c, container, false);
        mlistview = (PullToRefreshListView) rootView.findViewById(R.id.lvElec3c);
        type = getArguments().getInt("type");
        initView();
        // A new view starts again from page 0 with the new list.
        page = 0;
        // Flag 0 marks the first load of a view, with an empty search.
        initData(page,0,"");
        return rootView;
    }

    private void initView() {
        mlist = new ArrayList<>();
        magicAdapter = new DaliyAdapter(getActivity(),mlist);
        mlistview.setAdapter(magicAdapter);
        // BOTH turns on the pull-down and the pull-up gestures.
        mlistview.setMode(PullToRefreshBase.Mode.BOTH);
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 首先清空数据
                mlist.clear();
                // The adapter reads mlist directly, so it is told at once that the list is now
                // empty.
                magicAdapter.notifyDataSetChanged();
                page = 0;
                // Flag 1 marks a pull-down; page 0 is passed as a literal after the field has been
                // reset.
                initData(0,1,"");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The field is raised before the request is sent. If the request fails or finds
                // nothing, the field goes back and the next pull-up asks for that page again.
                initData(++page,2,"");
            }
        });
    }

    /**
     * The page parameter hides the field, so the callbacks change the field through
     * DaliyShopListFragment.this.page. downflage is 0 for the first load, 1 for a pull-down and 2
     * for a pull-up; only 2 causes a step back.
     */
    private void initData(int page, int downflage, String search) {

        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(1036));

        try {
            JSONObject object = new JSONObject();
            // schoolId is the preference stored under USER_ADDRESS_ID.
            object.put("schoolId",
                    PreferencesUtils.getString(getActivity(), Constants.USER_ADDRESS_ID));
            object.put("type", type);
            // page and upDownFlag go out as strings, while type goes out as a number.
            object.put("page", String.valueOf(page));
            object.put("search", search);
            object.put("upDownFlag", String.valueOf(downflage));
            // If building the JSON throws, the "json" entry is left out and the request is still
            // sent with only the code.
            map.put("json", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MarketClient.getInstance().getDailyShops(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 上拉 下拉结束时的动画
                mlistview.onRefreshComplete();
                // When the status is not 200, the parser gets this literal text instead of the
                // body.
                String response = "server error";
                if (statusCode == HttpStatus.SC_OK) {
                    response = new String(responseBody, Charset.forName("UTF-8"));
                }
                MarketParser.getInstance().getRetCode(1036,response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        // The parsed reply can arrive after the fragment is detached; in that case
                        // nothing is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        Map<String,Object> response = (Map<String, Object>) result.getData();
                        if ((Integer) response.get("resCode")==0) {
                            // 暂无数据
                            if (downflage == 2) {
                                // Example: page was 2 and the pull-up raised it to 3; an empty
                                // reply sets it back to 2, so the next pull-up asks for 3 again.
                                DaliyShopListFragment.this.page--;
                            }
                            // The toast shows for any reply with resCode 0, including a first load
                            // or a pull-down.
                            Toast.makeText(getActivity(), "暂无数据，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            // 有数据
                            List<ShopInfo> shopInfoList = (List<ShopInfo>) response.get("data");
                            if (null != shopInfoList && shopInfoList.size()>0) {
                                // New shops go after the existing rows; a pull-down cleared the
                                // list beforehand, so its reply fills it from the start.
                                mlist.addAll(shopInfoList);
                                magicAdapter.notifyDataSetChanged();
                            } else if (downflage == 2) {
                                DaliyShopListFragment.this.page--;
                            }

                        }

                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When the fragment is detached, this returns before the refresh animation is
                // stopped.
                if (getActivity() == null) {
                    return;
                }
                mlistview.onRefreshComplete();
                if (downflage == 2) {
                    DaliyShopListFragment.this.page--;
                }
                // The toast appears only when no network is available; other failures pass
                // silently.
                if (!NetWorkUtil.isNetWorkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        },map);
    }

    /**
     * Binds each shop to a row inflated from adapter_magic.
     */
    private class DaliyAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * Holds the same list object as the fragment's mlist.
         */
        private ArrayList<ShopInfo> mlist;

        public DaliyAdapter(Context mcontext,ArrayList<ShopInfo> mlist) {
            this.mlist = mlist;
            this.mContext = mcontext;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row is inflated once and its child views are cached in the tag; recycled rows
            // reuse the holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_magic, null);
                holder.mIvImg = (ImageView) convertView.findViewById(R.id.ivImg);
                holder.mTvGoodsTitle = (TextView) convertView.findViewById(R.id.tvGoodsTitle);
                holder.mTvGoodContent = (TextView) convertView.findViewById(R.id.tvGoodContent);
                holder.mRating = (RatingBar) convertView.findViewById(R.id.rating);
                holder.mTvRatingTxt = (TextView) convertView.findViewById(R.id.tvRatingTxt);
                holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The default icon is shown while loading, for an empty URI and on failure; a corner
            // radius of 0 gives square corners.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default)
                    .showImageForEmptyUri(R.mipmap.ic_default)
                    .showImageOnFail(R.mipmap.ic_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();

            ImageLoader.getInstance().displayImage(mlist.get(position).getLogo(),holder.mIvImg,options);

            // grade arrives as a string and is parsed for the rating bar; text that is not a
            // number throws NumberFormatException.
            holder.mRating.setRating(Float.parseFloat(mlist.get(position).getGrade()));
            holder.mTvGoodsTitle.setText(mlist.get(position).getShopName());
            holder.mTvGoodContent.setText(mlist.get(position).getDepict());
            holder.itemCount.setText("销量:" + mlist.get(position).getSales());
            holder.mTvRatingTxt.setText(mlist.get(position).getCommentNum()+"人评论");

            // 每一个条目监听,监听是哪个条目被点击了,并跳转到一个新的页面,显示当前日用品店铺详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, DaliyShopDetailActivity.class);
                    intent.putExtra("shopId", mlist.get(position).getId());
                    intent.putExtra("shopname",mlist.get(position).getShopName());
                    intent.putExtra("logo", mlist.get(position).getLogo());
                    // mContext is the activity passed in by initView, so the detail screen is
                    // started from the host activity.
                    mContext.startActivity(intent);
                }
            });
            return convertView;

        }

        /**
         * itemCount shows the sales text; the other fields mirror the shop's name, description,
         * logo and rating views.
         */
        private class ViewHolder {
            private ImageView mIvImg;
            private TextView itemCount;
            private TextView mTvGoodsTitle;
            private TextView mTvGoodContent;
            private RatingBar mRating;
            private TextView mTvRatingTxt;
        }
    }

}
