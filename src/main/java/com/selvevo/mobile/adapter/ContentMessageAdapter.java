/*
 * Shows a list of messages as rows inflated from item_cp_message. onBindViewHolder fills each row
 * with the Message's date, read state, title, body text, type icon, read and feedback indicators
 * and optional thumbnail. Both the row count and binding read messageList, the list handed to the
 * constructor. DIFF_CALLBACK gives the ListAdapter base its rules for comparing Message items by
 * ID and by visible text. A tap on a row goes to the OnMessageSelectedListener with the bound
 * Message and its position, and the Context is kept for looking up colors and drawables during
 * binding.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ContentMessageAdapter extends ListAdapter<Message , RecyclerView.ViewHolder> {

    Context c;
    List<Message> messageList;

    private OnMessageSelectedListener messageSelectedListener;

    /**
     * The list is stored as given, without copying. The listener is called from every row click
     * with no null check, so it must be non-null whenever rows can be tapped.
     */
    public ContentMessageAdapter(Context c,
                                 List<Message> messageList,
                                 OnMessageSelectedListener messageSelectedListener) {
        super(DIFF_CALLBACK);
        this.messageList = messageList;
        this.messageSelectedListener = messageSelectedListener;
        this.c = c;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContentMessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cp_message , parent , false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentMessageViewHolder cp = (ContentMessageViewHolder) holder;
        // The row is read from messageList by adapter position, which stays in range because
        // getItemCount returns that same list's size.
        Message m = messageList.get(position);

        // The "yyyy-MM-dd HH:mm:ss" text is reparsed as "MM/dd/yyyy" and written to both date
        // views, because which one is visible depends on whether a thumbnail exists. On a
        // ParseException the stack trace is printed and both views keep whatever text they already
        // had.
        if(m.getDateCreated() != null){
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy");
            Date p1 = null;
            try {
                p1 = input.parse(m.getDateCreated());
                cp.tvDate.setText(output.format(p1));
                cp.tvDateImage.setText(output.format(p1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // An isRead of 0 marks the message unread with a visible bullet and bold title, and 1
        // marks it read. Any other value leaves both as the previous binding of this recycled
        // holder set them.
        if(m.getIsRead() == 0){
            cp.tvBullet.setVisibility(View.VISIBLE);
            cp.tvMessageTitle.setTypeface(null, Typeface.BOLD);
        }else if(m.getIsRead() == 1){
            cp.tvBullet.setVisibility(View.GONE);
            cp.tvMessageTitle.setTypeface(null, Typeface.NORMAL);
        }


        cp.tvMessageTitle.setText(m.getTitle());

        // The push text is preferred. When it is null or empty, the full body is shown with each
        // lazily matched <...> removed, so "<p>Hi <b>all</b></p>" becomes "Hi all".
        if( m.getPushMessage() != null && !m.getPushMessage().equals("")){
            cp.tvMessageContent.setText(m.getPushMessage());
        }else {
            cp.tvMessageContent.setText(m.getMessage().toString().replaceAll("<.*?>",""));
        }

        // Only these three type strings change the icon and the read/feedback row. Any other type
        // leaves both as set by an earlier binding.
        switch (m.getMessageType()) {
            case "Regular Message":

                // For a regular message, the read/feedback row appears only if a read receipt or
                // feedback is required. Each label inside it is then shown only when its own flag
                // is set.
                if(m.getIsReadRequired() == 1 || m.getIsEnableFeedback() == 1){
                    if(m.getIsReadRequired() == 0){
                        cp.tvRead.setVisibility(View.GONE);
                    }else{
                        cp.tvRead.setVisibility(View.VISIBLE);
                    }

                    if(m.getIsEnableFeedback() == 0){
                        cp.tvFeedback.setVisibility(View.GONE);
                    }else{
                        cp.tvFeedback.setVisibility(View.VISIBLE);
                    }

                    cp.llReadFeedback.setVisibility(View.VISIBLE);

                    // A label is bold in the primary color while a response is still outstanding.
                    // For reading, that is while readResponse is 0; for feedback, while
                    // feedbackYesNo is -1 or the comment is null. Otherwise the label uses normal
                    // weight and the secondary color.
                    if(m.getReadResponse() == 0){
                        cp.tvRead.setTypeface(null, Typeface.BOLD);
                        cp.tvRead.setTextColor(ContextCompat.getColor(c, R.color.primary_text));
                    }else{
                        cp.tvRead.setTypeface(null, Typeface.NORMAL);
                        cp.tvRead.setTextColor(ContextCompat.getColor(c, R.color.secondary_text));
                    }

                    if(m.getFeedbackYesNo() == -1 || m.getFeedBackComment() == null){
                        cp.tvFeedback.setTypeface(null, Typeface.BOLD);
                        cp.tvFeedback.setTextColor(ContextCompat.getColor(c, R.color.primary_text));
                    }else{
                        cp.tvFeedback.setTypeface(null, Typeface.NORMAL);
                        cp.tvFeedback.setTextColor(ContextCompat.getColor(c, R.color.secondary_text));
                    }


                }else{
                    cp.llReadFeedback.setVisibility(View.GONE);
                }
                cp.ivMessageIcon.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_message_grey));
                break;
            case "Vocast":

                cp.llReadFeedback.setVisibility(View.GONE);
                cp.ivMessageIcon.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_audi_grey));

                break;
            case "Vidcast":

                cp.llReadFeedback.setVisibility(View.GONE);
                cp.ivMessageIcon.setImageDrawable(c.getResources().getDrawable(R.drawable.ic_video_grey));
                break;
        }




        // With a non-empty image URL, Picasso loads the thumbnail and the date moves to
        // tvDateImage. Otherwise the thumbnail is hidden and tvDate shows the date.
        if(m.getImage() != null && !m.getImage().isEmpty()){
            cp.ivThumbnail.setVisibility(View.VISIBLE);
            cp.tvDateImage.setVisibility(View.VISIBLE);
            cp.tvDate.setVisibility(View.GONE);

            Picasso.get()
                    .load(m.getImage())
                    .into(cp.ivThumbnail);
        }else{
            cp.ivThumbnail.setVisibility(View.GONE);
            cp.tvDateImage.setVisibility(View.GONE);
            cp.tvDate.setVisibility(View.VISIBLE);
        }

        boolean isVocast = m.getMessageType().equals("Vocast");

        // The listener is replaced on every bind, so a recycled row reports the Message and
        // position from its latest binding.
        cp.llContentMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageSelectedListener.onMessageSelected(m , position);
            }
        });




    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Holds view references looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class ContentMessageViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llContentMessage , llReadFeedback;
        private TextView tvMessageTitle, tvDate , tvMessageContent , tvRead , tvFeedback , tvBullet ,tvDateImage;
        private ImageView ivMessageIcon , ivThumbnail;

        public ContentMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            llReadFeedback = itemView.findViewById(R.id.ll_feedback_read);
            tvRead = itemView.findViewById(R.id.tv_read);
            tvFeedback = itemView.findViewById(R.id.tv_feedback);
            tvBullet = itemView.findViewById(R.id.tv_bullet);
            tvDate = itemView.findViewById(R.id.tv_date);
            llContentMessage = itemView.findViewById(R.id.ll_cp_message_holder);
            tvMessageTitle = itemView.findViewById(R.id.tv_content_message_title);
            tvMessageContent = itemView.findViewById(R.id.tv_content_message_description);
            ivMessageIcon = itemView.findViewById(R.id.iv_message_icon);
            ivThumbnail = itemView.findViewById(R.id.iv_thumbnail);
            tvDateImage = itemView.findViewById(R.id.tv_date_image);
        }
    }

    /**
     * areItemsTheSame matches messages by _ID. areContentsTheSame compares title, creation date,
     * body and push text with equals, so none of these may be null on compared items. A change
     * only to read or feedback state does not count as a content change.
     */
    private static final DiffUtil.ItemCallback<Message> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Message>() {
                @Override
                public boolean areItemsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
                    return oldItem.get_ID().equals(newItem.get_ID());
                }
                @Override
                public boolean areContentsTheSame(@NonNull Message oldItem, @NonNull Message newItem) {
                    return oldItem.getTitle().equals(newItem.getTitle()) &&
                            oldItem.getDateCreated().equals(newItem.getDateCreated()) &&
                            oldItem.getMessage().equals(newItem.getMessage()) &&
                            oldItem.getPushMessage().equals(newItem.getPushMessage());
                }
            };

    /**
     * Receives the tapped Message and the adapter position it was bound at.
     */
    public interface OnMessageSelectedListener{
        void onMessageSelected(Message message , int position);
    }
}
