package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import backend.BackendServer;
import ma.emploispublic.mobile.activities.*;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.*;
import ma.emploispublic.mobile.views.MyAutoCompleteTextView;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    static void nav(LastAnnouncementsActivity main, String item) {
        NavigationView nav = view(main, "nav_view");
        nav.getMenu().performIdentifierAction(id(item), 0);
        settle();
    }
    static void pick(MyAutoCompleteTextView f, int i) {
        long t = SystemClock.uptimeMillis();
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        settle(); f.setListSelection(i); f.performCompletion(); settle(); }
    static String dlg() { return texts(dialog().getWindow().getDecorView()).toString(); }

    @Test
    public void explore() throws Exception {
        PreferencesHelper.setLanguage("fr");
        LastAnnouncementsActivity main = launch(LastAnnouncementsActivity.class, new Intent());
        nav(main, "nav_espace");
        View page = view(main, "fragmentBloc");
        ((EditText) view(page, "email_edit")).setText("candidat@example.ma");
        ((EditText) view(page, "pwd_field")).setText("secret1");
        click(view(page, "login_but"));
        System.out.println("alerts local " + Alert.getAlerts().size() + " myconcours " + MyConcours.getConcours("103"));
        ViewPager space = view(main, "view_pager_espace");
        space.setCurrentItem(1); settle();
        Menu menu = menu(main);
        System.out.println("menu " + menu.size() + " " + (menu.size() > 0 ? menu.getItem(0).getTitle() : ""));
        AlertDetailActivity alert = (AlertDetailActivity) tapMenu(main, 0);
        click(view(alert, "alert_action_but"));
        System.out.println("empty alert " + dlg()); dialog().dismiss();
        pick(view(alert, "alerte_type_annonce"), 0);
        pick(view(alert, "alerte_corps"), 3);
        System.out.println("alert form " + texts(alert.getWindow().getDecorView()));
        System.out.println("top after save " + click(view(alert, "alert_action_but")));
        System.out.println("saved alert finishing " + alert.isFinishing() + " server " + BackendServer.ensureRunning().data().userByEmail("candidat@example.ma").get("alerts"));
        // back to list: refresh on resume
        System.out.println("space " + texts(view(main, "fragmentBloc")));
        // detail follow / unfollow
        Intent i = new Intent(); i.putExtra("URI", "concour.json?id=101");
        ConcoursDetailActivity detail = (ConcoursDetailActivity) launch(ConcoursDetailActivity.class, i);
        Menu dm = menu(detail);
        System.out.println("detail menu " + dm.getItem(0).getTitle() + " " + dm.getItem(1).getTitle());
        tapMenu(detail, 1);
        System.out.println("follow toast " + ShadowToast.getTextOfLatestToast() + " local " + (MyConcours.getConcours("101") != null) + " menu " + menu(detail).findItem(1).getTitle());
        tapMenu(detail, 1);
        System.out.println("unfollow toast " + ShadowToast.getTextOfLatestToast() + " local " + (MyConcours.getConcours("101") != null));
        tapMenu(detail, 0);
        Intent share = outside();
        System.out.println("share " + ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // settings
        main = launch(LastAnnouncementsActivity.class, new Intent());
        nav(main, "nav_settings");
        CheckBox push = view(main, "push_checkbox");
        System.out.println("push enabled " + push.isEnabled() + " checked " + push.isChecked());
        click(push);
        System.out.println("server push " + BackendServer.ensureRunning().data().userByEmail("candidat@example.ma").get("est_push") + " local " + User.currentUser().isPushNotifActivation());
        Activity restarted = click(view(main, "arabic_but"));
        System.out.println("arabic " + PreferencesHelper.getCurrentLanguage() + " " + restarted.getTitle() + " rtl " + restarted.getWindow().getDecorView().getLayoutDirection() + " " + texts(view(restarted, "fragmentBloc")));
    }
}
