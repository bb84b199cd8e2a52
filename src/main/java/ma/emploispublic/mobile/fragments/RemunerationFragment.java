/*
 * Shows a salary simulation for a chosen corps and grade. The corps list comes from
 * Corps.getAllCorps once the activity is created. Picking a corps loads its grades into the second
 * field and enables it, and picking a grade requests that grade's remuneration from
 * Constants.SITE_URL in French or Arabic. The reply fills two row lists, gross components and
 * deductions, plus the gross and net totals, while the result, spinner and empty views take turns
 * on screen.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import ma.emploispublic.mobile.Constants;
import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.common.PreferencesHelper;
import ma.emploispublic.mobile.models.Corps;
import ma.emploispublic.mobile.models.Grade;
import ma.emploispublic.mobile.models.Remuneration;
import ma.emploispublic.mobile.models.RemunerationResponse;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;
import ma.emploispublic.mobile.views.MyAutoCompleteTextView;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class RemunerationFragment extends BaseFragment {
    private MyAutoCompleteTextView corpsAutoCompleteV;
    private MyAutoCompleteTextView gradeAutoCompleteV;
    /**
     * These are the three state views: resultContentBloc holds the figures, spinnerV marks a
     * request in flight, and emptyResultV marks an error or non-2xx reply. simulateRemuneration
     * and its callback switch between them.
     */
    private View resultContentBloc;
    private View emptyResultV;
    private View spinnerV;
    private TextView mSalaireBrut;
    private TextView mSalaireNet;
    private LinearLayout mBrutMensuelsWrapper;
    private LinearLayout mRetenusMensuelsWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainV = inflater.inflate(R.layout.fragment_remuneration, container, false);
        corpsAutoCompleteV = mainV.findViewById(R.id.corps_field);
        gradeAutoCompleteV = mainV.findViewById(R.id.grade_field);
        // The grade field stays disabled until a corps is picked, because its adapter is only set
        // in loadGrades.
        gradeAutoCompleteV.setEnabled(false);
        resultContentBloc = mainV.findViewById(R.id.result_content_wrapper);
        spinnerV = mainV.findViewById(R.id.spinnerV);
        emptyResultV = mainV.findViewById(R.id.empty_result);
        mSalaireBrut = mainV.findViewById(R.id.brut_value_lbl);
        mSalaireNet = mainV.findViewById(R.id.net_value_lbl);
        mBrutMensuelsWrapper = mainV.findViewById(R.id.brut_mensuels_wrapper);
        mRetenusMensuelsWrapper = mainV.findViewById(R.id.retenues_mensuels_wrapper);

        FontManager.applyFont((ViewGroup) mainV);

        return mainV;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadCorps();
    }

    private void loadCorps() {
        // Setup is skipped if the view was never created.
        if (corpsAutoCompleteV != null) {
            List<Corps> list = Corps.getAllCorps();
            // Reuses SearchFragment's CorpsAdapter over the list that Corps.getAllCorps returns.
            SearchFragment.CorpsAdapter adapter = new SearchFragment.CorpsAdapter(getActivity(),
                    android.R.layout.simple_list_item_1, list);
            corpsAutoCompleteV.setAdapter(adapter);
            corpsAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Corps corps = (Corps) adapterView.getItemAtPosition(pos);
                    Timber.d("Item %s at %d selected", corps, pos);
                    // The id is turned into a String by concatenation, so id 12 becomes "12",
                    // which is the form Grade.getGrades takes.
                    String corpsId = "" + corps.getId();
                    loadGrades(Grade.getGrades(corpsId));
                    // Each new corps replaces the grade adapter and clears any previous grade
                    // text, so a grade from another corps does not stay in the field.
                    gradeAutoCompleteV.setEnabled(true);
                    gradeAutoCompleteV.setText("");
                }
            });
        }
    }

    private void loadGrades(List<Grade> list) {
        SearchFragment.GradeAdapter adapter = new SearchFragment.GradeAdapter(getActivity(),
                android.R.layout.simple_list_item_1, list);
        if (gradeAutoCompleteV != null) {
            gradeAutoCompleteV.setAdapter(adapter);
            // Each grade selection starts a new simulation, and picking the same grade again
            // repeats the request.
            gradeAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Grade grade = (Grade) adapterView.getItemAtPosition(pos);
                    Timber.d("Item %s at %d selected", grade, pos);
                    String gradeId = "" + grade.getId();
                    simulateRemuneration(gradeId);
                }
            });
        }
    }

    private void simulateRemuneration(String gradeId) {
        // Before the request, the spinner is the only state view shown.
        resultContentBloc.setVisibility(View.GONE);
        spinnerV.setVisibility(View.VISIBLE);
        emptyResultV.setVisibility(View.GONE);

        Header[] headers = {new BasicHeader("Content-Type", "application/json")};
        String currLang = PreferencesHelper.getCurrentLanguage();
        // Only fr and ar are sent, with case ignored. A null or any other stored language, such as
        // "en", falls back to "fr".
        if (currLang == null || (!currLang.equalsIgnoreCase("fr") && !currLang.equalsIgnoreCase("ar"))) {
            currLang = "fr";
        }
        // The base URL Constants.SITE_URL is passed explicitly here, unlike the single-argument
        // createService calls.
        ServiceGenerator.createService(ApiService.class, Constants.SITE_URL)
                .getRemuneration(currLang, gradeId)
                .enqueue(new Callback<RemunerationResponse>() {
                    @Override
                    public void onResponse(Call<RemunerationResponse> call, Response<RemunerationResponse> response) {
                        // A 2xx reply with error 0 shows the results. A 2xx reply with another
                        // error code, or a non-2xx reply, shows the empty view. A 2xx reply with a
                        // null body shows neither. The spinner is hidden in every case.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.body().getError() == 0) {
                                    Remuneration[] bruts = response.body().getBruts();
                                    Remuneration[] retenues;
                                    // A null array leaves that list's previous rows in place,
                                    // since setViews is what clears a container.
                                    if (bruts != null) {
                                        setViews(mBrutMensuelsWrapper, bruts);
                                    }
                                    // retenue mensuels
                                    retenues = response.body().getRetenues();
                                    if (retenues != null) {
                                        setViews(mRetenusMensuelsWrapper, retenues);
                                    }

                                    // The totals are shown with " dh" appended to whatever the
                                    // response returns.
                                    mSalaireBrut.setText(response.body().getSalaireBrut() + " dh");
                                    mSalaireNet.setText(response.body().getSalaireNet() + " dh");
                                    resultContentBloc.setVisibility(View.VISIBLE);
                                } else {
                                    emptyResultV.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            emptyResultV.setVisibility(View.VISIBLE);
                        }
                        spinnerV.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<RemunerationResponse> call, Throwable t) {
                        // A transport failure is logged and the spinner is hidden, which leaves
                        // all three state views hidden.
                        Log.e("get Remuneration ", "failed", t);
                        spinnerV.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds one row per JSON object in mnts, reading "nom" for the label and "valeur" for the
     * amount; a missing valeur shows ".. dh". The row layout and margins match the Remuneration
     * overload below.
     */
    private void setViews(LinearLayout containerV, JSONArray mnts) {
        containerV.removeAllViews();
        Context ctx = containerV.getContext();
        // Converts 10dp to pixels for the current screen density, giving 20 px at density 2.0. The
        // result is used as the top margin of every row after the first.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                ctx.getResources().getDisplayMetrics());
        JSONObject mnt;
        for (int i = 0; i < mnts.length(); i++) {
            mnt = mnts.optJSONObject(i);
            View v = View.inflate(ctx, R.layout.remun_brut_mensuel_item, null);
            TextView labelV = v.findViewById(R.id.label);
            TextView valueV = v.findViewById(R.id.value_lbl);
            // The name is lowercased before Utils.upperFirstLetter is applied.
            labelV.setText(Utils.upperFirstLetter(mnt.optString("nom", "").toLowerCase()));
            valueV.setText(mnt.optString("valeur", "..") + " dh");
            if (i > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = margin;
                containerV.addView(v, params);
            } else {
                containerV.addView(v);
            }
        }
    }

    /**
     * Clears the container, then adds one inflated row per Remuneration in array order. It is
     * called only with a non-null array, and an empty array leaves the container empty.
     */
    private void setViews(LinearLayout containerV, Remuneration[] mnts) {
        containerV.removeAllViews();
        Context ctx = containerV.getContext();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                ctx.getResources().getDisplayMetrics());
        Remuneration mnt;
        for (int i = 0; i < mnts.length; i++) {
            mnt = mnts[i];
            View v = View.inflate(ctx, R.layout.remun_brut_mensuel_item, null);
            TextView labelV = v.findViewById(R.id.label);
            TextView valueV = v.findViewById(R.id.value_lbl);
            labelV.setText(Utils.upperFirstLetter(mnt.getNom().toLowerCase()));
            // An empty or null value shows ".." with no unit; otherwise the value gets " dh", so
            // "4500" becomes "4500 dh".
            valueV.setText(TextUtils.isEmpty(mnt.getValeur()) ? ".." : mnt.getValeur() + " dh");
            if (i > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = margin;
                containerV.addView(v, params);
            } else {
                containerV.addView(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is required so that onPrepareOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's search action on this screen when the menu contains it.
        MenuItem item = menu.findItem(R.id.action_search);
        if (item != null)
            item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Takes no arguments, because the screen's state comes entirely from the user's selections.
     */
    public static Fragment newInstance() {
        return new RemunerationFragment();
    }
}
