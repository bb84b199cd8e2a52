/*
 * Specialises BaseConcoursEmploiFragment to list concours stored in the MyConcours table and shows
 * an empty label when the adapter has nothing. Its overrides supply the data hooks. getLocalData
 * reads every MyConcours row. The two persistData overloads turn API results, either raw JSON or
 * Items already built, into saved MyConcours rows. The JSON path also deletes stored rows whose id
 * is absent from the response, so after it the table holds exactly that response. parseMyConcours
 * is a static field-by-field JSON mapper.
 */
package ma.emploispublic.mobile.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.models.Emploi;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.MyConcours;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class MyConcoursFragment extends BaseConcoursEmploiFragment {

    /**
     * True only from onActivityCreated until the following onResume.
     */
    private boolean onActivityCreatedCalled;
    private TextView mEmptyLblV;

    public static Fragment newInstance(String endpoint) {
        Fragment fragment = new MyConcoursFragment();
        Bundle arg = new Bundle();
        arg.putString("endpoint", endpoint);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The label comes from the layout the superclass inflated, so it is looked up only after
        // super.onCreateView returns.
        mEmptyLblV = v.findViewById(R.id.tv_resultat_vide);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onActivityCreatedCalled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset after super.onResume, so the superclass's resume work on first start still sees
        // true.
        this.onActivityCreatedCalled = false;
    }

    /**
     * Reloads the local data in the background and refreshes the list with it.
     */
    private void syncMyConcours() {
        // The database query runs on the shared thread pool, so it can run alongside other
        // AsyncTasks. onPostExecute then updates the list on the main thread.
        new AsyncTask<Void, Void, List<? extends Item>>() {
            @Override
            protected List<? extends Item> doInBackground(Void... params) {
                return getLocalData();
            }

            @Override
            protected void onPostExecute(List<? extends Item> items) {
                loadDataFromDbRefresh(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    List<? extends Item> getLocalData() {
        // Starting with an empty list means a SQLException yields an empty result, not null; the
        // error is only logged.
        List<MyConcours> findResults = new ArrayList<>(0);
        try {
            findResults = DatabaseHelper.getInstance().getMyConcoursDao().queryForAll();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
        return findResults;
    }

    @Override
    protected String getDate(Item item) {
        // The date this subclass supplies for each item is its publication date.
        return item.datePublication;
    }

    @Override
    List<Item> persistData(JSONArray apiResults) {
        List<Item> listOfUpdatedItems = new ArrayList<>();
        // A null array returns an empty list and skips the deletion, so stored rows are left
        // untouched.
        if (apiResults != null) {
            //load Data locally
            Set<String> concoursIdList = new HashSet<>();
            for (int i = 0; i < apiResults.length(); i++) {
                Item mConcours = new MyConcours();
                mConcours.parse(apiResults.optJSONObject(i));
                // Ids are gathered so the rows not in this response can be removed after every
                // item is saved. Example: stored {1,2,3}, response {2,3,4} leaves rows 2, 3 and 4
                // and returns those three.
                concoursIdList.add(mConcours.id);
                mConcours.save();
                listOfUpdatedItems.add(mConcours);
            }
            MyConcours.deleteConcoursNotIn(concoursIdList);
        }

        return listOfUpdatedItems;
    }

    @Override
    List<Item> persistData(List<Item> apiResult) {
        List<Item> listOfUpdatedItems = new ArrayList<>();
        if (apiResult != null) {
            for (Item concours : apiResult) {
                // Each item is copied into a MyConcours row, the table getLocalData reads. A null
                // list gives an empty result.
                Item mc = new MyConcours();
                mc.deepCopy(concours);
                mc.save();
                listOfUpdatedItems.add(mc);
                mc.setFichiersAutres(concours.fichiersAutres);
            }
        }

        return listOfUpdatedItems;
    }

    @Override
    void notifyDataLoadEnded() {
        Timber.d("notifyDataLoadEnded called");

        // empty Label visibility
        if (!mAdapter.isEmpty()) {
            mEmptyLblV.setVisibility(View.GONE);
        } else {
            mEmptyLblV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Missing keys become "" through optString, and a missing nbPostes becomes 0 through optInt.
     * Item.buildAttachedFiles then fills the attachments from the same JSON. The result is
     * returned unsaved.
     */
    public static MyConcours parseMyConcours(JSONObject concoursJson) {
        Timber.d("parseMyConcours JSONObject: " + concoursJson);
        MyConcours concours = new MyConcours();
        concours.id = concoursJson.optString("id");
        concours.administrationFr = concoursJson.optString("administration_fr");
        concours.administrationAr = concoursJson.optString("administration_ar");
        concours.gradeFr = concoursJson.optString("grade_fr");
        concours.gradeAr = concoursJson.optString("grade_ar");
        concours.jobNameFr = concoursJson.optString("nom_poste_fr");
        concours.jobNameAr = concoursJson.optString("nom_poste_ar");
        concours.echelleFr = concoursJson.optString("echelle_fr");
        concours.echelleAr = concoursJson.optString("echelle_ar");
        concours.detailFr = concoursJson.optString("detail_fr");
        concours.detailAr = concoursJson.optString("detail_ar");
        concours.etat = concoursJson.optString("etat");
        concours.nbPostes = concoursJson.optInt("nbPostes");
        concours.email = concoursJson.optString("email");
        concours.fichierArrete = concoursJson.optString("fichierArrete");
        concours.fichierListeConvoques = concoursJson.optString("fichierListeConvoques");
        concours.fichierListeConvoquesOral = concoursJson.optString("fichierListeConvoquesOral");
        concours.fichierListeAdmis = concoursJson.optString("fichierListeAdmis");
        concours.fichierListeAttente = concoursJson.optString("fichierListeAttente");
        concours.fichierListeDesistement = concoursJson.optString("fichierListeDesistement");
        concours.dateConcour = concoursJson.optString("dateConcour");
        concours.datePublication = concoursJson.optString("datePublication");
        concours.dateDepot = concoursJson.optString("dateDepot");
        concours.dateAction = concoursJson.optString("dateAction");
        concours.salaire = concoursJson.optString("salaire");
        Item.buildAttachedFiles(concours, concoursJson);
        return concours;
    }

    @Override
    List<Item> persistEmploiData(List<Emploi> apiResult) {
        return null;
    }

    @Override
    public void onLoadMore() {
        Timber.d("onLoadMore() called");
    }
}
