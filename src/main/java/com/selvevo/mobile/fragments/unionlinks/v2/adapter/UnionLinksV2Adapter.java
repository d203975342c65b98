/*
 * Sizes and places link cards for a RecyclerView driven by a FlexboxLayoutManager, taking each
 * card's size from the size labels in its banner config, relative to the parent's measured width.
 * onCreateViewHolder stores the parent width and a Context in fields that the sizing and font
 * helpers read later, so binding relies on a holder having been created first. While binding,
 * rowNumberOfBanner works out rows by adding up width ratios. bannersInRow gathers the items that
 * share a row, and marginToAddToRow gives half of the row's spare width to the first and last
 * cards, which centres the row. A tap on a card passes its item to the listener.
 */
package com.selvevo.mobile.fragments.unionlinks.v2.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.card.MaterialCardView;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.LinkTypeBannerConfig;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.utility.Commons;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UnionLinksV2Adapter extends RecyclerView.Adapter<UnionLinksV2Adapter.ViewHolder> {

    private static final String TAG = "UnionLinksV2Ad";
    List<UnionLinks> unionLinksList;
    OnSelectUnionLinkListener listener;
    /**
     * Static, so every instance of this adapter shares the width last measured by any of them.
     */
    private static int parentWidth = 0;
    private Context context;
    /**
     * Applied on each side of a card, which is why sizes subtract twice this value.
     */
    int DEFAULT_MARGIN_PX = Commons.convertDpToPixel(4);

    public UnionLinksV2Adapter(List<UnionLinks> unionLinks, OnSelectUnionLinkListener onSelectUnionLinkListener) {
        unionLinksList = unionLinks;
        listener = onSelectUnionLinkListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_union_links_v2, parent, false);
        context = view.getContext();
        // If the parent has not been measured yet this is 0, and every derived size then comes out
        // as minus two margins.
        parentWidth = parent.getMeasuredWidth();
        return new ViewHolder(view);
    }


    /**
     * Divides the parent width by the width label and removes both margins: with parentWidth 1080
     * and a 12 px margin, "medium" gives 360 - 24 = 336. An unknown label keeps the full parent
     * width. getWidth() must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    int widthOfItem(LinkTypeBannerConfig bannerConfig) {
        int width = parentWidth;

        switch (bannerConfig.getWidth()) {
            case "small":
                width = parentWidth / 4;
                break;
            case "medium":
                width = parentWidth / 3;
                break;
            case "large":
                width = parentWidth / 2;
                break;
            case "full":
                width = parentWidth / 1;
                break;
            default:
                break;
        }
        return width - (DEFAULT_MARGIN_PX * 2);
    }

    /**
     * Same scheme as widthOfItem, but there is no "full" case, so "full" and unknown labels fall
     * to the default and give parentWidth minus margins, which is a square-sized height.
     */
    int heightOfItem(LinkTypeBannerConfig bannerConfig) {
        int height = parentWidth;

        switch (bannerConfig.getHeight()) {
            case "small":
                height = parentWidth / 4;
                break;
            case "medium":
                height = parentWidth / 3;
                break;
            case "large":
                height = parentWidth / 2;
                break;
            default:
                break;
        }
        return height - (DEFAULT_MARGIN_PX * 2);
    }

    /**
     * Picks a size in sp from the width label, so wider cards get larger text, and converts it to
     * pixels. Needs context, which is only set in onCreateViewHolder.
     */
    float widthToFontSize(LinkTypeBannerConfig bannerConfig) {
        float fontSize = 3;

        switch (bannerConfig.getWidth()) {
            case "small":
                fontSize = 4;
                break;
            case "medium":
                fontSize = 5;
                break;
            case "large":
                fontSize = 6;
                break;
            case "full":
                fontSize = 8;
                break;
            default:
                break;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics());
    }

    int heightToMaxLines(LinkTypeBannerConfig bannerConfig) {
        int maxLines = 1;

        switch (bannerConfig.getHeight()) {
            case "small":
                maxLines = 3;
                break;
            case "medium":
                maxLines = 4;
                break;
            case "large":
                maxLines = 6;
                break;
            default:
                break;
        }
        return maxLines;
    }

    /**
     * "medium" maps to 0.33, so three medium banners add up to 0.99 and still fit one row. "full"
     * and unknown labels count as a whole row.
     */
    public double bannerWidthToRatio(LinkTypeBannerConfig bannerConfig) {
        switch (bannerConfig.getWidth()) {
            case "small":
                return 0.25;
            case "medium":
                return 0.33;
            case "large":
                return 0.5;
            default:
                return 1.0;
        }
    }

    /**
     * Replays the packing of every item from 0 up to index, so the cost grows with position. A
     * partial-width first item stays in row 0, while a full or config-less first item moves the
     * count to 1. Example with one shared height: medium, medium, medium, large gives 0.33, 0.66
     * and 0.99 in row 0; the large brings the sum to 1.49, so it opens row 1.
     */
    public int rowNumberOfBanner(int index) {
        double widthCount = 0.0;
        int rowCount = 0;
        String bannerHeight = "";

        for (int i = 0; i <= index; i++) {
            UnionLinks unionLinks = unionLinksList.get(i);
            if (unionLinks.getBannerConfig() == null) {
                // An item without banner config fills the whole width, so it takes a row of its own.
                widthCount = 1.0;
                rowCount++;
                continue;
            }
            // The reference height comes from the first item that has a config, even a full-width
            // one.
            if (bannerHeight.equals("")) {
                bannerHeight = unionLinks.getBannerConfig().getHeight();
            }
            // A full-width banner always opens a new row and leaves the sum at 1.0, so the next
            // partial banner overflows and opens a row too.
            if (Objects.equals(unionLinks.getBannerConfig().getWidth(), "full")) {
                widthCount = bannerWidthToRatio(unionLinks.getBannerConfig());
                rowCount++;
            } else {
                // A partial banner whose height differs from the current row's starts a new row
                // and becomes the new reference height.
                if (!Objects.equals(unionLinks.getBannerConfig().getHeight(), bannerHeight)) {
                    widthCount = bannerWidthToRatio(unionLinks.getBannerConfig());
                    bannerHeight = unionLinks.getBannerConfig().getHeight();
                    rowCount++;
                    continue;
                }
                widthCount += bannerWidthToRatio(unionLinks.getBannerConfig());
                // Only a sum above 1.0 breaks the row, so an exact 1.0 (four smalls) still fits.
                if (widthCount > 1.0) {
                    widthCount = bannerWidthToRatio(unionLinks.getBannerConfig());
                    rowCount++;
                }
            }
            // A config-less item at index skips this check through continue, then reaches the
            // final return with the same count.
            if (index == i) {
                return rowCount;
            }
        }
        return rowCount;
    }

    /**
     * Runs a full replay for every item, so each call costs quadratic time in the list size.
     */
    public ArrayList<Integer> bannersInRow(int row) {
        int unionLinksSize = unionLinksList.size();
        ArrayList<Integer> bannersArray = new ArrayList<>();

        for (int i = 0; i < unionLinksSize; i++) {
            int rowNumber = rowNumberOfBanner(i);
            if (rowNumber == row) {
                bannersArray.add(i);
            }
        }
        return bannersArray;
    }

    /**
     * Subtracts each banner's width and both margins from the parent width, then halves what is
     * left and takes off 10 px. With 1080 px and a 12 px margin, two smalls use 270 each, leaving
     * 540, so the result is 260. A full row of three mediums gives -10.
     */
    public int marginToAddToRow(int row) {
        ArrayList<Integer> bannersArray = bannersInRow(row);

        int width = parentWidth;

        for (int i = 0; i < bannersArray.size(); i++) {
            UnionLinks unionLinks = unionLinksList.get(bannersArray.get(i));
            width = width - widthOfItem(unionLinks.getBannerConfig()) - (DEFAULT_MARGIN_PX * 2);
        }
        return (width / 2) - 10;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        UnionLinks unionLinks = unionLinksList.get(position);
        // The image is hidden when the URL is null or empty.
        if (unionLinks.getImage() != null && !unionLinks.getImage().isEmpty()) {
            holder.ivUnion.setVisibility(View.VISIBLE);
            AppController.getPicasso().load(unionLinks.getImage()).into(holder.ivUnion);
        } else {
            holder.ivUnion.setVisibility(View.GONE);
        }
        holder.cardView.setOnClickListener(v -> listener.onSelectUnionLink(unionLinks));

        int width = parentWidth;
        int height;

        // Cards without a config are parentWidth wide with no margin subtracted, and get the
        // "small" height.
        LinkTypeBannerConfig linkTypeBannerConfigSmall = new LinkTypeBannerConfig();
        linkTypeBannerConfigSmall.setHeight("small");
        height = heightOfItem(linkTypeBannerConfigSmall);

        LinkTypeBannerConfig linkTypeBannerConfig = unionLinks.getBannerConfig();
        if (linkTypeBannerConfig != null) {
            width = widthOfItem(linkTypeBannerConfig);
            // A large, full-width banner is made square.
            if (Objects.equals(linkTypeBannerConfig.getHeight(), "large") && Objects.equals(linkTypeBannerConfig.getWidth(), "full")) {
                height = width;
            } else {
                height = heightOfItem(linkTypeBannerConfig);
            }
        }

        FlexboxLayoutManager.LayoutParams params = new FlexboxLayoutManager.LayoutParams
                (width, height);
        int leftMargin = DEFAULT_MARGIN_PX;
        int topMargin = DEFAULT_MARGIN_PX;


        int rowNumber = rowNumberOfBanner(position);
        ArrayList<Integer> bannersInRow = bannersInRow(rowNumber);
        // Config-less items get -1, so they keep default margins. They always sit alone in their
        // row, and size-1 is then 0.
        int indexOfBanner = linkTypeBannerConfig == null ? -1 : bannersInRow.indexOf(position);
        int totalMarginToAdd = DEFAULT_MARGIN_PX;
        // The first card in a row gets the centring margin on its left, and also on its right if
        // it is alone. The last card gets it on its right. Middle cards keep the default margin on
        // both sides.
        if (indexOfBanner == 0) {
            leftMargin = totalMarginToAdd = marginToAddToRow(rowNumber);
            if (bannersInRow.size() == 1) {
                totalMarginToAdd = marginToAddToRow(rowNumber);
            } else {
                totalMarginToAdd = DEFAULT_MARGIN_PX;
            }
        } else if (indexOfBanner == (bannersInRow.size() - 1)) {
            totalMarginToAdd = marginToAddToRow(rowNumber);
            leftMargin = DEFAULT_MARGIN_PX;
        }

        params.setMargins(leftMargin, topMargin, totalMarginToAdd, topMargin);
        // A flex grow of 0 stops Flexbox from stretching cards into the spare width, which would
        // undo the centring margins.
        params.setFlexGrow(0);
        holder.cardView.setLayoutParams(params);


        if (linkTypeBannerConfig != null) {
            // widthToFontSize already returns pixels, hence the PX unit.
            holder.tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, widthToFontSize(linkTypeBannerConfig));
            holder.tvType.setMaxLines(heightToMaxLines(linkTypeBannerConfig));
        }
        holder.tvType.setMinLines(1);

        if (linkTypeBannerConfig != null) {
            // The subtitle is 2 px, not 2 sp, smaller than the title.
            holder.tvSubType.setTextSize(TypedValue.COMPLEX_UNIT_PX, (widthToFontSize(linkTypeBannerConfig) - 2));
        }

        // A type with no dot is shown whole. One with a dot, not at the start, is split into a
        // title and a subtitle. A type starting with a dot, a hidden name or a missing config
        // hides both texts. The second test calls charAt(0), so the type must not be empty.
        boolean hasMoreTypes = unionLinks.getType().contains(".");
        if (!hasMoreTypes && linkTypeBannerConfig != null && linkTypeBannerConfig.isDisplayName()) {
            //if only one type
            holder.vBackgroundColor.setBackgroundColor(context.getResources().getColor(R.color.black_50));
            holder.tvType.setText(unionLinks.getType());
            holder.tvType.setVisibility(View.VISIBLE);
            holder.tvSubType.setVisibility(View.GONE);
        } else if (!String.valueOf((unionLinks.getType().charAt(0))).equals(".") && linkTypeBannerConfig != null && linkTypeBannerConfig.isDisplayName()) {
            // if two types split them
            holder.vBackgroundColor.setBackgroundColor(context.getResources().getColor(R.color.black_50));
            // The dot is escaped because split takes a regex. Parts after the second are dropped.
            String[] splitType = unionLinks.getType().split("\\.");
            String main = splitType[0];
            holder.tvType.setText(main);
            holder.tvType.setVisibility(View.VISIBLE);
            if(splitType.length > 1){
                String sub = splitType[1];
                holder.tvSubType.setText(sub);
                holder.tvSubType.setVisibility(View.VISIBLE);
            }
            else{
                holder.tvSubType.setText("");
                holder.tvSubType.setVisibility(View.GONE);
            }
        } else {
            // Neither text is shown for this item.
            holder.vBackgroundColor.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.tvType.setVisibility(View.GONE);
            holder.tvSubType.setVisibility(View.GONE);
        }

        // This overrides the overlay colour set in the branches above, so the final overlay
        // depends only on isGreyImage.
        if (linkTypeBannerConfig != null && linkTypeBannerConfig.isGreyImage()) {
            holder.vBackgroundColor.setBackgroundColor(context.getResources().getColor(R.color.black_50));
        } else {
            holder.vBackgroundColor.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return unionLinksList.size();
    }

    /**
     * Looks up the card's views once per holder, so a recycled holder reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivUnion;
        MaterialCardView cardView;
        TextView tvType;
        TextView tvSubType;
        View vBackgroundColor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUnion = itemView.findViewById(R.id.iv_file);
            cardView = itemView.findViewById(R.id.parent_card);
            tvType = itemView.findViewById(R.id.tv_type);
            tvSubType = itemView.findViewById(R.id.tv_sub_type);
            vBackgroundColor = itemView.findViewById(R.id.view_background_color);
        }
    }

    public interface OnSelectUnionLinkListener {
        public void onSelectUnionLink(UnionLinks unionLink);
    }
}
