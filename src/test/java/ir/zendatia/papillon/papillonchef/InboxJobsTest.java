/*
 * Drives the inbox features under Robolectric: the messages list opened from the side menu, the
 * activity notifications opened from the main screen's bell, push messages handed straight to
 * MyFirebaseMessagingService, and the per-kind notification settings dialog. Each screen is built
 * with Robolectric, waited on with Wait.until until its adapter fills, then measured and laid out
 * so its rows exist as child views. Clicks are checked by reading the next started activity from
 * the shadow of the screen, or of the application for intents fired from notifications.
 */
package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.tapsell.plus.NumberFormatter;


/** Messages and activity notifications. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /**
     * Runs before every test, so the push tests and the screen tests alike start after
     * PeopleServer.firebase().
     */
    @org.junit.Before
    public void firebase() {
        PeopleServer.firebase();
    }

    @Test
    public void messagesFromTheMenuShowThePublicAndMyPersonalMessages() throws Exception {
        // The settings screen serves only as the context for logging in; the messages screen is
        // built separately afterwards.
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        ListView list = messagesFromTheMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.messages_title)).getText().toString());
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("به آشپزی خوش آمدید", "دستورهای تازه", "پیام ویژه برای شما")));
        // The toast counts every listed message as unread: its number, formatted by
        // NumberFormatter, equals the adapter's full count.
        assertEquals(NumberFormatter.format(list.getAdapter().getCount()) + " پیام خوانده نشده", ShadowToast.getTextOfLatestToast());
    }

    /** The messages list, opened as the side menu opens it, its rows laid out. */
    private static ListView messagesFromTheMenu() throws InterruptedException {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_Messages.class).putExtra("fromMenu", true);
        ListView list = Robolectric.buildActivity(Ac_Messages.class, open).setup().get().findViewById(R.id.listview);
        // The adapter is set only after the messages arrive, so the rows cannot be read before
        // this wait.
        Wait.until(() -> list.getAdapter() != null);
        // Plain ints carry no mode bits and so act as UNSPECIFIED specs; the layout call then
        // fixes the 1080 by 1920 bounds, and without both the ListView has no child rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Sara's notifications, opened from MP's bell, their rows laid out. */
    private static RecyclerView notificationsFromTheBell() throws Exception {
        MP mp = HomeJobsTest.openMain();
        SignIn.asSara(mp);
        // Empties the queue of activities started while signing in, so the next started activity
        // read after the bell click is the notifications screen.
        while (shadowOf(mp).getNextStartedActivity() != null) {
        }
        mp.findViewById(R.id.rel_acbar_notif).performClick();
        Ac_Notifications screen = Robolectric.buildActivity(Ac_Notifications.class, shadowOf(mp).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_notifications);
        // The tests below need both a like row and a follow row, so at least two items must have
        // arrived.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // An exact 4000-pixel height leaves room to lay out every row, not just those that fit on
        // a phone screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Rows whose text starts with the word for recipe are treated as likes; every other row is
     * treated as a follow.
     */
    private static boolean liked(View row) {
        return ((TextView) row.findViewById(R.id.notif_tv_content)).getText().toString().startsWith("دستور");
    }

    @Test
    public void notificationsShowWhatHappenedToMyPostsWithTheirTimeOnce() throws Exception {
        RecyclerView list = notificationsFromTheBell();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView text = row.findViewById(R.id.notif_tv_content);
            // The text's bounds are moved into row coordinates, so the check that its bottom lies
            // within the row's height catches text clipped by the row.
            Rect inRow = new Rect(0, 0, text.getWidth(), text.getHeight());
            row.offsetDescendantRectToMyCoords(text, inRow);
            assertTrue("row " + i + " shows its whole text", row.isShown() && text.getHeight() > 0 && inRow.bottom <= row.getHeight());
            assertTrue(row.findViewById(R.id.notif_img_actor1).isShown());
            assertEquals(liked(row), row.findViewById(R.id.notif_img_item).isShown()); // the liked recipe's picture
            assertEquals(!liked(row), row.findViewById(R.id.notif_ll_follow).isShown()); // follow back
            texts.add(text.getText().toString());
        }
        // Each text ends with two spaces and the time produced by Helper.stringToDate, and each
        // expected text must appear once among the rows.
        assertTrue(texts.toString(), texts.contains("دستور شما را پسندید.  " + Helper.stringToDate("1700500000")));
        assertTrue(texts.toString(), texts.contains("شما را دنبال کرد.  " + Helper.stringToDate("1700501000")));
    }

    @Test
    public void aLikeRowOpensTheRecipeAndAFollowRowTheFollower() throws Exception {
        RecyclerView list = notificationsFromTheBell();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A like row is clicked on its recipe card, a follow row on the actor's picture.
            row.findViewById(liked(row) ? R.id.notif_card_item : R.id.notif_img_actor1).performClick();
            Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
            assertEquals((liked(row) ? Ac_Recipe.class : Ac_UP.class).getName(), open.getComponent().getClassName());
            // The recipe is passed under the extra hid, the follower under id.
            assertEquals(liked(row) ? "r1001" : "2", open.getStringExtra(liked(row) ? "hid" : "id"));
        }
    }

    @Test
    public void aPushWithSpacesPostsItsNotificationAndItsTapOpensWhatItNames() throws Exception {
        Map<String, String> data = new HashMap<>();
        // notif_json_todo holds what a tap opens: onclick_type, the class name Ac_Recipe, and an
        // extras string from which the tap is expected to carry hid r1001; the title contains
        // spaces, which must survive into the notification.
        for (String[] kv : new String[][]{{"success", "1"}, {"gType", "402"}, {"id", "17"}, {"type", "1"}, {"notif_summary", "0"},
                {"notif_title", "آش رشته برای افطار"}, {"notif_text", "یک آش گرم و ساده"}, {"notif_text_small", "یک آش گرم"},
                {"notif_ticker", "آش رشته"}, {"notif_has_sound", "0"},
                {"notif_json_todo", "{\"onclick_type\":\"1\",\"class_name\":\"Ac_Recipe\",\"extras\":\"string###hid###r1001\"}"}})
            data.put(kv[0], kv[1]);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        // The service posts under notification id 247; the title and the long text are read back
        // from the notification's extras.
        Notification posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(247);
        assertEquals("آش رشته برای افطار", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("یک آش گرم و ساده", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Sending the content PendingIntent records the started activity on the application's
        // shadow, not on a screen's.
        posted.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Ac_Recipe.class.getName(), open.getComponent().getClassName());
        assertEquals("r1001", open.getStringExtra("hid"));
    }

    @Test
    public void twoMessagesOfOnePushThatOpenTheMessagesEachOpenThemOnTap() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("success", "1");
        data.put("gType", "400");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The push holds only success and gType, and the two notifications appear after a delay,
        // hence the wait below naming the messages they carry.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until("messages 901 and 904 posted", () -> shadowOf(notifications).getNotification(1121) != null && shadowOf(notifications).getNotification(1124) != null);
        for (int id : new int[]{1121, 1124}) { // the earlier one first
            shadowOf(notifications).getNotification(id).contentIntent.send();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("notification " + id, Ac_Messages.class.getName(), open.getComponent().getClassName());
        }
    }

    @Test
    public void aNotificationKindTurnedOffInTheSettingsStaysOff() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        host.findViewById(R.id.tv_notif_settings).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        CheckBox follows = kind(settings, "دنبال کردن");
        assertTrue(follows.isChecked());
        follows.performClick();
        // Dismissing and clicking again builds a fresh dialog, so the checks below read state kept
        // beyond the first dialog.
        settings.dismiss();

        host.findViewById(R.id.tv_notif_settings).performClick();
        assertFalse(kind(ShadowDialog.getLatestDialog(), "دنبال کردن").isChecked());
        assertTrue(kind(ShadowDialog.getLatestDialog(), "لایک دستور پخت").isChecked());
    }

    /** The switch of one kind of notification in the notification settings dialog. */
    private static CheckBox kind(Dialog settings, String title) {
        // Measured and laid out so the RecyclerView creates its rows; each row is a CheckBox
        // titled with its kind.
        RecyclerView rows = settings.findViewById(R.id.rv_notif_settings);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((CheckBox) rows.getChildAt(i)).getText().toString().equals(title))
                return (CheckBox) rows.getChildAt(i);
        // A missing kind fails the test with its title as the message.
        throw new AssertionError(title);
    }

    @Test
    public void aMessageTapOpensWhatItNames() throws Exception {
        ListView list = messagesFromTheMenu();
        Activity screen = (Activity) list.getContext();
        // Rows are keyed by title; two rows with the same title would leave only the last.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.messages_title)).getText().toString(), list.getChildAt(i));

        rows.get("دستورهای تازه").findViewById(R.id.card_view).performClick();
        Intent recipe = shadowOf(screen).getNextStartedActivity();
        assertEquals(Ac_Recipe.class.getName(), recipe.getComponent().getClassName());
        // A message naming a recipe opens Ac_Recipe with its hid, while the welcome message opens
        // its web address with ACTION_VIEW.
        assertEquals("r1004", recipe.getStringExtra("hid"));
        rows.get("به آشپزی خوش آمدید").findViewById(R.id.card_view).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://recipes.example/article/302", link.getDataString());
    }
}
