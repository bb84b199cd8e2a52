package ma.emploispublic.mobile.tasks;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class UserTask {

    /**
     * Sends both flags as 1 or 0 with the current user's token and id; local settings change only
     * after the server accepts them.
     */
    public static void updateNotificationSettings(final boolean emailOn, final boolean pushOn) {

        final User user = User.currentUser();
        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<Response<String>> call = apiService.updateNotificationSettings(user.getToken(), emailOn?1:0, pushOn?1:0, user.getId());
        call.enqueue(new Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                // An error status leaves the local settings as they were.
                if (response.isSuccessful()) User.updateNotificationSettings(emailOn, pushOn);
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                // Failures are logged and reported only; the caller gets no signal.
                Timber.e(t, "updateNotificationSettings.onFailure");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }
}
