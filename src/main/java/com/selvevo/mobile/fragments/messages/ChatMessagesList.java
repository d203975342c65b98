/*
 * Lists the user's chat conversations, loading them 25 at a time from
 * APIConnections.getUsersMessageHistory on a background thread and appending each page to one list
 * that the adapter shares. Scrolling to the bottom requests the next page, and an instant-message
 * notification empties the list and reloads it from the start. The loadingPage flag is set before
 * each request and cleared in either callback, so scrolling cannot start a second request while
 * one is pending. Tapping a row asks the parent MyChatFragment to open the matching group or
 * direct chat.
 */
package com.selvevo.mobile.fragments.messages;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.ChatMessageListAdapter;
import com.selvevo.mobile.model.ChatMessageListItem;
import com.selvevo.mobile.network.APIConnections;

import java.util.ArrayList;

public class ChatMessagesList extends Fragment {
    private View view;
    private RecyclerView chatMessagesListView;
    /**
     * Backs the adapter directly, and its size is the offset of the next page request. It must
     * therefore only grow by appended pages, or be cleared to restart from the first page.
     */
    private ArrayList<ChatMessageListItem> chatMessageListItemArrayList;
    TextView noHistoryText;

    ProgressBar pbLoading;

    private boolean loadingPage;

    /**
     * Kept in a field so that onResume can register it again after onPause has set MainActivity's
     * listener to null.
     */
    private MainActivity.OnImNotificationRecieved imListener;

    public static ChatMessagesList newInstance(String param1, String param2) {
        ChatMessagesList fragment = new ChatMessagesList();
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
        MainActivity.setOnImNotificationListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setOnImNotificationListener(imListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_messages_list, container, false);
        chatMessagesListView = view.findViewById(R.id.chatMessagesListView);
        chatMessageListItemArrayList = ChatMessageListItem.createEmptyList();
        noHistoryText = view.findViewById(R.id.noHistoryText);
        pbLoading = view.findViewById(R.id.pb_loading);
        ChatMessageListAdapter adapter = new ChatMessageListAdapter(chatMessageListItemArrayList);

        chatMessagesListView.setAdapter(adapter);
        chatMessagesListView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter.setOnItemClickListener((itemView, position) -> {
            MyChatFragment parent = (MyChatFragment) this.getParentFragment();
            if (parent == null) {
                Log.d(ChatMessagesList.class.getName(), "Error navigating to compose message");
                return;
            }

            // A group conversation opens the group chat. Otherwise the first participant other
            // than the user is opened, falling back to the first participant when that list is
            // empty.
            if (chatMessageListItemArrayList.get(position).getGroupItem() != null) {
                parent.navToDirectGroupChat(chatMessageListItemArrayList.get(position).getGroupItem());
            } else if (chatMessageListItemArrayList.get(position).getParticipantsMinusYou().size() > 0) {
                parent.navToDirectChatMessage(chatMessageListItemArrayList.get(position).getParticipantsMinusYou().get(0));
            } else {
                parent.navToDirectChatMessage(chatMessageListItemArrayList.get(position).getParticipants().get(0));
            }
        });

        chatMessagesListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // -1 checks upward scrolling, 1 checks downward scrolling
                if (!recyclerView.canScrollVertically(-1) && !recyclerView.canScrollVertically(1)) {
                    // When the whole list fits on screen, neither direction can scroll, so
                    // scrolling never loads a page.
                    Log.d("scroll","false");
                } else if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loadingPage) {
                    // Reaching the bottom while idle, with no request pending, loads the page that
                    // follows the items already shown.
                    backgroundFetchMessageList(adapter);
                }
            }
        });

        // Clearing the list before the fetch resets the offset to 0, so the first page is reloaded
        // in place of the stale list.
        imListener = () -> {
            chatMessageListItemArrayList.clear();
            adapter.notifyDataSetChanged();
            backgroundFetchMessageList(adapter);
        };
        MainActivity.setOnImNotificationListener(imListener);

        noHistoryText.setVisibility(View.GONE);
        backgroundFetchMessageList(adapter);

        return view;
    }

    /**
     * Shows the spinner and sets loadingPage on the calling thread before the request starts. The
     * new thread reads the offset from the list size at that moment and asks for a page of 25.
     */
    private void backgroundFetchMessageList(ChatMessageListAdapter adapter) {
        pbLoading.setVisibility(View.VISIBLE);
        loadingPage = true;
        Context context = getContext();

        new Thread(new Runnable() {
            public void run() {
                APIConnections.getUsersMessageHistory(context, chatMessageListItemArrayList.size(), 25, new APIConnections.GetUsersConversationsListener() {
                    @Override
                    public void onSuccess(ArrayList<ChatMessageListItem> chatMessageListItem) {
                        // Callbacks that arrive after the fragment has left its activity are
                        // dropped, because its views can no longer be updated.
                        if (getActivity() == null) return;
                        requireActivity().runOnUiThread(() -> {
                            pbLoading.setVisibility(View.GONE);
                            loadingPage = false;
                            chatMessagesListView.setVisibility(View.VISIBLE);
                            Log.d(ChatMessagesList.class.getCanonicalName(), chatMessageListItem.toString());
                            // The adapter is told only about the appended range. With 25 rows
                            // shown and a page of 10, rows 25 to 34 are inserted.
                            int oldSize = adapter.getItemCount();
                            chatMessageListItemArrayList.addAll(chatMessageListItem);
                            // An empty first response shows the no-history text. An empty later
                            // page leaves the text hidden, because earlier rows remain.
                            if(chatMessageListItemArrayList.size() == 0) {
                                noHistoryText.setVisibility(View.VISIBLE);
                            }
                            else {
                                noHistoryText.setVisibility(View.GONE);
                            }
                            adapter.notifyItemRangeInserted(oldSize, chatMessageListItem.size());
                        });
                    }

                    @Override
                    public void onError(String error) {
                        Log.d("chat message list ", "ERROR");
                        if (getActivity() == null) return;
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoading.setVisibility(View.GONE);
                                loadingPage = false;
                                // On failure the list is hidden and the no-history text is shown,
                                // even when earlier pages had loaded. loadingPage is cleared so
                                // that scrolling can retry.
                                noHistoryText.setVisibility(View.VISIBLE);
                                chatMessagesListView.setVisibility(View.GONE);
                                Toast.makeText(getContext(), "Error Getting Messages!", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });
            }
        }).start();
    }
}
