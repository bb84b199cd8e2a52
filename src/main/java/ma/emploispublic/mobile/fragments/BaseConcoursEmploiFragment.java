/*
 * Shows a paged list of concours or emplois fetched from the API, grouped under date headers, and
 * falls back to locally stored data when offline. onActivityCreated picks the endpoint from the
 * arguments, then either requests page 1 or loads local data. refreshConcours rebuilds the whole
 * list, and onLoadMore appends the next page. Both paths pass results to the subclass persist
 * methods, then through parseItem, which makes a header row per date (today and yesterday get
 * labels), and add, which groups items of one administration under that header. mHeaders must stay
 * in step with the adapter's dataset, and endReached and nextPage come from each response header.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.BaseActivity;
import ma.emploispublic.mobile.adapters.ConcoursAdapter;
import ma.emploispublic.mobile.models.Emploi;
import ma.emploispublic.mobile.models.Header;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.LastConcours;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public abstract class BaseConcoursEmploiFragment extends BaseFragment implements ConcoursAdapter.OnLoadMoreListener {

  /**
   * Argument key for an endpoint override; a missing or empty value keeps the default in
   * mEndpoint.
   */
  public static final String ENDPOINT = "endpoint";

  /**
   * Only tested with contains for "emplois" and "user" to choose the request; the %d is never
   * formatted in this class.
   */
  protected String mEndpoint = "concours.json?next=%d";
  /**
   * Passed as the type filter to getConcours; null here unless a subclass sets it.
   */
  protected String mTypeOfEtab = null;

  protected RecyclerView mRecyclerView;
  protected String mLanguageKey;
  protected ConcoursAdapter mAdapter;
  private RecyclerView.LayoutManager mLayoutManager;
  private SwipeRefreshLayout mSwipeRefreshLayout;

  private String todayLbl;
  private String yesterdayLbl;
  /**
   * Set only by hasNextPage from a response header and read by onLoadMore; nextPage starts at 1.
   */
  private boolean endReached = false;
  private int nextPage = 1;
  /**
   * Maps each header label (the today or yesterday label, or the raw dd/MM/yyyy text) to the
   * visible items under it. Only a full refresh clears it, so appended pages join groups that
   * already exist.
   */
  private Map<String, List<Item>> mHeaders = new HashMap<>();
  private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_concours, container, false);
    mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(inflater.getContext());
    mRecyclerView.setLayoutManager(mLayoutManager);
    mAdapter = new ConcoursAdapter(mRecyclerView);
    mRecyclerView.setAdapter(mAdapter);
    // The adapter calls onLoadMore when the list needs more rows.
    mAdapter.setOnLoadMoreListener(this);

    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        if (BaseConcoursEmploiFragment.this.isConnected()) {
          // Pull-to-refresh always starts again from page 1 and replaces the list.
          refreshConcours(1);
        } else {
          // Offline there is nothing to fetch, so the indicator stops at once.
          mSwipeRefreshLayout.setRefreshing(false);
        }
      }
    });
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // The argument is read twice; an empty or missing value keeps the current endpoint.
      mEndpoint = TextUtils.isEmpty(args.getString(ENDPOINT)) ? mEndpoint : args.getString(ENDPOINT);
    }
    // The cast needs the host activity to be a BaseActivity; the language key picks the text that
    // add compares when grouping.
    mLanguageKey = ((BaseActivity) getActivity()).getCurrentLanguage();
    mAdapter.setLanguage(mLanguageKey);
    // The labels must be set before any parseItem call, since parseItem uses them as header keys.
    todayLbl = getString(R.string.today);
    yesterdayLbl = getString(R.string.yesterday);

    if (isConnected()) {
      // Online, the first page is fetched; offline, stored data is shown and no paging state is
      // set.
      showProgressDialog("");
      refreshConcours(1);
    } else {
      loadDataFromDbRefresh(getLocalData());
    }
  }

  /**
   * A missing next, or one that reads as the text null, marks the last page; otherwise, for
   * example, "next": 3 sets nextPage to 3.
   */
  private void hasNextPage(final JSONObject header) {
    String next = header.optString("next");
    endReached = TextUtils.isEmpty(next) || "null".equalsIgnoreCase(next);
    if (!endReached) {
      nextPage = header.optInt("next");
    }
  }

  /**
   * A null next means no further page.
   */
  private void hasNextPage(final Header header) {
    endReached = header.getNext() == null;
    if (!endReached) {
      nextPage = header.getNext();
    }
  }

  /**
   * Adding a header to the list.
   *
   * @param header The header name.
   */
  public void addHeader(String header) {
    // Replaces any list already stored for this header, so callers check hasHeader first, as
    // parseItem does.
    mHeaders.put(header, new ArrayList<Item>());
  }

  public void clearHeader() {
    mHeaders.clear();
  }

  public boolean hasHeader(String header) {
    return mHeaders.containsKey(header);
  }

  /**
   * Type codes used here: NORMAL is a standalone row, GROUP is a group parent and CHILD is a
   * grouped child. The first item of an administration under a header goes into the visible
   * list. Later items with the same administration, compared case-insensitively, become hidden
   * children of that first item.
   */
  public void add(String header, Item concoursItem, final List<Item> headerWrapper) {
    List<Item> items = mHeaders.get(header);
    if (items == null) {
      // No header was registered for this date.
      Timber.d("Null header object for %s", header);
      return;
    }

    // The reset stops an item reused from an earlier build from keeping a GROUP or CHILD type.
    concoursItem.type = Item.NORMAL;

    // Example under one header: A (administration X) arrives and is shown as NORMAL. B (also X)
    // then turns A into GROUP, adds a CHILD copy of A and then B to A's hidden children, and is
    // not shown. A third item C (also X) is only appended to those children. Each new item is
    // checked only against the visible items.
    for (Item ci : items) {
      if (ci.getAdministration(mLanguageKey).equalsIgnoreCase(concoursItem.getAdministration(mLanguageKey))) {
        // Concours under the same header and same administration will be grouped.
        ci.type = Item.GROUP;

        concoursItem.type = Item.CHILD;

        // Add parent record to the child list
        if (ci.invisibleChildren.isEmpty()) {
          Item original = ci.copyItem();
          original.type = Item.CHILD;
          ci.invisibleChildren.add(original);
        }

        ci.invisibleChildren.add(concoursItem);
        return;
      }
    }
    // headerWrapper keeps display order, and items keeps the group parents for later matches.
    headerWrapper.add(concoursItem);
    items.add(concoursItem);
  }

  /**
   * Stores the fetched data.
   *
   * @param jArray  Response data.
   * @return A list of concours data.
   */
  abstract List<Item> persistData(final JSONArray jArray);

  abstract List<Item> persistData(final List<Item> items);
  /**
   * Each persist method takes one page of fetched results and returns the items to display;
   * persistData(List) serves the concours branches and persistEmploiData the emplois branches.
   */
  abstract List<Item> persistEmploiData(final List<Emploi> emplois);
  /**
   * Returns the locally stored data.
   * @return A list of local data.
   */
  abstract List<? extends Item> getLocalData();

  /**
   * Appends: the adapter's own dataset is the target list, so new rows go after the existing ones.
   * A date whose header already exists gets no new header row, and its items join or group under
   * that header.
   */
  private void loadDataFromDb(final List<? extends Item> entities) {
    List<Item> headerWrapper =  mAdapter.getDataset();
    // Today is set to midnight because dates parsed from dd/MM/yyyy have no time, so equal days
    // compare as 0.
    Calendar today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    Calendar yesterday = (Calendar) today.clone();
    yesterday.add(Calendar.DAY_OF_MONTH, -1);
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

    Item item;
    for (int i = 0, size = entities.size(); i < size; i++) {
      item = entities.get(i);
      parseItem(today, yesterday, format, item, headerWrapper);
    }
    mAdapter.notifyDataSetChanged();
    notifyDataLoadEnded();
  }

  /**
   * Full rebuild: mHeaders and the dataset are cleared first, otherwise hasHeader would hold back
   * the header rows for dates seen before.
   */
  protected void loadDataFromDbRefresh(final List<? extends Item> entities) {
    Calendar today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    Calendar yesterday = (Calendar) today.clone();
    yesterday.add(Calendar.DAY_OF_MONTH, -1);
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    clearHeader();
    mAdapter.getDataset().clear();
    // A new list is built and given to the adapter with setData, not filled into the cleared
    // dataset.
    List<Item> headerWrapper = new ArrayList<>();

    Item item;
    for (int i = 0, size = entities.size(); i < size; i++) {
      item = entities.get(i);
      parseItem(today, yesterday, format, item, headerWrapper);
    }
    mAdapter.setData(headerWrapper);
    mAdapter.notifyDataSetChanged();
    notifyDataLoadEnded();
  }

  abstract void notifyDataLoadEnded();

  /**
   * Drops the last dataset row, which is taken to be the null placeholder that onLoadMore adds
   * before its request.
   */
  private void handleFailure(Throwable t) {
    if (t != null) {
      Timber.e(t, "");
      crashlytics.recordException(t);
    }

    mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
    // After removal getItemCount equals the removed index: with 21 rows, index 20 is removed, the
    // count becomes 20 and position 20 is reported.
    mAdapter.notifyItemRemoved(mAdapter.getItemCount());
    mAdapter.setLoaded(false);
  }

  /**
   * The header is registered in mHeaders before it is returned, so the following add calls find
   * it. Type HEADER marks a header row.
   */
  Item buildHeader(String dateHeader) {
    addHeader(dateHeader);
    Item item = new Item();
    item.type = Item.HEADER;
    item.date = dateHeader;
    return item;
  }

  /**
   * Null dates skip the item. If parsing fails, no header is built, but the item still goes to add
   * under its raw date text, and add drops it unless that header already exists.
   */
  private void parseItem(Calendar today, Calendar yesterday, SimpleDateFormat format, Item item, List<Item> headerWrapper) {
    String date = getDate(item);
    if (date == null) {
      Timber.i("IllegalStateException: The date should never be NULL.");
      return;
    }

    try {
      Date d = format.parse(date);
      // A parsed date equal to midnight today uses the today label as its header; one equal to
      // yesterday's midnight uses the yesterday label.
      if (d.compareTo(today.getTime()) == 0) {
        date = todayLbl;
        if (!hasHeader(date)) {
          headerWrapper.add(buildHeader(date));
        }
      } else if (d.compareTo(yesterday.getTime()) == 0) {
        date = yesterdayLbl;
        if (!hasHeader(date)) {
          headerWrapper.add(buildHeader(date));
        }
      } else if (!hasHeader(date)) {
        headerWrapper.add(buildHeader(date));
      }
    } catch (ParseException e) {
      Timber.e(e, "");
    }
    // The header passed is the label chosen above, so add finds the list that buildHeader
    // registered.
    buildItem(item, date, headerWrapper);
  }

  /**
   * Subclasses may override this to group by another date field.
   */
  protected String getDate(Item item) {
    return item.dateAction;
  }

  private void buildItem(Item item, String header, List<Item> headerWrapper) {
    add(header, getItem(item), headerWrapper);
  }

  /**
   * Subclasses can override this to change what is grouped. The type is reset to NORMAL here, and
   * add changes it if the item is grouped.
   */
  protected Item getItem(Item item) {
    item.isConcours = true;
    item.type = Item.NORMAL;
    return item;
  }

  /**
   * Builds a LastConcours from one JSON object; missing keys give empty strings, and nbPostes
   * gives 0.
   */
  public static Item parseConcoursJson(JSONObject r) {
    Item item = new LastConcours();
    item.isConcours = true;
    item.id = r.optString("id");
    item.administrationFr = r.optString("administration_fr");
    item.administrationAr = r.optString("administration_ar");
    item.dateAction = r.optString("dateAction");
    item.gradeFr = r.optString("grade_fr");
    item.gradeAr = r.optString("grade_ar");
    item.jobNameFr = r.optString("nom_poste_fr");
    item.jobNameAr = r.optString("nom_poste_ar");
    item.echelleFr = r.optString("echelle_fr");
    item.echelleAr = r.optString("echelle_ar");
    item.detailFr = r.optString("detail_fr");
    item.detailAr = r.optString("detail_ar");
    item.etat = r.optString("etat");
    item.nbPostes = r.optInt("nbPostes");
    item.email = r.optString("email");
    item.fichierArrete = r.optString("fichierArrete");
    item.fichierListeConvoques = r.optString("fichierListeConvoques");
    item.fichierListeConvoquesOral = r.optString("fichierListeConvoquesOral");
    item.fichierListeAdmis = r.optString("fichierListeAdmis");
    item.fichierListeAttente = r.optString("fichierListeAttente");
    item.fichierListeDesistement = r.optString("fichierListeDesistement");
    item.dateConcour = r.optString("dateConcour");
    item.dateDepot = r.optString("dateDepot");
    item.datePublication = r.optString("datePublication");
    item.dateAction = r.optString("dateAction");
    item.salaire = r.optString("salaire");
    // Attached files are read from the same JSON object.
    Item.buildAttachedFiles(item, r);
    return item;
  }

  protected String getEndpoint() {
    return mEndpoint;
  }

  /**
   * setLoaded(true) keeps load-more from firing while this request runs. Each successful response
   * replaces the whole list through loadDataFromDbRefresh. "emplois" is tested before "user"; any
   * other endpoint uses getConcours with the page and mTypeOfEtab.
   */
  private void refreshConcours(int page) {
    mAdapter.setLoaded(true);
    if (mEndpoint.contains("emplois")) {
      ApiService service = ServiceGenerator.createService(ApiService.class);
      service.getEmploisSuperieur(page).enqueue(new Callback<Response<List<Emploi>>>() {
        @Override
        public void onResponse(Call<Response<List<Emploi>>> call,
            retrofit2.Response<Response<List<Emploi>>> response) {
          // If the fragment is no longer attached, the view work is skipped.
          if (getActivity() == null) {
            return;
          }
          hideProgressDialog();
          mAdapter.setLoaded(false);
          mSwipeRefreshLayout.setRefreshing(false);

          // If the response is not successful or has no body, the list stays unchanged;
          // notifyDataLoadEnded is still called.
          if (response.isSuccessful()) {
            if (response.body() != null) {
              hasNextPage(response.body().getHeader());

              List<Item> concours = persistEmploiData(response.body().getResults());
              loadDataFromDbRefresh(concours);
            }
          } else {
            Timber.e("Concours refresh failed" + response.code() + " " + response.message());
          }
          notifyDataLoadEnded();
        }

        @Override
        public void onFailure(Call<Response<List<Emploi>>> call, Throwable t) {
          // On a failed request the spinners stop and the list stays unchanged.
          hideProgressDialog();
          mAdapter.setLoaded(false);
          mSwipeRefreshLayout.setRefreshing(false);
          crashlytics.recordException(t);
          Timber.e("Concours refresh failed" + t.getMessage());
        }
      });
     }
    else if (mEndpoint.contains("user")) {
      // This request sends the current user's token and id, not a page number.
      User user = User.currentUser();
      ApiService service = ServiceGenerator.createService(ApiService.class);
      service.getMyConcours(user.getToken(), user.getId()).enqueue(new Callback<Response<List<Item>>>() {
        @Override
        public void onResponse(Call<Response<List<Item>>> call,
            retrofit2.Response<Response<List<Item>>> response) {
          if (getActivity() == null) {
            return;
          }
          hideProgressDialog();
          mAdapter.setLoaded(false);
          mSwipeRefreshLayout.setRefreshing(false);

          if (response.isSuccessful()) {
            if (response.body() != null) {
              hasNextPage(response.body().getHeader());

              List<Item> body = response.body().getResults();
              List<Item> concours = persistData(body);
              loadDataFromDbRefresh(concours);
            }
          } else {
            Timber.e("Concours refresh failed" + response.code() + " " + response.message());
          }
          notifyDataLoadEnded();
        }

        @Override
        public void onFailure(Call<Response<List<Item>>> call, Throwable t) {
          hideProgressDialog();
          mAdapter.setLoaded(false);
          mSwipeRefreshLayout.setRefreshing(false);
          Timber.e("Concours refresh failed" + t.getMessage());
          crashlytics.recordException(t);
        }
      });
    }
    else {
      ApiService service = ServiceGenerator.createService(ApiService.class);
      service.getConcours(page, mTypeOfEtab).enqueue(new Callback<Response<List<Item>>>() {
        @Override
        public void onResponse(Call<Response<List<Item>>> call,
            retrofit2.Response<Response<List<Item>>> response) {
          if (getActivity() == null) {
            return;
          }
          hideProgressDialog();
          mAdapter.setLoaded(false);
          mSwipeRefreshLayout.setRefreshing(false);

          if (response.isSuccessful()) {
            if (response.body() != null) {
              hasNextPage(response.body().getHeader());

              List<Item> body = response.body().getResults();
              List<Item> concours = persistData(body);
              loadDataFromDbRefresh(concours);
            }
          } else {
            Timber.e("Concours refresh failed" + response.code() + " " + response.message());
          }
          notifyDataLoadEnded();
        }

        @Override
        public void onFailure(Call<Response<List<Item>>> call, Throwable t) {
          hideProgressDialog();
          mAdapter.setLoaded(false);
          mSwipeRefreshLayout.setRefreshing(false);
          Timber.e("Concours refresh failed" + t.getMessage());
          crashlytics.recordException(t);
        }
      });

    }
  }

  @Override
  public void onLoadMore() {
    // Offline, nothing is requested or shown.
    if (!isConnected()) {
      return;
    }

    if (endReached) {
      // The toast is shown only when the list has more than 11 rows, so a short first page gets no
      // message.
      if (mAdapter.getItemCount() > 11) {
        Toast.makeText(getContext(), R.string.no_more_concours, Toast.LENGTH_LONG).show();
      }
      mAdapter.setLoaded(false);
      return;
    }
    // A null row acts as the loading placeholder at the end; onResponse or handleFailure removes
    // it.
    mAdapter.getDataset().add(null);
    mAdapter.notifyItemInserted(mAdapter.getDataset().size() - 1);

    // Load-more has only two branches; "user" and any other endpoint use getConcours with
    // nextPage.
    if (mEndpoint.contains("emplois")) {
      ApiService service = ServiceGenerator.createService(ApiService.class);
      service.getEmploisSuperieur(nextPage).enqueue(new Callback<Response<List<Emploi>>>() {
        @Override
        public void onResponse(Call<Response<List<Emploi>>> call,
            retrofit2.Response<Response<List<Emploi>>> response) {

          // The loading placeholder is removed here, so failures below must not remove it again.
          mAdapter.setLoaded(false);
          mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
          mAdapter.notifyItemRemoved(mAdapter.getItemCount());

          if (response.isSuccessful()) {
            if (response.body() != null) {
              hasNextPage(response.body().getHeader());

              List<Item> emplois = persistEmploiData(response.body().getResults());
              // loadDataFromDb appends this page to the rows already shown.
              loadDataFromDb(emplois);
            }
          }
        }

        @Override
        public void onFailure(Call<Response<List<Emploi>>> call, Throwable t) {
          handleFailure(t);
        }
      });
     }
    else {
      ApiService service = ServiceGenerator.createService(ApiService.class);
      service.getConcours(nextPage, mTypeOfEtab).enqueue(new Callback<Response<List<Item>>>() {
        @Override
        public void onResponse(Call<Response<List<Item>>> call,
            retrofit2.Response<Response<List<Item>>> response) {

          // The loading placeholder is removed here, so failures below must not remove it again.
          mAdapter.setLoaded(false);
          mAdapter.getDataset().remove(mAdapter.getItemCount() - 1);
          mAdapter.notifyItemRemoved(mAdapter.getItemCount());

          if (response.isSuccessful()) {
            if (response.body() != null) {
              hasNextPage(response.body().getHeader());

              List<Item> body = response.body().getResults();
              List<Item> concours = persistData(body);
              loadDataFromDb(concours);
            }
          }
        }

        @Override
        public void onFailure(Call<Response<List<Item>>> call, Throwable t) {
          handleFailure(t);
        }
      });
    }
  }
}
