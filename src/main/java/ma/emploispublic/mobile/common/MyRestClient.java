/*
 * Sends HTTP requests through one shared AsyncHttpClient, prefixing relative paths with BASE_URL,
 * while the getFull variants pass the URL unchanged. The token header is added at construction
 * when a user is already current, and authUserRequest must be called to add it for a user who
 * becomes current later.
 */
package ma.emploispublic.mobile.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import ma.emploispublic.mobile.Constants;
import ma.emploispublic.mobile.models.User;

import org.apache.http.Header;
import org.apache.http.client.params.ClientPNames;

import timber.log.Timber;

public class MyRestClient {
    /**
     * Computed once when the class loads: a server value S gives S + "api/", and the relative path
     * "offres" then becomes S + "api/offres"; when the constant is null, a fixed fallback address
     * is used.
     */
    public static final String BASE_URL = Constants.SERVER != null ? Constants.SERVER + "api/"
            : "https://portal.example/backoffice/web/app.php/api/";
    /**
     * Milliseconds, passed to setTimeout.
     */
    public static final int SOCKET_TIMEOUT = 30000;
    private static MyRestClient sInstance;
    private AsyncHttpClient mAsynHttpClient;

    /**
     * Creates the instance on the first call, so the token header reflects the user current at
     * that moment.
     */
    public static MyRestClient getInstance() {
        if (sInstance == null) {
            sInstance = new MyRestClient();
        }
        return sInstance;
    }

    /**
     * With no current user, only an info log is written and the header is left as it was.
     */
    public void authUserRequest() {
        final User user = User.currentUser();
        if (user != null)
            mAsynHttpClient.addHeader("X-AUTH-TOKEN", user.getToken());
        else
            Timber.i("Illegal State Exception. User should never be null.");
    }

    public MyRestClient() {
        mAsynHttpClient = new AsyncHttpClient();
        final User user = User.currentUser();
        if (user != null) {
            mAsynHttpClient.addHeader("X-AUTH-TOKEN", user.getToken());
        }
        mAsynHttpClient.setTimeout(SOCKET_TIMEOUT);
        // Lets redirect chains revisit a URL instead of aborting with a circular-redirect error.
        mAsynHttpClient.getHttpClient().getParams()
                .setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    }

    /**
     * The only method here that logs its request before sending.
     */
    public void get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        url = getAbsoluteUrl(url);
        logRequest(url, headers, params);
        mAsynHttpClient.get(context, url, headers, params, responseHandler);
    }

    private void logRequest(String url, Header[] headers, RequestParams params) {
        Timber.d("REQUEST: URL=%s\nHeader=%s\nRequestParams=%s", url, headers, params);
    }

    public void get(String url, ResponseHandlerInterface responseHandler) {
        mAsynHttpClient.get(getAbsoluteUrl(url), responseHandler);
    }

    public void getFull(String url, ResponseHandlerInterface responseHandler) {
        mAsynHttpClient.get(url, responseHandler);
    }


    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        mAsynHttpClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public void put(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        mAsynHttpClient.put(getAbsoluteUrl(url), params, responseHandler);
    }

    public void getFull(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        mAsynHttpClient.get(context, url, headers, params, responseHandler);
    }

    private String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
