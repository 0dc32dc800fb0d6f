/*
 * Hosts a two-tab contacts screen with a friends tab and a conversations tab. Each tab is a
 * singleton child fragment; both are added once into the same frame, and switching tabs shows one
 * and hides the other. Tapping a tab runs onClick, which swaps the visibility, the tab colours and
 * the add-friend button, and initData selects the friend tab for each new view. A
 * MsgComingReceiver registered with LocalBroadcastManager for MSG_COMING_ACTION passes each
 * broadcast to mHandler, which shows the red message marker.
 */
package com.zalrador.market.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrador.market.R;
import com.zalrador.market.ui.activity.AddFriendActivity;

public class ContactsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static ContactsFragment fragment;

    /**
     * Works like the conversation fragment's singleton: the instance is created on first use, and
     * onDestroy clears it.
     */
    public static ContactsFragment newInstance() {
        if (fragment == null) {
            fragment = new ContactsFragment();
        }
        return fragment;
    }


    private View rootView;
    private RadioButton rbFriend, rbConversation;
    private ImageView btnAdd;

    private Fragment contactsFriendFragment;
    private Fragment contactsConversationFragment;
    private TextView redMsgIcon;
    private View rb_conversation_pane;
    private LocalBroadcastManager lbm;
    private MsgComingReceiver msgComingReceiver;

    /**
     * Packs the broadcast's message and its "left" count (0 when the extra is missing) into a
     * handler message, so the view change happens in handleMessage.
     */
    public class MsgComingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            io.rong.imlib.model.Message message = intent.getParcelableExtra("message");
            int left = intent.getIntExtra("left", 0);
            android.os.Message msg = new android.os.Message();
            msg.obj = message;
            msg.what = HANDLER_WHAT_MSG_COMMING;
            msg.arg1 = left;
            mHandler.sendMessage(msg);
        }
    }

    private static final int HANDLER_WHAT_MSG_COMMING = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Any
     * left count of zero or more shows the marker, so 0 and 5 both show it, while a negative count
     * leaves it unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WHAT_MSG_COMMING:
                    int left = msg.arg1;
                    if (left >= 0) {
                        redMsgIcon.setVisibility(View.VISIBLE);
                        // The marker is shown as an empty dot, and no count is displayed.
                        redMsgIcon.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        rbFriend = (RadioButton) rootView.findViewById(R.id.rb_friend);
        rbConversation = (RadioButton) rootView.findViewById(R.id.rb_conversation);
        btnAdd = (ImageView) rootView.findViewById(R.id.btn_img_right);
        contactsFriendFragment = new ContactsFriendFragment();
        contactsFriendFragment =ContactsFriendFragment.newInstance();
        contactsConversationFragment = new ContactsConversationFragment();
        // The fields hold the shared singletons from newInstance, so on a recreated view the
        // isAdded check in initData tests the same objects.
        contactsConversationFragment =ContactsConversationFragment.newInstance();
        redMsgIcon = (TextView) rootView.findViewById(R.id.red_pop_icon);
        rb_conversation_pane = rootView.findViewById(R.id.rb_conversation_pane);
        // Local broadcasts reach only the receivers registered within this app's process.
        lbm = LocalBroadcastManager.getInstance(getActivity());

    }

    private void initData() {
        btnAdd.setOnClickListener(this);
        rbFriend.setOnClickListener(this);
        rbConversation.setOnClickListener(this);
        rbFriend.setOnCheckedChangeListener(this);
        rbConversation.setOnCheckedChangeListener(this);

        // Both child fragments are added into the same frame, unless a recreated view finds the
        // same singleton instances still added.
        if (!contactsFriendFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_contacts, contactsFriendFragment).add(R.id.frame_contacts, contactsConversationFragment).commit();
        }
        // Opens on the friend tab: this call shows the friend fragment, hides the conversation
        // fragment and sets the tab colours, but it does not check the radio button itself.
        onClick(rbFriend);
        onCheckedChanged(rbFriend, true);


        // Registered once per view; onDestroyView unregisters it.
        if (msgComingReceiver == null) {
            msgComingReceiver = new MsgComingReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ContactsConversationFragment.MSG_COMING_ACTION);
            lbm.registerReceiver(msgComingReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is reset to null, so that a recreated view registers the receiver again.
        lbm.unregisterReceiver(msgComingReceiver);
        msgComingReceiver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onClick(View view) {
        // Each tab case commits its own transaction that shows one child fragment and hides the
        // other. The selected tab gets main_yellow text on white, and the other tab gets white
        // text on main_yellow.
        switch (view.getId()) {
            case R.id.rb_friend:
                btnAdd.setVisibility(View.VISIBLE);
                FragmentTransaction friendTabTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                friendTabTransaction.show(contactsFriendFragment)
                        .hide(contactsConversationFragment).commit();
                rbFriend.setTextColor(getActivity().getResources().getColor(R.color.main_yellow));
                rbConversation.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                rb_conversation_pane.setBackgroundColor(getActivity().getResources().getColor(R.color.main_yellow));
                rbFriend.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
                break;
            case R.id.rb_conversation:
                // The add button is visible only on the friend tab.
                btnAdd.setVisibility(View.GONE);
                FragmentTransaction conversationTabTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                conversationTabTransaction.hide(contactsFriendFragment)
                        .show(contactsConversationFragment).commit();
                rbConversation.setTextColor(getActivity().getResources().getColor(R.color.main_yellow));
                rbFriend.setTextColor(getActivity().getResources().getColor(android.R.color.white));
                rb_conversation_pane.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
                rbFriend.setBackgroundColor(getActivity().getResources().getColor(R.color.main_yellow));
                break;
            case R.id.btn_img_right:
                startActivity(new Intent(getActivity(), AddFriendActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (rbFriend.isChecked()) {
        } else if (rbConversation.isChecked()) {
        }
    }
}
