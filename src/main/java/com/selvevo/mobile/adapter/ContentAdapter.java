/*
 * Lists content providers in a RecyclerView, each row with a name, a styled description, an ID and
 * an image loaded through Picasso, and supports text search. Rows come from filtered_list, which
 * starts as the same list as original_list. ItemFilter rebuilds filtered_list from original_list
 * on each search, and filterList lets a caller swap in a list it filtered itself. Both paths
 * replace the list reference and refresh every row, so original_list stays the source for later
 * searches.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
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

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> implements Filterable {

    protected Context context;

    /**
     * Source that each search scans; filtered_list is what the rows show.
     */
    protected List<ContentProvider> original_list;
    protected List<ContentProvider> filtered_list;
    protected int fromScreen;

    public static int SCREEN_C_PROVIDER         = 0;
    public static int SCREEN_MENU_C_PROVIDER    = 1;
    public static int SCREEN_FUNDED_C_PROVIDER  = 2;
    public static int SCREEN_FUNDED_CPROVIDER_SEARCH  = 3;
    public static int SCREEN_C_PROVIDER_SEARCH  = 4;
    public static int SCREEN_MENU_C_PROVIDER_SEARCH  = 5;

    private ItemFilter itemFilter = new ItemFilter();

    public ContentAdapter(Context context, List<ContentProvider> original_list, int fromScreen ){
        this.context = context;
        this.original_list = original_list;
        // Both fields start as one list reference, so until the first search the rows show the
        // original list itself.
        this.filtered_list = original_list;
        this.fromScreen = fromScreen;
    }

    public void filterList(List<ContentProvider> filteredList) {
        this.filtered_list = filteredList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_c_provider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Positions index filtered_list, so they point to different providers after each search.
        ContentProvider contentProvider     = filtered_list.get(position);

        holder.tvLabel.setText(contentProvider.getClientName());

        Spanned description = null;

        // An empty description falls back to the literal word Description, so the field never
        // shows blank.
        if (contentProvider.getDescription(holder.tvDescription, holder.tvDescription.getContext()).length() == 0) {
            description    = (Spanned) Html.fromHtml("Description");
        } else {
            description    = contentProvider.getDescription(holder.tvDescription, holder.tvDescription.getContext());
        }

        // LinkMovementMethod makes links in the description clickable in place.
        holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        holder.tvDescription.setText(description);

        // The checkbox is disabled on every bind, so the user can't toggle it in these rows.
        holder.cbAdd.setEnabled(false);

        holder.tvCProviderID.setText(contentProvider.getId());

        String imageURL = contentProvider.getImageUrl();
        // A null or empty URL skips loading and shows the placeholder with the progress bar
        // hidden.
        if(imageURL != null && !imageURL.equals("")){
            // The progress bar shows until Picasso reports success or failure; on failure the
            // placeholder is loaded in place of the image.
            holder.progressBar.setVisibility(View.VISIBLE);
            AppController.getPicasso()
                    .load(imageURL)
                    .into(holder.ivCpImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception ex) {
                            AppController.getPicasso()
                                    .load(R.mipmap.ic_image_place_holder)
                                    .into (holder.ivCpImage);

                            holder.progressBar.setVisibility(View.GONE);

                        }
                    });
        } else {
            // Cancels any load still pending for this recycled ImageView, so an earlier row's
            // image can't arrive after the placeholder is set.
            AppController.getPicasso().cancelRequest(holder.ivCpImage);
            holder.ivCpImage.setImageResource(R.mipmap.ic_image_place_holder);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return filtered_list != null ? filtered_list.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvCProviderID;
        public TextView tvLabel;
        public TextView tvDescription;
        public TextView tvDetails;
        public CheckBox cbAdd;
        public RelativeLayout viewMain;
        public ImageView ivCpImage;
        public ProgressBar progressBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvCProviderID          =   (TextView) itemView.findViewById(R.id.tv_c_provider_id);

            cbAdd           =   (CheckBox) itemView.findViewById(R.id.cb_add);
            tvLabel         =   (TextView) itemView.findViewById(R.id.tv_label);
            tvDescription   =   (TextView) itemView.findViewById(R.id.tv_file_type);
            viewMain        =   (RelativeLayout) itemView.findViewById(R.id.ll_cp_holder);
            ivCpImage       =   (ImageView)itemView.findViewById(R.id.iv_cp_image);
            tvDetails       =   (TextView) itemView.findViewById(R.id.tv_details);
            progressBar     =   (ProgressBar)itemView.findViewById(R.id.progressbar);
        }

    }

    @Override
    public long getItemId(int position) {
        // Row IDs parse the provider ID as a long, so every ID must be a decimal number in long
        // range or Long.parseLong throws.
        return Long.parseLong(filtered_list.get(position).getId());
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering( CharSequence filterPattern ) {
            // Matching ignores case, since the pattern and each row's text are both lowercased; an
            // empty pattern matches every provider.
            String filter = filterPattern.toString().toLowerCase();
            System.out.println("FILTER: "+ filter);
            FilterResults results = new FilterResults();
            List< ContentProvider > originalList = original_list;
            // Filter runs performFiltering on a worker thread and publishResults on the main
            // thread, so the list swap and refresh happen where the RecyclerView can use them.
            List< ContentProvider > filteredContentProviderList = new ArrayList<>( originalList.size() );
            for (int i = 0; i < originalList.size(); i++) {
                ContentProvider cp = originalList.get(i);
                // Joins the ID, client name, raw description and category with spaces, so
                // searching 42 finds ID 42 and also any name or description containing 42.
                String conver = cp.getId() + " " +
                        cp.getClientName() + " " +
                        cp.getDescriptionRaw() + " " +
                        cp.getCategory();
                if (conver.toLowerCase().contains(filter)) {
                    filteredContentProviderList.add(originalList.get(i));
                }
            }

            results.values = filteredContentProviderList;
            results.count = filteredContentProviderList.size();
            return results;
        }

        @Override
        protected void publishResults( CharSequence filterPattern, FilterResults results ) {
            // Replaces the shown list with the new ArrayList; original_list is untouched, so the
            // next search starts from the full set again.
            filtered_list = (List< ContentProvider >) results.values;
            notifyDataSetChanged();
        }
    }
}
