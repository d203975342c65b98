/*
 * Binds chat messages into bubble rows for a conversation, mirroring the layout for messages sent
 * by the signed-in user. Each row shows the text, the send time, a read receipt and, in group
 * chats, the sender's name. The receipt shows only on the last of a run of messages with the same
 * reader list. The sender name shows only on the first of a run from the same sender. Both are
 * found by looking at the neighbouring item in the list.
 */
package com.selvevo.mobile.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ChatMessageItem;

import java.util.ArrayList;
import java.util.List;

public class ComposeMessageAdapter extends RecyclerView.Adapter<ComposeMessageAdapter.ViewHolder> {

    private List<ChatMessageItem> chatMessageItems;
    /**
     * Group chats list readers by name and show sender names; one-to-one chats show just Read or
     * Delivered and no sender.
     */
    private boolean isGroupMessage;



    public ComposeMessageAdapter(List<ChatMessageItem> chatMessageItems, boolean isGroupMessage){
        this.chatMessageItems = chatMessageItems;
        this.isGroupMessage = isGroupMessage;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ChatMessageItem chatMessageItem = chatMessageItems.get(position);

        // Compares the sender with the user ID stored in preferences; a match flips the row
        // right-to-left with the blue bubble, and others stay left-to-right with the grey bordered
        // bubble.
        if (chatMessageItem.getSenderUserId().
                equals(AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF"))){
            // Direction is set in both branches because rows are recycled between the user's own
            // messages and others'.
            holder.itemView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.chatMessage.setBackgroundResource(R.drawable.bg_rounded_blue);
            holder.messageSender.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            holder.readby.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.readby.setTextDirection(View.TEXT_DIRECTION_RTL);

        } else {
            holder.itemView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.chatMessage.setBackgroundResource(R.drawable.bg_bordered_round_grey);
            holder.messageSender.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            holder.readby.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            holder.readby.setTextDirection(View.TEXT_DIRECTION_INHERIT);

        }

        holder.sentAt.setText(chatMessageItem.getSentAtFormatted());
        holder.chatMessage.setText(chatMessageItem.getMessage());
        String mRead = "";
        final int count = 3;
        // With no readers the receipt reads Delivered, in group and one-to-one chats alike.
        if(chatMessageItem.getReadby().size() < 1){
            holder.readby.setText("Delivered");
        } else {

            List<String> readByList = new ArrayList<>();
            // At most three names are listed: with five readers A to E the text is Read by A, B, C
            // and 2 others; with exactly three, all three appear and no suffix is added.
            if(chatMessageItem.getReadby().size() > count){
                readByList.add(chatMessageItem.getReadby().get(0));
                readByList.add(chatMessageItem.getReadby().get(1));
                readByList.add(chatMessageItem.getReadby().get(2));
            } else {
                readByList = chatMessageItem.getReadby();
            }


            mRead = "Read by " + String.join(", ", readByList);

            if(chatMessageItem.getReadby().size() > count){
                int otherCount = chatMessageItem.getReadby().size() - count;
                mRead +=  " and " + otherCount + " others";
            }

            if(isGroupMessage){
                holder.readby.setText(mRead);
            } else {
                holder.readby.setText("Read");
            }

        }

        // Show the read state only on the last message of a run with the same readers.
        try {
            if(chatMessageItems.get(position + 1).getReadby().equals(chatMessageItem.getReadby())){
                holder.readby.setVisibility(View.GONE);
            } else {
                holder.readby.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            // The last row has no next item, so the index error lands here and that row's receipt
            // always shows.
            Log.d("SHOWLIST", "GONE CATCH");
            holder.readby.setVisibility(View.VISIBLE);
        }

        if (isGroupMessage){
            try {
                // A name shows only when the previous message came from someone else; on the first
                // row position - 1 is -1, which throws and falls to the catch that shows the name.
                if (!chatMessageItems.get(position - 1)
                        .getSenderUserId().equals(chatMessageItem.getSenderUserId())){
                    holder.messageSender.setText(chatMessageItem.getSenderMobileUser());
                    holder.messageSender.setVisibility(View.GONE);
                    holder.messageSender.setVisibility(View.VISIBLE);
                } else {
                    holder.messageSender.setVisibility(View.GONE);
                }
            } catch (Exception e){
                holder.messageSender.setText(chatMessageItem.getSenderMobileUser());
                holder.messageSender.setVisibility(View.VISIBLE);
            }
        } else {
            holder.messageSender.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return chatMessageItems != null ? chatMessageItems.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView chatMessage;
        private TextView sentAt;
        private LinearLayout messageLayout;
        private TextView messageSender;
        private TextView readby;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            chatMessage = (TextView) itemView.findViewById(R.id.chatMessage);
            sentAt = (TextView) itemView.findViewById(R.id.sentAt);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.messageLayout);
            messageSender = itemView.findViewById(R.id.messageSender);
            readby = itemView.findViewById(R.id.readby);
        }
    }

}
