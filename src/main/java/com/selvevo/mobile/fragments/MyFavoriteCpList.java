/*
 * Lets the user choose one content provider from the saved ones passed in the arguments plus the
 * global ones. initViews reads the "saved_providers" id list, binds the search box and buttons,
 * and starts an AsyncTask that fetches every provider. The task's onPostExecute narrows that
 * result to the list to show, and setContentList marks the current provider, sorts the list and
 * creates the adapter. Picking a provider stores it in preferences, tells MenuCProviderFragment if
 * that fragment exists, and switches to NewHomeFragment. Typing in the search box filters the
 * shown list by client name.
 */
package com.selvevo.mobile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.SingleContentAdapter;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.home.NewHomeFragment;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.utility.Commons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyFavoriteCpList extends Fragment
        implements View.OnClickListener, SingleContentAdapter.OnSelectContentProviderListener {

    public static final String TAG = MyFavoriteCpList.class.getName();

    /**
     * Bundle key set to true when returning to NewHomeFragment after a selection.
     */
    public static final String MY_FAVORITE_CP = MyFavoriteCpList.class.getName() + ".selected";

    private LinearLayout llBack;
    private EditText etSearch;
    private TextView tvCancel;
    private TextView tvToolbarTitle;
    private RecyclerView rvCProviderList;
    private SingleContentAdapter cProviderAdapter;
    private List<ContentProvider> listOfCproviders;
    private List<ContentProvider> savedListCProviders;
    private List<String> savedProviders; // Provider ids passed in the arguments

    private View v;
    private ProgressBar pbLoading;
    /**
     * defaultCp is read when the fetch completes and is later pinned to the top by sort; savedCP
     * is the provider id stored in preferences when the list is built.
     */
    private String defaultCp, savedCP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainActivity.getInstance().disableDrawerHideToolbar();

        v = inflater.inflate(R.layout.fragment_favorite_cp, container, false);

        initViews();
        return v;
    }

    private void initViews() {
        Commons.hideSoftKeyboard(v);
        savedProviders = getArguments().getStringArrayList("saved_providers");

        //bind UI
        rvCProviderList = v.findViewById(R.id.rv_cplist_edit);
        pbLoading = v.findViewById(R.id.pb_loading);
        tvCancel = v.findViewById(R.id.tv_cancel);
        etSearch = v.findViewById(R.id.tv_search);
        llBack= v.findViewById(R.id.ll_back);
        tvToolbarTitle = v.findViewById(R.id.tv_toolbar_title);

        //set linear layout for recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rvCProviderList.setLayoutManager(layoutManager);
        setContentProvider(getActivity());

        etSearch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                tvCancel.setVisibility(View.VISIBLE);
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // The adapter exists only after the fetch completes, so typing before then filters
                // nothing.
                if (cProviderAdapter != null)
                    filterList(s.toString(), listOfCproviders);

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        tvCancel.setOnClickListener(this);
        llBack.setOnClickListener(this);
    }

    private void updateFProvider() {

        // Reads from the adapter's current selection. The id and client name are saved as the
        // active provider, and the _id is saved under "temp_id".
        String fProvider = cProviderAdapter.getSelectedFProvider().getId();
        String fProviderName = cProviderAdapter.getSelectedFProvider().getClientName();
        String fProviderImg = cProviderAdapter.getSelectedFProvider().getImageUrl();
        String fProviderImgBadge = cProviderAdapter.getSelectedFProvider().getUnionBadge();
        String temp_id = cProviderAdapter.getSelectedFProvider().get_id();

        ((AppController) MainActivity.getInstance().getApplication()).getPrefManager()
                .save("com.selvevo.F_PROVIDER_PREF", fProvider);
        ((AppController) MainActivity.getInstance().getApplication()).getPrefManager()
                .save("com.selvevo.F_PROVIDER_PREF_NAME", fProviderName);

        AppController.getInstance().getPrefManager().save("temp_id", temp_id);

        // The menu fragment is looked up by tag and updated only if it is currently attached.
        MenuCProviderFragment cPFragment = (MenuCProviderFragment) MainActivity.getInstance()
                .getSupportFragmentManager()
                .findFragmentByTag("com.selvevo.mobile.fragments.MenuCProviderFragment");

        if (cPFragment != null)
            cPFragment.updateFProvider(cProviderAdapter.getSelectedFProvider().getCategory());
    }

    /**
     * Set content provider
     */

    private void setContentProvider(Activity act) {
        new AsyncTask<Void, Void, List<ContentProvider>>() {
            @Override
            protected List<ContentProvider> doInBackground(Void... voids) {
                return APIConnections.getContentProvider(false);
            }

            @Override
            protected void onPostExecute(List<ContentProvider> listCProvider) {

                // Runs on the main thread after the fetch, so it reads the default and current
                // provider ids from preferences at that moment.
                defaultCp = ((AppController) act.getApplication()).getPrefManager()
                        .getString("default_user_id");
                String currentCp = ((AppController) act.getApplication()).getPrefManager()
                        .getString("com.selvevo.F_PROVIDER_PREF");

                boolean isFound = false;

                // Adds the default provider id, then removes duplicates through a HashSet, which
                // can change the list order. For example, ["a","b","a"] with default "d" becomes
                // some ordering of a, b and d.
                savedProviders.add(defaultCp);

                Set<String> set = new HashSet<>();
                set.addAll(savedProviders);

                savedProviders.clear();
                savedProviders.addAll(set);

                savedListCProviders = new ArrayList<>();

                // Each provider is added at most once, through one of three rules: a non-global
                // provider whose id is saved, a global provider other than the current one, or the
                // current provider when it is neither the default nor among the saved ids. The
                // first two rules split on isGlobal, and the third covers only a current provider
                // the first two skipped. A current global provider that is not saved therefore
                // still appears.
                for (ContentProvider contentProvider: listCProvider) {
                    for (String savedId: savedProviders) {
                        if (savedId.equals(contentProvider.getId())) {
                            if (contentProvider.getIsGlobal() != 1) {
                                savedListCProviders.add(contentProvider);
                            }
                        }
                    }

                    if (!currentCp.equals(contentProvider.getId())) {
                        if (contentProvider.getIsGlobal() == 1) {
                            savedListCProviders.add(contentProvider);
                        }
                    }

                    // This result does not depend on the provider being looped over; it is true
                    // whenever the current id is among the saved ids.
                    for (String savedId : savedProviders) {
                        if (savedId.equals(currentCp)) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!defaultCp.equals(currentCp)) {
                        if (currentCp.equals(contentProvider.getId())) {
                            if (!isFound) {
                                savedListCProviders.add(contentProvider);
                            }

                        }
                    }
                }

                setContentList(savedListCProviders);
            }
        }.execute();

    }

    /**
     * Set content provider list
     *
     * @param listCProvider the content provider
     */
    private void setContentList(List<ContentProvider> listCProvider) {

        savedCP = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");

        listOfCproviders = listCProvider;

        // Marks the provider matching the stored selection as checked, which sort uses as its
        // second key.
        for (int i = 0; i < listOfCproviders.size(); i++) {
            String id = listOfCproviders.get(i).getId();
            if (savedCP.equals(id)) {
                listOfCproviders.get(i).setCheck(true);
            }
        }

        sort();

        // listCProvider is the same object as listOfCproviders, so the adapter receives the
        // sorted, marked list.
        cProviderAdapter = new SingleContentAdapter(getActivity(), listCProvider, savedCP, 0, this);
        rvCProviderList.setAdapter(cProviderAdapter);

        pbLoading.setVisibility(View.GONE);

        rvCProviderList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectContentProvider() {
        // The selection is saved only if the adapter has rows, but navigation to the home screen
        // happens either way.
        if (cProviderAdapter != null && cProviderAdapter.getItemCount() != 0) {
            updateFProvider();
        }

        Bundle data = new Bundle();
        data.putBoolean(MY_FAVORITE_CP, true);

        MainActivity.getInstance()._fragmentManager
                .switchTo(NewHomeFragment.class, data);
    }

    @Override
    public void onViewCpDetails(ContentProvider contentProvider) {

        Commons.hideSoftKeyboard(v);
        Bundle data = new Bundle();
        // getStringArrayList returns an ArrayList, so the cast holds; the list now also contains
        // the default id added in onPostExecute.
        data.putStringArrayList("saved_providers", (ArrayList<String>) savedProviders);
        data.putSerializable("content_provider", contentProvider);
        data.putBoolean("from_favorites", true);
        data.putString("com.selvevo.mobile.CPLIST_TITLE", contentProvider.getClientName());

        Intent intent = new Intent(v.getContext(), CpDetailActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:

                tvCancel.setVisibility(View.GONE);
                // Clearing the text fires afterTextChanged with an empty filter, which matches
                // every name and restores the full list.
                etSearch.setText("");
                Commons.hideSoftKeyboard(v);
                break;

            case R.id.ll_back:
                tvCancel.setVisibility(View.GONE);
                Commons.hideSoftKeyboard(v);
                MainActivity.getInstance().onBackPressed();
                break;
        }
    }

    /**
     * Filter list by name
     *
     * @param filter keyword
     * @param originalList the original list
     */
    private void filterList(String filter, List<ContentProvider> originalList) {

        // Matches a case-insensitive substring of the client name and always scans the full list,
        // so deleting characters widens the results. For example, "ban" keeps "First Bank" but not
        // "Credit Union".
        List<ContentProvider> filterable = new ArrayList<>();

        for (ContentProvider suggest : originalList) {
            if (suggest.getClientName().toLowerCase().contains(filter.toLowerCase())) {
                filterable.add(suggest);
            }
        }

        cProviderAdapter.filterList(filterable);
    }

    private void sort() {
        if (listOfCproviders != null && listOfCproviders.size() > 0) {
            // Orders global providers before others, then the checked provider before unchecked
            // ones, then by client name with case-sensitive String.compareTo. For example, [B
            // local, A global, C local checked] becomes A, C, B.
            Collections.sort(listOfCproviders, (a, b) -> {
                int res = Integer.compare(b.getIsGlobal(), a.getIsGlobal());
                if (res != 0) {
                    return res;
                }

                res = Boolean.compare(b.isCheck(), a.isCheck());
                if (res != 0) {
                    return res;
                }

                return a.getClientName().compareTo(b.getClientName());
            });
        }

        // After sorting, the default provider is moved to index 0 whatever its keys. In the
        // example above, if B is the default the order becomes B, A, C.
        if (listOfCproviders != null) {
            ContentProvider temp = null;
            for (int i = 0; i < listOfCproviders.size(); i++) {
                ContentProvider cp = listOfCproviders.get(i);
                if (cp.getId().equals(defaultCp)) {
                    listOfCproviders.remove(i);
                    temp = cp;
                    break;
                }
            }

            if (temp != null) {
                listOfCproviders.add(0, temp);
            }
        }
    }

}
