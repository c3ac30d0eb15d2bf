/*
 * Stand-in for umeng feedback's screen: the conversation's messages in a list, and a box to
 * type and send a new one (through FeedbackAgent, on a background thread).
 */
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevik.mooc.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Message;

import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends Fragment {

    private static final String TAG = "FeedbackFragment";
    private static final String ARG_CONVERSATION_ID = "conversation_id";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FeedbackAgent agent;
    private String conversationId;
    private ArrayAdapter<Message> adapter;
    private ListView listView;
    private TextView emptyView;
    private EditText contentEdit;
    private Button sendButton;

    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agent = new FeedbackAgent(getActivity());
        conversationId = getArguments().getString(ARG_CONVERSATION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.umeng_fb_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.umeng_fb_reply_list);
        emptyView = (TextView) view.findViewById(R.id.umeng_fb_empty);
        contentEdit = (EditText) view.findViewById(R.id.umeng_fb_reply_content);
        sendButton = (Button) view.findViewById(R.id.umeng_fb_send);

        adapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<Message>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                Message message = getItem(position);
                ((TextView) item.findViewById(android.R.id.text1)).setText(message.content);
                ((TextView) item.findViewById(android.R.id.text2)).setText(message.createdAt);
                return item;
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        loadMessages();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
        emptyView = null;
        contentEdit = null;
        sendButton = null;
    }

    private void loadMessages() {
        emptyView.setText(R.string.umeng_fb_loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Message> messages = null;
                try {
                    messages = agent.getMessages(conversationId);
                } catch (Exception e) {
                    Log.e(TAG, "messages not loaded", e);
                }
                final List<Message> result = messages;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView == null) {
                            return;
                        }
                        if (result == null) {
                            emptyView.setText(R.string.umeng_fb_load_failed);
                            return;
                        }
                        emptyView.setText(R.string.umeng_fb_no_message);
                        adapter.clear();
                        adapter.addAll(result);
                        listView.setSelection(adapter.getCount() - 1);
                    }
                });
            }
        }, TAG).start();
    }

    private void send() {
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        sendButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    agent.sendMessage(conversationId, content);
                    sent = true;
                } catch (Exception e) {
                    Log.e(TAG, "message not sent", e);
                    sent = false;
                }
                final boolean ok = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sendButton == null) {
                            return;
                        }
                        sendButton.setEnabled(true);
                        if (ok) {
                            contentEdit.setText("");
                            loadMessages();
                        } else {
                            Toast.makeText(getActivity(), R.string.umeng_fb_send_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, TAG).start();
    }
}
