/*
 * Starts two independent requests for the current user, both using its token. The followed
 * concours are fetched asynchronously with enqueue and merged into MyConcours in the callback,
 * while the alerts are handed to AlertsRequests. sync returns at once without waiting for either
 * answer.
 */
package ma.emploispublic.mobile.network;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ma.emploispublic.mobile.MFPApplication;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Brings the signed-in user's followed concours and alerts into the local store. Does nothing
 * while nobody is signed in.
 */
public class SyncUserDataRequests {

    public void sync() {
        final User user = User.currentUser();
        // A null from User.currentUser() stops the method before any request is made.
        if (user == null) return;

        ServiceGenerator.createService(ApiService.class).getMyConcours(user.getToken(), user.getId())
                .enqueue(new Callback<Response<List<Item>>>() {
                    @Override
                    public void onResponse(Call<Response<List<Item>>> call, retrofit2.Response<Response<List<Item>>> response) {
                        // A bad status, an empty body, a nonzero API error or null results all
                        // leave the local list as it is, so a failed answer never deletes any
                        // followed concours.
                        if (!response.isSuccessful() || response.body() == null
                                || !BaseActivity.validateAPIResponse(response.body().getHeader(), MFPApplication.getInstance())
                                || response.body().getResults() == null) {
                            return;
                        }
                        // The server's list replaces the local one.
                        Set<String> ids = new HashSet<>();
                        for (Item concours : response.body().getResults()) {
                            MyConcours.insertConcours(concours);
                            // Ids are collected during the inserts so deleteConcoursNotIn can drop
                            // the local rows the server no longer lists. For example, server ids
                            // {101, 103} keep those two and remove a local 102.
                            ids.add(concours.id);
                        }
                        MyConcours.deleteConcoursNotIn(ids);
                    }

                    @Override
                    public void onFailure(Call<Response<List<Item>>> call, Throwable t) {
                        // A network failure is only logged; nothing local changes.
                        Timber.e(t, "sync my concours");
                    }
                });

        // Starts right after the concours request is queued, not after its answer.
        AlertsRequests.refreshAlerts(user.getToken(), null, MFPApplication.getInstance());
    }
}
