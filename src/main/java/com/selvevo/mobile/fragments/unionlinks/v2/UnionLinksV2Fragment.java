/*
 * Shows a content provider's links screen: a header card about the current provider, an HTML
 * description in a WebView, and two lists built from one links response, one of categories and one
 * of plain links. onViewCreated drives everything: it reads the user and provider preference ids,
 * binds views and adapters in initViews, and picks the header mode from the activity's display
 * setting. It then starts the links request, the toolbar title request and a background content
 * fetch that refreshes the badge counter. Results arrive through callbacks that check isAdded
 * before touching views, and the links callback refills the two shared lists in place so the
 * adapters built in initViews see the new data.
 */
package com.selvevo.mobile.fragments.unionlinks.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.WebViewActivity;
import com.selvevo.mobile.firebase.VoboFirebaseMessagingService;
import com.selvevo.mobile.fragments.albumrender.v2.AlbumLinkActivity;
import com.selvevo.mobile.fragments.cpcategories.CpDetailActivity;
import com.selvevo.mobile.fragments.home.BackgroundHeaderPresenter;
import com.selvevo.mobile.fragments.unionlinks.UnionLinksAdapter;
import com.selvevo.mobile.fragments.unionlinks.v2.adapter.UnionLinksV2Adapter;
import com.selvevo.mobile.fragments.unionlinks.v2.presenter.UnionLinksV2Presenter;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.model.FeatureLink;
import com.selvevo.mobile.model.UnionLinkLinks;
import com.selvevo.mobile.model.UnionLinks;
import com.selvevo.mobile.network.APIConnections;
import com.selvevo.mobile.network.JSHandlerInterface;
import com.selvevo.mobile.utility.BasicUtils;
import com.selvevo.mobile.utility.ChannelDescriptionAutoResize;
import com.selvevo.mobile.utility.DrawerListMenu;
import com.selvevo.mobile.utility.LinkMovementMethodNoScroll;
import com.selvevo.mobile.utility.SafeFlexboxLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnionLinksV2Fragment extends Fragment {

  public static final String FRAG_TAG =
      "com.selvevo.mobile.fragments.unionlinks.v2.UnionLinksV2Fragment";
  private static final String TAG = "UnionLinksV2Fragment";
  private View rootView;
  /**
   * Category entries shown by linkTypeAdapter; the adapter is built over this exact list, so it is
   * cleared and refilled rather than replaced.
   */
  private List<UnionLinks> categoryList;
  private UnionLinksV2Adapter linkTypeAdapter;
  private UnionLinksAdapter linksAdapter;
  /**
   * Plain links shown by linksAdapter, rebuilt from the non-category entries of each links
   * response under the same in-place rule.
   */
  private List<UnionLinkLinks> linkList;
  private RecyclerView rvLinkType, rvLink;
  private ProgressBar progressBar;
  private SwipeRefreshLayout swipeRefreshLayout;
  private MaterialToolbar toolbar;
  private MaterialCardView cardCpDetails;
  private TextView tvCpName, tvClickDetails, tvDesc, tvFullWidthImageChannelName;
  private ImageView ivCpImage;
  private WebView wvDescription;
  LinearLayout layoutCPDetails;
  /**
   * Assigned only when the provider callback in setCpDetails runs; openMoreDetails reads it, and
   * every listener that calls openMoreDetails is attached inside that callback.
   */
  private ContentProvider contentProvider;

  /**
   * Both ids are read once per view creation and passed to the content fetch in getBadgeCount.
   */
  private String userId;
  private String fundedProviderId;

  /**
   * A new executor is created by every getBadgeCount call; the handler posts its result back to
   * the main thread.
   */
  ExecutorService executorService;
  Handler handler;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept because initViews, the click handlers and later callbacks look up
    // views and the context through it.
    rootView = inflater.inflate(R.layout.fragment_union_links_v2, container, false);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    userId = AppController.getInstance().getPrefManager().getString("com.selvevo.USER_ID_PREF");
    fundedProviderId = AppController.getInstance().getPrefManager().getString("com.selvevo.F_PROVIDER_PREF");

    initViews();

    // The value "message" shows the screen as its own page: the activity drawer is disabled, this
    // layout's toolbar is shown and the header card is hidden. Any other value uses the activity
    // toolbar and fills the provider card.
    String appDisplay = MainActivity.getInstance().appDisplay;
    Log.d(TAG, "appDisplay: " + appDisplay);

    if (appDisplay.equals("message")) {
      MainActivity.getInstance().disableDrawerHideToolbar();
      toolbar.setVisibility(View.VISIBLE);
      cardCpDetails.setVisibility(View.GONE);
    } else {
      MainActivity.getInstance().checkIfHasAddedNewCRF();
      MainActivity.getInstance().showToolbar();
      toolbar.setVisibility(View.GONE);
      cardCpDetails.setVisibility(View.VISIBLE);
      setCpDetails();
    }

    // Both requests start after initViews because their callbacks write to the lists, adapters and
    // toolbar it sets up.
    callUnionLinkPresenter();
    callToolbarNamePresenter();

    // Replaces the static message listener so any incoming provider message, whatever its fields,
    // just refreshes the activity badge counter.
    VoboFirebaseMessagingService.contentProviderMessageListener =
        (isNewMessage, dataMessage, contentProviderId, title, message, channelId, loadLatest) ->
            MainActivity.getInstance().setBadgeCounter();

    getBadgeCount();
  }

  /**
   * Asks the activity for the current provider and fills the header card when it arrives through
   * the callback. Flags on the provider can hide the card, the image or the name, and full width
   * mode moves views between parents.
   */
  private void setCpDetails() {
    BasicUtils.showActionBar(MainActivity.getInstance().getSupportActionBar());
    MainActivity.getInstance()
        .getCurrentContentProvider(false);
    MainActivity.getInstance()
        .setCurrentContentProvider(
            contentProvider -> {
              Log.d(TAG, "setCpDetails: Displaying cp information");
              // The callback can fire after the fragment has left its activity, when the views and
              // getContext are no longer usable.
              if (!isAdded()) {
                return;
              }

              this.contentProvider = contentProvider;

              Log.d(TAG, "Client Name: " + contentProvider.getClientName());
              tvDesc.setText(contentProvider.getDescription(tvDesc,getContext()));
              Log.d(TAG, "setting desc text");
              tvCpName.setText(contentProvider.getClientName());
              if (contentProvider.getSuppressAppHeader()) {
                cardCpDetails.setVisibility(View.GONE);
              }
              FeatureLink featureLink = MainActivity.getInstance().featureLink;
              if (!contentProvider.getDisplayChannelImageInApp()) {
                ivCpImage.setVisibility(View.GONE);
              }
              if (!contentProvider.getDisplayChannelNameInApp()) {
                tvCpName.setVisibility(View.GONE);
              }
              // With a feature link, the details text shows its title and opens its link in
              // WebViewActivity; without one, the text is hidden.
              if (featureLink != null) {
                tvClickDetails.setText(featureLink.getTitle());
                tvClickDetails.setOnClickListener(
                    view -> {
                      Intent featureLinkIntent = new Intent(view.getContext(), WebViewActivity.class);
                      featureLinkIntent.putExtra("url", featureLink.getLink());
                      startActivity(featureLinkIntent);
                    });
              } else {
                tvClickDetails.setVisibility(View.GONE);
              }
              ivCpImage.setOnClickListener(v -> openMoreDetails());

              // This is 180 dp converted to pixels with rounding: at density 2.625, 180 × 2.625 =
              // 472.5, and adding 0.5 gives 473 after the cast.
              int size = (int) (180 * getContext().getResources().getDisplayMetrics().density + 0.5f);

              // In full width mode, the channel name under the image follows the display-name
              // flag. The details text is detached and re-added to that name's parent, with its
              // old params copied as LinearLayout params and its width set to wrap content.
              if (contentProvider.getFullWidthImage()) {
                if (contentProvider.getDisplayChannelNameInApp()) {
                  tvFullWidthImageChannelName.setVisibility(View.VISIBLE);
                } else {
                  tvFullWidthImageChannelName.setVisibility(View.GONE);
                }
                tvFullWidthImageChannelName.setText(contentProvider.getClientName());
                ViewGroup fullWidthParent = (ViewGroup) tvFullWidthImageChannelName.getParent();
                ViewGroup clickDetailsParent = (ViewGroup) tvClickDetails.getParent();
                // The view is removed first because a view that still has a parent cannot be added
                // to another one.
                if (clickDetailsParent != null) {
                  clickDetailsParent.removeView(tvClickDetails);
                }
                LinearLayout.LayoutParams fullWidthParams =
                    new LinearLayout.LayoutParams(tvClickDetails.getLayoutParams());
                fullWidthParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tvClickDetails.setLayoutParams(fullWidthParams);
                tvClickDetails.setVisibility(View.VISIBLE);
                fullWidthParent.addView(tvClickDetails);

                // -1 is MATCH_PARENT, so the image fills the width at a fixed 600 pixels high and
                // is center-cropped.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 600);
                ivCpImage.setLayoutParams(layoutParams);
                ivCpImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
              } else {
                tvFullWidthImageChannelName.setVisibility(View.GONE);
                // An expanded image becomes a size-by-size square, 473 pixels per side in the
                // density example above.
                if (contentProvider.getExpandImage()) {
                  ViewGroup.LayoutParams layoutParams = ivCpImage.getLayoutParams();
                  layoutParams.height = size;
                  layoutParams.width = size;
                  ivCpImage.setLayoutParams(layoutParams);
                }
                tvDesc
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                          @Override
                          public void onGlobalLayout() {
                            // Removing the listener first makes the resize run once, on the first
                            // layout pass, when tvDesc has a measured size; otherwise it would
                            // rerun on every layout.
                            tvDesc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // The resizer gets the description variant built with the extra false
                            // argument, plus a Runnable that opens the provider details for the
                            // resizer to invoke.
                            ChannelDescriptionAutoResize.ResizeDescriptionParams params =
                                new ChannelDescriptionAutoResize.ResizeDescriptionParams(
                                    getContext(),
                                    contentProvider.getDisplayChannelNameInApp(),
                                    contentProvider.getControlChannelDescriptionHeight(),
                                    contentProvider.getExpandImage(),
                                    contentProvider.getDisplayChannelImageInApp(),
                                    layoutCPDetails,
                                    tvDesc,
                                    featureLink != null,
                                    UnionLinksV2Fragment.this.contentProvider.getDescription(tvDesc,getContext(),false),
                                    new Runnable() {
                                      @Override
                                      public void run() {
                                        openMoreDetails();
                                      }
                                    });
                            ChannelDescriptionAutoResize.resizeDescription(params);
                          }
                        });
              }

              // Loads the provider image, showing the placeholder while it loads, or just the
              // placeholder when the URL is null or empty.
              if (contentProvider.getImageUrl() != null
                  && !contentProvider.getImageUrl().isEmpty()) {
                AppController.getPicasso()
                    .load(contentProvider.getImageUrl())
                    .placeholder(R.mipmap.ic_image_place_holder)
                    .into(ivCpImage);
              } else {
                AppController.getPicasso()
                    .load(R.mipmap.ic_image_place_holder)
                    .into(ivCpImage);
              }
              // A non-empty badge URL is loaded into the same image view, so Picasso's later
              // request for that target replaces the provider image.
              String badgeUrl = MainActivity.getInstance().badgeUrl;
              if (badgeUrl != null && !badgeUrl.isEmpty()) {
                AppController.getPicasso().load(badgeUrl).into(ivCpImage);
              }
            });
  }

  /**
   * Binds views, wires refresh and navigation, and builds both adapters over the field lists; it
   * must run before any request callback, since those use these fields.
   */
  private void initViews() {
    wvDescription = rootView.findViewById(R.id.wv_description);
    swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
    toolbar = rootView.findViewById(R.id.toolbar);
    rvLinkType = rootView.findViewById(R.id.rv_union_links);
    rvLink = rootView.findViewById(R.id.rv_grid_category);
    progressBar = rootView.findViewById(R.id.progress_bar);
    cardCpDetails = rootView.findViewById(R.id.card_cp_details);
    ivCpImage = rootView.findViewById(R.id.iv_cp_image);
    tvCpName = rootView.findViewById(R.id.tv_cp_name);
    tvDesc = rootView.findViewById(R.id.tv_cp_desc);
    tvClickDetails = rootView.findViewById(R.id.tv_click_details);

    tvDesc.setMovementMethod(new LinkMovementMethodNoScroll());

    layoutCPDetails = rootView.findViewById(R.id.layoutCPDetails);
    tvFullWidthImageChannelName = rootView.findViewById(R.id.tvFullWidthImageChannelName);
    tvFullWidthImageChannelName.setVisibility(View.GONE);

    // Pull to refresh re-runs only the links request, not the header or badge steps.
    swipeRefreshLayout.setOnRefreshListener(this::callUnionLinkPresenter);

    toolbar.setNavigationOnClickListener(v -> MainActivity.getInstance().onBackPressed());
    if (DrawerListMenu.menuTitles != null) {
      // The title comes from drawer menu entry 4 when the drawer titles exist;
      // callToolbarNamePresenter applies the same title again on success.
      toolbar.setTitle(DrawerListMenu.getTitleName(4));
    }

    categoryList = new ArrayList<>();
    linkList = new ArrayList<>();

    linksAdapter =
        new UnionLinksAdapter(
            rootView.getContext(),
            linkList,
            links -> {
              Log.d(TAG, "Link Clicked");
              if (links.isAlbum() != null) {
                openLinkAlbum(links);
              } else {
                openWebView(links.getLink(), links);
              }
            });

    linkTypeAdapter =
        new UnionLinksV2Adapter(
            categoryList,
            links -> {
              Intent intent = new Intent(rootView.getContext(), UnionLinkActivity.class);
              // Category clicks branch on link count: zero does nothing, exactly one opens that
              // link directly as an album or web page, and two or more open UnionLinkActivity with
              // the list and the category.
              if (links.getLinks().size() != 0) {
                if (links.getLinks().size() == 1) {
                  UnionLinkLinks unionLinkLinks = links.getLinks().get(0);
                  if (links.getLinks().get(0).isAlbum() != null) {
                      openLinkAlbum(unionLinkLinks);
                  } else {
                      openWebView(unionLinkLinks.getLink(), links.getLinks().get(0));
                  }
                } else {
                  intent.putExtra("link_list", (Serializable) links.getLinks());
                  intent.putExtra("link_type", links);
                  startActivity(intent);
                }
              }
            });

    // With isLinkGrid set, categories use a two-column grid; otherwise they use a flexbox that
    // wraps rows and centers the items.
    if (MainActivity.getInstance().isLinkGrid) {
      rvLinkType.setLayoutManager(new GridLayoutManager(rootView.getContext(), 2));
    } else {
      SafeFlexboxLayoutManager flexBoxLayoutManager = new SafeFlexboxLayoutManager(rootView.getContext());
      flexBoxLayoutManager.setFlexDirection(FlexDirection.ROW);
      flexBoxLayoutManager.setJustifyContent(JustifyContent.CENTER);
      flexBoxLayoutManager.setFlexWrap(FlexWrap.WRAP);
      rvLinkType.setLayoutManager(flexBoxLayoutManager);
    }
    rvLinkType.setAdapter(linkTypeAdapter);

    rvLink.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
    rvLink.setAdapter(linksAdapter);
  }

  /**
   * The album screen receives the single link under "link_list", with from_outside set to true.
   */
  private void openLinkAlbum(UnionLinkLinks links) {
    Log.d(TAG, "Opening Link Album");
    Intent intent = new Intent(rootView.getContext(), AlbumLinkActivity.class);
    intent.putExtra("link_list",  links);
    intent.putExtra("from_outside", true);
    startActivity(intent);
  }

  /**
   * The URL comes in separately, but the auth flag is always taken from the link object.
   */
  private void openWebView(String url, UnionLinkLinks link) {
      Intent webViewIntent = new Intent(rootView.getContext(), WebViewActivity.class);
      webViewIntent.putExtra("url", url);
      webViewIntent.putExtra("requiresUaAuth", link.isRequiresUaAuth());
    startActivity(webViewIntent);
  }

  /**
   * On success it only re-applies the drawer title, and only while attached; failure is ignored.
   */
  private void callToolbarNamePresenter() {
    BackgroundHeaderPresenter presenter =
        new BackgroundHeaderPresenter(
            rootView.getContext(),
            new BackgroundHeaderPresenter.OnGetBackgroundImageListener() {
              @Override
              public void OnSuccessGetBackgroundImage(
                  String imageUrl,
                  String fgColor,
                  String bgColor,
                  FeatureLink featureLink,
                  String clientName, String description) {

                if (isAdded()) {
                  if (DrawerListMenu.menuTitles != null) {
                    toolbar.setTitle(DrawerListMenu.getTitleName(4));
                  }
                }
              }

              @Override
              public void onFailedGetBackgroundImage(
                  String message, boolean isNotActive, boolean isBannerLink) {}
            });
  }

  /**
   * Each call builds a new presenter. Its success callback resets progress and refresh state,
   * clears both lists, renders the description, then sorts entries into categories and plain
   * links.
   */
  private void callUnionLinkPresenter() {
    UnionLinksV2Presenter presenterLink = new UnionLinksV2Presenter(rootView.getContext());
    presenterLink.callUnionLinksPresenter(
        new UnionLinksV2Presenter.OnGetUnionLinksListener() {
          @Override
          public void onSuccessGetUnionLinks(String channelDescription, List<UnionLinks> links) {
            if (!isAdded()) {
              return;
            }

            Log.d("LINKKK", links.toString());
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // Clearing and notifying before repopulating keeps the adapters in step; with an empty
            // response both lists stay empty, but the recycler views keep their last visibility.
            categoryList.clear();
            linkList.clear();
            linkTypeAdapter.notifyDataSetChanged();
            linksAdapter.notifyDataSetChanged();
            // A null description is turned into an empty one, so the WebView still gets a page.
            if (channelDescription == null) {
              channelDescription = "";
            }
            initWebViewDesc(channelDescription);
            if (links.size() > 0) {
              for (UnionLinks item : links) {
                Log.d("LINKKK", item.toString());
                // Category entries with null links are dropped. Non-category entries are copied
                // field by field into UnionLinkLinks, so linksAdapter shows them as the same type
                // as a category's links.
                if (item.getIsCategory()) {
                  if (item.getLinks() != null) {
                    categoryList.add(item);
                  }
                } else {
                  UnionLinkLinks link = new UnionLinkLinks();
                  link.setTitle(item.getTitle());
                  link.setDescription(item.getDescription());
                  link.setImage(item.getImage());
                  link.setIsCategory(item.getIsCategory());
                  link.setLink(item.getLink());
                  link.setAlbum(item.getAlbum());
                  link.setIsPublicPage(item.getIsPublicPage());
                  linkList.add(link);
                }
              }

              // Each recycler view is hidden when its list is empty, and otherwise shown and
              // refreshed.
              if (categoryList.size() > 0) {
                rvLinkType.setVisibility(View.VISIBLE);
                linkTypeAdapter.notifyDataSetChanged();
              } else {
                rvLinkType.setVisibility(View.GONE);
              }

              if (linkList.size() > 0) {
                rvLink.setVisibility(View.VISIBLE);
                linksAdapter.notifyDataSetChanged();
              } else {
                rvLink.setVisibility(View.GONE);
              }
            }
          }

          @Override
          public void onFailedGetUnionLinks(String message) {
            if (isAdded()) {
              progressBar.setVisibility(View.GONE);
              swipeRefreshLayout.setRefreshing(false);

              // The toast appears only when the stored phone preference is not the empty string; a
              // null value also shows it.
              String mobileNumber = AppController.getInstance()
                  .getPrefManager()
                  .getString("com.selvevo.PHONE_PREF");

              if (!Objects.equals(mobileNumber, "")) {
                Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
              }
            }
          }
        });
  }

  /**
   * Requires contentProvider to be set; it sends the provider, a feeds flag of true and the client
   * name as the list title extra.
   */
  private void openMoreDetails() {
    Bundle arguments = new Bundle();
    arguments.putSerializable("content_provider", contentProvider);
    arguments.putBoolean("feeds", true);
    arguments.putString("com.selvevo.mobile.CPLIST_TITLE", contentProvider.getClientName());
    Intent intent = new Intent(rootView.getContext(), CpDetailActivity.class);
    intent.putExtras(arguments);
    startActivity(intent);
  }

  private void initWebViewDesc(String description) {
    // The CKEditor script and the link click handlers in the page below need JavaScript.
    wvDescription.getSettings().setJavaScriptEnabled(true);

      // The description is HTML-encoded into a textarea, so the page does not parse it as markup;
      // CKEditor's inline mode on that textarea then renders it. When the editor is ready, each
      // anchor gets a click handler that passes its href to the voboAndroid bridge.
      String newDesc = "<html>"
              + "<head>"
              + "<link href=\"file:///android_asset/contents.css\" rel=\"stylesheet\" type=\"text/css\" />"
              + "<script src=\"file:///android_asset/ckeditor.js\"></script>"
              + "</head>"
              + "<body><style>img{display: inline;height: auto;max-width: 100%;}</style>"
              + "<textarea id=\"editor\">"
              + TextUtils.htmlEncode(String.valueOf(description))
              + "</textarea>"
              + "<script type=\"text/javascript\">"
              + "CKEDITOR.disableAutoInline = true;"
              + "CKEDITOR.inline('editor');"
              + "CKEDITOR.on('instanceReady', function() {"
              + "            var links = document.getElementsByTagName('a');"
              + "            for (let i = 0; i < links.length; i++) {"
              + "              links[i].addEventListener('click', function(event) {"
              + "                voboAndroid.openUrl(this.getAttribute('href'));"
              + "              });"
              + "            }"
              + "          });"
              + "</script>"
              + "</body>"
              + "</html>";

    wvDescription.loadDataWithBaseURL(
            "file:///android_asset/", newDesc, "text/html;charset=utf-8", "UTF-8", null);
    JSHandlerInterface jsHandlerInterface = new JSHandlerInterface(MainActivity.getInstance());
    wvDescription.addJavascriptInterface(jsHandlerInterface, "voboAndroid");
  }

  /**
   * Runs getCPContent on a fresh single-thread executor and posts a success to the main thread,
   * where the badge counter is updated if the fragment is still attached; failures are ignored.
   */
  private void getBadgeCount() {
    executorService = Executors.newSingleThreadExecutor();
    handler = new Handler(Looper.getMainLooper());

    executorService.execute(
        () -> {
          APIConnections.getCPContent(
              rootView.getContext(),
              userId,
              fundedProviderId,
              new APIConnections.OnGetCpContentListener() {
                @Override
                public void onSuccessGetContent() {
                  handler.post(
                      () -> {
                        if (isAdded()) {
                          MainActivity.getInstance().setBadgeCounter();
                        }
                      });
                }

                @Override
                public void onFailedGetContent(String message, boolean isUnAuth, boolean fromAdapter) {
                  // No implementation
                }
              });
        });
    // shutdown lets the already submitted task finish while refusing new ones, so the thread ends
    // after this one fetch.
    executorService.shutdown();
  }
}
