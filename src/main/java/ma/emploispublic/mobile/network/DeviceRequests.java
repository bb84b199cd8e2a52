/*
 * Registers this install's Firebase push token with the server, or updates it. The constructor
 * captures the device id, the locale, the app version name and the current user id once per
 * instance. registerOrUpdateDevice chooses a POST registration when no server device id is saved
 * and a PUT update when one is. A successful registration stores the returned id through
 * PreferencesHelper, so later calls take the update path.
 */
package ma.emploispublic.mobile.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import ma.emploispublic.mobile.MFPApplication;
import ma.emploispublic.mobile.common.Device;
import ma.emploispublic.mobile.common.LocaleHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.PushResponse;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class DeviceRequests {
    private String uid;
    private String lang;
    private String version;
    private String user;

    /**
     * Values are fixed at construction, so a new instance is needed to send a different user id.
     * If the package lookup fails, version stays null and Retrofit leaves that query parameter
     * out.
     */
    DeviceRequests() {
        Context context = MFPApplication.getInstance();
        uid = Device.getDevice().getDeviceId(context);
        lang = LocaleHelper.getInstance().getLocale();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception ex) {
            Timber.e(ex, "");
        }

        User currentUser = User.currentUser();
        if (currentUser != null) {
            user = currentUser.getId();
        } else {
            user = "";
        }
    }

    public static DeviceRequests newInstance() {
        return new DeviceRequests();
    }

    public void registerOrUpdateDevice() {

        // The Firebase token can be missing before one has been issued; in that case nothing is
        // sent and no state changes.
        String token = FirebaseInstanceId.getInstance().getToken();

        if (TextUtils.isEmpty(token)) {
            return;
        }

        String deviceId = PreferencesHelper.deviceId();

        // Branches on whether a server device id was saved from an earlier successful
        // registration.
        if (TextUtils.isEmpty(deviceId)) {
            //register device
            registerDevice(token);
        } else {
            updateDevice(token);
        }
    }

    private void registerDevice(String token) {

        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        Call<Response<PushResponse>> callAsync = apiService.sendDeviceData(token,
                uid,
                "android",
                lang,
                version,
                user);

        callAsync.enqueue(new Callback<Response<PushResponse>>() {
            @Override
            public void onResponse(Call<Response<PushResponse>> call, retrofit2.Response<Response<PushResponse>> response) {
                // Checks the body before storing the id returned in its results, so later calls go
                // through updateDevice.
                if (response.isSuccessful() && response.body() != null) {
                    PreferencesHelper.setDeviceId(response.body().getResults().getId());
                }
            }

            @Override
            public void onFailure(Call<Response<PushResponse>> call, Throwable thr) {
                // Failures are only logged, and no id is saved, so the next call to
                // registerOrUpdateDevice tries registration again.
                Log.e("Device register failed", "" + thr.getMessage());
            }
        });
    }

    /**
     * Re-reads the saved device id instead of taking it from the caller; it fills the {id} path
     * segment of the PUT.
     */
    private void updateDevice(String token) {
        String deviceId = PreferencesHelper.deviceId();

        ApiService apiService = ServiceGenerator.createService(ApiService.class);

        Call<Response<PushResponse>> callAsync = apiService.updateDeviceData(deviceId,
                token,
                uid,
                "android",
                lang,
                version,
                user);

        callAsync.enqueue(new Callback<Response<PushResponse>>() {
            @Override
            public void onResponse(Call<Response<PushResponse>> call, retrofit2.Response<Response<PushResponse>> response) {
                // Success is only logged: the saved device id is left unchanged whether the update
                // succeeds or fails.
                if (response.isSuccessful()) {
                    Log.d("Device update succeeded", "" + token);
                }
            }

            @Override
            public void onFailure(Call<Response<PushResponse>> call, Throwable thr) {
                Log.e("Device update failed", "" + thr.getMessage());
            }
        });
    }
}
