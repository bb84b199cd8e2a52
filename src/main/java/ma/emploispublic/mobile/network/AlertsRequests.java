/*
 * Pulls the current user's alerts from the server, mirrors them into the local database, and hands
 * the stored list to a callback. refreshAlerts enqueues an asynchronous Retrofit call. A valid
 * result is converted with AlertsResponse, passed through saveAlertsLocally, which upserts each
 * alert that has an id and then prunes the others, and is finally reloaded with Alert.getAlerts
 * before the callback runs. The callback may be null.
 */
package ma.emploispublic.mobile.network;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.AlertsResponse;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class AlertsRequests {

    static public void refreshAlerts(String token, AlertsFetched callback, Context context) {

        // Relies on one stored user row being present, because currentUser returns null otherwise
        // and getId is called on the result without a check.
        User user = User.currentUser();

        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        Call<Response<List<AlertsResponse>>> callAsync = apiService.refreshAlerts(token, user.getId());

        callAsync.enqueue(new Callback<Response<List<AlertsResponse>>>() {
            @Override
            public void onResponse(Call<Response<List<AlertsResponse>>> call, retrofit2.Response<Response<List<AlertsResponse>>> response) {

                // Success needs both an HTTP 2xx and a header accepted by
                // BaseActivity.validateAPIResponse; the short-circuit means the body is read only
                // after isSuccessful. A rejection or a null results list reaches onFailure with a
                // null Throwable.
                if (response.isSuccessful() && BaseActivity.validateAPIResponse(response.body().getHeader(), context)) {
                    List<AlertsResponse> alertsResponse = response.body().getResults();
                    if (alertsResponse != null) {
                        List<Alert> alerts = AlertsResponse.alertsResponseToAlerts(alertsResponse);
                        saveAlertsLocally(alerts);
                        // Reloads from the database instead of forwarding the converted list, so
                        // the callback sees what is stored after the sync rather than the
                        // just-parsed objects.
                        alerts = Alert.getAlerts();
                        if (callback != null)
                            callback.onAlertsFetched(alerts);
                    } else if (callback != null) {
                        callback.onFailure(null);
                    }

                } else {
                    if (callback != null)
                        callback.onFailure(null);
                }
            }

            // Transport or conversion errors are logged, recorded in Crashlytics and passed to the
            // callback as the Throwable, unlike server-side rejections, which pass null.
            @Override
            public void onFailure(Call<Response<List<AlertsResponse>>> call, Throwable t) {
                Timber.e(t, "");
                FirebaseCrashlytics.getInstance().recordException(t);
                if (callback != null)
                    callback.onFailure(t);
            }
        });
    }

    /**
     * Alerts with a null id are skipped, neither saved nor added to the kept set. For example,
     * server ids 2, 4 and one null give requiredIds {2, 4}, which are handed to
     * Alert.deleteAlertNotIn after the upserts; an empty list gives an empty set.
     */
    public static void saveAlertsLocally(List<Alert> alerts) {

        Set<String> requiredIds = new HashSet<>();

        for (int i = 0; i < alerts.size(); i++) {

            Alert alert = alerts.get(i);
            if (alert.id != null) {
                requiredIds.add(alert.id);
                DatabaseHelper.getInstance().createOrUpdate(alert);
            }
        }

        Alert.deleteAlertNotIn(requiredIds);
    }

    /**
     * onFailure receives a Throwable only for call failures, and null when the server answered but
     * its response was not usable.
     */
    public interface AlertsFetched {

        void onAlertsFetched(List<Alert> alerts);

        void onFailure(Throwable ex);
    }
}
