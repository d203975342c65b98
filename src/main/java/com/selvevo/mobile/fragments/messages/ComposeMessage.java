/*
 * Shows one direct or group conversation and sends messages to it, using the partner or group that
 * the parent MyChatFragment holds when the view is created. Messages live in the static
 * chatMessages list shared with the adapter. getMessages fetches a page on a background thread,
 * merges it in sorted by send date and sets skipAmount to the new size, so scrolling to the top
 * asks for older messages from that offset. listFetched stops paging after an empty page, and
 * loadingOlder keeps a second older-page request from starting while one is pending. An
 * instant-message notification clears the list and reloads it from offset 0.
 */
package com.selvevo.mobile.fragments.messages;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.ComposeMessageAdapter;
import com.selvevo.mobile.model.ChatMessageItem;
import com.selvevo.mobile.model.GroupItem;
import com.selvevo.mobile.model.MemberListItem;
import com.selvevo.mobile.network.APIConnections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ComposeMessage extends Fragment {
    private View view;

    /**
     * Static, so each time a view is created it is replaced by a new empty list, and it is shared
     * with whichever adapter was built from it.
     */
    public static ArrayList<ChatMessageItem> chatMessages;

    RecyclerView messageView;
    EditText sendMessageInput;
    TextView messageToName;
    TextView messageToRole;
    Button btnSendMessage;
    Button btnBack;
    ProgressBar pbLoading33;

    String TAG_COMPOSE_MESSAGE = "ComposeMessage";

    /**
     * For a direct chat this holds the partner's ID and the user's own ID. For a group chat it
     * stays empty, and groupID identifies the conversation.
     */
    ArrayList<String> participants = new ArrayList<>();

    String groupID;

    /**
     * listFetched becomes true once a page returns no messages. skipAmount is the number of
     * messages already held, and loadingOlder is true while an older-page request is pending.
     */
    boolean listFetched = false;
    int skipAmount = 0;
    boolean loadingOlder = false;

    public static ComposeMessage newInstance(String param1, String param2) {
        ComposeMessage fragment = new ComposeMessage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view != null) {
            // Hides the keyboard and removes the notification listener only when a view exists.
            // The listener is registered again only when onCreateView runs.
            InputMethodManager imm =(InputMethodManager) MainActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
            MainActivity.setOnImNotificationListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_compose_message, container, false);
        messageToName = view.findViewById(R.id.messageToName);
        messageToRole = view.findViewById(R.id.messageToRole);
        messageView = view.findViewById(R.id.messageView);
        sendMessageInput = view.findViewById(R.id.sendMessageInput);
        btnSendMessage = view.findViewById(R.id.btnSendMessage);
        btnBack = view.findViewById(R.id.btnBack);
        pbLoading33 = view.findViewById(R.id.pb_loading33);

        ComposeMessageAdapter adapter = null;

        chatMessages = ChatMessageItem.createEmptyList();
        loadingOlder = false;
        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        MyChatFragment parent = (MyChatFragment)  this.getParentFragment();

        Log.d(TAG_COMPOSE_MESSAGE, "" +(parent!=null));

        if(parent != null) {
            MemberListItem chattingWithUser = parent.chattingWithUser;
            GroupItem chattingWithGroup = parent.chattingWithGroup;

            // When the parent holds both a user and a group, the direct partner is used. With
            // neither, a plain adapter is created below and no messages are loaded.
            if (chattingWithUser != null) {
                adapter = new ComposeMessageAdapter(chatMessages, false);
                messageToName.setText(chattingWithUser.getName());
                messageToRole.setText(chattingWithUser.getRole());

                // The user's own ID is read from the saved preferences, so the list names both
                // sides of the conversation.
                participants = new ArrayList<String>() {
                    {
                        add(chattingWithUser.getUserid());
                        String user_id = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
                        add(user_id);
                    }
                };

                // The first load starts at offset 0 with newMsg false. Because the list is empty,
                // oldSize is 0, so the view still scrolls to the newest message.
                getMessages(adapter, new APIConnections.GetChatMessagesForParticipantsParams(participants, groupID, 0), false);
                ComposeMessageAdapter finalAdapter = adapter;
                MainActivity.setOnImNotificationListener(() -> {
                    // A notification refetches from offset 0 with newMsg true. The list is
                    // emptied first, so the newest page replaces it, and the view scrolls to the
                    // bottom.
                    chatMessages.clear();
                    listFetched = false;
                    getMessages(finalAdapter, new APIConnections.GetChatMessagesForParticipantsParams(participants, groupID, 0), true);
                });
            }
            else if (chattingWithGroup != null) {
                adapter = new ComposeMessageAdapter(chatMessages, true);
                messageToName.setText(chattingWithGroup.getName());
                messageToRole.setVisibility(View.GONE);

                groupID = chattingWithGroup.get_id();

                getMessages(adapter, new APIConnections.GetChatMessagesForParticipantsParams(participants, groupID, 0), false);
                ComposeMessageAdapter finalAdapter2 = adapter;
                // Same reload as in the direct case, but the conversation is keyed by groupID and
                // the participant list is empty.
                MainActivity.setOnImNotificationListener(() -> {
                    chatMessages.clear();
                    listFetched = false;
                    getMessages(finalAdapter2, new APIConnections.GetChatMessagesForParticipantsParams(participants, groupID, 0), true);
                });
            }
        }

        if (adapter == null) {
            adapter = new ComposeMessageAdapter(chatMessages, false);
        }

        messageView.setAdapter(adapter);
        messageView.setLayoutManager(manager);

        ComposeMessageAdapter finalAdapter1 = adapter;
        // The input is cleared before the request is made, so the text of a failed send is not
        // restored.
        btnSendMessage.setOnClickListener(view -> {
            String data = String.valueOf(sendMessageInput.getText());

            sendMessageInput.setText("");
            sendMessage(finalAdapter1, new APIConnections.SendChatMessagesToParticipantsParams(data, participants, groupID));
        });

        btnBack.setOnClickListener(view -> {
            MyChatFragment parent1 = (MyChatFragment) this.getParentFragment();
            if (parent1 == null) {
                Log.d(TAG_COMPOSE_MESSAGE, "Error navigating to chat fragment");
                return;
            }

            parent1.navToMessageListPage();
        });

        messageView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // -1 checks upward scrolling, 1 checks downward scrolling
                if (!recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    Log.d(TAG_COMPOSE_MESSAGE,"false");

                } else if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("scroll","end");
                    Log.d(TAG_COMPOSE_MESSAGE,"end");
                    // Paging stops after an empty page and waits while a request is pending.
                    // Otherwise older messages are requested from skipAmount, so with 20 messages
                    // held the request skips 20.
                    if (listFetched || loadingOlder) return;
                    loadingOlder = true;
                    getMessages(finalAdapter1, new APIConnections.GetChatMessagesForParticipantsParams(participants, groupID, skipAmount), false);
                }
            }
        });

        return view;
    }

    /**
     * Marks a conversation read on a background thread and lowers the saved unread counter by the
     * count the callback returns, never going below zero. For example, a counter of 3 with 5
     * conversations read is saved as 0.
     */
    private void setConversationRead(String conversationID) {
        new Thread(() ->
                APIConnections.SetConversationRead(getContext(), conversationID, new APIConnections.SetConversationReadListener() {
                    @Override
                    public void onSuccess(int conversationsRead) {
                        int totalUnreadMessages = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_CHAT_MSG_CNTR");
                        totalUnreadMessages -= conversationsRead;
                        if (totalUnreadMessages < 0) totalUnreadMessages = 0;
                        AppController.getInstance().getPrefManager().save("com.selvevo.SAVED_CHAT_MSG_CNTR", totalUnreadMessages);
                    }

                    @Override
                    public void onError(String error) {
                        Log.d(TAG_COMPOSE_MESSAGE, error);
                    }
                })).start();
    }

    /**
     * Runs the request on a new thread and applies the result on the UI thread. params carries the
     * skip offset, and newMsg forces a scroll to the newest message.
     */
    private void getMessages(ComposeMessageAdapter adapter, APIConnections.GetChatMessagesForParticipantsParams params, boolean newMsg) {
        pbLoading33.setVisibility(View.VISIBLE);

        new Thread(() -> {
            // A direct chat needs participants and a group chat needs groupID. When neither is
            // present, no request is made.
            if (participants == null || participants.size() == 0) {
                if (groupID == null) {
                    Log.d(TAG_COMPOSE_MESSAGE, "invalid participants");
                    return;
                }
            }

            APIConnections.getChatMessagesForParticipants(getContext(), params, new APIConnections.GetChatMessagesForParticipantsListener() {
                @Override
                public void onSuccess(ArrayList<ChatMessageItem> chatMessageItems) {
                    // isAdded drops results for a fragment that is no longer attached, where
                    // requireActivity would throw.
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        pbLoading33.setVisibility(View.GONE);
                        int oldSize = adapter.getItemCount();
                        chatMessages.addAll(chatMessageItems);
                        // Sorting by send date keeps older pages, which arrive after newer ones,
                        // in ascending order. For example, 20 held plus 15 older gives 35 messages
                        // in date order, and skipAmount becomes 35.
                        Collections.sort(chatMessages, Comparator.comparing(ChatMessageItem::getDateSent));
                        // The first returned message's ID is passed as the conversation ID to mark
                        // it read. An empty page means no older messages remain.
                        if (chatMessageItems.size() > 0) {
                            setConversationRead(chatMessageItems.get(0).getChatMessageID());
                        }
                        else {
                            listFetched = true;
                        }

                        adapter.notifyDataSetChanged();

                        // Scrolling to the last position shows the newest message on the first
                        // load or after a notification. For older pages no scroll is requested.
                        if (oldSize == 0 || newMsg) {
                            messageView.scrollToPosition(chatMessages.size() - 1);
                        }

                        skipAmount = chatMessages.size();
                        loadingOlder = false;
                    });
                }

                @Override
                public void onError(String error) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        pbLoading33.setVisibility(View.GONE);
                        loadingOlder = false;
                        Toast.makeText(getContext(), "Error Getting Messages!", Toast.LENGTH_LONG).show();
                    });
                }
            });
        }).start();
    }

    private void sendMessage(ComposeMessageAdapter adapter, APIConnections.SendChatMessagesToParticipantsParams params) {
        new Thread(() -> {
            if (participants == null || participants.size() == 0) {
                if (groupID == null) {
                    Log.d(TAG_COMPOSE_MESSAGE, "invalid participants");
                    return;
                }
            }

            // Empty text is not sent, but whitespace-only text is.
            if (params.message.length() < 1) {
                Log.d(TAG_COMPOSE_MESSAGE, "empty message skip");
                return;
            }

            APIConnections.sendChatMessagesToParticipants(getContext(), params, new APIConnections.SendChatMessagesToParticipantsListener() {
                @Override
                public void onSuccess(ChatMessageItem chatMessageItems) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        // The sent message is appended without re-sorting, and the view scrolls
                        // smoothly to it.
                        chatMessages.add(chatMessageItems);
                        adapter.notifyDataSetChanged();
                        messageView.smoothScrollToPosition(chatMessages.size() - 1);
                    });
                }

                @Override
                public void onError(String error) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        // The error string from the callback is shown as it is.
                        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                    });
                }
            });
        }).start();
    }
}
