/*
 * Robolectric test of the open groups screen, where groups are listed under channel rows, joined
 * and left through a confirmation dialog, and found by search. The join state is checked both on
 * screen and in the group list the backend returns for the guest. joinOrLeave is the step the test
 * repeats: tap the row's icon, accept the dialog, then wait for the row to show the other icon.
 */
package com.selvevo.mobile;

import static com.selvevo.mobile.ChannelsTest.row;
import static com.selvevo.mobile.ChannelsTest.shows;
import static com.selvevo.mobile.ProfileTest.dialog;
import static com.selvevo.mobile.ProfileTest.find;
import static com.selvevo.mobile.ProfileTest.press;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.fragments.open_group.OpenGroupFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenGroupsTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Taps the given icon on a group's row, accepts the dialog whose message contains message, and
     * waits for the row to show the then icon; the row is checked for null first because shows
     * throws on a missing row.
     */
    void joinOrLeave(int list, String group, int icon, String message, int then) {
        row(app, list, group).findViewById(icon).performClick();
        press(app, dialog(app, message), DialogInterface.BUTTON_POSITIVE);
        app.waitFor(group + " to change", () -> row(app, list, group) != null && shows(row(app, list, group), then));
    }

    @Test
    public void openGroupsAreListedByChannelJoinedLeftAndSearched() throws Exception {
        MainActivity main = ProfileTest.launchAs(app, null);
        main.findViewById(R.id.btn_open_groups).performClick();
        app.waitFor("the open groups", () -> StartTest.firstScreen(app) instanceof OpenGroupFragment
                && find(app, R.id.rv_open_group).getVisibility() == View.VISIBLE);
        RecyclerView groups = find(app, R.id.rv_open_group);
        // the user's own channel comes first and open
        assertEquals(row(app, R.id.rv_open_group, "Local 100"), groups.getChildAt(0));
        assertEquals(row(app, R.id.rv_open_group, "Softball Team"), groups.getChildAt(1));
        // Book Club sits under Retirees Club and has no row until that channel row is clicked
        // open.
        assertNull(row(app, R.id.rv_open_group, "Book Club"));
        row(app, R.id.rv_open_group, "Retirees Club").performClick();
        assertTrue(shows(row(app, R.id.rv_open_group, "Book Club"), R.id.iv_plus));

        joinOrLeave(R.id.rv_open_group, "Softball Team", R.id.iv_plus, "You joined Softball Team.", R.id.iv_checked);
        // The whole body is searched, so the check passes if any group in the guest's list is
        // marked as the user's; it fails once Softball Team is left because no other group is
        // joined.
        assertTrue(ChannelsTest.get(app, "api/user/groups/list/" + ChannelsTest.GUEST).contains("\"isCurrentUserGroup\":true"));
        joinOrLeave(R.id.rv_open_group, "Softball Team", R.id.iv_checked, "You left Softball Team.", R.id.iv_plus);
        assertFalse(ChannelsTest.get(app, "api/user/groups/list/" + ChannelsTest.GUEST).contains("\"isCurrentUserGroup\":true"));

        find(app, R.id.iv_search).performClick();
        ((EditText) find(app, R.id.et_search)).setText("book");
        app.step();
        assertEquals(1, ((RecyclerView) find(app, R.id.rv_search_group)).getChildCount());
        joinOrLeave(R.id.rv_search_group, "Book Club", R.id.iv_plus, "You joined Book Club.", R.id.iv_checked);
        find(app, R.id.iv_back_search).performClick();
        // groups is the same RecyclerView found earlier, and the wait ends when it is visible
        // again after the search closes.
        app.waitFor("the groups again", () -> groups.getVisibility() == View.VISIBLE);
        row(app, R.id.rv_open_group, "Retirees Club").performClick();
        // The group joined from the search list shows as joined in the main list too.
        assertTrue(shows(row(app, R.id.rv_open_group, "Book Club"), R.id.iv_checked));

        find(app, R.id.ll_back).performClick();
        ProfileTest.settled(app);
    }
}
