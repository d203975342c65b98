/*
 * Shows the channel search results as rows of item_cp_categories, one per ContentProvider, with an
 * image, a title, a linked description, a follow or followed icon and a "Select to Follow" label.
 * Images load through Picasso. A placeholder is used when the URL is absent or the load fails, and
 * the spinner is hidden in every case. Each tap on a row is passed to OnSearchChannelListener with
 * the bound item and its position. The adapter does not change follow state itself: the caller
 * must call setChecked to flip an item's flag and redraw that one row, and filterList to swap in a
 * new result list.
 */
package com.selvevo.mobile.fragments.channels_group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.utility.LinkMovementMethodNoScroll;

import java.util.List;

public class SearchChannelAdapter extends RecyclerView.Adapter<SearchChannelAdapter.ViewHolder> {


    /**
     * Id of the user's default channel, read once in the constructor. A row whose id matches it
     * always shows the checked icon, whatever its isCheck flag is.
     */
    private String mainChannel;

   private List<ContentProvider> list;
   private Context context;
   private   OnSearchChannelListener listener;


  public   interface OnSearchChannelListener {
      void onSwitchChannel(ContentProvider cp , int pos);
      void onFollowChannel(ContentProvider cp , int pos);
      void onUnFollowChannel(ContentProvider cp , int pos);
      void onViewDetails(ContentProvider cp);
  }


    public SearchChannelAdapter(Context context, List<ContentProvider> list , OnSearchChannelListener listener) {
        this.context =  context;
        mainChannel = AppController.getInstance().getPrefManager().getString("default_user_id");
        this.list = list;
        this.listener = listener;

    }

    @NonNull
    @Override
    public SearchChannelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cp_categories, parent, false);
        return new SearchChannelAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  SearchChannelAdapter.ViewHolder holder, int position) {
        // Every view state below is set in both branches, because a recycled holder still shows
        // whatever the previous item left on it.
        ContentProvider cp = list.get(position);
        // A null or empty URL skips the network call and shows the placeholder at once.
        if (cp.getImageUrl() != null && !cp.getImageUrl().isEmpty()) {
            AppController.getPicasso().load(cp.getImageUrl()).into(holder.ivSecondaryImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    holder.progressBar.setVisibility(View.GONE);
                    // A failed load falls back to the same placeholder as the no-URL branch, so
                    // the row never keeps an earlier item's image.
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivSecondaryImage);

                }
            });
        } else {
            holder.progressBar.setVisibility(View.GONE);
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivSecondaryImage);

        }
        holder.tvTitle.setText(cp.getClientName());
        // if select a channel
        holder.rlImage.setOnClickListener(x -> {
            // The position is the one captured at bind time, and the listener uses it to tell
            // which row to update.
            listener.onSwitchChannel(cp , position);
        });
        // follow channel
        holder.ivPlus.setOnClickListener(x ->{
            listener.onFollowChannel(cp , position);
        });
        //unfollow channel
        holder.ivChecked.setOnClickListener(x ->{
            listener.onUnFollowChannel(cp , position);
        });
        // details link also switches to the channel
        holder.tvDetails.setOnClickListener(x -> {
            listener.onSwitchChannel( cp ,position );
        });
        // Makes links in the description respond to taps. It is set on every bind, so each
        // recycled holder gets it too.
        holder.tvDescription.setMovementMethod(new LinkMovementMethodNoScroll());
        // getDescription needs the target TextView and its context. A null or zero-length result
        // clears the text, so a recycled row does not show the previous item's description.
        if( (cp.getDescription(holder.tvDescription, holder.tvDescription.getContext())  != null)
                && (cp.getDescription(holder.tvDescription, holder.tvDescription.getContext()).length() != 0)){
            holder.tvDescription.setText(cp.getDescription(holder.tvDescription, holder.tvDescription.getContext()) );
        }else{
            holder.tvDescription.setText("");
        }

        // selected icon
      if (cp.isForceFollowing() || cp.getId().equals(mainChannel)){
          holder.ivChecked.setVisibility(View.VISIBLE);
          holder.ivPlus.setVisibility(View.GONE);
      }else{
          if (cp.isCheck()) {
              holder.ivChecked.setVisibility(View.VISIBLE);
              holder.ivPlus.setVisibility(View.GONE);
          } else {
              holder.ivChecked.setVisibility(View.GONE);
              holder.ivPlus.setVisibility(View.VISIBLE);
          }
      }

        // The label depends only on isCheck and isForceFollowing, not on mainChannel. For example,
        // a row with isCheck true is shown with no label.
        if (cp.isCheck() || cp.isForceFollowing()){
            holder.tvAccessType.setVisibility(View.GONE);
        }else{
            holder.tvAccessType.setVisibility(View.VISIBLE);
            holder.tvAccessType.setText("Select to Follow");
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the views of one row, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        ProgressBar progressBar;
        ImageView ivSecondaryImage;
        ImageView ivPlus;
        ImageView ivChecked;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvDetails;
        RelativeLayout rlImage;
        TextView tvAccessType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            ivSecondaryImage = itemView.findViewById(R.id.iv_cp_image);
            ivChecked = itemView.findViewById(R.id.iv_checked);
            ivPlus = itemView.findViewById(R.id.iv_plus);
            tvTitle = itemView.findViewById(R.id.tv_file_title);
            tvDescription = itemView.findViewById(R.id.tv_file_type);
            tvDetails = itemView.findViewById(R.id.tv_click_details);
            rlImage = itemView.findViewById(R.id.rl_image);
            tvAccessType = itemView.findViewById(R.id.tv_access_type);
        }

    }

    /**
     * pos indexes whichever list the adapter holds now, so after filterList it refers to the
     * filtered list. Only that row is rebound.
     */
    public void setChecked(boolean b , int pos){
        list.get(pos).setCheck(b);
        notifyItemChanged(pos);
    }

    /**
     * Keeps the given list by reference and rebinds every row. getItemCount, onBindViewHolder and
     * setChecked all use this list from now on.
     */
    public void filterList(List<ContentProvider> fileFilterList) {
        this.list = fileFilterList;
        notifyDataSetChanged();
    }
}
