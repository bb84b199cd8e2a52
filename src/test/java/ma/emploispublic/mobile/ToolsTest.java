/*
 * Tests the tool screens opened from the drawer: the salary simulator, the link to the
 * administrations map app, the FAQ, the legal texts, the contact form and the settings. Each test
 * starts from openApp, which stores French and opens the list of announcements, then uses nav to
 * open a drawer item. Answers come from the backend reset by the test application. Intents meant
 * for other apps are read back with outside(), and shown dialogs with dialog().
 */
package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.List;

import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.activities.MyAccountActivity;
import ma.emploispublic.mobile.activities.RegistrationActivity;
import ma.emploispublic.mobile.activities.SendEmailActivity;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Grade;
import ma.emploispublic.mobile.models.User;

/** The salary simulator, the map app, the FAQ, the legal texts, contact and settings. */
public class ToolsTest extends AppTest {

    /**
     * The map app's package, used both in its store page URL and in the launcher intent the app
     * resolves.
     */
    private static final String MAP_APP = "com.aramobile.apps.idaratimap";

    /**
     * Reads the texts of the dialog the app is showing; it requires one to be shown.
     */
    private static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    @Test
    public void salaryOfAGradeIsComputedByTheSite() {
        Activity main = nav(openApp(), "nav_remuneration");
        pick(view(main, "corps_field"), "Administrateurs");
        pick(view(main, "grade_field"), "Administrateur du 3e grade");

        // The gross pay adds up as 3300.00 + 330.00 + 2150.00 = 5780.00. The deductions are 545.00
        // + 144.50 + 360.48 = 1049.98, and 5780.00 − 1049.98 = 4730.02 net.
        assertEquals(List.of("Salaire brut mensuel", "Traitement de base", "3300.00 dh", "Indemnité de résidence", "330.00 dh",
                "Indemnités du grade", "2150.00 dh", "5780.00 dh", "Retenues mensuelles", "Pension (cmr)", "545.00 dh",
                "Assurance maladie (amo)", "144.50 dh", "Impôt sur le revenu", "360.48 dh", "Salaire net mensuel", "4730.02 dh"),
                texts(view(main, "result_content_wrapper")));

        // This grade exists only in the local store, so no salary comes back for it: the result
        // block hides and the empty message shows.
        DatabaseHelper.getInstance().createOrUpdate(new Grade("99", "", "Grade supprimé", "10", "C", "1"));
        pick(view(main, "corps_field"), "Administrateurs");
        pick(view(main, "grade_field"), "Grade supprimé");
        assertEquals(View.GONE, ((View) view(main, "result_content_wrapper")).getVisibility());
        assertEquals(View.VISIBLE, ((View) view(main, "empty_result")).getVisibility());
    }

    @Test
    public void administrationsMapOpensTheOtherAppOrItsStorePage() {
        Activity main = nav(openApp(), "nav_administration");
        // No app answers the map app's launcher intent yet, so the app sends the user to its store
        // page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + MAP_APP), outside().getData());
        // The drawer item leaves the current screen in place.
        assertEquals("Dernières annonces", main.getTitle());

        // Registers a launcher activity for the map package, so the second tap finds the app
        // installed and opens it instead.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = MAP_APP;
        launcher.activityInfo.name = MAP_APP + ".MainActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAP_APP), launcher);
        nav(main, "nav_administration");
        assertEquals(MAP_APP, outside().getComponent().getPackageName());
    }

    /**
     * The question list lives inside the FAQ's pager.
     */
    private static RecyclerView faq(Activity main) {
        return view(view(main, "view_pager_faq"), "my_recycler_view");
    }

    @Test
    public void faqAnswerShowsAndHidesOnATap() {
        nav(openApp(), "nav_faq");
        // a rotation before any tap opens no answer
        RecyclerView questions = faq(recreate());
        // Before any tap, the second row is the second question.
        assertEquals("Comment connaître les pièces du dossier de candidature ?", texts(questions.getChildAt(1)).get(0));
        // Tapping the first question inserts its answer as the second row.
        click(questions.getChildAt(0));
        assertEquals("Tout candidat de nationalité marocaine qui remplit les conditions d'âge et de diplôme fixées par l'avis du concours.",
                texts(questions.getChildAt(1)).get(0));
        // A second tap removes the answer again.
        click(questions.getChildAt(0));
        assertEquals("Comment connaître les pièces du dossier de candidature ?", texts(questions.getChildAt(1)).get(0));

        // a rotation keeps a closed question closed, and the question last opened open
        questions = faq(recreate());
        // After the rotation, three rows means all three questions are shown and none is open.
        assertEquals(3, questions.getChildCount());
        click(questions.getChildAt(0));
        // Child 2 is now the second question, pushed down by the first question's answer. After
        // the next rotation only its answer shows, and the first question is closed.
        click(questions.getChildAt(2));
        questions = faq(recreate());
        assertEquals(List.of("Qui peut se présenter à un concours ?", "Comment connaître les pièces du dossier de candidature ?",
                "Elles sont indiquées dans l'avis d'ouverture du concours, disponible en PDF sur la fiche de l'annonce.",
                "Où sont publiés les résultats ?"), rows(questions));
    }

    @Test
    public void legalTextOpensItsPdf() {
        Activity main = nav(openApp(), "nav_loi");
        // Makes a PDF viewer resolvable and grants the storage permission, so opening a text asks
        // for nothing.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(main.getFilesDir(), "mock_pdf.pdf")), "application/pdf"), new ResolveInfo());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView titles = ((View) view(main, "view_pager_textes")).findViewById(android.R.id.list);
        assertEquals("Statut général de la fonction publique", texts(titles.getChildAt(0)).get(0));
        titles.performItemClick(titles.getChildAt(0), 0, 0);
        // follow runs what the item click started before the chooser is read.
        follow();

        assertEquals(Intent.ACTION_CHOOSER, outside().getAction());
        // The chosen text's PDF is written under the "mpfma" folder of the external files
        // directory before the chooser is sent.
        assertTrue(new File(new File(main.getExternalFilesDir(null), "mpfma"), "statut_general_fonction_publique.pdf").length() > 0);
    }

    @Test
    public void contactMessageIsCheckedThenSent() {
        Activity send = click(view(nav(openApp(), "nav_contact"), "contact_but"));
        assertTrue(send instanceof SendEmailActivity);
        // The send button is taken as the third child of the message field's parent.
        View sendButton = ((ViewGroup) view(send, "msg_edit").getParent()).getChildAt(2);
        click(sendButton);
        // With empty fields an error dialog shows; its second text is the message.
        assertEquals("Veuillez renseigner tous les champs", dialogTexts().get(1));
        type(send, "email_edit", "amal@example");
        type(send, "msg_edit", "Quand sortent les résultats ?");
        click(sendButton);
        // An address without a dot in its domain is refused.
        assertEquals("Adresse e-mail invalide", dialogTexts().get(1));

        type(send, "email_edit", "amal@example.ma");
        click(sendButton);
        assertEquals("Votre message a bien été envoyé", dialogTexts().get(0));
        assertEquals("Quand sortent les résultats ?", backend.messages().get(0).get("message").getAsString());
        // button1 is the dialog's positive button; confirming closes the contact screen.
        click(dialog().findViewById(android.R.id.button1));
        assertTrue(send.isFinishing());
    }

    @Test
    public void settingsNeedAnAccountForNotificationsAndSwitchTheLanguage() {
        Activity main = nav(openApp(), "nav_settings");
        // The push setting stays disabled while nobody is signed in.
        assertFalse(((CheckBox) view(main, "push_checkbox")).isEnabled());
        Activity login = click(view(main, "my_account_but"));
        assertTrue(login instanceof RegistrationActivity);
        type(login, "email_edit", EMAIL);
        type(login, "pwd_field", PASSWORD);
        assertTrue(click(view(login, "login_but")) instanceof MyAccountActivity);

        // Goes back to the main screen and reopens the settings, so they reflect the signed-in
        // user.
        main = nav(back(), "nav_settings");
        CheckBox push = view(main, "push_checkbox");
        assertTrue(push.isEnabled());
        // One tap turns push on both on the backend and in the locally stored user.
        click(push);
        assertTrue(backend.userByEmail(EMAIL).get("est_push").getAsBoolean());
        assertTrue(User.currentUser().isPushNotifActivation());

        // Choosing Arabic stores "ar" and restarts on the announcements, now laid out right to
        // left.
        main = click(view(main, "arabic_but"));
        assertTrue(main instanceof LastAnnouncementsActivity);
        assertEquals("ar", PreferencesHelper.getCurrentLanguage());
        assertEquals("الإعدادات", main.getTitle());
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        // the language sets the layout direction alone, the screen's size stays
        assertEquals(Configuration.SCREENLAYOUT_SIZE_NORMAL,
                MFPApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // The language change is also sent to the backend's record of this device.
        assertEquals("ar", backend.devices().get(PreferencesHelper.deviceId()).get("lang").getAsString());
    }
}
