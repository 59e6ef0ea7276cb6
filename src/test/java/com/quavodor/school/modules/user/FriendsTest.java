/*
 * Checks friend actions taken on other users' profile pages and on the friend finder, judged by
 * the server rule's friendships and invitations tables and by the toasts shown. Profiles are
 * opened through ProfileUtils.goToOtherUsersProfile from a blank host activity, and the intent it
 * starts is then launched, so the page gets the extras that helper sets. Buttons are expected to
 * change visibility as soon as they are clicked, while server rows are polled for because the
 * requests finish later. Each test resets the server and signs in first.
 */
package com.quavodor.school.modules.user;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.signIn;
import static com.quavodor.school.AppTestSupport.start;
import static com.quavodor.school.AppTestSupport.texts;
import static com.quavodor.school.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.view.View;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.controller.FbFriendsListActivity;
import com.quavodor.school.modules.user.controller.FindFrndsFromSocialMediaActivity;
import com.quavodor.school.modules.user.controller.InviteFrndActivity;
import com.quavodor.school.modules.user.controller.OtherUserProfilePageActivity;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.ArrayList;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServerRule;

/** Another user's profile: sending a friend request, accepting one received, a friend's friends, unfriending. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    private static OtherUserProfilePageActivity profileOf(int userId) throws Exception {
        // A plain Activity is only the context the helper starts from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileUtils.goToOtherUsersProfile(from, userId);
        return start(nextStarted(from));
    }

    /**
     * Returns the status of the first row sent from one id to the other, or null when there is
     * none; ids are compared as strings, and direction matters, so (101, 103) is not (103, 101).
     */
    private static String friendship(int from, int to) {
        try {
            for (Map<String, Object> row : server.table("friendships"))
                if (String.valueOf(from).equals(String.valueOf(row.get("from"))) && String.valueOf(to).equals(String.valueOf(row.get("to"))))
                    return String.valueOf(row.get("status"));
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sendsARequestAndAcceptsOneReceived() throws Exception {
        server.reset();
        signIn();
        OtherUserProfilePageActivity stranger = profileOf(103);
        View add = stranger.findViewById(R.id.btnAddFriend);
        // The add button is not shown at once, so its visibility is waited for before the click.
        waitUntil(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // The cancel button shows straight after the click, before the server has stored the
        // request.
        assertEquals(View.VISIBLE, stranger.findViewById(R.id.btnCancelRequest).getVisibility());
        // The request is stored from 101 to 103 with status pending.
        waitUntil(() -> "pending".equals(friendship(101, 103)));
        waitUntil(() -> "Friend Request Sent".equals(ShadowToast.getTextOfLatestToast()));

        // 105 asked Asha: she accepts on 105's profile.
        OtherUserProfilePageActivity asking = profileOf(105);
        View accept = asking.findViewById(R.id.btnAcceptRequest);
        waitUntil(() -> accept.getVisibility() == View.VISIBLE);
        // When a request has been received, the accept button replaces the add button.
        assertEquals(View.GONE, asking.findViewById(R.id.btnAddFriend).getVisibility());
        accept.performClick();
        assertEquals(View.VISIBLE, asking.findViewById(R.id.btnFriend).getVisibility());
        // Accepting changes the existing row, still stored from 105 to 101, to accepted.
        waitUntil(() -> "accepted".equals(friendship(105, 101)));
    }

    @Test
    public void listsAFriendsFriendsAndUnfriendsFromTheMenu() throws Exception {
        server.reset();
        signIn();
        OtherUserProfilePageActivity friend = profileOf(102);
        View more = friend.findViewById(R.id.userprofile_page_topbar_3dots_ll);
        // The friendship and the profile (with the friend count the list needs) come in two replies.
        TextView count = friend.findViewById(R.id.user_profile_page_frnds_countr_edtv);
        // Both conditions are checked together because the two replies can arrive in either order.
        waitUntil(() -> more.getVisibility() == View.VISIBLE && count.length() > 0);
        // Tapping the friends label starts the friend's friends list.
        friend.findViewById(R.id.user_profile_page_frnds_label_edtv).performClick();
        Activity friends = start(nextStarted(friend));
        waitUntil(() -> texts(friends.findViewById(R.id.lvFriendsList)).contains("Asha Kumar"));

        more.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the unfriend item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.unfriend));
        // The add button shows again at once, before the server replies.
        assertEquals(View.VISIBLE, friend.findViewById(R.id.btnAddFriend).getVisibility());
        // Unfriending deletes the row rather than changing its status.
        waitUntil(() -> friendship(101, 102) == null);
    }

    private static void send(Activity form, String emails) {
        ((EditText) form.findViewById(R.id.etFindFriendsEmails)).setText(emails);
        form.findViewById(R.id.btnFindFriends).performClick();
    }

    @Test
    public void findsFriendsByEmailAndInvitesTheOthers() throws Exception {
        server.reset();
        signIn();
        // As the feed's find-friends card opens it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileUtils.launchActivity(from, FindFrndsFromSocialMediaActivity.class);
        FindFrndsFromSocialMediaActivity find = start(nextStarted(from));

        // A list with any invalid address is refused as a whole with a toast.
        send(find, "rohan.mehta@example, kiran");
        assertEquals("Please enter valid e-mail addresses", ShadowToast.getTextOfLatestToast());
        send(find, "rohan.mehta@example.com, kiran.rao@example.com");
        // When the addresses match users, the finder starts FbFriendsListActivity with those users
        // in the "users" extra; two addresses here give two users.
        Intent found = nextStarted(find);
        assertEquals(FbFriendsListActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) found.getSerializableExtra("users")).size());

        // An address with no matching user leads instead to InviteFrndActivity, with the address
        // already filled in.
        send(find, "meera@example.com");
        Intent invite = nextStarted(find);
        assertEquals(InviteFrndActivity.class.getName(), invite.getComponent().getClassName());
        InviteFrndActivity inviting = start(invite);
        assertEquals("meera@example.com", ((EditText) inviting.findViewById(R.id.etFindFriendsEmails)).getText().toString());
        inviting.findViewById(R.id.btnFindFriends).performClick();
        // Sending the invitations finishes the screen.
        waitUntil(inviting::isFinishing);
        assertEquals("Your invitations have been sent", ShadowToast.getTextOfLatestToast());
        // The first invitations row holds the invited address.
        assertEquals("meera@example.com", server.table("invitations").get(0).get("email"));
    }
}
