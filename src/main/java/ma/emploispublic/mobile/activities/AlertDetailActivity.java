/*
 * Screen for creating a new job alert or editing an existing one passed in the intent. The first
 * field picks the announcement type ("Concours" or "EmploiSuperieur"); that choice loads either
 * the corps list or the job-type list into the second field. Picking an entry in a list writes the
 * type or the selected id into the shared mAlertItem. On save, both fields must contain text; the
 * alert is then created when it has no id or edited when it has one, through the Retrofit
 * ApiService. A successful reply closes the screen, and any failure shows an error dialog.
 */
package ma.emploispublic.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.adapters.BaseSearchAdapter;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.Corps;
import ma.emploispublic.mobile.models.TypeEmploi;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;
import ma.emploispublic.mobile.views.MyAutoCompleteTextView;
import ma.emploispublic.mobile.views.MySpinnerView;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class AlertDetailActivity extends BaseActivity {

    public static final String EXTRA_ITEM_KEY = "item";

    /**
     * The alert being built or edited; the item listeners set its type, idCorps and label, and
     * both save calls read from it.
     */
    private Alert mAlertItem;
    private MyAutoCompleteTextView corpsAutoCompleteV;
    private MySpinnerView typeAnnonceAutoCompleteV;
    private Button actionBut;
    private TextView typeAlert;
    /**
     * Holds exactly two entries; each id is the value sent to the server, the French name is a
     * fixed string, and the other name comes from a string resource.
     */
    private ArrayList<TypeAnnonceAdapter.TypeAnnonce> mTypeAnnonceList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View rootView = inflateChildView(R.layout.activity_alert_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FontManager.applyFont((ViewGroup)rootView);

        // A null extra means the screen was opened to create a new alert.
        mAlertItem = getIntent().getParcelableExtra(EXTRA_ITEM_KEY);

        typeAlert = rootView.findViewById(R.id.alerte_corps_lbl);
        typeAnnonceAutoCompleteV = rootView.findViewById(R.id.alerte_type_annonce);
        corpsAutoCompleteV = rootView.findViewById(R.id.alerte_corps);
        actionBut = rootView.findViewById(R.id.alert_action_but);

        actionBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                doSaveAlert();
            }
        });

        mTypeAnnonceList = new ArrayList<>();
        mTypeAnnonceList.add(new TypeAnnonceAdapter.TypeAnnonce(
                "Concours", "Concours de recrutement", getString(R.string.concours)));
        mTypeAnnonceList.add(new TypeAnnonceAdapter.TypeAnnonce(
                "EmploiSuperieur", "Emploi supérieur", getString(R.string.emploi)));

        loadTypeAnnonce();

        if (mAlertItem != null) {
            setTitle(getString(R.string.editer_alerte));
            // getItemLabel compares ids case-insensitively and returns null for an unknown type,
            // which leaves the field empty.
            typeAnnonceAutoCompleteV.setText(((BaseSearchAdapter)typeAnnonceAutoCompleteV.getAdapter())
                    .getItemLabel(mAlertItem.type));

            // Load the matching list first so the second field has an adapter to resolve idCorps.
            // Both loaders clear the field's text, so its label is set only afterwards. An unknown
            // type loads no list and leaves the field empty until a type is picked.
            if (mAlertItem.isEmploi()) {
                loadTypeEmplois();
            } else if (mAlertItem.isConcours()) {
                loadCorps();
            }

            // The adapter is still null when the stored type matched neither list, so the label
            // lookup is skipped.
            if (corpsAutoCompleteV.getAdapter() != null) {
                corpsAutoCompleteV.setText(((BaseSearchAdapter)corpsAutoCompleteV.getAdapter())
                        .getItemLabel(mAlertItem.idCorps));
            }
        } else {
            setTitle(getString(R.string.nouvelle_alerte));
            mAlertItem = new Alert();
        }

        // Focus is moved to the root view so that none of the input fields holds it when the
        // screen opens.
        rootView.requestFocus();
    }

    /**
     * An empty or null id means the server has no record of the alert yet, so it is created;
     * otherwise the existing alert is updated.
     */
    private void doSaveAlert() {
        if (!validateFields()) {
            showOkDialog(getString(R.string.erreur),
                    getString(R.string.renseigner_un_champ), null);
        } else if (TextUtils.isEmpty(mAlertItem.id)) {
            this.doCreateAlert();
        } else {
            this.doEditAlert();
        }
    }

    /**
     * Only checks that both fields contain text; it does not check which list entry, if any, was
     * picked.
     */
    private boolean validateFields() {
        return !TextUtils.isEmpty(corpsAutoCompleteV.getText())
                && !TextUtils.isEmpty(typeAnnonceAutoCompleteV.getText());
    }

    private void doEditAlert() {
        RequestParams params = this.buildRequestParams();
        params.put("id", mAlertItem.id);

        showProgressDialog("");

        final User user = User.currentUser();
        final ApiService service = ServiceGenerator.createService(ApiService.class);
        // idCorps goes into the corps slot for "Concours" or into the job-type slot for
        // "EmploiSuperieur", and the other slot is null; for type "Concours" and idCorps "7", the
        // call sends ("Concours", "7", null, id).
        service.editAlert(user.getToken(),
                user.getId(),
                mAlertItem.type,
                "Concours".equalsIgnoreCase(mAlertItem.type) ? mAlertItem.idCorps : null,
                "EmploiSuperieur".equalsIgnoreCase(mAlertItem.type) ? mAlertItem.idCorps : null,
                mAlertItem.id)
                .enqueue(new Callback<ma.emploispublic.mobile.models.Response<String>>() {
                    @Override
                    public void onResponse(
                            Call<ma.emploispublic.mobile.models.Response<String>> call,
                            retrofit2.Response<ma.emploispublic.mobile.models.Response<String>> response) {

                        Timber.d("Response %s", response);
                        hideProgressDialog();

                        // The edit counts as a success only when a body arrived and its header
                        // passes validateAPIResponse; going back then closes this screen.
                        if (response.body() != null
                                && AlertDetailActivity.validateAPIResponse(response.body().getHeader(), getBaseContext())) {
                            AlertDetailActivity.this.onBackPressed();
                        } else {
                            AlertDetailActivity.this.showOkDialog(getString(R.string.erreur),
                                    getString(R.string.erreur_reessayer), null);
                        }
                    }

                    // Retrofit calls this when no HTTP response was obtained or the reply could
                    // not be read; the progress dialog is hidden on every path before any error
                    // dialog is shown.
                    @Override
                    public void onFailure(
                            Call<ma.emploispublic.mobile.models.Response<String>> call,
                            Throwable t) {

                        hideProgressDialog();
                        AlertDetailActivity.this.showOkDialog(getString(R.string.erreur),
                                getString(R.string.erreur_reessayer), null);
                    }
                });
    }

    /**
     * Follows the same flow as doEditAlert, except that addAlert is called without an alert id.
     */
    private void doCreateAlert() {
        this.buildRequestParams();
        showProgressDialog("");

        final User user = User.currentUser();
        final ApiService service = ServiceGenerator.createService(ApiService.class);
        // The selected id is placed in the slot that matches the type, exactly as in doEditAlert.
        service.addAlert(user.getToken(),
                user.getId(),
                mAlertItem.type,
                "Concours".equalsIgnoreCase(mAlertItem.type) ? mAlertItem.idCorps : null,
                "EmploiSuperieur".equalsIgnoreCase(mAlertItem.type) ? mAlertItem.idCorps : null)
                .enqueue(new Callback<ma.emploispublic.mobile.models.Response<String>>() {
                    @Override
                    public void onResponse(
                            Call<ma.emploispublic.mobile.models.Response<String>> call,
                            retrofit2.Response<ma.emploispublic.mobile.models.Response<String>> response) {

                        Timber.d("Response %s", response);
                        hideProgressDialog();

                        if (response.body() != null
                                && AlertDetailActivity.validateAPIResponse(response.body().getHeader(), getBaseContext())) {
                            AlertDetailActivity.this.onBackPressed();
                        } else {
                            AlertDetailActivity.this.showOkDialog(getString(R.string.erreur),
                                    getString(R.string.erreur_reessayer), null);
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<ma.emploispublic.mobile.models.Response<String>> call, Throwable t) {
                        hideProgressDialog();
                        AlertDetailActivity.this.showOkDialog(getString(R.string.erreur),
                                getString(R.string.erreur_reessayer), null);
                    }
                });
    }

    /**
     * Maps the alert to form keys: idCandidat and typeAnnonces are always set, then idCorps goes
     * under "typeEmploi" for "EmploiSuperieur" or under "corps" for "Concours"; any other type
     * adds neither key.
     */
    private RequestParams buildRequestParams() {
        final User user = User.currentUser();
        final RequestParams params = new RequestParams();
        params.put("idCandidat", user.getId());
        params.put("typeAnnonces", mAlertItem.type);

        if ("EmploiSuperieur".equalsIgnoreCase(mAlertItem.type)) {
            params.put("typeEmploi", mAlertItem.idCorps);
        } else if ("Concours".equalsIgnoreCase(mAlertItem.type)) {
            params.put("corps", mAlertItem.idCorps);
        }

        return params;
    }

    /**
     * Only a choice in this field decides which list the second field shows; the item listener
     * swaps that list whenever the type changes.
     */
    private void loadTypeAnnonce() {
        final TypeAnnonceAdapter adapter = new TypeAnnonceAdapter(this,
                android.R.layout.simple_list_item_1, mTypeAnnonceList);

        typeAnnonceAutoCompleteV.setAdapter(adapter);
        typeAnnonceAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final TypeAnnonceAdapter.TypeAnnonce item = (TypeAnnonceAdapter.TypeAnnonce)adapterView.getItemAtPosition(i);
                Timber.d("Item %s at %d selected", item, i);

                // The type is stored in its canonical spelling whatever the letter case of the
                // item id, which keeps the later equalsIgnoreCase checks and the server value
                // consistent.
                if ("Concours".equalsIgnoreCase(item.id)) {
                    mAlertItem.type = "Concours";
                    loadCorps();
                } else if ("EmploiSuperieur".equalsIgnoreCase(item.id)) {
                    mAlertItem.type = "EmploiSuperieur";
                    loadTypeEmplois();
                } else {
                    // For an unrecognised item only the generic hint and label are shown, and no
                    // list is loaded.
                    corpsAutoCompleteV.setHint(getResources().getString(R.string.corp_type_poste));
                    typeAlert.setText(getResources().getString(R.string.corp_type_poste));
                }
            }
        });
    }

    /**
     * Puts the corps list behind the second field and relabels it; the field text is cleared first
     * so a label from the job-type list is not left behind.
     */
    private void loadCorps() {
        corpsAutoCompleteV.setText("");

        final List<Corps> corpsList = Corps.getAllCorps();
        final CorpsAdapter adapter = new CorpsAdapter(this,
                android.R.layout.simple_list_item_1, corpsList);

        corpsAutoCompleteV.setHint(getResources().getString(R.string.corps));
        typeAlert.setText(getResources().getString(R.string.corps));
        corpsAutoCompleteV.setAdapter(adapter);
        corpsAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Corps item = (Corps)adapterView.getItemAtPosition(i);
                Timber.d("Item %s at %d selected", item, i);
                // The id picked here is what both save calls send for a "Concours" alert.
                mAlertItem.idCorps = item.getId();
                setAlertCorps(((CorpsAdapter)adapterView.getAdapter())
                        .getItemLabel(item.getId()));
            }
        });
    }

    /**
     * Same as loadCorps, but with the job-type list and its labels.
     */
    private void loadTypeEmplois() {
        corpsAutoCompleteV.setText("");

        List<TypeEmploi> typeEmploiList = TypeEmploi.getAllTypeEmplois();
        final TypeEmploiAdapter adapter = new TypeEmploiAdapter(this,
                android.R.layout.simple_list_item_1, typeEmploiList);
        corpsAutoCompleteV.setHint(getResources().getString(R.string.type_poste));
        typeAlert.setText(getResources().getString(R.string.type_poste));
        corpsAutoCompleteV.setAdapter(adapter);

        corpsAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TypeEmploi item = (TypeEmploi)adapterView.getItemAtPosition(i);
                Timber.d("Item %s at %d selected", item, i);
                // For an "EmploiSuperieur" alert, this id is sent as the job type.
                mAlertItem.idCorps = item.getId();
                setAlertCorps(((TypeEmploiAdapter)adapterView.getAdapter())
                        .getItemLabel(item.getId()));
            }
        });
    }

    /**
     * Stores the label only in the field for the current language: "fr" fills corpsFr and any
     * other language fills corpsAr.
     */
    private void setAlertCorps(final String corpsLabel) {
        if ("fr".equals(PreferencesHelper.getCurrentLanguage())) {
            mAlertItem.corpsFr = corpsLabel;
        } else {
            mAlertItem.corpsAr = corpsLabel;
        }
    }

    /**
     * The home arrow enabled in onCreate behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Each adapter here resolves a stored id to its display label for the current language.
     */
    protected static class TypeEmploiAdapter extends BaseSearchAdapter {

        public TypeEmploiAdapter(Context context, int resource, List<TypeEmploi> data) {
            super(context, resource, data);
        }

        @Override
        public String getItemLabel(final String cat_id) {
            if (cat_id != null) {
                for (TypeEmploi typeEmploi : (List<TypeEmploi>) mData) {
                    if (cat_id.equalsIgnoreCase(typeEmploi.getId())) {
                        return this.getLabel(typeEmploi);
                    }
                }
            }

            return null;
        }

        @Override
        public String getLabel(final Object item) {
            final TypeEmploi typeEmploi = (TypeEmploi)item;
            // isFrench chooses between the French and the Arabic name.
            return this.isFrench() ? typeEmploi.getNameFr() : typeEmploi.getNameAr();
        }
    }

    protected static class CorpsAdapter extends BaseSearchAdapter {

        public CorpsAdapter(Context context, int resource, List<Corps> data) {
            super(context, resource, data);
        }

        @Override
        public String getItemLabel(final String cat_id) {
            if (cat_id != null) {
                for (Corps corps : (List<Corps>) mData) {
                    if (cat_id.equalsIgnoreCase(corps.getId())) {
                        return this.getLabel(corps);
                    }
                }
            }

            return null;
        }

        @Override
        public String getLabel(final Object item) {
            final Corps corps = (Corps)item;
            // Same language rule as the job-type adapter, applied to the corps names.
            return this.isFrench() ? corps.getCorps_fr() : corps.getCorps_ar();
        }
    }

    protected static class TypeAnnonceAdapter extends BaseSearchAdapter {

        public TypeAnnonceAdapter(Context context, int resource, List<TypeAnnonce> data) {
            super(context, resource, data);
        }

        @Override
        public String getItemLabel(final String typeAnnonce) {
            // Matches against the two type ids, so "concours" in any letter case resolves to the
            // Concours entry.
            if (typeAnnonce != null) {
                for (TypeAnnonce typeAnn : (List<TypeAnnonce>) mData) {
                    if (typeAnnonce.equalsIgnoreCase(typeAnn.id)) {
                        return this.getLabel(typeAnn);
                    }
                }
            }

            return null;
        }

        @Override
        public String getLabel(final Object item) {
            final TypeAnnonce typeAnnonce = (TypeAnnonce)item;
            return this.isFrench() ? typeAnnonce.name_fr : typeAnnonce.name_ar;
        }

        /**
         * A plain holder: id is the server value of the type, and the two names are the labels
         * shown for each language.
         */
        static class TypeAnnonce {
            public String id;
            public String name_fr;
            public String name_ar;

            TypeAnnonce(String id, String name_fr, String name_ar) {
                this.id = id;
                this.name_fr = name_fr;
                this.name_ar = name_ar;
            }
        }
    }
}
