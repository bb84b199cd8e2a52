/*
 * Robolectric tests that drive the app through AppDriver's static helpers. They open screens, tap
 * rows, menus and drawer items, then check list rows, toasts, dialogs, intents handed to other
 * apps and the backend's stored user. Rows are compared by their shown texts joined with " | ", so
 * the assertions depend on the fixed data the backend serves and on which rows are laid out. Every
 * action goes through a helper that settles the main loop first, so each assertion runs after the
 * network calls and posted tasks that the action started.
 */
package ma.emploispublic.mobile;

import static ma.emploispublic.mobile.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.activities.ConcoursDetailActivity;
import ma.emploispublic.mobile.activities.LastAnnouncementsActivity;
import ma.emploispublic.mobile.activities.SearchResultActivity;
import ma.emploispublic.mobile.activities.WebViewActivity;
import ma.emploispublic.mobile.fragments.ConcoursSearchResultFragment;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.views.MyAutoCompleteTextView;
import ma.emploispublic.mobile.views.MyDateTextView;

/** The announcements, their detail and documents, the lists and the search. */
public class AnnouncementsTest extends AppTest {

    /**
     * Both announcement pager pages and the section screens use the same recycler id, so this
     * finds the first such list under page.
     */
    private static RecyclerView list(View page) {
        return view(page, "my_recycler_view");
    }

    /**
     * Only children that are currently laid out are searched, and the first one whose joined texts
     * begin with start wins. The failure message lists the rows that were present, to show what
     * was on screen instead.
     */
    private static View row(RecyclerView list, String start) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (rows(list).get(i).startsWith(start)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + start + " in " + rows(list));
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a disconnected Wi-Fi one. This
     * affects only connectivity checks the app makes after this call.
     */
    private static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) MFPApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Index 0 is today's header, index 1 is an administration group holding 2 announcements, and
     * index 2 is yesterday's header.
     */
    @Test
    public void latestAnnouncementsComeUnderDayHeadersGroupedByAdministration() {
        Activity main = openApp();
        RecyclerView concours = list(view(main, "view_pager_annonces"));
        List<String> rows = rows(concours);
        assertEquals("Aujourd'hui", rows.get(0));
        assertEquals("Ministère de l'Économie et des Finances | 2", rows.get(1));
        assertEquals("Hier", rows.get(2));

        // Tapping the group row expands it, inserting its two announcements at indexes 2 and 3,
        // which pushes "Hier" down to index 4. A second tap collapses the group and brings "Hier"
        // back to index 2.
        click(concours.getChildAt(1));
        assertEquals("Technicien de 3e grade ~ Échelle 8 | Avis de concours | 12  postes", rows(concours).get(2));
        assertEquals("Administrateur du 3e grade ~ Échelle 10 | Avis de concours | 20  postes", rows(concours).get(3));
        click(concours.getChildAt(1));
        assertEquals("Hier", rows(concours).get(2));
    }

    @Test
    public void scrollingLoadsTheNextPagesUntilTheLastOne() {
        RecyclerView concours = list(view(openApp(), "view_pager_annonces"));
        int firstPage = concours.getAdapter().getItemCount();
        // Each pass scrolls to the last item so the list asks for the next page, then settles
        // while that call runs. The first toast to appear is the app's "no more" notice, which
        // ends the loop.
        while (ShadowToast.getTextOfLatestToast() == null) {
            concours.scrollToPosition(concours.getAdapter().getItemCount() - 1);
            settle();
        }
        assertTrue(concours.getAdapter().getItemCount() > firstPage);
        assertEquals("Il n'y a plus d'annonces", ShadowToast.getTextOfLatestToast());

        // A refresh reloads only the first page, so the item count drops back to firstPage. The
        // spinner must also be stopped once the refresh completes.
        SwipeRefreshLayout refresh = view(view(top(), "view_pager_annonces"), "swipeRefreshLayout");
        refresh(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(firstPage, concours.getAdapter().getItemCount());
    }

    /**
     * Visiting the concours section while online lets the app store its lists, and the reopened
     * app then shows that stored data offline.
     */
    @Test
    public void offlineTheListsComeFromWhatWasStored() {
        nav(openApp(), "nav_concours");
        goOffline();
        Activity main = openApp();
        assertEquals("Ministère de l'Économie et des Finances | 2", rows(list(view(main, "view_pager_annonces"))).get(1));
        // Refreshing offline must still end with the spinner stopped, even though no new data
        // arrives.
        SwipeRefreshLayout refresh = view(view(main, "view_pager_annonces"), "swipeRefreshLayout");
        refresh(refresh);
        assertFalse(refresh.isRefreshing());
        // The emplois list lives on the pager's second page. It is reached through child 1 because
        // view() would return the first list carrying that shared id.
        RecyclerView emplois = (RecyclerView) ((ViewGroup) view(main, "view_pager_annonces")).getChildAt(1).findViewById(id("my_recycler_view"));
        assertEquals("Ministère de l'Économie et des Finances | Directeur du budget", rows(emplois).get(1));

        main = nav(main, "nav_concours");
        assertEquals("Ministère de la Justice | Administrateur du 2e grade ~ Échelle 11 | Reporté | 8  postes",
                rows(list(view(main, "sectionsServiceEtat"))).get(3));
    }

    @Test
    public void detailShowsTheAnnouncementAndShareLink() {
        RecyclerView concours = list(view(openApp(), "view_pager_annonces"));
        // Tapping the row whose texts start with this administration opens its detail activity.
        Activity detail = click(row(concours, "Agence nationale"));

        assertTrue(detail instanceof ConcoursDetailActivity);
        // The first six shown texts of the detail window appear in this order: the kind, the
        // notice type, the administration, the grade, the post count and the salary.
        assertEquals(List.of("Concours", "Avis de concours", "Agence nationale de la conservation foncière",
                "Ingénieur d'État du 1er grade ~ Échelle 11", "3 postes", "11 200 DH"),
                texts(detail.getWindow().getDecorView()).subList(0, 6));
        LinearLayout wrapper = view(detail, "scroll_wrapper");
        // The last child of scroll_wrapper is the row for the announcement's document.
        assertEquals(List.of("Avis d'ouverture du concours"), texts(wrapper.getChildAt(wrapper.getChildCount() - 1)));

        // Menu item 0 shares the announcement. The chooser is the intent handed outside, and it
        // wraps the share intent whose text is a link ending in this announcement's id, 201.
        tapMenu(detail, 0);
        Intent shared = outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://m.jobs-portal.example/#/app/annonce/concour/201", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void followingNeedsASignedInUserAndTogglesBothWays() {
        // The detail activity loads its announcement from the URI extra, here id 101.
        Intent intent = new Intent().putExtra("URI", "concour.json?id=101");
        Activity detail = launch(ConcoursDetailActivity.class, intent);
        assertEquals("Suivre", menu(detail).findItem(1).getTitle());
        tapMenu(detail, 1);
        // With no user signed in, tapping follow shows a dialog. Its positive button opens the
        // login activity with the announcement id in the idConcour extra.
        Activity login = click(dialog().findViewById(android.R.id.button1));
        assertTrue(login instanceof LastAnnouncementsActivity);
        assertEquals("101", login.getIntent().getStringExtra("idConcour"));

        // Once signed in, following stores the announcement both locally in MyConcours and in the
        // user's follows on the backend. A second tap removes it from both, and the menu title
        // switches back each time.
        signIn(EMAIL, PASSWORD);
        detail = launch(ConcoursDetailActivity.class, intent);
        tapMenu(detail, 1);
        assertEquals("Concours ajouté à vos concours suivis", ShadowToast.getTextOfLatestToast());
        assertNotNull(MyConcours.getConcours("101"));
        assertTrue(backend.userByEmail(EMAIL).get("follows").toString().contains("101"));
        assertEquals("Ne plus suivre", menu(detail).findItem(1).getTitle());

        tapMenu(detail, 1);
        assertNull(MyConcours.getConcours("101"));
        assertFalse(backend.userByEmail(EMAIL).get("follows").toString().contains("101"));
        assertEquals("Suivre", menu(detail).findItem(1).getTitle());
    }

    @Test
    public void pdfIsDownloadedIntoTheAppFolderAndHandedToAViewer() {
        Activity detail = launch(ConcoursDetailActivity.class, new Intent().putExtra("URI", "concour.json?id=101"));
        LinearLayout wrapper = view(detail, "scroll_wrapper");
        View annexe = wrapper.getChildAt(wrapper.getChildCount() - 1);
        // No activity can view a PDF yet, so the app shows a dialog instead of downloading.
        click(annexe);
        assertEquals("Aucun lecteur PDF", texts(dialog().getWindow().getDecorView()).get(0));
        dialog().dismiss();

        // Registering a resolve info for a view intent on a PDF makes the app find a viewer on the
        // next tap.
        Intent pdfViewer = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(detail.getFilesDir(), "mock_pdf.pdf")), "application/pdf");
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(pdfViewer, new ResolveInfo());
        click(annexe);
        // The app then asks for the storage write permission. The test grants it and calls the
        // callback with request code 100, as Android would after the user's answer.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Settles the download and picks up the chooser intent the app hands outside.
        follow();

        Intent chooser = outside();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer receives a content URI from the app's file provider, not a file URI. The
        // downloaded copy sits under the external files folder "mpfma" and must not be empty.
        assertEquals("content", view.getData().getScheme());
        assertEquals("ma.emploispublic.mobile.provider", view.getData().getAuthority());
        File copy = new File(new File(detail.getExternalFilesDir(null), "mpfma"), "_fichier.asp?file=annexe_101.pdf");
        assertTrue(copy.length() > 0);
    }

    @Test
    public void documentMissingOnTheServerShowsADownloadError() {
        // For announcement 108 the last document row is the withdrawals list, which the server
        // does not have, so the download fails.
        Activity detail = launch(ConcoursDetailActivity.class, new Intent().putExtra("URI", "concour.json?id=108"));
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(detail.getFilesDir(), "mock_pdf.pdf")), "application/pdf"), new ResolveInfo());
        LinearLayout wrapper = view(detail, "scroll_wrapper");
        View desistements = wrapper.getChildAt(wrapper.getChildCount() - 1);
        assertEquals(List.of("Liste des désistements"), texts(desistements));
        click(desistements);
        // The error dialog's shown texts are its title, its message and its button, in that order.
        assertEquals(List.of("Erreur", "Le document n'a pas pu être téléchargé", "OK"), texts(dialog().getWindow().getDecorView()));
    }

    @Test
    public void concoursByAdministrationTypeGroupsLeadToTheirResults() {
        // In the concours screen, section 1 lists administrations and section 2 lists grades, each
        // row with its announcement count.
        Activity main = nav(openApp(), "nav_concours");
        ViewGroup sections = view(main, "sections_wrapper");
        click(sections.getChildAt(1));
        assertEquals("Ministère de l'Économie et des Finances | 2", rows(list(view(main, "sectionsServiceEtat"))).get(0));
        click(sections.getChildAt(2));
        RecyclerView grades = list(view(main, "sectionsServiceEtat"));
        assertEquals("Administrateur du 2e grade | 1", rows(grades).get(1));

        // Tapping a grade opens search results filtered to that grade, listed in the results
        // fragment.
        Activity results = click(grades.getChildAt(1));
        assertTrue(results instanceof SearchResultActivity);
        assertTrue(rows(list(view(results, "fragmentBloc"))).get(1).startsWith("Ministère de la Justice | Administrateur du 2e grade"));

        // After going back and going offline, the administrations section is filled from what was
        // stored earlier.
        back();
        goOffline();
        click(sections.getChildAt(1));
        assertEquals("Ministère de l'Économie et des Finances | 2", rows(list(view(main, "sectionsServiceEtat"))).get(0));
    }

    @Test
    public void emploisSuperieursRecentAndGroupedByType() {
        // In the emplois screen, the first section shows recent posts, and section 1 groups them
        // by type with a count per type.
        Activity main = nav(openApp(), "nav_emploi");
        assertEquals("Emplois supérieurs", main.getTitle());
        assertEquals("Ministère de l'Économie et des Finances | Directeur du budget",
                rows(list(view(main, "sectionsServiceEtat"))).get(1));

        click(((ViewGroup) view(main, "sections_wrapper")).getChildAt(1));
        RecyclerView types = list(view(main, "sectionsServiceEtat"));
        assertEquals("Directeur | 4", rows(types).get(1));
        Activity results = click(types.getChildAt(1));
        List<String> found = rows(list(view(results, "fragmentBloc")));
        assertTrue(found.contains("Ministère de l'Économie et des Finances | Directeur du budget"));
        assertTrue(found.contains("Ministère de la Santé | 2"));
    }

    /**
     * An empty search shows a validation dialog, whose second shown text is the message.
     */
    @Test
    public void searchNeedsOneFieldAndNarrowsGradesToTheCorps() {
        Activity search = tapMenu(openApp(), id("action_search"));
        View form = ((ViewGroup) view(search, "viewpager")).getChildAt(0);
        click(view(form, "search_but"));
        assertEquals("Veuillez renseigner au moins un champ", texts(dialog().getWindow().getDecorView()).get(1));
        dialog().dismiss();

        MyAutoCompleteTextView corps = view(form, "corps_field");
        MyAutoCompleteTextView grade = view(form, "grade_field");
        MyAutoCompleteTextView echelle = view(form, "echelle_field");
        // The grade field stays disabled until a corps is chosen, and then it offers only that
        // corps' 3 entries. Choosing a grade fills the echelle from it and locks that field.
        assertFalse(grade.isEnabled());
        pick(corps, "Administrateurs");
        assertTrue(grade.isEnabled());
        assertEquals(3, grade.getAdapter().getCount());
        pick(grade, "Administrateur du 2e grade");
        assertEquals("Échelle 11", echelle.getText().toString());
        assertFalse(echelle.isEnabled());

        Activity results = click(view(form, "search_but"));
        assertTrue(rows(list(view(results, "fragmentBloc"))).get(1).startsWith("Ministère de la Justice | Administrateur du 2e grade"));

        back();
        // Choosing "Aucun" clears the grade and unlocks the echelle again. A start date in 2030
        // then matches nothing, so the empty-result text is shown.
        pick(grade, "Aucun");
        assertTrue(echelle.isEnabled());
        MyDateTextView from = view(form, "date_concours_from");
        from.onDateSet(null, 2030, 0, 1);
        results = click(view(form, "search_but"));
        assertEquals(View.VISIBLE, ((View) view(results, "tv_resultat_vide")).getVisibility());
        assertEquals("Aucun résultat", ((android.widget.TextView) view(results, "tv_resultat_vide")).getText().toString());

        // a result whose date does not parse is listed under its raw text
        List<Item> shown = new ArrayList<>();
        // Calls add with an empty date string and an empty Item.
        new ConcoursSearchResultFragment().add("", new Item(), shown);
        // Two entries come out: a header of type 0, then the result itself of type 1.
        assertEquals(List.of(0, 1), List.of(shown.get(0).type, shown.get(1).type));
    }

    @Test
    public void documentViewerLoadsThroughTheViewerAndWalksBack() {
        Activity viewer = launch(WebViewActivity.class, new Intent().putExtra("url", "http://127.0.0.1/fichiers/a.pdf"));
        WebView web = view(viewer, "webview");
        assertEquals("https://docs.google.com/viewer?url=http%3A%2F%2F127.0.0.1%2Ffichiers%2Fa.pdf", shadowOf(web).getLastLoadedUrl());
        // the pages the viewer loaded, the document then a link followed in it
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://docs.google.com/viewer?page=2");
        // With two pages in the web history, back steps back inside the web view instead of
        // finishing. After that single step, the next back finishes the activity.
        back();
        assertFalse(viewer.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        back();
        assertTrue(viewer.isFinishing());

        // Without a url extra, the activity shows an error toast.
        launch(WebViewActivity.class, new Intent());
        assertEquals("Broken document url", ShadowToast.getTextOfLatestToast());
    }
}
