/*
 * Screen for one union-link category, built from two Serializable intent extras: "link_type", the
 * UnionLinks category, and "link_list", its UnionLinkLinks entries. onCreate shows the category
 * image, splits the category type into type and sub-type text, and lists the links with the shared
 * UnionLinksAdapter. A tapped link opens AlbumLinkActivity when isAlbum() is non-null and
 * WebViewActivity otherwise. The category is dereferenced straight away, so callers must always
 * supply "link_type".
 */
package com.selvevo.mobile.fragments.unionlinks.v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.fragments.albumrender.v2.AlbumLinkActivity;
import com.selvevo.mobile.fragments.unionlinks.UnionLinksAdapter;
import com.selvevo.mobile.model.UnionLinkLinks;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.utility.Commons;

import java.util.List;

public class UnionLinkActivity extends AppCompatActivity {
    private static String TAG = "UnionLinkActivity";
    private MaterialToolbar toolbar;
    private ImageView ivUnion;
    private TextView tvType;
    private TextView tvSubType;
    private RecyclerView rvLink;
    private List<UnionLinkLinks> linksList;
    private UnionLinks unionType;
    private UnionLinksAdapter adapter;
    private View iv_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union_link);

        Commons.changeStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary));

        // The cast is unchecked, so the caller must put a serializable list of UnionLinkLinks
        // under "link_list".
        linksList = (List<UnionLinkLinks>) getIntent().getSerializableExtra("link_list");
        unionType = (UnionLinks) getIntent().getSerializableExtra("link_type");
        toolbar = findViewById(R.id.toolbar);
        rvLink = findViewById(R.id.rv_links);
        ivUnion = findViewById(R.id.iv_file);
        tvType = findViewById(R.id.tv_type);
        tvSubType = findViewById(R.id.tv_sub_type);
        iv_view = findViewById(R.id.iv_view);

        // A null or empty image URL leaves the header image as the layout defines it.
        if (unionType.getImage() != null && !unionType.getImage().isEmpty()) {
            AppController.getPicasso().load(unionType.getImage()).into(ivUnion);
        }

        // Type and sub-type are split on the first dot: "Benefits.Health" shows "Benefits" and
        // "Health" with iv_view between them, while "A.B.C" shows only "A" and "B".
        if (unionType.getType().contains(".")) {
            String firstChar = String.valueOf(unionType.getType().charAt(0));
            // A type that starts with a dot, such as ".Health", hides the type, sub-type and
            // iv_view views entirely.
            if (firstChar.equals(".")) {
                tvType.setVisibility(View.GONE);
                iv_view.setVisibility(View.GONE);
                tvSubType.setVisibility(View.GONE);
            } else {
                String[] type = unionType.getType().split("\\.");

                String typeText = type[0];
                tvType.setText(typeText);

                // split drops trailing empty parts, so "Benefits." gives one element and hides the
                // sub-type.
                if (type.length > 1) {
                    String subTypeText = type[1];
                    tvSubType.setText(subTypeText);
                    tvSubType.setVisibility(View.VISIBLE);
                } else {
                    tvSubType.setVisibility(View.GONE);
                }

                tvType.setVisibility(View.VISIBLE);
                iv_view.setVisibility(View.VISIBLE);
            }
        } else {
            // A type without a dot is shown whole, with no sub-type.
            tvType.setText(unionType.getType());
            tvSubType.setVisibility(View.GONE);
        }


        // The toolbar's navigation icon closes this screen and returns to the one that started it.
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        adapter = new UnionLinksAdapter(this, linksList, links -> {
            Log.d(TAG, "Link Clicked");
            // The branch tests only that isAlbum() is non-null; it does not test the flag's value.
            if (links.isAlbum() != null) {
                Log.d(TAG, "Opening Link Album");
                Intent intent = new Intent(UnionLinkActivity.this, AlbumLinkActivity.class);
                // The tapped link goes to AlbumLinkActivity under "link_list", with "from_outside"
                // set to true.
                intent.putExtra("link_list", links);
                intent.putExtra("from_outside", true);
                startActivity(intent);
            }else{
                Intent intent = new Intent(UnionLinkActivity.this, WebViewActivity.class);
                // WebViewActivity receives the link URL and the link's requiresUaAuth and
                // isPublicPage flags.
                intent.putExtra("url", links.getLink());
                intent.putExtra("requiresUaAuth", links.isRequiresUaAuth());
                intent.putExtra("isPublicPage", links.isPublicPage());
                startActivity(intent);
            }
        });

        rvLink.setLayoutManager(new LinearLayoutManager(this));
        rvLink.setAdapter(adapter);
    }
}
