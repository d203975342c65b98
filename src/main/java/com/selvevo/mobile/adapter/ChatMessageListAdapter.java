package com.selvevo.mobile.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ChatMessageListItem;
import com.selvevo.mobile.utility.DateParse;

import java.util.List;

/**
 * Lists conversations; a tap reports the row's current adapter position.
 */
public class ChatMessageListAdapter extends RecyclerView.Adapter<ChatMessageListAdapter.ViewHolder> {
    private OnItemClickListener listener;
    private List<ChatMessageListItem> chatMessageListItems;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public ChatMessageListAdapter(List<ChatMessageListItem> chatMessageListItems){
        this.chatMessageListItems = chatMessageListItems;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        ChatMessageListItem chatMessageListItem = chatMessageListItems.get(position);

        TextView lastMessage = holder.lastMessage;
        TextView chatContact = holder.chatContact;
        TextView chatDate = holder.chatDate;
        ImageView chatListItemimageView3 = holder.chatListItemimageView3;

        lastMessage.setText(chatMessageListItem.getLastMessage());
        chatContact.setText(chatMessageListItem.getMessageFrom());
        chatDate.setText(DateParse.formatDateOnly(chatDate.getContext(), chatMessageListItem.getTimeSent()));

        // Unread conversations get a black icon tint and a bold black contact name.
        if(!chatMessageListItem.isRead()){
            // Resources come from MainActivity.getInstance(), so that instance must exist whenever
            // an unread row binds.
            chatListItemimageView3.setColorFilter(MainActivity.getInstance().getResources().getColor(R.color.black));
            chatContact.setTypeface(Typeface.DEFAULT_BOLD);
            chatContact.setTextColor(chatContact.getResources().getColor(R.color.black));
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return chatMessageListItems != null ? chatMessageListItems.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView lastMessage;
        private TextView chatDate;
        private TextView chatContact;
        private ConstraintLayout messageListItemLayout;
        private ImageView chatListItemimageView3;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lastMessage = (TextView) itemView.findViewById(R.id.lastMessage);
            chatDate = (TextView) itemView.findViewById(R.id.chatDate);
            chatContact = (TextView) itemView.findViewById(R.id.chatContact);
            messageListItemLayout = (ConstraintLayout) itemView.findViewById(R.id.messageListItemLayout);
            chatListItemimageView3 = (ImageView) itemView.findViewById(R.id.chatListItemimageView3);

            // Only taps on the inner layout reach the listener.
            messageListItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null){
                // getAdapterPosition returns NO_POSITION while the row is being removed or the
                // data awaits layout; such taps are dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION){
                    listener.onItemClick(itemView, position);
                }

            }

        }
    }

    public interface OnItemClickListener{
        void onItemClick(View itemView, int position);
    }
}
