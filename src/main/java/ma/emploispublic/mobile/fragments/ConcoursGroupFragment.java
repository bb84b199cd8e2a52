/*
 * Shows a swipe-refreshable list of grouped counts read from one relative endpoint set in the
 * arguments. onCreateView builds the RecyclerView and a ConcoursGroupAdapter configured from the
 * arguments. onActivityCreated resolves the endpoint and the current language, then fetches
 * through Retrofit when connected; when offline it shows the JSON array last cached in preferences
 * under the endpoint string. Both paths turn each result into an adapter item titled in the
 * current language, sort the items by title ignoring case and replace the adapter data. A
 * successful fetch is cached under the same key, and every Retrofit reply or failure stops the
 * refresh indicator.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.adapters.ConcoursGroupAdapter;
import ma.emploispublic.mobile.common.MyRestClient;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

import timber.log.Timber;

public class ConcoursGroupFragment extends BaseFragment {

    /**
     * Language key used to build localized field names. It is set in onActivityCreated, so results
     * cannot be converted to items before then.
     */
    protected String mLanguageKey;

    public static final String ENDPOINT = "endpoint";
    public static final String SEARCH_KEY = "searchKey";
    public static final String ITEM_LAYOUT_ID = "itemLayoutId";
    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    /**
     * Serves as both the request path and the cache key; it keeps this default when the endpoint
     * argument is missing or empty.
     */
    private String mEndpoint = "concours.json?next=%d";

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ConcoursGroupAdapter mAdapter;



    private SwipeRefreshLayout mSwipeRefreshLayout;

    public ConcoursGroupFragment() {
    }

    /**
     * The endpoint drives fetching and caching, while the layout, search key and resource name go
     * only to the adapter.
     */
    public static Fragment newInstance(String endpoint, int itemLayoutId, String searchKey, String resourceName){
        Fragment fragment = new ConcoursGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ENDPOINT, endpoint);
        bundle.putInt(ITEM_LAYOUT_ID, itemLayoutId);
        bundle.putString(SEARCH_KEY, searchKey);
        bundle.putString(RESOURCE_NAME, resourceName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_concours, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(inflater.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ConcoursGroupAdapter();
        // Arguments must have been set through newInstance, because they are read here without a
        // null check.
        Bundle args = getArguments();
        mAdapter.setItemLayoutId(args.getInt(ITEM_LAYOUT_ID));
        mAdapter.setBaseSearchQuery(args.getString(SEARCH_KEY));
        mAdapter.setResourceName(args.getString(RESOURCE_NAME));
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh starts a new fetch, and either Retrofit callback clears
                        // the indicator.
                        refreshConcours(1);
                    }
                }
        );
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null)
            mEndpoint = TextUtils.isEmpty(bundle.getString(ENDPOINT)) ? mEndpoint : bundle.getString(ENDPOINT);
        BaseActivity activity = (BaseActivity) getActivity();
        // The host must be a BaseActivity; the activity is attached at this point in the
        // lifecycle.
        mLanguageKey = activity.getCurrentLanguage();

        // isConnected reports true while the fragment is detached. When offline, the list shows
        // only cached data and no network call is made.
        if (isConnected())
            refreshConcours(1);
        else {
            loadFromCacheIfExist();
        }
    }

    private void loadFromCacheIfExist() {
        // Nothing is shown when no entry exists for this endpoint. A malformed entry is only
        // logged, and the list stays as it was.
        String cachedData = PreferencesHelper.getStringPreference(mEndpoint, null);
        if (!TextUtils.isEmpty(cachedData)){
            try {
                JSONArray results = new JSONArray(cachedData);
                populateAdapter(results);
            } catch (JSONException e) {
                Timber.e(e, "");
            }
        }
    }

    private AsyncHttpResponseHandler refreshJsonHttpHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            mSwipeRefreshLayout.setRefreshing(false);
            JSONObject header = response.optJSONObject("header");
            if (header != null) {
                int error = header.optInt("error", 1);
                if (error == 0){
                    JSONArray results = response.optJSONArray("results");
                    if (results == null)
                        return;
                    populateAdapter(results);
                    cacheData(results);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            mSwipeRefreshLayout.setRefreshing(false);
            Timber.e(throwable, "");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            mSwipeRefreshLayout.setRefreshing(false);
            Timber.e(throwable, "");
        }
    };

    /**
     * Builds one item per array entry, sorts the items and hands them to the adapter. An empty
     * array leaves the adapter's previous data in place.
     */
    private void populateAdapter(JSONArray results) {
        List<ConcoursGroupAdapter.Item> data = new ArrayList<>();
        int size = results.length();
        for (int i=0; i < size; i++){
            JSONObject jsonItem = results.optJSONObject(i);
            data.add(getItem(jsonItem));
        }
        if (!data.isEmpty()) {
            Collections.sort(data, new Comparator<ConcoursGroupAdapter.Item>() {
                @Override
                public int compare(ConcoursGroupAdapter.Item item, ConcoursGroupAdapter.Item t1) {
                    // Null items and null titles are placed first. Otherwise the order ignores
                    // case, so "beta" sorts after "Alpha".
                    if (item == null || item.title == null)
                        return -1;

                    if (t1 == null || t1.title == null)
                        return 1;

                    return item.title.compareToIgnoreCase(t1.title);
                }
            });
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts Retrofit models to adapter items, sorts them by title ignoring case and replaces
     * the adapter data. The update is skipped when the list is empty.
     */
    private void populateAdapter(List<Item> results) {
        Log.d("watch->Adapter", "entred");
        List<ConcoursGroupAdapter.Item> data = new ArrayList<>();

        int size = results.size();
        Log.d("watch-> Items size",size+"");
        for (int i = 0; i < size; i++) {
            data.add(getItem(results.get(i)));
        }
        if (!data.isEmpty()) {
            Collections.sort(data, new Comparator<ConcoursGroupAdapter.Item>() {
                @Override
                public int compare(ConcoursGroupAdapter.Item item, ConcoursGroupAdapter.Item t1) {
                    if (item == null || item.title == null)
                        return -1;

                    if (t1 == null || t1.title == null)
                        return 1;

                    return item.title.compareToIgnoreCase(t1.title);
                }
            });
            Log.d("watch-> data size",data.size()+"");
            // data is non-empty inside this branch, so index 0 exists.
            Log.d("first Item", "" + data.get(0).title);
            mAdapter.setData(data);
            mAdapter.notifyDataSetChanged();
        }



    }

    private void cacheData(JSONArray results) {
        PreferencesHelper.setPreference(mEndpoint, results.toString());
    }

    /**
     * Overwrites any earlier entry stored under this endpoint.
     */
    private void cacheData(List<Item> results) {
        Log.d("watch->cache", "entred");
        // Stored as the JSON array that loadFromCacheIfExist reads back.
        PreferencesHelper.setPreference(mEndpoint, new Gson().toJson(results));
    }

    /**
     * The title falls back from the administration name to the grade name to the type name, each
     * in the current language. The count falls back from nbConcours to nbEmplois. For example, an
     * item with no administration name but a grade name gets the grade name as its title.
     */
    protected ConcoursGroupAdapter.Item getItem(Item item) {
        String title;
        ConcoursGroupAdapter.Item result = new ConcoursGroupAdapter.Item();

        title = item.getAdministration(mLanguageKey);
        if (title == null || TextUtils.isEmpty(title)) {
            title = item.getGrade(mLanguageKey);
        }
        if (title == null || TextUtils.isEmpty(title)) {
            title = item.getType(mLanguageKey);
        }
        result.title = title;

        result.id = item.getId();

        result.number = item.getNbConcours();
        if (TextUtils.isEmpty(result.number))
            result.number = item.getNbEmplois();

        return result;
    }

    /**
     * Applies the same fallbacks to raw JSON: with language key k, the keys tried are
     * administration_k, then grade_k, then type_k. optString returns an empty string for a missing
     * key, which the emptiness checks treat as absent.
     */
    protected ConcoursGroupAdapter.Item getItem(JSONObject jsonItem) {
        ConcoursGroupAdapter.Item item = new ConcoursGroupAdapter.Item();
        String field = jsonItem.optString("administration_" + mLanguageKey);
        if (TextUtils.isEmpty(field)) {
            field = jsonItem.optString("grade_" + mLanguageKey);
        }
        if (TextUtils.isEmpty(field)) {
            field = jsonItem.optString("type_" + mLanguageKey);
        }

        item.title = field;

        field = jsonItem.optString("nbConcours");
        if (TextUtils.isEmpty(field)){
            field = jsonItem.optString("nbEmplois");
        }
        item.number = field;

        // The id is read as a string, so a missing id becomes an empty string.
        item.id = jsonItem.optString("id");

        return item;
    }


    /**
     * Exposes the resolved endpoint, after the argument fallback, to subclasses.
     */
    protected String getEndpoint() {
        return mEndpoint;
    }

    private void refreshConcours(int page){

        // mEndpoint is relative, so it is joined to the client base URL here.
        String endpoint = MyRestClient.BASE_URL + mEndpoint;
        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        Call<Response<List<Item>>> call = apiService.getGroup(endpoint);

        // The call runs asynchronously, and Retrofit on Android delivers the callbacks on the main
        // thread, so they touch views directly.
        call.enqueue(new retrofit2.Callback<Response<List<Item>>>() {
            @Override
            public void onResponse(Call<Response<List<Item>>> call, retrofit2.Response<Response<List<Item>>> response) {

                // Cleared before any check, so the indicator stops even on HTTP errors or an error
                // header.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful() && response.body() != null) {
                    // Only a header error of 0 counts as success; any other value leaves the list
                    // and the cache unchanged.
                    if (response.body().getHeader().getError() == 0) { //Success
                        List<Item> results = response.body().getResults();
                        // A successful reply without results also leaves the list and the cache
                        // unchanged.
                        if (results == null)
                            return;

                        Log.d("watch->response",mEndpoint);
                        Log.d("watch->response size",response.body().getResults().size()+"");
                        populateAdapter(response.body().getResults());
                        // Caching after display means a later offline start shows this same result
                        // set.
                        cacheData(response.body().getResults());
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<List<Item>>> call, Throwable t) {
                // Failures are only logged, and the list keeps whatever it showed before.
                mSwipeRefreshLayout.setRefreshing(false);
                Log.d("ConcoursRefresh failed", "", t);
            }
        });
    }


}
