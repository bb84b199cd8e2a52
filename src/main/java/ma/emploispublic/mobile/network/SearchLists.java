/*
 * Runs a fixed sequence of blocking Retrofit calls and writes each result into the local store
 * through DatabaseHelper.createOrUpdate. Five plain list endpoints go through store, which fetches
 * and then stores item by item. The inscription-detail call returns one object whose lists are
 * stored the same way, and whose domains are split into Domaine rows and their specialities. A
 * failed list call skips only its own list, because fetch logs and returns null and the following
 * calls still run.
 */
package ma.emploispublic.mobile.network;

import java.io.IOException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.models.DomaineSpecialities;
import ma.emploispublic.mobile.models.Domaine;
import ma.emploispublic.mobile.models.InscriptionDetail;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.Specialite;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Fetches the reference lists that the forms offer and stores them locally. The calls block, so
 * syncSearchLists must run off the main thread.
 */
public class SearchLists {

    /**
     * Built once per instance; every call of a sync goes through this one service.
     */
    private final ApiService mService = ServiceGenerator.createService(ApiService.class);

    public static SearchLists newInstance() {
        return new SearchLists();
    }

    public void syncSearchLists() {
        store(mService.getAdministrations());
        store(mService.getCorps());
        store(mService.getGrades());
        store(mService.getEchelles());
        store(mService.getTypeEmploi());

        // The cast holds for the inscription-detail call's results. A null from fetch, whether
        // from a failure, an error status or an empty body, ends the sync before any detail list
        // is stored.
        InscriptionDetail detail = (InscriptionDetail) fetch(mService.getInscriptionDetail());
        if (detail == null) return;
        storeAll(detail.getNiveau());
        storeAll(detail.getPays());
        storeAll(detail.getProvinces());
        storeAll(detail.getAges());
        storeAll(detail.getTypes_etablissements());
        // Without specialities the sync ends here; the detail lists above have already been
        // stored.
        if (detail.getSpecialites() == null) return;
        // Each domain is stored with its specialities, which keep the domain's id.
        for (DomaineSpecialities domaine : detail.getSpecialites()) {
            DatabaseHelper.getInstance().createOrUpdate(new Domaine(domaine.getId_domaine(),
                    domaine.getLib_domaine_ar(), domaine.getLib_domaine_fr()));
            if (domaine.getSpecialites() == null) continue;
            for (Specialite specialite : domaine.getSpecialites()) {
                specialite.setDomaineId(domaine.getId_domaine());
                DatabaseHelper.getInstance().createOrUpdate(specialite);
            }
        }
    }

    private void store(Call<? extends Response<? extends List<?>>> call) {
        // The cast to List relies on each call passed here returning a list of results. A null
        // from fetch is passed on, and storeAll ignores it.
        storeAll((List<?>) fetch(call));
    }

    private void storeAll(List<?> models) {
        if (models == null) return;
        for (Object model : models) {
            DatabaseHelper.getInstance().createOrUpdate(model);
        }
    }

    /**
     * The results of a successful answer, or null.
     */
    private Object fetch(Call<? extends Response<?>> call) {
        try {
            retrofit2.Response<? extends Response<?>> response = call.execute();
            // Only the HTTP status and the presence of a body are checked, not the API header. A
            // non-2xx status or an empty body gives null, just as an exception does.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().getResults();
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught as well, so a runtime failure in one call, such as a
            // parse error, is logged with the request URL and does not stop the rest of the sync.
            Timber.e(e, "syncSearchLists %s", call.request().url());
        }
        return null;
    }
}
