// Stand-in for the RongCloud IM SDK (IMKit), which is not served: the private chat screen that
// RongIM.startPrivateChat opens, built in code. It shows the target's name, the conversation's
// messages (oldest first) and a box whose text the send button stores into the conversation.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ChatActivity extends Activity {
    static final String EXTRA_TARGET_ID = "targetId";
    static final String EXTRA_TITLE = "title";

    private String targetId;
    private String targetName;
    private TextView mTvTitle;
    private ListView mLvMessages;
    private EditText mEtInput;
    private Button mBtnSend;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        addLisener();
        initData();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTvTitle = new TextView(this);
        mTvTitle.setTextSize(18);
        mTvTitle.setPadding(24, 24, 24, 24);
        root.addView(mTvTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLvMessages = new ListView(this);
        root.addView(mLvMessages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        mEtInput = new EditText(this);
        bar.addView(mEtInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mBtnSend = new Button(this);
        mBtnSend.setText("发送");
        bar.addView(mBtnSend, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void addLisener() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = mEtInput.getText().toString();
                if (text.trim().isEmpty()) {
                    return;
                }
                RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, TextMessage.obtain(text));
                mEtInput.setText("");
                showMessages();
            }
        });
    }

    private void initData() {
        targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        // The title the caller gave, else the provider's name, else the id.
        targetName = getIntent().getStringExtra(EXTRA_TITLE);
        if (targetName == null || targetName.isEmpty()) {
            targetName = RongIM.getUserName(targetId);
        }
        if (targetName == null || targetName.isEmpty()) {
            targetName = targetId;
        }
        mTvTitle.setText(targetName);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mLvMessages.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, Integer.MAX_VALUE, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                adapter.clear();
                // messages come newest first
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message message = messages.get(i);
                    String sender = message.getMessageDirection() == Message.MessageDirection.SEND ? "我" : targetName;
                    adapter.add(sender + "：" + ((TextMessage) message.getContent()).getContent());
                }
                mLvMessages.setSelection(adapter.getCount() - 1);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
