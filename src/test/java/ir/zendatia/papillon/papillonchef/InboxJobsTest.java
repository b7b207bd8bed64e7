package ir.zendatia.papillon.papillonchef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @org.junit.Before
    public void firebase() {
        PeopleServer.firebase();
    }

    @Test
    public void messagesFromTheMenuShowThePublicAndMyPersonalMessages() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_Messages.class).putExtra("fromMenu", true);
        Ac_Messages screen = Robolectric.buildActivity(Ac_Messages.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter() != null);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.messages_title)).getText().toString());
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("به آشپزی خوش آمدید", "دستورهای تازه", "پیام ویژه برای شما")));
        assertEquals(NumberFormatter.format(list.getAdapter().getCount()) + " پیام خوانده نشده", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationsShowWhatHappenedToMyPostsWithTheirTimeOnce() throws Exception {
        Ac_Settings host = Robolectric.buildActivity(Ac_Settings.class).setup().get();
        PeopleServer.logIn(host, "9121111111", "sara1234");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_Notifications.class).putExtra("fromHomePage", true);
        Ac_Notifications screen = Robolectric.buildActivity(Ac_Notifications.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_notifications);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.notif_tv_content)).getText().toString());
        assertTrue(texts.toString(), texts.contains("دستور شما را پسندید.  " + Helper.stringToDate("1700500000")));
        assertTrue(texts.toString(), texts.contains("شما را دنبال کرد.  " + Helper.stringToDate("1700501000")));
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
        settings.dismiss();

        host.findViewById(R.id.tv_notif_settings).performClick();
        assertFalse(kind(ShadowDialog.getLatestDialog(), "دنبال کردن").isChecked());
        assertTrue(kind(ShadowDialog.getLatestDialog(), "لایک دستور پخت").isChecked());
    }

    /** The switch of one kind of notification in the notification settings dialog. */
    private static CheckBox kind(Dialog settings, String title) {
        RecyclerView rows = settings.findViewById(R.id.rv_notif_settings);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((CheckBox) rows.getChildAt(i)).getText().toString().equals(title))
                return (CheckBox) rows.getChildAt(i);
        throw new AssertionError(title);
    }

    @Test
    public void aMessageTapOpensWhatItNames() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Ac_Messages.class).putExtra("fromMenu", true);
        Ac_Messages screen = Robolectric.buildActivity(Ac_Messages.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        Wait.until(() -> list.getAdapter() != null);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        java.util.Map<String, View> rows = new java.util.HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.put(((TextView) list.getChildAt(i).findViewById(R.id.messages_title)).getText().toString(), list.getChildAt(i));

        rows.get("دستورهای تازه").findViewById(R.id.card_view).performClick();
        Intent recipe = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Ac_Recipe.class.getName(), recipe.getComponent().getClassName());
        assertEquals("r1004", recipe.getStringExtra("hid"));
        rows.get("به آشپزی خوش آمدید").findViewById(R.id.card_view).performClick();
        Intent link = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://recipes.example/article/302", link.getDataString());
    }
}
