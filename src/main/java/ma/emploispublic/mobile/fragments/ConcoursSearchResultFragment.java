/*
 * Shows competition or job search results as a paged list grouped under date headers, with
 * swipe-to-refresh and load-more. After the view is built, onActivityCreated picks the endpoint
 * template and fetches page 1 through refreshConcours, and onLoadMore fetches nextPage and appends
 * it. Each result goes through parseItem, which emits a header row for today, yesterday or the raw
 * date the first time that date is seen. buildItem and add then fold rows with the same
 * administration under one header into an expandable group. The mHeaders map and the paging fields
 * endReached and nextPage are shared by every response, and a refresh clears mHeaders only when it
 * receives results.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.adapters.ConcoursAdapter;
import ma.emploispublic.mobile.common.MyRestClient;
import ma.emploispublic.mobile.models.AttachedFile;
import ma.emploispublic.mobile.models.Emploi;
import ma.emploispublic.mobile.models.Fichier;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Registered as the adapter's load-more listener in onCreateView, so onLoadMore runs when the
 * adapter asks for another page.
 */
public class ConcoursSearchResultFragment extends BaseFragment implements ConcoursAdapter.OnLoadMoreListener {

    /**
     * Argument key under which newInstance stores the endpoint template that onActivityCreated
     * reads back.
     */
    public static final String ENDPOINT = "endpoint";
    /**
     * Template formatted with a page number, so page 3 gives concours.json?next=3. It contains
     * "concours", so by default results are fetched and parsed as Item rather than Emploi.
     */
    protected String mEndpoint = "concours.json?next=%d";

    protected RecyclerView mRecyclerView;
    protected ConcoursAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Language key from the host activity. It chooses which administration name add() compares,
     * and it is passed to the adapter.
     */
    protected String mLanguageKey;
    /**
     * Shown by notifyDataLoadEnded only while the adapter holds no rows.
     */
    private TextView mEmptyResultTxtV;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Texts for today's and yesterday's header rows. They also serve as keys in mHeaders, so all
     * items of either day share one header.
     */
    private String todayLbl;
    private String yesterdayLbl;
    /**
     * Set by hasNextPage from each successful response. Once true, onLoadMore stops sending
     * requests until a later response says otherwise.
     */
    private boolean endReached = false;
    /**
     * Page requested by onLoadMore. Refreshes always ask for page 1 but still update this from the
     * response header, and when the last page is reached it keeps its old value.
     */
    private int nextPage = 1;

    /**
     * Maps each header text to the top-level rows under it (NORMAL or GROUP), and CHILD rows never
     * enter these lists. add() scans them for a row with the same administration, and parseItem
     * checks the keys so a date gets only one header row.
     */
    private Map<String, List<Item>> mHeaders = new HashMap<>();

    /**
     * A null or empty endpoint falls back to the default template, since onActivityCreated tests
     * it with TextUtils.isEmpty.
     */
    public static Fragment newInstance(String endpoint) {
        Fragment fragment = new ConcoursSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ENDPOINT, endpoint);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Called at the end of every response callback, even when the server reported an error.
     * Failure callbacks do not call it, so the empty-result text keeps its previous visibility.
     */
    public void notifyDataLoadEnded() {
        Timber.d("notifyDataLoadEnded called");
        mEmptyResultTxtV.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_concours, container, false);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mEmptyResultTxtV = rootView.findViewById(R.id.tv_resultat_vide);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(inflater.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ConcoursAdapter(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // Without this registration the adapter has no listener, and onLoadMore is never reached.
        mAdapter.setOnLoadMoreListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from page 1. If that page has results, they replace the
                // whole list and the date headers are rebuilt.
                refreshConcours(1);
            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments is null when the fragment was created without newInstance, which leaves the
        // default template.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // TextUtils.isEmpty is true for both null and "", so either one keeps the default.
            mEndpoint = TextUtils.isEmpty(bundle.getString(ENDPOINT)) ? mEndpoint : bundle.getString(ENDPOINT);
        }
        // The host must be a BaseActivity, otherwise this cast throws ClassCastException.
        mLanguageKey = ((BaseActivity) getActivity()).getCurrentLanguage();

        mEmptyResultTxtV.setText(R.string.empty_result);
        // Read here, before the first request, because parseItem compares dates against these
        // labels.
        todayLbl = getString(R.string.today);
        yesterdayLbl = getString(R.string.yesterday);
        mAdapter.setLanguage(mLanguageKey);

        // Both the response and the failure callbacks of the refresh hide this dialog.
        showProgressDialog("");
        refreshConcours(1);
    }

    /**
     * Used by the JSON handlers. optString returns "" for a missing key and the text "null" for a
     * JSON null, so both mark the end. Example: {"next":4} gives "4", so endReached is false and
     * nextPage becomes 4.
     */
    private void hasNextPage(JSONObject pHeader) {
        String nxt = pHeader.optString("next");
        endReached = TextUtils.isEmpty(nxt) || "null".equalsIgnoreCase(nxt);
        if (!endReached) {
            nextPage = pHeader.optInt("next");
        }
    }

    /**
     * Used by the Retrofit callbacks. A next value of null or 0 means there is no further page,
     * and for next 5, nextPage becomes 5. The null test runs first, so the value is only unboxed
     * when present.
     */
    private void hasNextPage(ma.emploispublic.mobile.models.Header pHeader) {
        endReached = pHeader.getNext() == null || pHeader.getNext() == 0;
        if (!endReached) {
            nextPage = pHeader.getNext();
        }
    }

    /**
     * A header not yet registered, as for a date that did not parse, is registered here and its
     * header row put into items under the raw text. A new row starts as type NORMAL. If a row under
     * the same header has the same administration (case-insensitive, in the current language),
     * that row becomes type GROUP and the new one becomes type CHILD. The new one then goes only
     * into the parent's invisibleChildren, not into items. Rows whose administration is null never
     * match.
     */
    public void add(String header, Item concoursItem, List<Item> items) {
        // Rows for a date not seen before get their header row placed just ahead of them in items.
        List<Item> headerItems = mHeaders.get(header);
        if (headerItems == null) {
            addHeader(header);
            headerItems = mHeaders.get(header);
            Item headerRow = new Item();
            headerRow.type = Item.HEADER;
            headerRow.date = header;
            items.add(headerRow);
        }
        concoursItem.type = Item.NORMAL;
        // Only the top-level rows of this header are scanned, so the first one with the same
        // administration becomes the parent. Example: three rows from administration X under one
        // header. The first stays in items as NORMAL, the second turns it into a GROUP whose
        // hidden children are a copy of the first plus the second, and the third is appended there
        // too, making three children.
        for (Item ci : headerItems) {
            if (ci.getAdministration(mLanguageKey) != null
                    && ci.getAdministration(mLanguageKey).equalsIgnoreCase(concoursItem.getAdministration(mLanguageKey))) {
                // Add the child to the existing parent's list as children
                ci.type = Item.GROUP;
                concoursItem.type = Item.CHILD;
                // On the first match, a type CHILD copy of the parent is put first in its hidden
                // children, so the expanded group also lists the parent's own entry.
                if (ci.invisibleChildren.isEmpty()) {
                    Item invisibleChild = ci.copyItem();
                    invisibleChild.type = Item.CHILD;
                    ci.invisibleChildren.add(invisibleChild);
                }
                // The incoming row goes after the parent's copy, so children keep their arrival
                // order.
                ci.invisibleChildren.add(concoursItem);
                // Returning here keeps the child out of both items and headerItems.
                return;
            }
        }

        // items is what the adapter shows, while headerItems is the grouping index, so both need
        // the row for later rows to find it. During load-more, items is the adapter's own dataset.
        items.add(concoursItem);
        headerItems.add(concoursItem);
    }

    /**
     * put replaces any existing list, so a call for a registered header would drop its rows from
     * grouping. For that reason callers check hasHeader or a null lookup first.
     */
    public void addHeader(String header) {
        mHeaders.put(header, new ArrayList<Item>());
    }

    /**
     * Only refreshes call this, and only when they received at least one result, so an empty
     * refresh keeps both the old list and its headers.
     */
    public void clearHeader() {
        mHeaders.clear();
    }

    public boolean hasHeader(String header) {
        return mHeaders.containsKey(header);
    }

    /**
     * Handles a refresh answered as raw JSON and rebuilds the list from the "results" array, with
     * the same steps as the Retrofit refresh callbacks.
     */
    private AsyncHttpResponseHandler refreshJsonHttpHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Timber.d("refreshJsonHttpHandler.onSuccess Response :" + response);
            hideProgressDialog();
            mAdapter.setLoaded(false);
            mSwipeRefreshLayout.setRefreshing(false);
            JSONObject header = response.optJSONObject("header");
            // optInt defaults to 1, so a header without an "error" field counts as failure and the
            // list is left unchanged.
            if (header != null && header.optInt("error", 1) == 0) {
                hasNextPage(header);
                // Today at midnight. SimpleDateFormat parses a date-only string to midnight in the
                // same default time zone, so compareTo is 0 exactly when the result is dated
                // today.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Calendar calendarYesterday = (Calendar) calendar.clone();
                // Stepping the clone back one day gives yesterday's midnight without changing
                // today's calendar.
                calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                JSONArray results = response.optJSONArray("results");
                if (results != null) {
                    List<Item> mList = new ArrayList<>();
                    int resultSize = results.length();
                    if (resultSize > 0) {
                        // Headers are cleared only when a fresh page arrives, so parseItem
                        // rebuilds every header row for the new list.
                        clearHeader();
                    }
                    for (int i = 0; i < resultSize; i++) {
                        JSONObject jsonObject = results.optJSONObject(i);
                        parseItem(calendar, calendarYesterday, mSimpleDateFormat, jsonObject, mList);
                    }

                    if (!mList.isEmpty()) {
                        // setData replaces the dataset, so rows from earlier load-more pages are
                        // dropped.
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            notifyDataLoadEnded();
        }

        // Failures leave the rows and headers alone. They reset the spinner, the progress dialog
        // and the loading flag so the user can try again.
        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            hideProgressDialog();
            mAdapter.setLoaded(false);
            mSwipeRefreshLayout.setRefreshing(false);
            Timber.e(t, "");
        }

        public void onFailure(int statusCode, Header[] headers, Throwable pThrowable, JSONObject errorResponse) {
            hideProgressDialog();
            mAdapter.setLoaded(false);
            mSwipeRefreshLayout.setRefreshing(false);
            Timber.e(pThrowable, "");
        }
    };

    /**
     * Removes the null placeholder appended by onLoadMore, so it must only follow a load-more
     * request. After removal, getItemCount() equals the placeholder's old position: with 11 rows,
     * index 10 is removed and position 10 is reported.
     */
    private void handleFailure(Throwable t) {
        Timber.e(t, "");
        mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
        mAdapter.notifyItemRemoved(mAdapter.getItemCount());
        mAdapter.setLoaded(false);
    }

    /**
     * Handles a load-more page answered as raw JSON and appends into the adapter's dataset instead
     * of a new list.
     */
    private AsyncHttpResponseHandler loadMoreJsonHttpHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Timber.d("loadMoreJsonHttpHandler.onSuccess Response= " + response);
            mAdapter.setLoaded(false);
            // The placeholder is removed before parsing, so new rows go after the real last row.
            mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());

            JSONObject header = response.optJSONObject("header");
            if (header != null && header.optInt("error", 1) == 0) {
                hasNextPage(header);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Calendar calendarYesterday = (Calendar) calendar.clone();
                calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                JSONArray results = response.optJSONArray("results");
                if (results != null) {
                    int resultSize = results.length();
                    // Headers are not cleared here, so a date already shown gets no second header
                    // row. Its new rows land at the end of the list, while rows with a known
                    // administration join the earlier group.
                    for (int i = 0; i < resultSize; i++) {
                        JSONObject jsonObject = results.optJSONObject(i);
                        parseItem(calendar, calendarYesterday, mSimpleDateFormat, jsonObject, mAdapter.getDataset());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            notifyDataLoadEnded();
        }

        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            ConcoursSearchResultFragment.this.handleFailure(t);
        }

        public void onFailure(int statusCode, Header[] headers, Throwable pThrowable, JSONObject errorResponse) {
            handleFailure(pThrowable);
        }
    };


    /**
     * Reads the date under the key from getDate(), so a subclass can change the field. A date
     * equal to today maps to todayLbl, one equal to yesterday maps to yesterdayLbl, and anything
     * else keeps its text; the header row is added only the first time that key is seen. When
     * parsing fails (a missing field gives "", which throws ParseException), dateString stays raw
     * and add() creates the header instead.
     */
    private void parseItem(Calendar calendar, Calendar calendarYesterday, SimpleDateFormat mSimpleDateFormat, JSONObject jsonObject, List<Item> mList) {
        String dateString = jsonObject.optString(getDate());
        try {
            Date date = mSimpleDateFormat.parse(dateString);
            Item header = new Item();
            // The header Item is created every time but added to mList only for a new key.
            if (date.compareTo(calendar.getTime()) == 0) {
                dateString = todayLbl;
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }

            } else if (date.compareTo(calendarYesterday.getTime()) == 0) {
                dateString = yesterdayLbl;
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }
            } else {
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }
            }


        } catch (ParseException e) {
            Timber.e(e, "");
        }
        buildItem(jsonObject, dateString, mList);
    }

    /**
     * Same mapping as the JSON variant, reading datePublication from an Item already built by
     * Retrofit.
     */
    private void parseItem(Calendar calendar, Calendar calendarYesterday, SimpleDateFormat mSimpleDateFormat, Item concours, List<Item> mList) {
        String dateString = concours.datePublication;
        try {
            Date date = mSimpleDateFormat.parse(dateString);
            Item header = new Item();
            if (date.compareTo(calendar.getTime()) == 0) {
                dateString = todayLbl;
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }

            } else if (date.compareTo(calendarYesterday.getTime()) == 0) {
                dateString = yesterdayLbl;
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }
            } else {
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }
            }


        } catch (ParseException e) {
            Timber.e(e, "");
        }
        buildItem(concours, dateString, mList);
    }

    /**
     * Same mapping again for Emploi results, keyed on getDatePublication().
     */
    private void parseItem(Calendar calendar, Calendar calendarYesterday, SimpleDateFormat mSimpleDateFormat, Emploi emploi, List<Item> mList) {
        String dateString = emploi.getDatePublication();
        try {
            Date date = mSimpleDateFormat.parse(dateString);
            Item header = new Item();
            if (date.compareTo(calendar.getTime()) == 0) {
                dateString = todayLbl;
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }

            } else if (date.compareTo(calendarYesterday.getTime()) == 0) {
                dateString = yesterdayLbl;
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }
            } else {
                if (!hasHeader(dateString)) {
                    addHeader(dateString);
                    header.type = Item.HEADER;
                    header.date = dateString;
                    mList.add(header);
                }
            }


        } catch (ParseException e) {
            Timber.e(e, "");
        }
        buildItem(emploi, dateString, mList);
    }

    /**
     * Protected so subclasses can build rows differently. Item.parse fills the fields, and the row
     * is marked as a concours before add() places it.
     */
    protected void buildItem(JSONObject jsonObject, String dateString, List<Item> mList) {
        Item item = new Item();
        item.parse(jsonObject);
        item.isConcours = true;
        item.type = Item.NORMAL;

        add(dateString, item, mList);
    }

    protected void buildItem(Item concours, String dateString, List<Item> mList) {
        Item item = new Item();
        // deepCopy fills a new Item from the response's one, and add() then changes the type of
        // this new object.
        item.deepCopy(concours);
        ArrayList<AttachedFile> files = new ArrayList<>();
        // Each Fichier becomes an AttachedFile: the file name becomes the link, the type supplies
        // both names and the nature, and the numeric id is turned into text by concatenation.
        for (Fichier fichier : concours.getFichiers()) {
            AttachedFile attachedFile = new AttachedFile();
            attachedFile.setLink(fichier.getNom_fichier());
            attachedFile.setNameFr(fichier.getType().getNom_type_fr());
            attachedFile.setNameAr(fichier.getType().getNom_type_ar());
            attachedFile.setNature(fichier.getType().getNature());
            attachedFile.setId(fichier.getId_fichier() + "");
            files.add(attachedFile);
        }
        item.setFichiersAutres(files);
        item.isConcours = true;
        item.type = Item.NORMAL;

        add(dateString, item, mList);
    }

    protected void buildItem(Emploi emploi, String dateString, List<Item> mList) {

    }

    /**
     * Key read by the JSON parseItem. It is protected so a subclass can point at another field.
     */
    protected String getDate() {
        return "datePublication";
    }

    /**
     * The returned template is passed to String.format with a single page number, and a template
     * without a placeholder simply ignores that number.
     */
    protected String getEndpoint() {
        return mEndpoint;
    }

    /**
     * setLoaded(true) blocks load-more while the refresh is in flight. An endpoint containing
     * "concours" is queried as Item results; any other endpoint is queried as Emploi results. The
     * formatted endpoint is appended to the API base.
     */
    private void refreshConcours(int next) {
        mAdapter.setLoaded(true);
        // The endpoint text alone picks the result type, so a template must contain "concours" to
        // get Item results.
        if (getEndpoint().contains("concours")) {
            ServiceGenerator.createService(ApiService.class).getConcoursSearchResults(MyRestClient.BASE_URL
                    + String.format(Locale.FRENCH, getEndpoint(), next)).enqueue(new Callback<Response<List<Item>>>() {
                @Override
                public void onResponse(Call<Response<List<Item>>> call, retrofit2.Response<Response<List<Item>>> response) {
                    Timber.d("refreshJsonHttpHandler.onSuccess Response :%s", response);
                    hideProgressDialog();
                    mAdapter.setLoaded(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Success needs both an HTTP success and error 0 in the body's header.
                    // Otherwise the list stays as it was and only the empty-result text is
                    // updated.
                    if (response.isSuccessful() && response.body().getHeader().getError() == 0) {
                        hasNextPage(response.body().getHeader());
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Calendar calendarYesterday = (Calendar) calendar.clone();
                        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
                        // No locale is given, so parsing uses the device default, and the pattern
                        // is purely numeric.
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        List<Item> results = response.body().getResults();
                        if (results != null) {
                            List<Item> mList = new ArrayList<>();
                            int resultSize = results.size();
                            if (resultSize > 0) {
                                clearHeader();
                            }
                            for (int i = 0; i < resultSize; i++) {
                                Item concours = results.get(i);
                                parseItem(calendar, calendarYesterday, mSimpleDateFormat, concours, mList);
                            }

                            if (!mList.isEmpty()) {
                                // Replaces the list with page 1. hasNextPage has already set
                                // nextPage for the next load-more.
                                mAdapter.setData(mList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    notifyDataLoadEnded();
                }

                @Override
                public void onFailure(Call<Response<List<Item>>> call, Throwable throwable) {
                    hideProgressDialog();
                    mAdapter.setLoaded(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Timber.e(throwable.getMessage());
                }
            });
        } else {
            ServiceGenerator.createService(ApiService.class).getEmploiSearchResults(MyRestClient.BASE_URL
                    + String.format(Locale.FRENCH, getEndpoint(), next)).enqueue(new Callback<Response<List<Emploi>>>() {
                @Override
                public void onResponse(Call<Response<List<Emploi>>> call, retrofit2.Response<Response<List<Emploi>>> response) {
                    Timber.d("refreshJsonHttpHandler.onSuccess Response :%s", response);
                    hideProgressDialog();
                    mAdapter.setLoaded(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Same steps as the Item branch, with each Emploi passed to the Emploi
                    // parseItem.
                    if (response.isSuccessful() && response.body().getHeader().getError() == 0) {
                        hasNextPage(response.body().getHeader());
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Calendar calendarYesterday = (Calendar) calendar.clone();
                        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        List<Emploi> results = response.body().getResults();
                        if (results != null) {
                            List<Item> mList = new ArrayList<>();
                            int resultSize = results.size();
                            if (resultSize > 0) {
                                clearHeader();
                            }
                            for (int i = 0; i < resultSize; i++) {
                                Emploi emploi = results.get(i);
                                parseItem(calendar, calendarYesterday, mSimpleDateFormat, emploi, mList);
                            }

                            if (!mList.isEmpty()) {
                                mAdapter.setData(mList);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    notifyDataLoadEnded();
                }

                @Override
                public void onFailure(Call<Response<List<Emploi>>> call, Throwable throwable) {
                    hideProgressDialog();
                    mAdapter.setLoaded(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Timber.e(throwable.getMessage());
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // With no further page, nothing is requested. The toast appears only when more than 11
        // rows are shown, so a short list ends silently, and setLoaded(false) lets the adapter ask
        // again.
        if (endReached) {
            if (mAdapter.getItemCount() > 11) {
                Toast.makeText(getContext(), R.string.no_more_concours, Toast.LENGTH_LONG).show();
            }
            mAdapter.setLoaded(false);
            return;
        }
        // A null row is appended as a placeholder. Every response path removes the last row, in
        // onResponse directly or through handleFailure, and relies on it still being that
        // placeholder.
        mAdapter.getDataset().add(null);
        mAdapter.notifyItemInserted(mAdapter.getDataset().size() - 1);
        if (getEndpoint().contains("concours")) {
            ServiceGenerator.createService(ApiService.class).getConcoursSearchResults(MyRestClient.BASE_URL
                    + String.format(Locale.FRENCH, getEndpoint(), nextPage)).enqueue(new Callback<Response<List<Item>>>() {
                @Override
                public void onResponse(Call<Response<List<Item>>> call, retrofit2.Response<Response<List<Item>>> response) {
                    Timber.d("loadMoreJsonHttpHandler.onSuccess Response= %s", response);
                    mAdapter.setLoaded(false);
                    // The placeholder is removed before any new rows are appended.
                    mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());

                    if (response.isSuccessful() && response.body().getHeader().getError() == 0) {
                        hasNextPage(response.body().getHeader());
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Calendar calendarYesterday = (Calendar) calendar.clone();
                        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        List<Item> results = response.body().getResults();
                        if (results != null) {
                            int resultSize = results.size();
                            for (int i = 0; i < resultSize; i++) {
                                Item concours = results.get(i);
                                // Rows go straight into the adapter's dataset and headers are
                                // kept, so a date already on screen gets no new header row.
                                parseItem(calendar, calendarYesterday, mSimpleDateFormat, concours, mAdapter.getDataset());
                            }
                            // A full change notice is needed because add() may also turn earlier
                            // rows into GROUP.
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    notifyDataLoadEnded();
                }

                @Override
                public void onFailure(Call<Response<List<Item>>> call, Throwable throwable) {
                    // handleFailure removes the placeholder and re-enables loading, and rows
                    // already shown stay.
                    ConcoursSearchResultFragment.this.handleFailure(throwable);
                }
            });
        } else {
            ServiceGenerator.createService(ApiService.class).getEmploiSearchResults(MyRestClient.BASE_URL
                    + String.format(Locale.FRENCH, getEndpoint(), nextPage)).enqueue(new Callback<Response<List<Emploi>>>() {
                @Override
                public void onResponse(Call<Response<List<Emploi>>> call, retrofit2.Response<Response<List<Emploi>>> response) {
                    Timber.d("loadMoreJsonHttpHandler.onSuccess Response= %s", response);
                    mAdapter.setLoaded(false);
                    mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
                    mAdapter.notifyItemRemoved(mAdapter.getItemCount());

                    if (response.isSuccessful() && response.body().getHeader().getError() == 0) {
                        hasNextPage(response.body().getHeader());
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        Calendar calendarYesterday = (Calendar) calendar.clone();
                        calendarYesterday.add(Calendar.DAY_OF_MONTH, -1);
                        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        List<Emploi> results = response.body().getResults();
                        if (results != null) {
                            int resultSize = results.size();
                            for (int i = 0; i < resultSize; i++) {
                                Emploi emploi = results.get(i);
                                // Same appending for Emploi results, into the adapter's dataset.
                                parseItem(calendar, calendarYesterday, mSimpleDateFormat, emploi, mAdapter.getDataset());
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    notifyDataLoadEnded();
                }

                @Override
                public void onFailure(Call<Response<List<Emploi>>> call, Throwable throwable) {
                    ConcoursSearchResultFragment.this.handleFailure(throwable);
                }
            });
        }
    }

}
