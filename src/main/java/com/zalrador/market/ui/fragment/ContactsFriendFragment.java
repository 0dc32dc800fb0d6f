/*
 * Shows the user's friends in a list grouped by first letter, with a side letter bar for jumping
 * between groups. Each onResume posts request code 1051 with the stored user id. The parsed reply
 * is a list of groups; each friend is tagged with the first letter of their nickname, the groups
 * are flattened into `list`, and a new ListAdapter records in alphaIndexer where each letter's run
 * begins. Touching a letter on AlphaView shows a floating overlay TextView, jumps the list to that
 * letter's first row and hides the overlay 700 ms later. Tapping a row opens a private chat
 * through RongIM. The overlay is added to the window in onCreateView and removed in onDestroyView,
 * so those two calls must stay paired.
 */
package com.zalrador.market.ui.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.library.http.IHttpCallBack;
import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.R;
import com.zalrador.market.http.MarketClient;
import com.zalrador.market.model.FriendInfo;
import com.zalrador.market.model.parser.MarketParser;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.ui.common.util.StringUtils;
import com.zalrador.market.ui.common.wedigets.contact.AlphaView;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendFragment extends Fragment implements View.OnClickListener, AlphaView.OnAlphaChangedListener, AdapterView.OnItemClickListener {

    private View rootView;
    private TextView tvEmpty;
    private ListView listView;
    private List<FriendInfo> list;
    /**
     * Filled only by the ListAdapter constructor, which maps a letter to the position of the first
     * friend carrying it; OnAlphaChanged reads it to scroll the list.
     */
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    private AlphaView alphaView;
    private TextView overlay;//对话框首字母textview
    private OverlayThread overlayThread;//隐藏首字母对话框
    private WindowManager windowManager;//对话框首字母textview显示的W管理器
    private ListAdapter adapter;
    /**
     * Holds the single shared instance handed out by newInstance until it is destroyed, so every
     * caller meanwhile gets the same fragment object.
     */
    private static ContactsFriendFragment fragment;
    /**
     * Bound to the looper of the thread that constructs the fragment; it is used only to post and
     * cancel the delayed hiding of the overlay.
     */
    private Handler handler = new Handler();

    /**
     * Creates the fragment on the first call after none or the last one was destroyed, and returns
     * the same object on the calls in between.
     */
    public static ContactsFriendFragment newInstance() {
        if (fragment == null) {
            fragment = new ContactsFriendFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_friend, container, false);
        // initView must run before addListener, because it assigns listView; it also calls
        // initOverlay, which needs getActivity, and that is available by the time onCreateView
        // runs.
        initView();
        addListener();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the friend list is fetched again each time the fragment comes
        // back to the foreground, not only when the view is first created.
        initData();
    }


    private void initView() {
        // Fresh collections and views are created each time the view is rebuilt, so nothing from a
        // previous view's list or index carries over here.
        alphaIndexer = new HashMap<>();
        list = new ArrayList<>();
        overlayThread = new OverlayThread();
        listView = (ListView) rootView.findViewById(R.id.list_view);
        alphaView = (AlphaView) rootView.findViewById(R.id.alphaView);
        alphaView.setOnAlphaChangedListener(this);
        tvEmpty = (TextView) rootView.findViewById(R.id.empty_text);
        initOverlay();
    }


    private void initData() {
        // The request body is the user id wrapped in JSON and sent under "json", alongside the
        // request code 1051.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", PreferencesUtils.getString(getActivity(), Constants.USER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> data = new HashMap<>();
        data.put("code", String.valueOf(1051));
        data.put("json", obj.toString());
        MarketClient.getInstance().getFriendList(new IHttpCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment has detached; later steps need
                // getActivity for the toast and the cache, so the reply is dropped when it is
                // null.
                if (getActivity() == null) {
                    return;
                }
                String response;
                // A non-200 status still reaches the parser, as the literal "server error", and
                // the parser's result decides what happens next.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    response = new String(responseBody, Charset.forName("utf-8"));
                } else {
                    response = "server error";
                }
                MarketParser.getInstance().getRetCode(1051, response, new OperationCallback<DataResult>() {
                    @Override
                    public void onResult(DataResult result) {
                        Map<String, Object> response = (Map<String, Object>) result.getData();
                        // Three outcomes: no resCode shows the empty-list text, resCode 0 shows a
                        // failure toast, and any other value is read as success.
                        if (response.get("resCode") != null) {
                            if ((Integer) response.get("resCode") == 0) {
                                Toast.makeText(getActivity(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            } else {
                                // The data is a list of groups, for example [[A,B],[],[C]], which
                                // flattens to A,B,C. Empty groups are skipped, and the server's
                                // order is kept, so the letter index only works if friends with
                                // the same letter arrive next to each other.
                                List<List<FriendInfo>> resultList = (List<List<FriendInfo>>) response.get("data");
                                // With null or empty data, `list` and the current adapter are left
                                // as they were.
                                if (resultList != null && resultList.size() > 0) {
                                    list.clear();
                                    for (int i = 0; i < resultList.size(); i++) {
                                        if (resultList.get(i).size() > 0) {
                                            for (int j = 0; j < resultList.get(i).size(); j++) {
                                                String firstLetter = StringUtils.getStrFirstLetter(resultList.get(i).get(j).getNickname());
                                                resultList.get(i).get(j).setFristLetter(firstLetter);
                                            }
                                            list.addAll(resultList.get(i));
                                        }
                                    }
                                    // A new adapter is built on each load because its constructor
                                    // is what fills alphaIndexer from the current `list`.
                                    adapter = new ListAdapter();
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂时没有没有可联系用户，请点击右上角+添加");
                        }
                    }
                });
                // Caches the current contents of `list` under "friendList". The cast holds because
                // initView always creates `list` as an ArrayList.
                ACache.get(getActivity()).put("friendList", (ArrayList<FriendInfo>) list);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any exception while building or showing the toast, such as a null body or a
                // detached fragment, is only printed.
                try {
                    Toast.makeText(getContext(), "statusCOde=" + statusCode + ",reponseBody=" + responseBody.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);

    }


    private void addListener() {
        listView.setOnItemClickListener(this);

    }


    private void initOverlay() {
        // The overlay is inflated without a parent and added straight to the window, so it floats
        // above the layout. The not-touchable and not-focusable flags let touches pass through to
        // the list and the letter bar.
        overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
                android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // A view is added on each onCreateView call and removed again in onDestroyView.
        windowManager.addView(overlay, lp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addView in initOverlay. Each recreated view adds its own overlay, so skipping
        // this step would leave that overlay attached to the window.
        windowManager.removeView(overlay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance, so the next newInstance call builds a new fragment.
        fragment = null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * item点击事件，打开与该好友的私聊
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String title;
        // The chat title falls back from nickname to name to id. For example, an empty nickname
        // with name "Li" gives "Li".
        title = list.get(position).nickname;
        if (title.isEmpty()) {
            title = list.get(position).name;
        }
        if (title.isEmpty()) {
            title = list.get(position).id;
        }
        RongIM.getInstance().startPrivateChat(getActivity(), list.get(position).id, title);
    }

    /**
     * 字母索引选中事件
     */
    @Override
    public void OnAlphaChanged(String s, int index) {
        // Blank letters are ignored, so the overlay and the scroll position stay unchanged.
        if (s != null && s.trim().length() > 0) {
            overlay.setText(s);
            overlay.setVisibility(View.VISIBLE);
            // Cancelling the pending hide before posting a new one restarts the 700 ms wait, so
            // the overlay stays visible while the user drags across letters and disappears 700 ms
            // after the last change.
            handler.removeCallbacks(overlayThread);
            handler.postDelayed(overlayThread, 700);
            // A letter that no friend starts with has no index entry, and the list stays where it
            // is.
            if (alphaIndexer.get(s) != null) {
                listView.setSelection(alphaIndexer.get(s));
            }
        }

    }

    /**
     * 隐藏首字母对话框
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            // Runs through the handler after the delay; GONE hides the overlay until the next
            // letter change makes it visible again.
            overlay.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the fragment's `list` directly instead of keeping its own copy, so it must be rebuilt
     * whenever `list` is refilled.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter() {
            inflater = LayoutInflater.from(getActivity());
            // Records the first position of each run of equal letters. Letters A,A,B,C,C give
            // {A:0, B:2, C:3}. The " " placeholder for position 0 makes sure the first friend is
            // always recorded.
            for (int i = 0; i < list.size(); i++) {
                //当前汉语拼音首字母
                String currentAlpha = list.get(i).getFristLetter();
                //上一个汉语拼音首字母，如果不存在为“ ”
                String previousAlpha = (i - 1) >= 0 ? list.get(i - 1).getFristLetter() : " ";
                if (!previousAlpha.equals(currentAlpha)) {
                    alphaIndexer.put(list.get(i).getFristLetter(), i);
                }
            }
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The row is inflated without a parent, and its holder is stored in the tag so
                // recycled rows skip findViewById.
                convertView = inflater.inflate(R.layout.item_contact, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FriendInfo data = list.get(position);
            holder.name.setText(data.getNickname());
            // 1.得到ImageLoader的对象
            ImageLoader mloader = ImageLoader.getInstance();

            // 2.得到DisplayImageOptions对象
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_user) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.mipmap.ic_user) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.mipmap.ic_user) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在磁盘中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
                    .build(); // 创建配置过得DisplayImageOption对象
            // 3.利用mLoader对象来加载图片
            mloader.displayImage(list.get(position).icon, holder.ihead,
                    options);
            //当前汉语拼音首字母
            String currentAlpha = list.get(position).getFristLetter();
            //上一个汉语拼音首字母，如果不存在为“ ”
            String previousAlpha = (position - 1) >= 0 ? list.get(position - 1).getFristLetter() : " ";
            // A letter header appears only on the first row of each run. This is the same rule the
            // constructor uses for alphaIndexer, so the row a letter jump lands on always shows
            // its header.
            if (!previousAlpha.equals(currentAlpha)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentAlpha);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

    }


    /**
     * Caches the child views of one contact row; getView creates it once per inflated row and
     * stores it in the row's tag.
     */
    private final class ViewHolder {
        ImageView ihead;
        TextView alpha;
        TextView name;
        TextView number;

        public ViewHolder(View v) {
            alpha = (TextView) v.findViewById(R.id.alpha_text);
            name = (TextView) v.findViewById(R.id.name);
            number = (TextView) v.findViewById(R.id.number);
            ihead = (ImageView) v.findViewById(R.id.image_view);
        }
    }

}
