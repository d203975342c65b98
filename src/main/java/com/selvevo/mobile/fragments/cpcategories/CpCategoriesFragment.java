/*
 * Shows the content providers passed in the fragment's arguments as a list sorted by name, with a
 * search box that filters by client name. The saved-provider ids come from the arguments, the
 * default id from preferences is added to them, and the result is shared with CpCategoriesAdapter.
 * Follow and unfollow taps write to the database and update that shared list. Back navigation
 * reopens MenuCProviderFragment with the same title. The details link starts CpDetailActivity and
 * passes it the title, the full list and the saved ids.
 */
package com.selvevo.mobile.fragments.cpcategories;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionInflater;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.fragments.MenuCProviderFragment;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.utility.Commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CpCategoriesFragment extends Fragment implements View.OnClickListener, CpCategoriesAdapter.OnSelectCategoryListener {

    /**
     * Root view, assigned in onCreateView before initTransition and initViews, which both read it.
     */
    private View v;
    private  RecyclerView rvCategories;
    private TextView tvToolbarTitle;
    private   TextView tvNoContent;
    private  ImageView ivBack;
    private  LinearLayout llBack;
    private String cpTitle;
    private EditText etSearch;
    private TextView tvCancel;
    /**
     * Full, unfiltered list from the arguments. Every search filters from this list, not from the
     * last result.
     */
    private ArrayList<ContentProvider> cpList;
    String errorMsg;
    private CpCategoriesAdapter adapter;
    boolean isSuccess;
    /**
     * The same list object the adapter reads, so changes made here show on the next bind.
     */
    private List<String> savedCp;

    public static final String TAG = CpCategoriesFragment.class.getName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v =  inflater.inflate(R.layout.fragment_cp_categories, container, false);
        // Must run after v is assigned, because it takes its context from v.
        initTransition();

        Commons.hideSoftKeyboard(v);
         initViews();

         return v;
    }

    // set transition for entter and exit
    private void initTransition (){
        TransitionInflater transition = TransitionInflater.from(v.getContext());
        setEnterTransition(transition.inflateTransition(R.transition.slide_in_right));
        setExitTransition(transition.inflateTransition(R.transition.slide_out_right));
    }

    // initilize views
    private void initViews(){
        // The fragment must be created with arguments; getString is called on the bundle directly.
        Bundle bundle = getArguments();
        cpTitle = bundle.getString("com.selvevo.mobile.CPLIST_TITLE");
        cpList = (ArrayList<ContentProvider>) bundle.getSerializable("com.selvevo.mobile.CONTENT_PROVIDER_LIST");
        rvCategories = v.findViewById(R.id.rv_categories);
        tvToolbarTitle  = v.findViewById(R.id.tv_toolbar_title);
        tvNoContent = v.findViewById(R.id.tv_no_content);
        ivBack = v.findViewById(R.id.iv_back);
        llBack = v.findViewById(R.id.ll_back);

        etSearch = v.findViewById(R.id.tv_search);
        tvCancel = v.findViewById(R.id.tv_cancel);
        // add the text changed listener
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters from the full cpList on every edit, so deleting characters widens the
                // results again.
                filterList(s.toString(), cpList);

            }
        });
        // Returning false lets the touch still reach the EditText for focus and cursor placement;
        // the listener only reveals the cancel button.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvCancel.setVisibility(View.VISIBLE);
                return false;
            }
        });

        tvCancel.setOnClickListener(this);
        llBack.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        tvToolbarTitle.setText(cpTitle);
        // With a null or empty list, no adapter is created and filterList returns early.
        if (cpList != null && cpList.size() > 0){

            // A missing saved list becomes an empty one, so the contains and add calls below
            // always have a list to work on.
            savedCp = bundle.getStringArrayList("save_cp_list");
            if (savedCp == null){
                savedCp = new ArrayList<>();
            }
            rvCategories.setLayoutManager(new LinearLayoutManager(v.getContext()));
            String defaultCpId = AppController.getInstance().getPrefManager().getString("default_user_id");
            // Adds the default provider to the saved ids, and the contains check stops it being
            // added twice.
            if (!savedCp.contains(defaultCpId)){
                savedCp.add(defaultCpId);
            }
            adapter  = new CpCategoriesAdapter(v.getContext(),defaultCpId,  cpList, savedCp, this );
            // The adapter holds the same cpList object, so sorting it in place here sets the order
            // of the rows before they are first shown.
            sort();
            rvCategories.setAdapter(adapter);

        }else{
            tvNoContent.setVisibility(View.VISIBLE);
            rvCategories.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // The back arrow and its container share one path, so a tap on either goes back.
        switch (v.getId()) {
            case R.id.iv_back :
            case R.id.ll_back :
                Commons.hideSoftKeyboard(v);
                 // Reads the title again from the arguments so that MenuCProviderFragment gets the
                 // same title.
                 String cpTitle = getArguments().getString("com.selvevo.mobile.CPLIST_TITLE");
                 Bundle bundle = new Bundle();
                 bundle.putString("com.selvevo.mobile.CPLIST_TITLE", cpTitle);
                 MainActivity._fragmentManager.switchTo(MenuCProviderFragment.class , bundle);
                 break;
            case R.id.tv_cancel:
                // Setting empty text fires afterTextChanged, and every name contains the empty
                // string, so the full list comes back.
                etSearch.setText("");
                etSearch.clearFocus();
                Commons.hideSoftKeyboard(v);
                tvCancel.setVisibility(View.GONE);
                break;
        }
    }
    // when click on item
    @Override
    public void onSelectCategory(String cpId) {
         // Saves to the database first, then adds the id to the shared savedCp.
         List<String> cpList = savedCp;
         AppController.getInstance().getDbAccess().savedProviders(cpId);
         cpList.add(cpId);
        updateCp(cpList);
    }

    @Override
    public void onRemovedCategory(String id) {
        // Removes only the first matching id. For example, removing "y" from ["x","y"] stops at
        // index 1 and leaves ["x"].
        List<String> cpList = savedCp;
        AppController.getInstance().getDbAccess().removedProviders(id);
        for (int i = 0; i < cpList.size(); i++){
          String cpIds =  cpList.get(i);
          if (id.equals(cpIds)){
              cpList.remove(i);
              break;
          }
        }
        updateCp(cpList);
    }

    private void updateCp (List<String> cpList){

    }

    @Override
    public void onViewDetails(ContentProvider cp) {
         // savedCp always comes from getStringArrayList or new ArrayList, so the ArrayList cast
         // holds.
         Commons.hideSoftKeyboard(v);
         Bundle bundle = new Bundle();
         bundle.putSerializable("content_provider", cp);
         bundle.putString("com.selvevo.mobile.CPLIST_TITLE", cpTitle);
         bundle.putSerializable("com.selvevo.mobile.CONTENT_PROVIDER_LIST", cpList);
         bundle.putStringArrayList("save_cp_list", (ArrayList<String>) savedCp);
         Intent intent = new Intent(v.getContext(), CpDetailActivity.class);
         intent.putExtras(bundle);
         startActivity(intent);
    }

    /**
     * Match is a case-insensitive substring test on the client name. For example, "ne" matches
     * "News" and "Channel".
     */
    private void filterList(String searchText, List<ContentProvider> list){
        // no adapter when there is nothing to show
        if (adapter == null) {
            return;
        }

        List<ContentProvider> fileFilterList = new ArrayList<>();
        for (ContentProvider cp : list) {
            if (cp.getClientName().toLowerCase().contains(searchText.toLowerCase())) {
                fileFilterList.add(cp);
            }
        }

       // cpList was already sorted in initViews, so the filtered list comes out in name order.
       // This call sorts the full list in place again.
       sort();
        adapter.filterList(fileFilterList);

    }

    private void sort (){
        // sort
        if (cpList != null && cpList.size() > 0 ){
            // String.compareTo is case-sensitive, so capitals sort first. For example, "Zeta"
            // comes before "alpha".
            Collections.sort(cpList, (cp1, cp2) -> {
                return cp1.getClientName().compareTo(cp2.getClientName());
            });

        }
    }

}
