/*
 * Shows a screen of eight fixed provider categories and a searchable list of content providers,
 * and opens a category or search screen when the user picks one. onCreateView inflates the layout,
 * initView binds the views and starts a background load, and setWhichCat highlights the category
 * named in the arguments. When the load completes on the main thread, it fills the provider list
 * and copies saved provider IDs from the local database into the application's shared list. It
 * also groups providers by category into cpMap and builds the eight category entries that the
 * cards index into. Card taps and updateFProvider count how many providers in a category appear in
 * that shared saved list, and the card path passes the count through a Bundle to
 * CpCategoriesFragment. The static onProviderSelected field lets other code call back into the
 * live instance, and the static originalCProviderList keeps the last loaded providers across
 * instances.
 */
package com.selvevo.mobile.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.adapter.ContentAdapter;
import com.selvevo.mobile.adapter.MultipleContentAdapter;
import com.selvevo.mobile.fragments.cpcategories.CategoryAdapter;
import com.selvevo.mobile.fragments.cpcategories.CpCategoriesFragment;
import com.selvevo.mobile.fragments.cpcategories.presenter.CategorySettingsPresenter;
import com.selvevo.mobile.interfaces.OnProviderSelected;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.Commons;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Acts as the click listener for the category cards, the search icon and the edit label, and as
 * the OnProviderSelected callback published through the static field below.
 */
public class MenuCProviderFragment extends Fragment implements View.OnClickListener, OnProviderSelected {
    public static final String TAG = "com.selvevo.mobile.fragments.MenuCProviderFragment";

    /**
     * Category images, filled by position in callSettingPresenter: list index i goes to
     * ivImage(i+1), so index 0 goes to ivImage1 and index 7 to ivImage8.
     */
    private ImageView ivImage1, ivImage2, ivImage3, ivImage4, ivImage5, ivImage6, ivImage7, ivImage8;
    /**
     * Selection bars under the eight cards; the chosen one is set to black_50 and the other seven
     * to black_10, both on card taps and in setWhichCat.
     */
    private View vFire, vLaw, vTeamsters, vElecWorker, vCommWorker, vGovWorker, vPostalWorker, vTheatWorker;

    private TextView tvNonProfitCount, tvFaithCount, tvSportsCount, tvGamesCount, tvEntertainmentCount;
    private TextView tvFProviderName;
    private ImageView ivSearch, ivFProviderCover;
    /**
     * Root view from onCreateView; showMsg and callSettingPresenter take their Context from it, so
     * they need it to be set.
     */
    private View view;
    /**
     * Category title read from the fragment arguments by setWhichCat, which expects it in upper
     * case to match its switch labels.
     */
    private String witchCategory;
    private LinearLayout llCategory;
    /**
     * Set in onCreateView to the most recently created instance, so callers of this static field
     * reach whichever instance was created last, until that instance is destroyed.
     */
    public static OnProviderSelected onProviderSelected;

    /**
     * Search-list adapter; onPostExecute and updateFProvider replace it whole rather than updating
     * it, and each change of the search text is sent to its filter.
     */
    private MultipleContentAdapter cProviderAdapter;
    /**
     * Providers from this instance's last load; the same list object is also stored in
     * originalCProviderList.
     */
    private List<ContentProvider> contentProviderList;
    /**
     * Maps a category name to the providers in it, as built by
     * APIConnections.groupedListByCategories. It starts empty, so lookups made before loading find
     * nothing and yield a count of zero.
     */
    private Map<String, ArrayList<ContentProvider>> cpMap = new HashMap<>();
    /**
     * The category entries whose order fixes which card opens which category: card_1 uses index 0
     * and card_8 uses index 7.
     */
    private List<ChannelType> listOfCategory;
    /**
     * Funded provider ID, read again from preferences each time it is used, so a change made
     * elsewhere is picked up.
     */
    private String savedProviderID;

    private FrameLayout frameCategories, frameRvProviders;
    private RecyclerView rvProviderList;
    private SearchView searchProvider;
    private TextView tvToolbarTitle;
    private RelativeLayout rlFireFighter, rlLawEnforcement, rlTeamster, rlElectricalWorker, rlCommunicationWorker, rlGovernmentWorker, rlPostalWorker, rlTheatricalWorker, rlProgress;


    /**
     * Static, so it outlives this fragment and is shared by all instances; initCpListFragment and
     * updateFProvider group providers from it instead of from the instance list.
     */
    private static List<ContentProvider> originalCProviderList = new ArrayList<>();

    /**
     * The alert last created by showMsg, kept so that a new message can close the old one first.
     */
    private Dialog dialog;
    /**
     * User ID from preferences; getCount counts a provider whose ID equals it even when that
     * provider is not saved.
     */
    private String defaultCp;

    private LinearLayout llBackBtn;

    private CategoryAdapter categoryAdapter;
    private RecyclerView rvCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_menu_c_provider, container, false);
        // onDestroy later calls BasicUtils.showActionBar to restore the action bar this call
        // changes for the screen.
        MainActivity.getInstance().disableDrawerHideToolbar();

        // setWhichCat must run after initView because it colours the selection bars that initView
        // looks up; in the other order those fields would still be null.
        initView(view);
        setWhichCat();
        onProviderSelected = this;

        return view;
    }


    /**
     * Looks up every view and wires the click listeners, then starts the provider load last, so
     * every field that the load's completion touches is already assigned.
     */
    private void initView(final View view) {
        // Read once per view creation; getCount compares provider IDs against it.
        defaultCp = AppController.getInstance().getPrefManager().getString("default_user_id");

        rvCategory = view.findViewById(R.id.rv_categories);
        rlProgress = view.findViewById(R.id.rl_progress);
        llCategory = view.findViewById(R.id.ll_category);

        rlFireFighter = view.findViewById(R.id.fire_fighter);
        rlLawEnforcement = view.findViewById(R.id.law_enforcer);
        rlTeamster = view.findViewById(R.id.teamsters);
        rlElectricalWorker = view.findViewById(R.id.electrical_workers);
        rlCommunicationWorker = view.findViewById(R.id.communication_worker);
        rlGovernmentWorker = view.findViewById(R.id.government_workers);
        rlPostalWorker = view.findViewById(R.id.postal_worker);
        rlTheatricalWorker = view.findViewById(R.id.theatrical_worker);

        ivImage1 = view.findViewById(R.id.iv_image_1);
        ivImage2 = view.findViewById(R.id.iv_image_2);
        ivImage3 = view.findViewById(R.id.iv_image_3);
        ivImage4 = view.findViewById(R.id.iv_image_4);
        ivImage5 = view.findViewById(R.id.iv_image_5);
        ivImage6 = view.findViewById(R.id.iv_image_6);
        ivImage7 = view.findViewById(R.id.iv_image_7);
        ivImage8 = view.findViewById(R.id.iv_image_8);

        // Starts empty. onPostExecute later assigns a new eight-entry list to this field and hides
        // rvCategory, so the cards, not this adapter, drive category selection.
        listOfCategory = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(listOfCategory, new CategoryAdapter.OnSelectCpCategoryListener() {
            @Override
            public void onSelectCategory(ChannelType myCpCategory) {

            }
        });
        rvCategory.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvCategory.setAdapter(categoryAdapter);

        llBackBtn = view.findViewById(R.id.ll_back);
        // The back row forwards to the activity's onBackPressed, the same path as the system back
        // key.
        llBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.getInstance().onBackPressed();
            }
        });

        tvFProviderName = view.findViewById(R.id.tv_funded_provider_name);
        ivFProviderCover = view.findViewById(R.id.iv_f_provider_cover);
        ivSearch = view.findViewById(R.id.iv_search);
        tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);

        // The title lookup is skipped when the drawer's menu titles are not loaded, which leaves
        // the layout's own text in place.
        if (DrawerListMenu.menuTitles != null) {
            tvToolbarTitle.setText(DrawerListMenu.getTitleName(2));
        }
        ivSearch.setOnClickListener(this);
        CardView cardView1 = view.findViewById(R.id.card_1);
        CardView cardView2 = view.findViewById(R.id.card_2);
        CardView cardView3 = view.findViewById(R.id.card_3);
        CardView cardView4 = view.findViewById(R.id.card_4);
        CardView cardView5 = view.findViewById(R.id.card_5);
        CardView cardView6 = view.findViewById(R.id.card_6);
        CardView cardView7 = view.findViewById(R.id.card_7);
        CardView cardView8 = view.findViewById(R.id.card_8);

        vFire = view.findViewById(R.id.v_fire);
        vLaw = view.findViewById(R.id.v_law);
        vTeamsters = view.findViewById(R.id.v_teamster);
        vElecWorker = view.findViewById(R.id.v_electrical_worker);
        vCommWorker = view.findViewById(R.id.v_comm_worker);
        vGovWorker = view.findViewById(R.id.v_gov_worker);
        vPostalWorker = view.findViewById(R.id.v_postal_worker);
        vTheatWorker = view.findViewById(R.id.v_theatrical_worker);

        TextView ivEditFundedProvider = view.findViewById(R.id.iv_edit_funded_provider);
        ivEditFundedProvider.setOnClickListener(this);

        tvNonProfitCount = view.findViewById(R.id.tv_profit_count);
        tvFaithCount = view.findViewById(R.id.tv_faith_count);
        tvSportsCount = view.findViewById(R.id.tv_sports_count);
        tvGamesCount = view.findViewById(R.id.tv_games_count);
        tvEntertainmentCount = view.findViewById(R.id.tv_entertainment_count);

        frameCategories = view.findViewById(R.id.frame_category_options);
        frameRvProviders = view.findViewById(R.id.frame_rv_provider_list);

        searchProvider = view.findViewById(R.id.search);
        rvProviderList = view.findViewById(R.id.rv_provider_list);

        // All eight cards share onClick, which tells them apart by view ID.
        cardView1.setOnClickListener(this);
        cardView2.setOnClickListener(this);
        cardView3.setOnClickListener(this);
        cardView4.setOnClickListener(this);
        cardView5.setOnClickListener(this);
        cardView6.setOnClickListener(this);
        cardView7.setOnClickListener(this);
        cardView8.setOnClickListener(this);

        // Shows the funded provider's name stored in preferences; updateFProvider sets this label
        // again after a change.
        tvFProviderName.setText(((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.F_PROVIDER_PREF_NAME"));

        // Started last so that onPostExecute finds every view field already set.
        setContentProvider();
    }

    private void setContentProvider() {
        // The network call runs in doInBackground on a worker thread; onPostExecute then runs on
        // the main thread, which is why all list and view updates are placed there.
        new AsyncTask<Void, Void, List<ContentProvider>>() {
            @Override
            protected List<ContentProvider> doInBackground(Void... voids) {
                return APIConnections.getContentProvider(false);
            }

            @Override
            protected void onPostExecute(List<ContentProvider> contentProviders) {
                // Both fields now refer to one list object, so any in-place change to it, such as
                // removedFundedProvider filtering it, shows through both.
                contentProviderList = contentProviders;
                originalCProviderList = contentProviders;
                // The shared list returned by getSaveCPList is emptied and refilled in place with
                // the database's saved IDs rather than replaced, so it ends up matching the
                // database exactly.
                ArrayList<String> startCPList = ((AppController) MainActivity.getInstance().getApplication()).getDbAccess().getSavedProviders();
                ((AppController) MainActivity.getInstance().getApplication()).getSaveCPList().clear();
                ((AppController) MainActivity.getInstance().getApplication()).getSaveCPList().addAll(startCPList);
                // The adapter gets the search-screen mode constant, 0 as its last argument, and
                // the full loaded list.
                cProviderAdapter = new MultipleContentAdapter(MainActivity.getInstance().getApplication(), contentProviderList, ContentAdapter.SCREEN_MENU_C_PROVIDER_SEARCH, 0);
                rvProviderList.setAdapter(cProviderAdapter);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvProviderList.setLayoutManager(mLayoutManager);
                // Cached here for the bundles built later, though initCpListFragment and
                // updateFProvider read it again anyway.
                savedProviderID = ((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");

                searchProvider.setQueryHint("Search Content Provider");

                // Submit returns false, so SearchView's own submit handling still runs.
                searchProvider.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Every keystroke runs the adapter's filter again on the full new text;
                        // returning true marks the change as handled.
                        cProviderAdapter.getFilter().filter(newText);
                        return true;
                    }
                });
                // Tapping the search box swaps the category grid for the provider list and opens
                // the field for typing.
                searchProvider.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frameCategories.setVisibility(View.GONE);
                        frameRvProviders.setVisibility(View.VISIBLE);

                        searchProvider.requestFocus();
                        searchProvider.setIconified(false);
                    }
                });

                // Closing restores the category grid and collapses the field. Returning true tells
                // SearchView the listener has handled the close, so SearchView skips its own
                // clearing and iconifying.
                searchProvider.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        frameCategories.setVisibility(View.VISIBLE);
                        frameRvProviders.setVisibility(View.GONE);
                        searchProvider.onActionViewCollapsed();
                        return true;
                    }
                });
                // Grouping uses the newly loaded list; cpMap then serves as the source for
                // getCount and updateBadgeCount.
                cpMap = APIConnections.groupedListByCategories(contentProviderList);

                // getCount looks up the upper-cased key with an exact containsKey. For a key
                // "Teamsters" it looks up "TEAMSTERS", so it finds providers only if cpMap holds
                // that exact spelling.
                for (String key : cpMap.keySet()) {
                    updateCount(key.toUpperCase(), getCount(key.toUpperCase()));
                }
                // The spinner is hidden and the category area shown only once the data is in
                // place.
                rlProgress.setVisibility(View.GONE);
                llCategory.setVisibility(View.VISIBLE);
                // A new list is assigned instead of clearing the old one. The order of the eight
                // adds below maps card_1 through card_8 to categories in onClick, so reordering
                // them changes which category each card opens.
                listOfCategory = new ArrayList<>();

                ChannelType category1 = new ChannelType();
                category1.setType("Fire Fighters");
                listOfCategory.add(category1);

                ChannelType category2 = new ChannelType();
                category2.setType("Law Enforcement");
                listOfCategory.add(category2);

                ChannelType category3 = new ChannelType();
                category3.setType("Teamsters");
                listOfCategory.add(category3);

                ChannelType category4 = new ChannelType();
                category4.setType("Electrical Workers");
                listOfCategory.add(category4);

                ChannelType category5 = new ChannelType();
                category5.setType("Communications Workers");
                listOfCategory.add(category5);

                ChannelType category6 = new ChannelType();
                category6.setType("Government Workers");
                listOfCategory.add(category6);

                ChannelType category7 = new ChannelType();
                category7.setType("Postal Workers");
                listOfCategory.add(category7);

                ChannelType category8 = new ChannelType();
                category8.setType("Theatrical Workers");
                listOfCategory.add(category8);

                // The category RecyclerView stays hidden, leaving the eight fixed cards as the way
                // to choose a category.
                rvCategory.setVisibility(View.GONE);

            }
        }.execute();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AppController) MainActivity.getInstance().getApplication()).resetCP();
        BasicUtils.showActionBar(MainActivity.getInstance().getSupportActionBar());
        // The static callback is cleared only if it still points at this instance, so destroying
        // an old instance after a newer one was created leaves the newer one reachable.
        if (onProviderSelected == this) {
            onProviderSelected = null;
        }
    }


    @Override
    public void onClick(View v) {
        // Each card darkens its own bar, lightens the other seven, and opens the category at the
        // matching index of listOfCategory. For example, card_3 sets vTeamsters to black_50 and
        // calls initCpListFragment with index 2, "Teamsters". The cards rely on onPostExecute
        // having filled listOfCategory, since until then it is the empty list from initView.
        switch (v.getId()) {
            case R.id.card_1:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_50));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(0).getType());
                break;
            case R.id.card_2:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_50));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(1).getType());
                break;
            case R.id.card_3:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_50));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(2).getType());
                break;
            case R.id.card_4:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(3).getType());
                break;
            case R.id.card_5:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(4).getType());

                break;
            case R.id.card_6:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(5).getType());

                break;
            case R.id.card_7:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                initCpListFragment(listOfCategory.get(6).getType());

                break;
            case R.id.card_8:
                vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                initCpListFragment(listOfCategory.get(7).getType());

                break;
            // Search opens CpCategoriesFragment with the whole loaded list instead of one
            // category. The casts need the saved list to be an ArrayList and the provider list to
            // be Serializable, and contentProviderList is still null if the load has not finished.
            case R.id.iv_search:
                Bundle b = new Bundle();
                List<String> savedCPList = ((AppController) MainActivity.getInstance().getApplication()).getSaveCPList();
                b.putString("com.selvevo.mobile.CPLIST_TITLE", "Search providers");
                b.putStringArrayList("save_cp_list", (ArrayList<String>) savedCPList);
                b.putSerializable("com.selvevo.mobile.CONTENT_PROVIDER_LIST", (Serializable) contentProviderList);
                MainActivity.getInstance()._fragmentManager.switchTo(CpCategoriesFragment.class, b);
                break;

        }
    }

    /**
     * Counts how many providers in the named category are in the saved list, then opens
     * CpCategoriesFragment with that count, the saved IDs, the funded provider ID and the title.
     * Unlike getCount, it adds nothing for global or default providers.
     */
    private void initCpListFragment(String cpTitle) {
        List<String> savedCPList = ((AppController) MainActivity.getInstance().getApplication()).getSaveCPList();
        savedProviderID = ((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        System.out.println("SAVE PROVIDER ID: " + savedProviderID);
        ArrayList<ContentProvider> cp = null;
        // Regrouping happens only when a loaded list exists and is not empty; otherwise the
        // current cpMap is used, which may still be the initial empty map.
        if (originalCProviderList != null && originalCProviderList.size() != 0) {
            cpMap = APIConnections.groupedListByCategories(originalCProviderList);
        }
        if (cpMap != null) {
            System.out.println("CPMAP NOT NULL");
        }
        // Keys are matched ignoring case, so the card title "Teamsters" finds a key "TEAMSTERS".
        // The first match wins, and no match leaves cp null and the count at 0.
        for (String key : cpMap.keySet()) {
            if (key.toLowerCase().equals(cpTitle.toLowerCase())) {
                cp = cpMap.get(key);
                break;
            }
        }
        // Example: a category of five providers, two of whose IDs are in the saved list, gives a
        // count of 2.
        int count = 0;
        if (cp != null) {
            for (ContentProvider obj : cp) {
                if (savedCPList.contains(obj.getId())) {
                    count = count + 1;
                }
            }
        }
        // The search path in onClick sends a smaller bundle with no count, funded ID or source
        // screen; this path adds all three.
        Bundle b = new Bundle();
        b.putStringArrayList("save_cp_list", (ArrayList<String>) savedCPList);
        b.putString("com.selvevo.mobile.SAVED_F_PROVIDER_ID", savedProviderID);
        b.putString("com.selvevo.mobile.CPLIST_TITLE", cpTitle);
        b.putInt("com.selvevo.mobile.CPLIST_FROM_SCREEN", ContentAdapter.SCREEN_MENU_C_PROVIDER);
        b.putInt("com.selvevo.mobile.CPLIST_COUNT", count);
        MainActivity.getInstance()._fragmentManager.switchTo(CpCategoriesFragment.class, b);
    }

    @Override
    public void updateCount(String category, int count) {
    }

    /**
     * Counts the saved providers of one category, found by exact key, and passes the result to
     * updateCount. Only saved IDs count here, so a global provider that is not saved adds nothing.
     */
    @Override
    public void updateBadgeCount(String title) {
        List<String> savedCPList = ((AppController) MainActivity.getInstance().getApplication()).getSaveCPList();
        ArrayList<ContentProvider> cp = null;
        if (cpMap.containsKey(title)) {
            cp = cpMap.get(title);
        }
        int count = 0;
        if (cp != null) {
            for (ContentProvider obj : cp) {
                if (savedCPList.contains(obj.getId())) {
                    count = count + 1;
                }
            }
        }
        updateCount(title, count);
    }

    /**
     * Counts the providers in a category that are saved, global (getIsGlobal() == 1), or whose ID
     * equals defaultCp; a provider that meets several tests counts once. Example: for four
     * providers that are saved, global, the default, and none of these, the result is 3.
     */
    private int getCount(String title) {
        List<String> savedCPList = ((AppController) MainActivity.getInstance().getApplication()).getSaveCPList();
        ArrayList<ContentProvider> cp = null;
        if (cpMap.containsKey(title)) {
            cp = cpMap.get(title);
        }
        int count = 0;
        if (cp != null) {
            for (ContentProvider obj : cp) {
                if (savedCPList.contains(obj.getId()) || obj.getIsGlobal() == 1 || obj.getId().equals(defaultCp)) {
                    count = count + 1;
                }
            }
        }
        return count;
    }

    /**
     * Removes in place every provider whose ID equals itemToRemoveID; CollectionUtils.filter keeps
     * only the elements for which the predicate returns true. The list must be modifiable. When it
     * is contentProviderList, the removal also shows through originalCProviderList, because both
     * refer to one object.
     */
    public void removedFundedProvider(List<ContentProvider> list, final String itemToRemoveID) {
        CollectionUtils.filter(list, new Predicate<ContentProvider>() {
            @Override
            public boolean evaluate(ContentProvider provider) {
                boolean valid = true;
                if (provider.getId().equals(itemToRemoveID)) {
                    valid = false;
                }
                return valid;
            }

        });
    }

    /**
     * Refreshes the screen after the funded provider changes: it drops the funded ID from the
     * shared saved list, regroups from the static list, recounts the given category, rebuilds the
     * search adapter and updates the name label.
     */
    public void updateFProvider(String title) {
        savedProviderID = ((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");
        // List.remove(Object) deletes only the first equal entry, so if the ID appears twice, one
        // copy stays and is still counted.
        if (((AppController) MainActivity.getInstance().getApplicationContext()).getSaveCPList().contains(savedProviderID)) {
            ((AppController) MainActivity.getInstance().getApplicationContext()).getSaveCPList().remove(savedProviderID);
        }
        // Regrouping before updateBadgeCount makes the count reflect the current providers; the
        // title must match a cpMap key exactly, including case.
        cpMap = APIConnections.groupedListByCategories(originalCProviderList);
        updateBadgeCount(title);

        // Replaces the adapter and layout manager the same way onPostExecute does, so the list is
        // drawn again from contentProviderList.
        cProviderAdapter = new MultipleContentAdapter(MainActivity.getInstance().getApplication(), contentProviderList, ContentAdapter.SCREEN_MENU_C_PROVIDER_SEARCH, 0);
        rvProviderList.setAdapter(cProviderAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvProviderList.setLayoutManager(mLayoutManager);
        tvFProviderName.setText(((AppController) MainActivity.getInstance().getApplication()).getPrefManager().getString("com.selvevo.F_PROVIDER_PREF_NAME"));
    }

    /**
     * Highlights the bar of the category named in the arguments under CPLIST_TITLE. The labels are
     * upper case, so "TEAMSTERS" darkens vTeamsters, while "Teamsters" matches no case and leaves
     * every bar as the layout set it. Without arguments, nothing changes.
     */
    private void setWhichCat() {
        Bundle b = getArguments();
        if (b != null) {
            witchCategory = b.getString("com.selvevo.mobile.CPLIST_TITLE");
            switch (witchCategory) {
                case "FIRE FIGHTERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "LAW ENFORCEMENT":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "TEAMSTERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "ELECTRICAL WORKERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "COMMUNICATIONS WORKERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "GOVERNMENT WORKERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "POSTAL WORKERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    break;
                case "THEATRICAL WORKERS":
                    vFire.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vLaw.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTeamsters.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vElecWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vCommWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vGovWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vPostalWorker.setBackgroundColor(getResources().getColor(R.color.black_10));
                    vTheatWorker.setBackgroundColor(getResources().getColor(R.color.black_50));
                    break;

            }
        }
    }

    /**
     * Asks CategorySettingsPresenter for categories. On success it appends them to listOfCategory
     * and loads images into the card image views by position; on failure it hides the spinner and
     * shows the message.
     */
    private void callSettingPresenter() {
        new CategorySettingsPresenter(view.getContext(), new CategorySettingsPresenter.OnCategorySettingsListener() {
            @Override
            public void onSuccessGetCategorySettings(List<ChannelType> listOfAllCategory, List<ChannelType> listOfSettingCategory) {
                rlProgress.setVisibility(View.GONE);
                llCategory.setVisibility(View.VISIBLE);
                // Appends to whatever listOfCategory already holds, and the loop walks the whole
                // list, so the positions below refer to the combined list.
                listOfCategory.addAll(listOfAllCategory);

                for (int i = 0; i < listOfCategory.size(); i++) {
                    ChannelType currentCategory = listOfCategory.get(i);
                    String currentCategoryImage = currentCategory.getImage();

                    // Position i loads into ivImage(i+1); positions 8 and above match no case and
                    // are skipped. A null or empty image URL leaves that view as it was.
                    switch (i) {
                        case 0:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage1);
                            }
                            break;
                        case 1:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage2);
                            }
                            break;

                        case 2:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage3);
                            }
                            break;

                        case 3:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage4);
                            }
                            break;

                        case 4:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage5);
                            }
                            break;
                        case 5:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage6);
                            }
                            break;
                        case 6:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage7);
                            }
                            break;
                        case 7:
                            if (currentCategoryImage != null && !currentCategoryImage.isEmpty()) {
                                AppController.getPicasso().load(currentCategoryImage).into(ivImage8);
                            }
                            break;
                    }


                }


            }

            @Override
            public void onFailedGetCategorySettings(String failedMessage) {
                // On failure only the spinner is hidden; the category area is not shown.
                rlProgress.setVisibility(View.GONE);
                showMsg(failedMessage);
            }
        });
    }

    /**
     * Shows one alert at a time: a dialog still showing from an earlier call is dismissed before
     * the new one takes the field. The button's click listener does nothing more.
     */
    private void showMsg(String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = Commons.getMessageDialog(view.getContext(), "Alert", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
}
