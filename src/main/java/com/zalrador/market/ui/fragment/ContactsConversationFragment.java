/*
 * Shows the signed-in user's IM conversations as a list, built from the conversation list that
 * RongIM returns and from the friend and own-user records cached in ACache. initData reloads both
 * caches, registers a RongIM user-info provider backed by those records, and rebuilds the adapter.
 * It runs when the view is created, on each onStart, and on each MSG_COMING_ACTION broadcast the
 * activity delivers to MsgComingReceiver. ListAdapter draws rows from the shared conversations
 * field and matches each target id against the cached friends to get a name and avatar. Tapping a
 * row opens a private chat only when that friend is found.
 */
package com.zalrador.market.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.model.FriendInfo;
import com.zalrador.market.model.User;
import com.zalrador.market.ui.common.Constants;
import com.zalrador.market.ui.common.util.ACache;
import com.zalrador.market.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ContactsConversationFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String MSG_COMING_ACTION = "com.zalrador.market.ui.fragment.MSG_COMING";

    /**
     * Holds one instance until it is destroyed, so every newInstance() call meanwhile returns the
     * same fragment and its fields survive between views.
     */
    private static ContactsConversationFragment fragment;

    /**
     * Creates the shared instance on first use; onDestroy clears it, so the next call after that
     * builds a new fragment.
     */
    public static ContactsConversationFragment newInstance() {
        if (fragment == null) {
            fragment = new ContactsConversationFragment();
        }
        return fragment;
    }


    private View rootView;

    /**
     * Filled by initData from RongIM; ListAdapter and onItemClick both index this field by row
     * position.
     */
    private List<Conversation> conversations;
    /**
     * Null when the "friendList" cache entry is absent, in which case both lookups below return
     * null.
     */
    private List<FriendInfo> friendList;
    /**
     * The signed-in user, which findUserById uses to answer for the user's own "u"-prefixed id.
     */
    private User myInfo;
    private ListView listView;
    private ListAdapter adapter;
    private MsgComingReceiver msgComingReceiver;
    private TextView conversation_tips;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contact_conversation, container, false);
        // initView must run first, because initData writes to listView and conversation_tips.
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here refreshes the caches and conversations each time the fragment starts
        // again after being stopped.
        initData();
    }

    private void initView() {
        conversation_tips = (TextView) rootView.findViewById(R.id.conversation_tips);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        // A missing cache entry leaves friendList null, and the lookups then treat it as having no
        // friends.
        friendList = (ArrayList<FriendInfo>) ACache.get(getActivity()).getAsObject("friendList");
        myInfo = (User) ACache.get(getActivity()).getAsObject(Constants.ACache_Code_Login);
        // The provider is registered again on each reload; the true argument lets RongIM cache the
        // UserInfo it returns, and ids the provider cannot match yield null.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                return findUserById(s);
            }
        }, true);

        // The cached "is_im_status_ok" value is absent while the IM has not been connected, which
        // counts as not connected.
        if (PreferencesUtils.getBoolean(getActivity(), Constants.IS_LOGIN) && Boolean.TRUE.equals(ACache.get(getContext()).getAsObject(Constants.IM_CONNECTION_STATUS))) {
            // Without a RongIM instance the field keeps its earlier value, so a list loaded before
            // is shown again, while on a first load it stays null.
            if (RongIM.getInstance() != null) {
                conversations = RongIM.getInstance().getRongIMClient().getConversationList();
            }
            // A null list leaves both the tips view and the list view untouched.
            if (conversations != null) {
                // conversation_tips is the empty-state message, visible only when there are zero
                // conversations.
                if (conversations.size() > 0) {
                    conversation_tips.setVisibility(View.GONE);
                } else {
                    conversation_tips.setVisibility(View.VISIBLE);
                }
                // A fresh adapter is built for each load; getCount reads conversations.size(),
                // which is why this happens only after the null check.
                adapter = new ListAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered once per view and stays registered after later resumes; the
        // field is cleared when the view goes.
        if (msgComingReceiver == null) {
            msgComingReceiver = new MsgComingReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MSG_COMING_ACTION);
            getActivity().registerReceiver(msgComingReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the same conversations field the adapter draws from.
        String targetId = conversations.get(position).getTargetId();
        FriendInfo friendInfo = findFriendInfoById(targetId);
        // The title falls back from the conversation title to the friend's nickname and then to
        // the friend's name, each step taken only while it is still empty; for example, "" with
        // nickname "" and name "x1" ends as "x1".
        String title = conversations.get(position).getConversationTitle();
        if (title.isEmpty() && friendInfo != null) {
            title = friendInfo.nickname;
        }
        if (title.isEmpty() && friendInfo != null) {
            title = friendInfo.name;
        }


        // A row whose target id is not among the cached friends does nothing when tapped.
        if (friendInfo != null) {
            RongIM.getInstance().startPrivateChat(getActivity(), conversations.get(position).getTargetId(), title);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (msgComingReceiver != null) {
            getActivity().unregisterReceiver(msgComingReceiver);
            msgComingReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets newInstance create a new fragment once this one is
        // destroyed.
        fragment = null;
    }

    /**
     * The signed-in user's id has the form "u" plus myInfo.id, so id 42 matches "u42" and gets
     * user_name and icon. Other ids are matched against friend ids and get that friend's nickname.
     * The result is null when friendList is null (even for the user's own id) or when nothing
     * matches.
     */
    private UserInfo findUserById(String id) {
        UserInfo userInfo = null;
        if (this.friendList != null) {
            if (myInfo != null && ("u" + myInfo.id).equals(id)) {
                userInfo = new UserInfo("u" + myInfo.id, myInfo.user_name, Uri.parse(myInfo.icon));
            } else {

                for (FriendInfo friendInfo : this.friendList) {
                    if (friendInfo.id.equals(id)) {
                        userInfo = new UserInfo(friendInfo.id, friendInfo.nickname, Uri.parse(friendInfo.icon));
                        break;
                    }
                }
            }
        }
        return userInfo;
    }

    /**
     * Linear search in which the first match wins if ids repeat; the result is null when the cache
     * is absent or has no match.
     */
    private FriendInfo findFriendInfoById(String id) {
        FriendInfo friendInfo = null;
        if (this.friendList != null) {
            for (FriendInfo candidate : this.friendList) {
                if (candidate.id.equals(id)) {
                    friendInfo = candidate;
                    break;
                }
            }
        }
        return friendInfo;
    }


    /**
     * Reads the fragment's conversations field directly, so its count and rows follow whatever
     * list initData assigned last.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // holder is final because the asynchronous callback below writes the time into it.
            final ViewHolder holder;
            if (convertView == null) {
                // Rows are recycled: a newly inflated view stores its ViewHolder in its tag, and a
                // reused view gets the holder back from that tag.
                convertView = inflater.inflate(R.layout.item_conversation, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            Conversation conversation = conversations.get(position);
            FriendInfo friendInfo = findFriendInfoById(conversation.getTargetId());

            String title = "";
            if (conversation.getSenderUserName() == null) {
                title = conversation.getTargetId();
            } else {
                title = conversation.getConversationTitle();
            }
            // Only a TextMessage has text to show; any other message type leaves the content blank.
            holder.content.setText(conversation.getLatestMessage() instanceof TextMessage ? ((TextMessage) conversation.getLatestMessage()).getContent() : "");
            ImageLoader mloader = ImageLoader.getInstance();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_user)
                    .showImageForEmptyUri(R.mipmap.ic_user)
                    .showImageOnFail(R.mipmap.ic_user)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(10))//图片圆角显示，值为整数
                    .build();
            // Only a conversation whose target id is a cached friend gets its avatar, name and
            // time set here.
            if (friendInfo != null) {
                mloader.displayImage(friendInfo.icon, holder.imageView, options);

                // The name falls back from nickname to name, then to the friend's id when the
                // result is blank after trimming; for example, nickname "" and name "  " shows the
                // id.
                holder.name.setText(friendInfo.getNickname().isEmpty() ? friendInfo.getName() : friendInfo.getNickname());
                if(holder.name.getText().toString().trim().isEmpty()){
                    holder.name.setText(friendInfo.getId());
                }
                // Asks RongIM for the single latest private message with this friend; the result
                // arrives later and goes into the holder captured above, and an error leaves the
                // time text as it was.
                RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, friendInfo.id, 1, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                        // The received time is shown as 24-hour hours and minutes, for example
                        // 14:05, and an empty result clears the time.
                        holder.time.setText(messages.size() > 0 ? df.format(new Date(messages.get(0).getReceivedTime())) : "");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Caches a row's subviews so that getView looks them up only once per inflated row.
     */
    private final class ViewHolder {
        TextView name;
        TextView number;
        TextView content;
        TextView time;
        ImageView imageView;

        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
            number = (TextView) convertView.findViewById(R.id.number);
            time = (TextView) convertView.findViewById(R.id.time);
            content = (TextView) convertView.findViewById(R.id.content);
            imageView = (ImageView) convertView.findViewById(R.id.headImage);
        }
    }


    /**
     * Each broadcast reloads the caches and conversations through initData.
     */
    public class MsgComingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = intent.getParcelableExtra("message");
            int left = intent.getIntExtra("left", 0);
            String time = intent.getStringExtra("time");
            initData();
        }
    }

}
