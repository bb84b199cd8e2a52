/*
 * Shows the current user's alerts in a swipe-to-refresh list and offers a menu action to create a
 * new one. The list is filled only through the AlertsRequests.AlertsFetched callbacks.
 * refreshAlerts is called with the user's token when the activity is created, on every resume and
 * on each swipe. onAlertsFetched or onFailure then stop the spinners and hand the result to the
 * adapter. parseAlertJson is a static helper that maps one alert JSON object to an Alert.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.AlertDetailActivity;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.adapters.AlertAdapter;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.AlertsRequests;

import org.json.JSONObject;

import timber.log.Timber;

public class MesAlertesFragment extends BaseFragment implements AlertsRequests.AlertsFetched {

    /**
     * Argument key: newInstance stores the endpoint under it, and onActivityCreated reads it back.
     */
    public static final String ENDPOINT = "endpoint";
    /**
     * Id of the single menu item, given in onPrepareOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_ADD = 0;
    protected String mLanguageKey;
    private RecyclerView mRecyclerView;
    private AlertAdapter mAdapter;
    private String mEndpoint = "";
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set in onCreateView; the swipe listener, onActivityCreated and onResume all send this user's
     * token.
     */
    private User user;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public static Fragment newInstance(String endpoint) {
        Fragment fragment = new MesAlertesFragment();
        Bundle arg = new Bundle();
        arg.putString(ENDPOINT, endpoint);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_concours, container, false);

        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        mRecyclerView = v.findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(inflater.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        user = User.currentUser();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlertsRequests.refreshAlerts(user.getToken(), MesAlertesFragment.this, MesAlertesFragment.this.getContext());
            }
        });

        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the add item from being added again each time the menu is prepared.
        menu.clear();

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, MENU_ADD, Menu.NONE,
                R.string.new_alerte).setIcon(R.drawable.ic_add), MenuItem.SHOW_AS_ACTION_IF_ROOM);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ADD:
                // Opens the editor with no extras. The superclass result is still returned for
                // every item, including this one.
                startActivity(new Intent(getContext(), AlertDetailActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the fragment to be built by newInstance; without arguments, getArguments() is
        // null and this line throws.
        mEndpoint = getArguments().getString(ENDPOINT);
        // The host activity must be a BaseActivity, or this cast throws.
        mLanguageKey = ((BaseActivity) getActivity()).getCurrentLanguage();

        mAdapter = new AlertAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // start loading data
        AlertsRequests.refreshAlerts(user.getToken(), MesAlertesFragment.this, MesAlertesFragment.this.getContext());
    }

    @Override
    public void onResume() {
        // On a fresh start this is the second request, since onActivityCreated already sent one
        // just before onResume runs.
        AlertsRequests.refreshAlerts(user.getToken(), this, this.getContext());
        super.onResume();
    }

    /**
     * Replaces the adapter's whole data set and redraws every row; onFailure passes null here.
     */
    private void loadAlertsFromDb(List<Alert> dbData) {
        mAdapter.setData(dbData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the label and id from "corps" when present, else from "type_emploi"; with neither,
     * those three fields keep their Alert defaults. optString gives "" for missing keys, so
     * {"type_emploi":{"id_type_emploi":"7"}} yields idCorps "7", empty labels and an empty type.
     */
    public static Alert parseAlertJson(JSONObject json) {
        Alert alert = new Alert();
        alert.type = json.optString("type_annonces");

        JSONObject corps = json.optJSONObject("corps");
        JSONObject typeEmploi = json.optJSONObject("type_emploi");
        if (corps != null) {
            alert.corpsFr = corps.optString("corps_fr");
            alert.corpsAr = corps.optString("corps_ar");
            alert.idCorps = corps.optString("id");
        } else if (typeEmploi != null) {
            alert.corpsFr = typeEmploi.optString("lib_type_fr");
            alert.corpsAr = typeEmploi.optString("lib_type_ar");
            alert.idCorps = typeEmploi.optString("id_type_emploi");
        }

        alert.id = json.optString("id");
        return alert;
    }

    protected String getEndpoint() {
        return mEndpoint;
    }

    @Override
    public void onAlertsFetched(List<Alert> alerts) {
        Timber.e("watch-> Alerts fetched");
        hideProgressDialog();
        // Both the progress dialog and the swipe spinner are stopped, since a fetch can be started
        // from either path.
        mSwipeRefreshLayout.setRefreshing(false);

        loadAlertsFromDb(alerts);
    }

    @Override
    public void onFailure(Throwable throwable) {
        Timber.e("watch-> failure");
        hideProgressDialog();
        mSwipeRefreshLayout.setRefreshing(false);
        // On failure the list is reset with null, so any alerts shown before are dropped, not
        // kept.
        loadAlertsFromDb(null);
    }
}
