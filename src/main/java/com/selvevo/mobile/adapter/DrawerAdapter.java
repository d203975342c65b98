package com.selvevo.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.font.RobotoTextView;
import com.selvevo.mobile.model.DrawerModel;
import com.selvevo.mobile.utility.DrawerListMenu;

import java.util.List;
import java.util.Objects;

/**
 * The menu comes from DrawerListMenu. Positions 0, 1, 2, 3 and 6 carry badges or visibility rules
 * below, so the menu order must match those indices.
 */
public class DrawerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<DrawerModel> drawerItems;
	private Context context;
	private String hexColor;
	private DrawerModel linkDrawer;

	public DrawerAdapter(Context c, String color) {

		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The custom menu is used whenever menuTitles has been set.
		if(DrawerListMenu.menuTitles != null){
			drawerItems = DrawerListMenu.getCustomDrawerMenu();
		}else{
			drawerItems = DrawerListMenu.getDrawerMenuList();
		}
		// In "message" display mode, the item at index 4 is kept as linkDrawer, so the menu must
		// then hold at least five items.
		if (MainActivity.getInstance().appDisplay.equals("message")) {
			linkDrawer = drawerItems.get(4);

		}
		this.context = c;
		this.hexColor = color;
	}

	@Override
	public int getCount() {
		return drawerItems.size();
	}

	@Override
	public Object getItem(int p) {
		return drawerItems.get(p);
	}

	@Override
	public long getItemId(int p) {
		return drawerItems.get(p).getId();
	}

	private static class ViewHolder {
		public ImageView icon;
		public RobotoTextView title;
		public LinearLayout llParent;
		public  TextView tvCounter;
		private RelativeLayout rlIcon;
	}

	@Override
	public View getView(int p, View rView, ViewGroup parent) {

		ViewHolder holder;

		if (rView == null) {
			rView = inflater.inflate(R.layout.drawer_list_item, parent, false);

			holder = new ViewHolder();

			holder.icon = rView.findViewById(R.id.list_item_navigation_drawer_media_icon);
			holder.title = rView.findViewById(R.id.list_item_navigation_drawer_media_title);
			holder.llParent = rView.findViewById(R.id.ll_icon_parent);
			holder.tvCounter = rView.findViewById(R.id.tv_badge_counter);
			holder.rlIcon = rView.findViewById(R.id.rl_icon);

			// The colour is applied only when the row is first inflated. An empty string keeps the
			// layout's own background. Color.parseColor throws IllegalArgumentException for a
			// string it cannot parse.
			if(!hexColor.equals("")){
				holder.llParent.setBackgroundColor(Color.parseColor(hexColor));
				holder.rlIcon.setBackgroundColor(Color.parseColor(hexColor));
			}

			rView.setTag(holder);
		} else {
			holder = (ViewHolder) rView.getTag();
		}

		DrawerModel object = drawerItems.get(p);
		holder.icon.setImageResource(object.getIconRes());

		// Padding is applied only for position 3 and is never reset elsewhere.
		if(p == 3){ //chat
			holder.icon.setPadding(5,5,5,5);
		}

		holder.title.setText(object.getText());


		// Positions 0 to 3 show a saved counter, hidden when it is 0. Position 6 shows "!" while
		// the profile highlight flag is set. Other positions leave the badge as it is.
		switch(p){

			case 0:

				if(AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_VOCAST_COUNTER") == 0){
					holder.tvCounter.setVisibility(View.GONE);
				}else{
					int count = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_VOCAST_COUNTER");
					holder.tvCounter.setTypeface(null, Typeface.NORMAL);
					holder.tvCounter.setVisibility(View.VISIBLE);
					holder.tvCounter.setText(String.valueOf(count));
				}

				break;
			case 1:

				if(AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_MSG_COUNTER") == 0){
					holder.tvCounter.setVisibility(View.GONE);
				}else{
					int count = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_MSG_COUNTER");
					holder.tvCounter.setTypeface(null, Typeface.NORMAL);
					holder.tvCounter.setVisibility(View.VISIBLE);
					holder.tvCounter.setText(String.valueOf(count));
				}

				break;
			case 2:

				if(AppController.getInstance().getPrefManager().getInt("com.selvevo.save_video_counter") == 0){
					holder.tvCounter.setVisibility(View.GONE);
				}else{
					int count = AppController.getInstance().getPrefManager().getInt("com.selvevo.save_video_counter");
					holder.tvCounter.setTypeface(null, Typeface.NORMAL);
					holder.tvCounter.setVisibility(View.VISIBLE);
					holder.tvCounter.setText(String.valueOf(count));
				}

				break;
			case 3:
				String imDisabled = AppController.getInstance().getPrefManager().getString("im_disabled");
				String inAppMessaging = AppController.getInstance().getPrefManager().getString("in_app_messaging");
				String shareWithOtherUsers = AppController.getInstance().getPrefManager().getString("SHARE_WITH_OTHER_USERS");

				// The chat row is hidden if im_disabled is "true", in_app_messaging is "false", or
				// SHARE_WITH_OTHER_USERS is "false". The first two must be non-null, since equals
				// is called on them. Objects.equals also accepts null for the third.
				if(!imDisabled.equals("true")  && !inAppMessaging.equals("false") && !Objects.equals(shareWithOtherUsers, "false") ){
					holder.llParent.setVisibility(View.VISIBLE);
				}else {
					holder.llParent.setVisibility(View.GONE);
				}

				if(AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_CHAT_MSG_CNTR") == 0){
					holder.tvCounter.setVisibility(View.GONE);
				}else{
					int count = AppController.getInstance().getPrefManager().getInt("com.selvevo.SAVED_CHAT_MSG_CNTR");
					holder.tvCounter.setTypeface(null, Typeface.NORMAL);
					holder.tvCounter.setVisibility(View.VISIBLE);
					holder.tvCounter.setText(String.valueOf(count));
				}

				break;
			case 6:

				if(AppController.getInstance().getPrefManager().getBoolean("is_show_profile_highlight")){
					holder.tvCounter.setText("!");
					// Bold is added on top of the badge's current typeface.
					holder.tvCounter.setTypeface(holder.tvCounter.getTypeface(), Typeface.BOLD);
					holder.tvCounter.setVisibility(View.VISIBLE);
				}else{
					holder.tvCounter.setTypeface(null, Typeface.NORMAL);
					holder.tvCounter.setVisibility(View.GONE);
				}

				break;
		}

		return rView;
	}
}
