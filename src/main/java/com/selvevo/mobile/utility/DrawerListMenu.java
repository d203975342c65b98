/*
 * Builds the navigation drawer's item list, either as a fixed default set or from the menuTitles
 * map filled elsewhere, and looks up entries of that map by position. Both lists read
 * MainActivity's appDisplay: when it is "link", only the first three features are offered. Each
 * feature keeps the same item id and icon whatever label it is given.
 */
package com.selvevo.mobile.utility;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.DrawerModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DrawerListMenu {

    /**
     * This section contains the instances of the specific client-appliance
     * menu titles of the application.
     */
    public static LinkedHashMap<String,String> menuTitles;

    public static LinkedHashMap<String, LinkedHashMap<String, String>> menuTitlesChildren;

    /**
     * For Default Purposes
     * Return array list.
     *
     * @return the array list
     */
    public static ArrayList<DrawerModel> getDrawerMenuList() {
        // Ids run 1, 2, then 4 to 8; the labels are fixed and the second constructor argument is
        // always empty.
        ArrayList<DrawerModel> drawerMenus = new ArrayList<DrawerModel>();
        drawerMenus.add(new DrawerModel(1, "", "Audiocast", R.drawable.ic_audio));

        drawerMenus.add(new DrawerModel(2, "", "Messages", R.drawable.ic_message));

        drawerMenus.add(new DrawerModel(4, "", "VidCast", R.drawable.ic_video));
        // appDisplay must not be null; in "link" mode only Audiocast, Messages and VidCast are
        // added.
        if (!MainActivity.getInstance().appDisplay.equals("link")) {
            drawerMenus.add(new DrawerModel(5, "", "Group Talk", R.drawable.imicon));

            drawerMenus.add(new DrawerModel(6, "", "Union Links", R.drawable.ic_channels));

            drawerMenus.add(new DrawerModel(7, "", "Member Benefits", R.drawable.member_benefits_icon));

            drawerMenus.add(new DrawerModel(8, "", "Profile", R.drawable.ic_account));
        }
        return drawerMenus;
    }

    /**
     * For Custom Menu List
     *
     * @return the custom drawer menu
     */
    public static ArrayList<DrawerModel> getCustomDrawerMenu() {
        // menuTitles must be set before this is called. Its insertion order decides which feature
        // each key labels, because the key's position, not its text, picks the case.
        ArrayList<DrawerModel> customDrawerItems = new ArrayList<DrawerModel>();

        int counter = 0;
        String label;

        // Example: keys "Podcasts", "" and "Videos" give items labelled Podcasts (id 1), Messages
        // (id 2, the default for an empty key) and Videos (id 4).
        for (String key : menuTitles.keySet()) {
            label = "";
            switch (counter) {
                case 0:
                    label = "AudioCast";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    customDrawerItems.add(new DrawerModel(1, "", label, R.drawable.ic_audio));
                    break;
                case 1:
                    label = "Messages";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    customDrawerItems.add(new DrawerModel(2, "", label, R.drawable.ic_message));
                    break;
                case 2:
                    label = "VidCast";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    customDrawerItems.add(new DrawerModel(4, "", label, R.drawable.ic_video));
                    break;
                case 3:
                    label = "Group Talk";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    // Items from position 3 on are added only outside "link" mode, although their
                    // labels are still computed.
                    if (!MainActivity.getInstance().appDisplay.equals("link")) {
                        customDrawerItems.add(new DrawerModel(5, "", label, R.drawable.imicon));
                    }
                    break;
                case 4:
                    label = "Union Links";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    if (!MainActivity.getInstance().appDisplay.equals("link")) {
                        customDrawerItems.add(new DrawerModel(6, "", label, R.drawable.ic_channels));
                    }
                    break;
                // There is no case for position 5, so the sixth key never produces an item; keys
                // beyond position 7 are ignored as well.
                case 6:
                    label = "Member Benefits";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    if (!MainActivity.getInstance().appDisplay.equals("link")) {
                        customDrawerItems.add(new DrawerModel(7, "", label, R.drawable.member_benefits_icon));
                    }
                    break;
                case 7:
                    label = "Profile";
                    if (!key.isEmpty()) {
                        label = key;
                    }
                    if (!MainActivity.getInstance().appDisplay.equals("link")) {
                        customDrawerItems.add(new DrawerModel(8, "", label, R.drawable.ic_account));
                    }
                    break;
            }
            counter++;
        }
        return customDrawerItems;
    }

    /**
     * Return the title stored at the given position.
     *
     * @param position the position
     * @return the string
     */
    public static String getTitleName(int position) {
        // Walks the keys in insertion order and returns the value, not the key, at the given
        // position; a position out of range, including a negative one, gives "".
        Iterator<String> iterator = menuTitles.keySet().iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            String mKey = iterator.next();
            if (counter == position) {
                return menuTitles.get(mKey);
            }
            counter++;
        }
        return "";
    }

    /**
     * Same walk, but it returns the key itself, and a map that has not been set gives "" instead
     * of failing.
     */
    public static String getTitleKey(int position) {
        if (menuTitles == null) return "";
        Iterator<String> iterator = menuTitles.keySet().iterator();
        int counter = 0;
        while (iterator.hasNext()) {
            String mKey = iterator.next();
            if (counter == position) {
                return mKey;
            }
            counter++;
        }
        return "";
    }
}
