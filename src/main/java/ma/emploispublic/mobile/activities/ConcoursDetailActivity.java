/*
 * Shows one concours or emploi item, taken either from a parcelable extra or fetched from a "URI"
 * extra through MyRestClient and parsed into an Item. updateUI fills the top, date and contact
 * sections, hiding a section's wrapper when all its fields are empty, then adds one button per
 * attached PDF, opened through MyPDFHelper. The options menu offers sharing and, for concours
 * only, follow or unfollow. Following needs a logged-in user and calls ApiService through
 * Retrofit, then updates the local MyConcours store that decides the star state. hideOptionsMenu
 * keeps the menu empty until a URI load has produced an item.
 */
package ma.emploispublic.mobile.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import ma.emploispublic.mobile.Constants;
import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.common.MyPDFHelper;
import ma.emploispublic.mobile.common.MyRestClient;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.fragments.BaseConcoursEmploiFragment;
import ma.emploispublic.mobile.fragments.EmploiSuperieursFragment;
import ma.emploispublic.mobile.models.AttachedFile;
import ma.emploispublic.mobile.models.Concours;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.LoginResponse;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Detail activity for both concours and emploi
 *
 */
public class ConcoursDetailActivity extends BaseActivity {

    /**
     * Key for the Item parcelable; it is read only when the intent carries no non-empty "URI"
     * extra.
     */
    public static final String EXTRA_ITEM_KEY = "item";

    private static final String TAG = "ConcoursDetailActivity";
    /**
     * Set in onCreate from the extra, or after a URI load succeeds; it stays null while that load
     * is pending, which onPrepareOptionsMenu checks.
     */
    private Item mItem;
    private MyPDFHelper mMyPDFHelper;

    private static final int MENU_SHARE = 0;
    private static final int MENU_LIKE = 1;
    /**
     * True from the start of a URI load until the item is parsed, so the menu stays empty; on a
     * failed or empty load it stays true.
     */
    private boolean hideOptionsMenu;
    /**
     * Followed record captured just before an unfollow, so a follow in the same session re-saves
     * that record instead of inserting a new one built from mItem.
     */
    private MyConcours mConcours;

    private TextView adminV;
    private TextView gradeV;
    private TextView detailV;
    private TextView nbPosteV;
    private TextView salaireV;
    private TextView datePublicationV;
    private TextView dateDelaiV;
    private TextView dateV;
    
    private TextView datePublicationLbl;
    private TextView dateDelaiLbl;
    private TextView dateLbl;

    private TextView contactV;
    private TextView contactNameV;
    /**
     * Extra key used to tell LastAnnouncementsActivity which navigation entry to open.
     */
    String CURRENT_PAGE_ID = "CURRENT_PAGE_ID";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because the saved-state, restore and permission callbacks
        // below all forward to it.
        mMyPDFHelper = new MyPDFHelper(this);
        View contentView = inflateChildView(R.layout.activity_concours_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FontManager.applyFont((ViewGroup) contentView);

        adminV = findViewById(R.id.concours_administration);
        gradeV = findViewById(R.id.concours_grade);
        detailV = findViewById(R.id.concours_detail);
        nbPosteV = findViewById(R.id.concours_nbPoste);
        salaireV = findViewById(R.id.concours_salaire);

        datePublicationV = findViewById(R.id.concours_date_publication);
        dateDelaiV = findViewById(R.id.concours_date_delai);
        dateV = findViewById(R.id.concours_date);

        datePublicationLbl = findViewById(R.id.concours_date_publication_lbl);
        dateDelaiLbl = findViewById(R.id.concours_date_delai_lbl);
        dateLbl = findViewById(R.id.concours_date_lbl);

        contactV = findViewById(R.id.concours_contact_email);
        contactNameV = findViewById(R.id.concours_contact_name);
        
        // apply fonts
        applyFont(adminV, gradeV, detailV, nbPosteV, salaireV, datePublicationV,
                dateDelaiV, dateV, datePublicationLbl, dateDelaiLbl, dateLbl, contactV,
                contactNameV);

        Intent launchIntent = getIntent();
        // A non-empty URI takes precedence over the item extra.
        String URI = launchIntent.getStringExtra("URI");

        if (!TextUtils.isEmpty(URI)){
            // The title depends on an "emploi" prefix, while the parser below depends on a
            // "concour" prefix.
            setTitle(URI.startsWith("emploi") ? R.string.emploi_superieur : R.string.concours);
            hideOptionsMenu = true;
            // load the item from the given URI
            showProgressDialog("");
            MyRestClient.getInstance().get(URI, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    hideProgressDialog();

                    // Only a results array holding exactly one object is used; an empty or
                    // multi-item result leaves the screen unfilled and the menu hidden, with no
                    // error shown.
                    if (validateAPIResponse(response)) {
                        JSONArray results = response.optJSONArray("results");
                        if (results != null && results.length() == 1) {
                            JSONObject itemObject = results.optJSONObject(0);
                            Log.d(TAG, " JSONArray array : " + results.toString() + " JSONObject itemObject : " + itemObject.toString());
                            if (URI.startsWith("concour"))
                                mItem = BaseConcoursEmploiFragment.parseConcoursJson(itemObject);
                            else
                                mItem = EmploiSuperieursFragment.parseEmploiJson(itemObject);
                            // The parsed item is stored locally before the screen is filled.
                            mItem.save();
                            updateUI();
                            hideOptionsMenu = false;
                            // Rebuilds the menu through onPrepareOptionsMenu now that mItem is set
                            // and the hide flag is cleared.
                            invalidateOptionsMenu();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads route to handleError; loopj calls the JSON one when
                    // the error body parses as JSON, the String one otherwise.
                    handleError();
                    Timber.e(throwable, "%s", errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    handleError();
                    Timber.e(throwable, "%s", responseString);
                }
            });
            // The item arrives asynchronously, so the parcelable path below must not run.
            return;
        }

        // Without a URI, the item extra is required: mItem is dereferenced on the next line.
        mItem = launchIntent.getParcelableExtra(EXTRA_ITEM_KEY);
        setTitle(mItem.isConcours ? R.string.concours : R.string.emploi_superieur);

        updateUI();

        Timber.d("Concours is: "+mItem);
    }

    private void handleError() {
        hideProgressDialog();
        // The progress dialog is still dismissed, but no error dialog is shown once the activity
        // is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;
        showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
    }

    /**
     * Each section method hides its own wrapper; the PDF buttons are then appended to
     * scroll_wrapper, so a second call for the same screen would add them again.
     */
    private void updateUI() {
        setStatus();
        setTopContent();
        setDateContent();
        setContactContent();

        // PDF files
        String[][] pdfFiles = {
                {Utils.getString(mItem.fichierArrete), getString(mItem.isConcours ? R.string.avis_ouverture : R.string.avis_ouverture_emploi)},
                {Utils.getString(mItem.fichierListeConvoques), getString(R.string.liste_convoques)},
                {Utils.getString(mItem.fichierListeConvoquesOral), getString(R.string.liste_convoques_oral)},
                {Utils.getString(mItem.fichierListeAdmis), getString(R.string.liste_admis)},
                {Utils.getString(mItem.fichierListeAttente), getString(R.string.liste_attente)},
                {Utils.getString(mItem.fichierListeDesistement), getString(R.string.liste_desistements)},
        };
        // Rows pair a file path with its button label and keep this fixed order; rows with an
        // empty path are skipped, so an item with only fichierArrete and fichierListeAdmis gets
        // two buttons, arrêté first.
        LinearLayout wrapper = findViewById(R.id.scroll_wrapper);
        Resources res = getResources();
        final Drawable pdfDrawableLeft = ContextCompat.getDrawable(this, R.drawable.pdf);
        LinearLayout.LayoutParams wrapperLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 40dp side and 15dp top margins converted to pixels for the screen density, e.g. at
        // density 2.0 they become 80px and 30px; this one LayoutParams object is shared by every
        // button.
        wrapperLp.leftMargin = wrapperLp.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
        wrapperLp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, res.getDisplayMetrics());

        for (String[] pdfFile : pdfFiles) {
            if (TextUtils.isEmpty(pdfFile[0])) continue;
            Button pdfBut = buildPdfButton(pdfFile[0], pdfFile[1], pdfDrawableLeft);
            wrapper.addView(pdfBut, wrapperLp);
        }

        // autres fichier
        for (AttachedFile attachedFile : mItem.fichiersAutres) {
            if (TextUtils.isEmpty(attachedFile.link)) continue;
            Button pdfBut = buildPdfButton(attachedFile.link, attachedFile.getName(), pdfDrawableLeft);
            wrapper.addView(pdfBut, wrapperLp);
        }
    }

    /**
     * Display the concours status, or hide its wrapper when there is none
     */
    private void setStatus() {
        // The status section is shown only for a concours whose etat maps to a non-null status
        // text; emplois always hide it.
        CharSequence status = Concours.getConcoursStatus(Utils.getString(mItem.etat));
        if (!mItem.isConcours || status == null)
            findViewById(R.id.concours_status_wrapper).setVisibility(View.GONE);
        else {
            TextView statusV = findViewById(R.id.concours_status);
            statusV.setText(status);

            Utils.setCompoundDrawablesRelativeWithIntrinsicBounds(statusV,
                    ContextCompat.getDrawable(this, Concours.getConcoursDrawableStatusId(mItem.etat)),
                    null, null, null);
        }
    }

    /**
     * The link is kept in the button's tag and read back on click, where it is trimmed and
     * appended to FILES_BASE_URL before MyPDFHelper opens it; the same drawable instance is shared
     * by every button.
     */
    private Button buildPdfButton(String fileLink, String label, Drawable pdfDrawableLeft) {
        Button button = new AppCompatButton(this);
        Utils.setCompoundDrawablesRelativeWithIntrinsicBounds(button, pdfDrawableLeft, null, null, null);
        button.setBackgroundResource(R.drawable.concours_pdf_but_bg);
        button.setText(label);
        button.setTextColor(ContextCompat.getColor(this, R.color.app_red));
        FontManager.getInstance().setRobotoNormalFont(button);

        button.setTag(fileLink);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pdfLink = (String) v.getTag();
                Timber.d("pdfLink: " + pdfLink);
                mMyPDFHelper.showPdf(Constants.FILES_BASE_URL + pdfLink.trim());
            }
        });
        return button;
    }

    private void setContactContent() {
        // hide starts true and is ANDed with each field's result, so the wrapper disappears only
        // when every field was hidden: an empty name (true) with an email present (false) gives
        // false and the section stays.
        boolean hide = true;
        hide &= setFieldText(contactNameV, Utils.getString(mItem.contactName), "");
        hide &= setFieldText(contactV, Utils.getString(mItem.email), "");

        if (hide) findViewById(R.id.contact_wrapper).setVisibility(View.GONE);
    }

    private void setDateContent() {
        boolean hide = true;
        // Empty dates hide both the label and the value.
        hide &= setFieldTextWithLabel(datePublicationLbl, datePublicationV, Utils.getString(mItem.datePublication));
        hide &= setFieldTextWithLabel(dateDelaiLbl, dateDelaiV, Utils.getString(mItem.dateDepot));
        hide &= setFieldTextWithLabel(dateLbl, dateV, Utils.getString(mItem.dateConcour));

        if (hide) findViewById(R.id.date_wrapper).setVisibility(View.GONE);
    }

    private void setTopContent() {
        boolean hide = true;

        hide &= setFieldText(adminV, Utils.getString(mItem.getAdministration(mLanguageKey)), "");
        // Grade and échelle are shown together, joined with " ~ ".
        hide &= setFieldText(gradeV, Utils.join(" ~ ", Utils.getString(mItem.getGrade(mLanguageKey)), Utils.getString(mItem.getEchelle(mLanguageKey))), "");
        hide &= setFieldText(detailV, Utils.getString(mItem.getDetail(mLanguageKey)), "");

        // The salary is followed by the DH string.
        hide &= setFieldText(salaireV, Utils.getString(mItem.salaire), getString(R.string.DH));
        // Exactly 1 takes the singular, anything else the plural; 0 becomes an empty value so the
        // field is hidden, while 3 shows "3 " plus the plural word.
        String nbPostesStr = getString(mItem.nbPostes == 1? R.string.poste : R.string.postes);
        hide &= setFieldText(nbPosteV, mItem.nbPostes!=0 ? ""+mItem.nbPostes :"", " "+nbPostesStr);

        if (hide)
            findViewById(R.id.top_wrapper).setVisibility(View.GONE);
    }

    /**
     * Returns true when the field was hidden; an empty value or "-" counts as none, otherwise the
     * postfix is appended. Hiding only sets GONE and the other branch never sets the view visible
     * again.
     */
    private boolean setFieldText(TextView textView, String value, String postfix) {
        boolean hide;
        if (TextUtils.isEmpty(value) || "-".equals(value)) {
            textView.setVisibility(View.GONE);
            hide = true;
        } else {
            textView.setText(value+postfix);
            hide = false;
        }
        return hide;
    }

    /**
     * Unlike setFieldText, a "-" value is displayed as it is; only an empty value hides the label
     * and value pair.
     */
    private boolean setFieldTextWithLabel(TextView label, TextView value, String valueStr) {
        boolean hide;
        if (TextUtils.isEmpty(valueStr)) {
            value.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            hide = true;
        } else {
            value.setText(valueStr);
            hide = false;
        }
        return hide;
    }

    private void applyFont(TextView... textViews) {
        for (TextView textView : textViews) {
            FontManager.getInstance().setRobotoNormalFont(textView);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared on every call so the follow entry matches the current state after each
        // invalidateOptionsMenu.
        menu.clear();

        // No entries while there is no item or a URI load is still pending.
        if (mItem == null || hideOptionsMenu)
            return super.onPrepareOptionsMenu(menu);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.partager)
                        .setIcon(R.drawable.ic_share)
                , MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Both branches share the MENU_LIKE id, so one handler toggles; label and icon depend on
        // whether the item is in the local followed store.
        if (mItem.isConcours && !alreadyFollowed()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_LIKE, Menu.NONE, R.string.suivre)
                            .setIcon(R.drawable.ic_star_border)
                    , MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (mItem.isConcours && alreadyFollowed()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_LIKE, Menu.NONE, R.string.dont_follow)
                            .setIcon(R.drawable.ic_star_full)
                    , MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The followed state comes only from the local MyConcours store, looked up by item id, not
     * from the server.
     */
    private boolean alreadyFollowed() {
        return mItem != null && MyConcours.getConcours(mItem.id) != null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The PDF helper's state is saved and restored alongside the activity's own.
        mMyPDFHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mMyPDFHelper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SHARE:
                share();
                break;

            // Toggles follow state, then falls through to the superclass result.
            case MENU_LIKE:
                AddToFavorite();
                break;

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the PDF helper after the superclass handles them.
        mMyPDFHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Builds SHARE_BASE_URL followed by "concour" or "emploi", a slash and the id; a concours
        // with id 42 shares the base URL plus "concour/42".
        sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.FRENCH, Constants.SHARE_BASE_URL + "%s/%s", mItem.isConcours ? "concour":"emploi", mItem.id));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.partager_via)));
    }

    private void AddToFavorite() {

        // Logged in, the follow state decides between add and remove; otherwise a dialog offers to
        // sign in.
        if (PreferencesHelper.isLogged()) {
            if (!alreadyFollowed()) {
                doAddToFavorite();
            } else {
                doRemoveFromFavorite();
            }
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.login_first)).setPositiveButton(getString(R.string.se_connecter), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Opens LastAnnouncementsActivity on the nav_espace entry with this
                            // concours id, then finishes this screen.
                            Intent i = new Intent(ConcoursDetailActivity.this, LastAnnouncementsActivity.class);
                            i.putExtra(CURRENT_PAGE_ID, R.id.nav_espace);
                            i.putExtra("idConcour", mItem.id);
                            startActivity(i);

                            finish();
                        }
                    }
            ).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            ).show();

        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Add the selected concours to the user favorite ("suivi")
     */
    private void doAddToFavorite() {
        RequestParams params = new RequestParams();

        // Assumes a current user exists, which the login check in AddToFavorite precedes.
        User currentUser = User.currentUser();
        params.put("idCandidat", currentUser.getId());
        params.put("idConcour", mItem.id);

        showProgressDialog("");
        ApiService service = ServiceGenerator.createService(ApiService.class);
        service.favorite(currentUser.getToken(), mItem.id, currentUser.getId())
                .enqueue(new Callback<ma.emploispublic.mobile.models.Response<LoginResponse>>() {
                    @Override
                    public void onResponse(Call<ma.emploispublic.mobile.models.Response<LoginResponse>> call, retrofit2.Response<ma.emploispublic.mobile.models.Response<LoginResponse>> response) {
                        hideProgressDialog();

                        // Success needs both an HTTP success and a valid API header in the body;
                        // any other response only dismisses the progress dialog, without a
                        // message.
                        if (response.isSuccessful() && validateAPIResponse(response.body().getHeader(), getBaseContext())){
                            Toast.makeText(ConcoursDetailActivity.this, R.string.concours_successful_added, Toast.LENGTH_LONG).show();
                            if (mConcours != null) { // in case of the user follow->dont_follow->follow
                                MyConcours.saveConcours(mConcours);
                                mConcours = null;
                            } else { // new one
                                MyConcours.insertConcours(mItem);
                            }

                            // Rebuilds the menu so the star shows the new followed state.
                            invalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<LoginResponse>> call, Throwable t) {
                        hideProgressDialog();
                        showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
                    }
                });
    }

    /**
     * Delete the selected concours in the user favorite ("suivi")
     */
    private void doRemoveFromFavorite() {
        User currentUser = User.currentUser();
        showProgressDialog("");

        ApiService service = ServiceGenerator.createService(ApiService.class);
        service.removeFavorite(currentUser.getToken(), mItem.id, currentUser.getId())
                .enqueue(new Callback<ma.emploispublic.mobile.models.Response<LoginResponse>>() {
                    @Override
                    public void onResponse(Call<ma.emploispublic.mobile.models.Response<LoginResponse>> call, retrofit2.Response<ma.emploispublic.mobile.models.Response<LoginResponse>> response) {
                        hideProgressDialog();

                        if (response.isSuccessful() && validateAPIResponse(response.body().getHeader(), getBaseContext())){
                            Toast.makeText(ConcoursDetailActivity.this, R.string.concours_successful_deleted, Toast.LENGTH_LONG).show();
                            // The local record is kept in mConcours before deletion so a later
                            // follow can restore it.
                            mConcours = MyConcours.getConcours(mItem.id);
                            MyConcours.deleteConcours(mItem.id);
                            invalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onFailure(Call<ma.emploispublic.mobile.models.Response<LoginResponse>> call, Throwable t) {
                        hideProgressDialog();
                        // Network failures keep the previous followed state and only show a retry
                        // message.
                        showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
                    }
                });
    }
}
