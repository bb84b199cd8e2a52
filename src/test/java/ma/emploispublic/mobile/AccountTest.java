/*
 * Robolectric tests that drive the account screens as a user would, through the AppDriver helpers.
 * They find fields by resource name, type into them and click, then check the text of the latest
 * dialog or toast. They also read back the local state (PreferencesHelper, User, MyConcours,
 * Alert) and the users, devices and alerts held by the backend object. Each test starts from
 * openApp, launch or signIn. A refused attempt is read with dialogText and closed with dismiss
 * before the next attempt is typed.
 */
package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ma.emploispublic.mobile.activities.AlertDetailActivity;
import ma.emploispublic.mobile.activities.ConcoursDetailActivity;
import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.activities.MyAccountActivity;
import ma.emploispublic.mobile.activities.MyInfosActivity;
import ma.emploispublic.mobile.activities.ResetPasswordActivity;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

/** Login, sign-up, forgotten password, my space, alerts and my account. */
public class AccountTest extends AppTest {

    /**
     * Picks one text of the current dialog by its position among the texts of the dialog's window.
     * Which position holds the message differs between dialogs, so the checks use 0 in some cases
     * and 1 in others.
     */
    private static String dialogText(int index) {
        return texts(dialog().getWindow().getDecorView()).get(index);
    }

    private static void dismiss() {
        dialog().dismiss();
    }

    /** The list in this tab of my space, brought on screen. */
    private static RecyclerView tab(Activity main, int index) {
        // Moves the my-space pager to the given tab and lets pending work settle, then looks for
        // the list in the pager's child at the same index as the tab.
        ViewPager pager = view(main, "view_pager_espace");
        pager.setCurrentItem(index);
        settle();
        return view(pager.getChildAt(index), "my_recycler_view");
    }

    @Test
    public void loginChecksTheFieldsThenOpensMySpaceWithTheUsersData() {
        // The login form first gets an empty submit and then a wrong password; each shows its own
        // error dialog before the right password is tried.
        Activity main = nav(openApp(), "nav_espace");
        click(view(main, "login_but"));
        assertEquals("Veuillez renseigner tous les champs", dialogText(1));
        dismiss();
        type(main, "email_edit", EMAIL);
        type(main, "pwd_field", "wrong-password");
        click(view(main, "login_but"));
        assertEquals("Adresse e-mail ou mot de passe incorrect", dialogText(1));
        dismiss();

        type(main, "pwd_field", PASSWORD);
        click(view(main, "login_but"));
        assertTrue(PreferencesHelper.isLogged());
        // the password goes in the request's body, not its address
        assertNull(ServiceGenerator.createService(ApiService.class).login(EMAIL, PASSWORD, "uid")
                .request().url().queryParameter("password"));
        assertEquals(EMAIL, User.currentUser().getEmail());
        // After login the main screen shows my space with its two tabs, and the concours followed
        // on the backend are in the local store.
        assertEquals(List.of("Mes concours", "Mes alertes"), texts(view(main, "tabs")));
        assertNotNull(MyConcours.getConcours("103"));
        // The backend's record for this install's device id now names user 1.
        assertEquals("1", backend.devices().get(PreferencesHelper.deviceId()).get("user").getAsString());
    }

    @Test
    public void loginAskedWhileFollowingFollowsTheConcoursAfterwards() {
        // Following a concours while signed out: menu item 1 on the detail screen opens a dialog
        // whose positive button (button1) leads to the login form.
        Activity detail = launch(ConcoursDetailActivity.class, new Intent().putExtra("URI", "concour.json?id=101"));
        tapMenu(detail, 1);
        Activity main = click(dialog().findViewById(android.R.id.button1));
        type(main, "email_edit", EMAIL);
        type(main, "pwd_field", PASSWORD);
        click(view(main, "login_but"));

        // Once signed in, the follow of concours 101 asked for earlier reaches both the backend
        // and the local store.
        assertTrue(backend.userByEmail(EMAIL).get("follows").toString().contains("101"));
        assertNotNull(MyConcours.getConcours("101"));
    }

    @Test
    public void signUpChecksEmailProfileAndPasswordThenSignsIn() {
        Activity main = nav(openApp(), "nav_espace");
        click(view(main, "register_but"));
        // The e-mail dialog stays open after each refusal, so the same input field is filled again
        // for every address.
        Dialog email = dialog();
        EditText input = email.findViewById(id("input_field"));
        // Three addresses are tried in turn: a malformed one, one already registered, then a new
        // one. Only the new one leads on to the profile form.
        input.setText("nouveau");
        click(email.findViewById(id("ok_but")));
        assertEquals("Adresse e-mail invalide", dialogText(1));
        dismiss();
        input.setText(EMAIL);
        click(email.findViewById(id("ok_but")));
        assertEquals("Cette adresse e-mail est déjà utilisée", dialogText(0));
        dismiss();
        input.setText("salma@example.ma");
        Activity infos = click(email.findViewById(id("ok_but")));
        assertTrue(infos instanceof MyInfosActivity);

        // An empty profile is refused; after that every picker gets a value before saving again.
        click(view(infos, "save_but"));
        assertEquals("Veuillez renseigner tous les champs", dialogText(1));
        dismiss();
        pick(view(infos, "sexe_field"), "Femme");
        pick(view(infos, "age_field"), "Moins de 25 ans");
        pick(view(infos, "lieu_field"), "Fès");
        pick(view(infos, "niveau_field"), "Licence");
        pick(view(infos, "type_etab_field"), "Université");
        pick(view(infos, "specialite_field"), "Réseaux");
        pick(view(infos, "obtention_dipl_field"), "Maroc");
        pick(view(infos, "ville_field"), "Fès");
        Activity password = click(view(infos, "save_but"));
        assertTrue(password instanceof ResetPasswordActivity);
        // During sign-up the password screen hides the new-password field, which the
        // password-change case below does fill in.
        assertEquals(View.GONE, ((View) view(password, "new_pwd_field")).getVisibility());

        // Sign-up password rules: four characters are too short, and a long enough password still
        // needs a matching confirmation.
        type(password, "pwd_field", "abcd");
        click(view(password, "save_but"));
        assertEquals("Le mot de passe doit contenir au moins 5 caractères", dialogText(1));
        dismiss();
        type(password, "pwd_field", "abcde1");
        type(password, "confirm_pwd_field", "abcde2");
        click(view(password, "save_but"));
        assertEquals("La confirmation ne correspond pas au mot de passe", dialogText(1));
        dismiss();
        type(password, "confirm_pwd_field", "abcde1");
        Activity space = click(view(password, "save_but"));

        assertEquals("Inscription réussie", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesHelper.isLogged());
        assertEquals("salma@example.ma", User.currentUser().getEmail());
        // The backend stores the chosen speciality, Réseaux, by its id, 4.
        assertEquals("4", backend.userByEmail("salma@example.ma").get("specialite").getAsString());
        assertEquals("Mon espace", space.getTitle());
    }

    @Test
    public void forgottenPasswordSendsANewOneToAKnownAddress() {
        Activity main = nav(openApp(), "nav_espace");
        click(view(main, "pwd_forget_but"));
        Dialog email = dialog();
        EditText input = email.findViewById(id("input_field"));
        // An unknown address gets a toast, while the known address gets a dialog and a changed
        // password on the backend.
        input.setText("inconnu@example.ma");
        click(email.findViewById(id("ok_but")));
        assertEquals("Adresse e-mail introuvable", ShadowToast.getTextOfLatestToast());

        input.setText(EMAIL);
        click(email.findViewById(id("ok_but")));
        assertEquals("Un nouveau mot de passe a été envoyé à votre adresse e-mail", dialogText(0));
        assertNotEquals(PASSWORD, backend.userByEmail(EMAIL).get("password").getAsString());
    }

    @Test
    public void mySpaceListsTheFollowedConcoursOrSaysThereAreNone() {
        Activity main = signIn(EMAIL, PASSWORD);
        List<String> followed = rows(tab(main, 0));
        assertTrue(followed.get(1).startsWith("Ministère de la Santé | Infirmier de 1er grade"));
        assertEquals(View.GONE, ((View) view(main, "tv_resultat_vide")).getVisibility());

        ((ma.emploispublic.mobile.activities.BaseActivity) main).doLogout();
        main = signIn("nouveau.candidat@example.ma", "secret2");
        assertEquals(0, tab(main, 0).getChildCount());
        View empty = ((ViewPager) view(main, "view_pager_espace")).getChildAt(0).findViewById(id("tv_resultat_vide"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Vous ne suivez aucun concours", texts(empty).get(0));
    }

    @Test
    public void alertsAreAddedEditedAndDeleted() {
        Activity main = signIn(EMAIL, PASSWORD);
        RecyclerView alerts = tab(main, 1);
        // The backend's two alerts appear as rows of type, field label and value joined by " | ".
        assertEquals(List.of("Concours | Corps | Administrateurs", "Emploi supérieur | Type de poste | Directeur"), rows(alerts));

        // Menu item 0 on my space opens a blank alert form.
        Activity detail = tapMenu(main, 0);
        assertTrue(detail instanceof AlertDetailActivity);
        // a press that may start a scroll does not open the type's list
        AutoCompleteTextView type = view(detail, "alerte_type_annonce");
        long time = SystemClock.uptimeMillis();
        type.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(type.isPopupShowing());
        type.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // An alert with no field filled is refused.
        click(view(detail, "alert_action_but"));
        assertEquals("Veuillez renseigner au moins un champ", dialogText(1));
        dismiss();
        // Choosing Emploi supérieur changes the second field's label from Corps to Type de poste.
        pick(view(detail, "alerte_type_annonce"), "Emploi supérieur");
        assertEquals("Type de poste", texts(view(detail, "alerte_corps_lbl")).get(0));
        pick(view(detail, "alerte_corps"), "Secrétaire général");
        // Saving returns to my space, and the new alert is added as the third row.
        assertSame(main, click(view(detail, "alert_action_but")));
        assertEquals("Emploi supérieur | Type de poste | Secrétaire général", rows(alerts).get(2));

        // Tapping a row opens the same form in edit mode, filled in from that alert.
        detail = click(alerts.getChildAt(0));
        assertEquals("Modifier l'alerte", detail.getTitle());
        assertEquals("Administrateurs", ((EditText) view(detail, "alerte_corps")).getText().toString());
        pick(view(detail, "alerte_corps"), "Ingénieurs");
        click(view(detail, "alert_action_but"));
        assertEquals("Concours | Corps | Ingénieurs", rows(alerts).get(0));

        // Deleting asks for confirmation; three alerts minus one leaves two both on the backend
        // and locally.
        click(view(alerts.getChildAt(0), "delete_but"));
        assertEquals("Voulez-vous supprimer cette alerte ?", dialogText(0));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals("Alerte supprimée", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.userByEmail(EMAIL).getAsJsonArray("alerts").size());
        assertEquals(2, Alert.getAlerts().size());

        // a session the server no longer knows: its refusal is shown and the alert stays
        User user = User.currentUser();
        // The changed token is saved so the next delete sends it.
        user.setToken("expired");
        DatabaseHelper.getInstance().createOrUpdate(user);
        click(view(alerts.getChildAt(0), "delete_but"));
        click(dialog().findViewById(android.R.id.button1));
        assertEquals("Une erreur est survenue, veuillez réessayer", dialogText(1));
        assertEquals(2, rows(alerts).size());

        // an alert of a type the app does not know opens with an empty second field
        Alert unknown = new Alert();
        unknown.id = "9";
        unknown.type = "Autre";
        detail = launch(AlertDetailActivity.class, new Intent().putExtra(AlertDetailActivity.EXTRA_ITEM_KEY, unknown));
        assertEquals("", ((EditText) view(detail, "alerte_corps")).getText().toString());
    }

    @Test
    public void withoutAlertsTheEmptyRowLeadsToANewOne() {
        // A user without alerts sees one placeholder row, and its button opens the alert form.
        Activity main = signIn("nouveau.candidat@example.ma", "secret2");
        RecyclerView alerts = tab(main, 1);
        assertEquals(List.of("Vous n'avez aucune alerte"), rows(alerts));
        assertTrue(click(view(alerts.getChildAt(0), "add_alert_butV")) instanceof AlertDetailActivity);
    }

    @Test
    public void myAccountEditsTheProfileChangesThePasswordAndLogsOut() {
        signIn(EMAIL, PASSWORD);
        Activity account = launch(MyAccountActivity.class, new Intent());
        Activity infos = click(view(account, "my_infos_but"));
        // The profile form is filled in from the stored user, in field order, ending with the save
        // button's text.
        assertEquals(List.of("Mes informations", "Femme", "De 25 à 35 ans", "Rabat", "Master", "Université", "Finance",
                "Maroc", "Rabat", "Enregistrer"), texts(infos.getWindow().getDecorView()));
        pick(view(infos, "age_field"), "Plus de 35 ans");
        // a diploma from abroad drops the province picked for Morocco
        pick(view(infos, "obtention_dipl_field"), "Etranger");
        assertSame(account, click(view(infos, "save_but")));
        // Plus de 35 ans is saved as age 3, both on the backend and for the local user.
        assertEquals("3", backend.userByEmail(EMAIL).get("age").getAsString());
        assertTrue(backend.userByEmail(EMAIL).get("paysDiplome").isJsonNull());
        assertEquals("3", User.currentUser().getAge());

        Activity password = click(view(account, "edit_pwd_but"));
        type(password, "pwd_field", "wrong1");
        type(password, "new_pwd_field", "nouveau1");
        type(password, "confirm_pwd_field", "nouveau1");
        click(view(password, "save_but"));
        assertEquals("Le mot de passe actuel est incorrect", dialogText(1));
        dismiss();
        // The token is read before the change so the check after it can show that a new token was
        // issued.
        String token = User.currentUser().getToken();
        type(password, "pwd_field", PASSWORD);
        assertSame(account, click(view(password, "save_but")));
        // Builds, without sending it, the same change request the app makes, to check that neither
        // password is carried in the URL.
        okhttp3.HttpUrl change = ServiceGenerator.createService(ApiService.class)
                .changePassword(token, PASSWORD, "nouveau1", "1", "uid").request().url();
        assertNull(change.queryParameter("oldPassword"));
        assertNull(change.queryParameter("newPassword"));
        assertNotEquals(token, User.currentUser().getToken());
        assertEquals("nouveau1", backend.userByEmail(EMAIL).get("password").getAsString());

        // Logout lands on the announcements screen with the user signed out and the followed
        // concours gone from the local store.
        Activity main = click(view(account, "logout_but"));
        assertTrue(main instanceof LastAnnouncementsActivity);
        assertFalse(PreferencesHelper.isLogged());
        assertNull(User.currentUser());
        assertNull(MyConcours.getConcours("103"));
    }

    @Test
    public void passwordChangeRulesAreCheckedInOrder() {
        signIn(EMAIL, PASSWORD);
        Activity password = launch(ResetPasswordActivity.class, new Intent());
        // Each case holds the current, new and confirmation inputs and the expected message. The
        // cases are ordered so each one fails only the next rule, which shows that the rules are
        // checked in this order.
        String[][] cases = {
                {"", "", "", "Veuillez saisir le mot de passe actuel"},
                {"abc", "", "", "Le mot de passe actuel doit contenir au moins 5 caractères"},
                {PASSWORD, "", "", "Veuillez saisir le nouveau mot de passe"},
                {PASSWORD, "abc", "", "Le nouveau mot de passe doit contenir au moins 5 caractères"},
                {PASSWORD, "nouveau1", "", "La confirmation ne correspond pas au nouveau mot de passe"},
                {PASSWORD, "nouveau1", "nouveau2", "La confirmation ne correspond pas au nouveau mot de passe"},
        };
        for (String[] c : cases) {
            type(password, "pwd_field", c[0]);
            type(password, "new_pwd_field", c[1]);
            type(password, "confirm_pwd_field", c[2]);
            click(view(password, "save_but"));
            assertEquals(c[3], dialogText(1));
            dismiss();
        }
        // None of the refused attempts changed the password on the backend.
        assertEquals(PASSWORD, backend.userByEmail(EMAIL).get("password").getAsString());
    }
}
