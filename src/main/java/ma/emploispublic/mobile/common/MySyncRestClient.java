/*
 * Mirrors MyRestClient's URL prefixing and token header but wraps a SyncHttpClient, which runs
 * each request on the calling thread, so the handler has been called by the time a method returns.
 * It reuses MyRestClient.BASE_URL, sets no redirect option and logs nothing.
 */
package ma.emploispublic.mobile.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import ma.emploispublic.mobile.models.User;

import org.apache.http.Header;

import timber.log.Timber;

public class MySyncRestClient {
    private static final String BASE_URL = MyRestClient.BASE_URL;
    public static final int SOCKET_TIMEOUT = 30000;

    /**
     * Typed as AsyncHttpClient because SyncHttpClient extends it; only the constructor picks the
     * synchronous subclass.
     */
    private AsyncHttpClient mSynHttpClient;

    private static MySyncRestClient sInstance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static MySyncRestClient getInstance() {
        if (sInstance == null) {
            sInstance = new MySyncRestClient();
        }
        return sInstance;
    }

    /**
     * Adds the token only if a user is current now; authUserRequest covers a user set later.
     */
    public MySyncRestClient() {
        mSynHttpClient = new SyncHttpClient();
        final User user = User.currentUser();
        if (user != null) {
            mSynHttpClient.addHeader("X-AUTH-TOKEN", user.getToken());
        }
        mSynHttpClient.setTimeout(SOCKET_TIMEOUT);
    }

    /**
     * Without a current user, this logs at info level and leaves the headers unchanged.
     */
    public void authUserRequest() {
        final User user = User.currentUser();
        if (user != null)
            mSynHttpClient.addHeader("X-AUTH-TOKEN", user.getToken());
        else
            Timber.i("Illegal State Exception. User should never be null.");
    }

    public void get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        mSynHttpClient.get(context, getAbsoluteUrl(url), headers, params, responseHandler);
    }

    public void get(String url, ResponseHandlerInterface responseHandler) {
        mSynHttpClient.get(getAbsoluteUrl(url), responseHandler);
    }

    public void put(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        mSynHttpClient.put(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Uses url as given, with no BASE_URL prefix.
     */
    public void getFull(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        mSynHttpClient.get(context, url, headers, params, responseHandler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        mSynHttpClient.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
