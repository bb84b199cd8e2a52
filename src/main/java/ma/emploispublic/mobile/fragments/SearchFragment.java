/*
 * Builds a search form from a layout chosen by the caller and starts SearchResultActivity with a
 * query string made from the user's picks. The picks are an administration, corps, grade and
 * echelle from auto-complete lists, plus two date ranges. Each list field pairs its visible text
 * with an id field: text watchers null the id on any edit, and item-click listeners set it again.
 * Corps, grade and echelle are linked: a corps pick reloads the grades, an echelle pick filters
 * them, and a grade pick locks the echelle to the grade's own. Views are found in onCreateView,
 * and the lists and the search button are wired in onActivityCreated, which relies on those
 * fields.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.SearchResultActivity;
import ma.emploispublic.mobile.adapters.BaseSearchAdapter;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.models.Administration;
import ma.emploispublic.mobile.models.Corps;
import ma.emploispublic.mobile.models.Echelle;
import ma.emploispublic.mobile.models.Grade;
import ma.emploispublic.mobile.views.MyAutoCompleteTextView;
import ma.emploispublic.mobile.views.MyDateTextView;
import ma.emploispublic.mobile.views.TextDrawable;

import timber.log.Timber;

public class SearchFragment extends BaseFragment {

    /**
     * Each view field is null when the caller's layout lacks that view, which is why the wiring
     * below checks for null first.
     */
    private MyAutoCompleteTextView depAutoCompleteV;
    private MyAutoCompleteTextView corpsAutoCompleteV;
    private MyAutoCompleteTextView gradeAutoCompleteV;
    private MyAutoCompleteTextView echelleAutoCompleteV;
    private MyDateTextView dateDelaiFrom;
    private MyDateTextView dateDelaiTo;
    private MyDateTextView dateConcoursFrom;
    private MyDateTextView dateConcoursTo;
    private Button searchBut;

    /**
     * Ids of the picked list entries, sent as query parameters; null means nothing is picked, and
     * each field's text watcher clears its id on any edit so edited text never carries a stale id.
     */
    private String depId;
    private String corpsId;
    private String gradeId;
    private String echelleId;

    /**
     * mType filters the administration list and becomes the typeAdministration parameter;
     * mResourceName is handed unchanged to the results screen as search_base_url.
     */
    private String mType;
    private String mResourceName;

    /**
     * Argument keys read back in onCreateView; the resource is stored under the literal key
     * search_base_url instead.
     */
    public static final String LAYOUT_ID = "layoutId";
    public static final String TYPE = "type";

    public SearchFragment() {
    }

    /**
     * onCreateView reads the layout id, type and resource from these arguments, so the fragment
     * has to be built through this method to inflate at all.
     */
    public static Fragment newInstance(int layoutId, String type, String resource) {
        Bundle args = new Bundle();
        args.putInt(LAYOUT_ID, layoutId);
        args.putString(TYPE, type);
        args.putString("search_base_url", resource);
        Fragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The bundle parameter is overwritten with the arguments, so saved instance state is
        // ignored here.
        bundle = getArguments();
        View view = inflater.inflate(bundle.getInt(LAYOUT_ID), container, false);
        mType = bundle.getString(TYPE);
        mResourceName = bundle.getString("search_base_url");

        // Any of these lookups gives null when the inflated layout has no such view.
        depAutoCompleteV = view.findViewById(R.id.departement_field);
        corpsAutoCompleteV = view.findViewById(R.id.corps_field);
        gradeAutoCompleteV = view.findViewById(R.id.grade_field);
        echelleAutoCompleteV = view.findViewById(R.id.echelle_field);
        dateDelaiFrom = view.findViewById(R.id.date_delai_from);
        dateDelaiTo = view.findViewById(R.id.date_delai_to);
        dateConcoursFrom = view.findViewById(R.id.date_concours_from);
        dateConcoursTo = view.findViewById(R.id.date_concours_to);

        searchBut = view.findViewById(R.id.search_but);

        if (depAutoCompleteV != null) {
            depAutoCompleteV.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit, including one made by code through setText, drops the chosen id;
                    // the item-click listener sets it again after a pick.
                    depId = null;
                }
            });
        }

        if (corpsAutoCompleteV != null) {
            corpsAutoCompleteV.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Grades belong to a corps, so a corps edit also empties and disables the
                    // grade field; emptying it fires the grade watcher, which clears gradeId too.
                    corpsId = null;
                    gradeAutoCompleteV.setText("");
                    gradeAutoCompleteV.setEnabled(false);
                }
            });
        }

        if (gradeAutoCompleteV != null) {
            gradeAutoCompleteV.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    gradeId = null;
                }
            });
        }

        if (echelleAutoCompleteV != null) {
            echelleAutoCompleteV.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    echelleId = null;
                }
            });
        }

        view.requestFocus();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Grades are not loaded here; they load only once a corps is set, through setCorpsId and
        // setEchelleId.
        loadAdministrations();
        loadCorps();
        loadEchelles();

        // Each date range gets a text label drawn at the left of its fields: the du string on the
        // start field and the a string on the end field.
        if (dateDelaiFrom != null) {
            dateDelaiFrom.setLeftTextDrawable(buildTextDrawable(getString(R.string.du)));
        }

        if (dateDelaiTo != null) {
            dateDelaiTo.setLeftTextDrawable(buildTextDrawable(getString(R.string.a)));
        }

        if (dateConcoursFrom != null) {
            dateConcoursFrom.setLeftTextDrawable(buildTextDrawable(getString(R.string.du)));
        }

        if (dateConcoursTo != null) {
            dateConcoursTo.setLeftTextDrawable(buildTextDrawable(getString(R.string.a)));
        }

        if (searchBut != null) {
            searchBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearch();
                }
            });
        }
    }

    /**
     * Draws the text at 17sp in gray Roboto regular on a transparent 20 by 20 dp rectangle; both
     * units are converted to pixels with the current display metrics, so the label follows screen
     * density and the sp size follows the font scale.
     */
    Drawable buildTextDrawable(String text) {
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                17, getResources().getDisplayMetrics());

        return TextDrawable.builder().beginConfig()
                .fontSize(textSize)
                .textColor(getResources().getColor(R.color.gray))
                .width((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        getResources().getDisplayMetrics()))
                .height((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                        getResources().getDisplayMetrics()))
                .useFont(FontManager.getInstance().getTFRobotoRegular())
                .endConfig()
                .buildRect(text, Color.TRANSPARENT);
    }

    /**
     * Lists all echelles headed by a none entry with id -1 whose French and Arabic labels are both
     * the none string; picking it makes setEchelleId drop the echelle filter.
     */
    private void loadEchelles() {
        List<Echelle> list = Echelle.getAllEchelles();

        Echelle echelle = new Echelle();
        String label = getString(R.string.none);
        echelle.setEchelle_ar(label);
        echelle.setEchelle_fr(label);
        echelle.setId("-1");

        list.add(0, echelle);

        final EchelleAdapter adapter = new EchelleAdapter(getActivity(),
                android.R.layout.simple_list_item_1, list);

        if (echelleAutoCompleteV != null) {
            echelleAutoCompleteV.setAdapter(adapter);
            echelleAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Echelle selectedItem = (Echelle) adapterView.getItemAtPosition(position);
                    Timber.d("Item %s at %d selected", selectedItem, position);
                    setEchelleId(selectedItem.getId());
                }
            });
        }
    }

    /**
     * Replaces the grade adapter with the given grades, headed by the same kind of none entry with
     * id -1; setEchelleId calls it whenever the echelle changes with a corps set, so the list
     * follows both picks.
     */
    private void loadGrades(List<Grade> grades) {
        Grade grade = new Grade();
        String label = getString(R.string.none);
        grade.setGrade_ar(label);
        grade.setGrade_fr(label);
        grade.setId("-1");

        grades.add(0, grade);

        final GradeAdapter adapter = new GradeAdapter(getActivity(),
                android.R.layout.simple_list_item_1, grades);

        if (gradeAutoCompleteV != null) {
            gradeAutoCompleteV.setAdapter(adapter);
            gradeAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Grade selectedItem = (Grade) adapterView.getItemAtPosition(position);
                    Timber.d("Item %s at %d selected", selectedItem, position);
                    setGrade(selectedItem);
                }
            });
        }
    }

    /**
     * Null or -1 clears the echelle and, if a corps is set, reloads all its grades; a real id is
     * kept and only that corps's grades for that echelle are loaded. For example, corps "5" with
     * echelle "10" loads Grade.getGrades("5", "10"), and choosing none afterwards loads
     * Grade.getGrades("5").
     */
    private void setEchelleId(String idEchelle) {
        if (idEchelle == null || idEchelle.equals("-1")) {
            echelleId = null;
            // Emptying the text fires the echelle watcher, which nulls echelleId again.
            echelleAutoCompleteV.setText("");
            if (corpsId != null) {
                loadGrades(Grade.getGrades(corpsId));
            }
        } else {
            echelleId = idEchelle;
            if (corpsId != null) {
                loadGrades(Grade.getGrades(corpsId, idEchelle));
            }
        }
    }

    /**
     * A null or -1 grade unlocks the echelle field and, through setEchelleId(null), clears the
     * echelle and reloads the corps's full grade list; a real grade locks the echelle field to the
     * grade's own echelle.
     */
    private void setGrade(Grade grade) {
        if (grade == null || grade.getId().equals("-1")) {
            gradeId = null;
            gradeAutoCompleteV.setText("");
            echelleAutoCompleteV.setEnabled(true);
            setEchelleId(null);
        } else {
            gradeId = grade.getId();
            Echelle selectedEchelle = Echelle.getEchelle(grade.getIdEchelle());
            echelleAutoCompleteV.setEnabled(false);
            if (selectedEchelle != null) {
                // Writing the echelle label fires the echelle watcher, which sets echelleId to
                // null, so after a grade pick only the grade id is sent and the echelle travels
                // implicitly with it.
                echelleAutoCompleteV.setText(((BaseSearchAdapter) echelleAutoCompleteV.getAdapter())
                        .getLabel(selectedEchelle));
            }
        }
    }

    /**
     * Null or -1 empties the grade and corps fields and disables grade entry; a real id enables
     * grade and echelle entry only when it differs from the corps already held.
     */
    private void setCorpsId(String idCorps) {
        if (idCorps == null || idCorps.equals("-1")) {
            setGrade(null);
            gradeAutoCompleteV.setEnabled(false);
            corpsAutoCompleteV.setText("");
            corpsId = null;
        } else {
            boolean corpsChanged = !idCorps.equals(corpsId);
            // corpsId is stored before setGrade(null) runs, so that call's chain into setEchelleId
            // sees the new corps and loads its grades.
            corpsId = idCorps;

            if (corpsChanged) {
                setGrade(null);
                gradeAutoCompleteV.setEnabled(true);
                echelleAutoCompleteV.setEnabled(true);
            }
        }
    }

    /**
     * Same none-first list as the echelles; a pick goes through setCorpsId, which resets and
     * reloads the grade field.
     */
    private void loadCorps() {
        if (corpsAutoCompleteV != null) {
            List<Corps> list = Corps.getAllCorps();

            Corps corps = new Corps();
            String label = getString(R.string.none);
            corps.setCorps_ar(label);
            corps.setCorps_fr(label);
            corps.setId("-1");

            list.add(0, corps);
            final CorpsAdapter adapter = new CorpsAdapter(getActivity(),
                    android.R.layout.simple_list_item_1, list);
            corpsAutoCompleteV.setAdapter(adapter);
            corpsAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Corps selectedItem = (Corps) adapterView.getItemAtPosition(position);
                    Timber.d("Item %s at %d selected", selectedItem, position);
                    setCorpsId(selectedItem.getId());
                }
            });
        }
    }

    /**
     * Administrations are filtered by mType; the none entry uses the int id -1, and picking it
     * clears both depId and the text, while any other pick stores the id as a string for the
     * query.
     */
    private void loadAdministrations() {
        if (depAutoCompleteV != null) {
            List<Administration> list = Administration.getAllAdministrations(mType);

            Administration administration = new Administration();
            String label = getString(R.string.none);
            administration.setName_ar(label);
            administration.setName_fr(label);
            administration.setId(-1);

            list.add(0, administration);
            final AdminAdapter adapter = new AdminAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    list);

            depAutoCompleteV.setAdapter(adapter);
            depAutoCompleteV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
                    Administration selectedItem = (Administration) adapterView.getItemAtPosition(position);
                    Timber.d("Item %s at %d selected", selectedItem, position);
                    int idAdministration = selectedItem.getId();
                    if (idAdministration == -1) {
                        depId = null;
                        depAutoCompleteV.setText(null);
                    } else {
                        depId = String.valueOf(idAdministration);
                    }
                }
            });
        }
    }

    /**
     * Returns true at the first argument that is neither null nor empty; with no arguments, or all
     * of them null or empty, it returns false.
     */
    private boolean hasFieldFilled(String ... args) {
        boolean result = false;
        for (String arg : args) {
            if (!TextUtils.isEmpty(arg)) {
                result = true;
                break;
            }
        }

        return result;
    }

    // args are key/value pairs; empty values are skipped
    private String buildParameters(String ... args) {
        // The %d is left in the string as it is; nothing here fills it in. For example, with only
        // corps "12" set the result is ?typeAdministration= followed by mType, then
        // &next=%d&corps=12.
        String result = "?typeAdministration=" + mType + "&next=%d";
        // Steps by two, reading the key at i and its value at i+1.
        for (int i = 0; i < args.length; i += 2) {
            String key = args[i];
            String value = args[i+1];
            if (!TextUtils.isEmpty(value)) {
                result = result + "&" + key + "=" + value;
            }
        }

        return result;
    }

    /**
     * Null becomes the empty string, which hasFieldFilled and buildParameters treat as unset;
     * otherwise the date is written as a four-digit year, month and day joined by hyphens.
     */
    String formatDate(Date date) {
        String result = "";
        if (date != null) {
            result = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }

        return result;
    }

    /**
     * Gives the field's current text, or an empty string when the layout has no such field.
     */
    CharSequence getAutoComplete(AutoCompleteTextView autoCompleteTextView) {
        CharSequence charSequence = "";
        if (autoCompleteTextView != null) {
            charSequence = autoCompleteTextView.getText();
        }

        return charSequence;
    }

    /**
     * Before reading the ids it resolves typed text with no pick: if the administration or corps
     * field has text, no id, and an adapter holding exactly one entry, that entry is taken as the
     * pick. Then it checks that at least one criterion is set, builds the query and opens the
     * results screen.
     */
    void doSearch() {
        if (depAutoCompleteV != null) {
            BaseSearchAdapter adapter = (BaseSearchAdapter) depAutoCompleteV.getAdapter();
            if (depId == null
                    && !TextUtils.isEmpty(depAutoCompleteV.getText().toString())
                    && adapter.getCount() == 1) {
                Administration administration = (Administration) adapter.getItem(0);
                // The label is written before depId is set because setText fires the watcher that
                // nulls depId; swapping the two lines would lose the id.
                depAutoCompleteV.setText(adapter.getLabel(administration));
                depId = String.valueOf(administration.getId());
            }
        }

        if (corpsAutoCompleteV != null) {
            BaseSearchAdapter adapter = (BaseSearchAdapter) corpsAutoCompleteV.getAdapter();
            if (corpsId == null
                    && !TextUtils.isEmpty(corpsAutoCompleteV.getText().toString())
                    && adapter.getCount() == 1) {
                Corps corps = (Corps) adapter.getItem(0);
                // Same order for corps: setText first, then setCorpsId, which also resets the
                // grade field and loads grades for the adopted corps.
                corpsAutoCompleteV.setText(adapter.getLabel(corps));
                setCorpsId(corps.getId());
            }
        }

        String dateDelaiStartStr = formatDate(dateDelaiFrom.getDate());
        String dateDelaiEndStr = formatDate(dateDelaiTo.getDate());
        String dateConcoursStartStr = formatDate(dateConcoursFrom.getDate());
        String dateConcoursEndStr = formatDate(dateConcoursTo.getDate());

        // Null ids and empty date strings both count as unset; when all eight are unset the user
        // gets an error dialog and no search starts.
        if (!hasFieldFilled(depId, corpsId, gradeId, echelleId,
                dateDelaiStartStr, dateDelaiEndStr,
                dateConcoursStartStr, dateConcoursEndStr)) {
            showOkDialog(getString(R.string.erreur), getString(R.string.renseigner_un_champ), null);
            return;
        }

        String parameters = buildParameters("administration", depId,
                "corps", corpsId,
                "grade", gradeId,
                "echelle", echelleId,
                "fromDateDepot", dateDelaiStartStr,
                "toDateDepot", dateDelaiEndStr,
                "fromDateConcours", dateConcoursStartStr,
                "toDateConcours", dateConcoursEndStr);

        // The results screen receives the base resource and the query string, with its next=%d
        // placeholder still in it.
        startActivity(new Intent(getContext(),
                SearchResultActivity.class)
                .putExtra("search_base_url", mResourceName)
                .putExtra("parameters", parameters));
    }

    /**
     * All four adapters below follow one pattern: getLabel picks the French or Arabic name by
     * isFrench(), and getItemLabel returns null; doSearch and setGrade use getLabel to write a
     * chosen entry's text into its field.
     */
    static class EchelleAdapter extends BaseSearchAdapter {

        public EchelleAdapter(Context context, int resource, List<Echelle> objects) {
            super(context, resource, objects);
        }

        @Override
        public String getLabel(Object obj) {
            Echelle e = (Echelle) obj;
            return isFrench() ? e.getEchelle_fr() : e.getEchelle_ar();
        }

        @Override
        public String getItemLabel(String label) {
            return null;
        }
    }

    static class GradeAdapter extends BaseSearchAdapter {

        public GradeAdapter(Context context, int resource, List<Grade> objects) {
            super(context, resource, objects);
        }

        @Override
        public String getLabel(Object obj) {
            Grade grade = (Grade) obj;
            return isFrench() ? grade.getGrade_fr() : grade.getGrade_ar();
        }

        @Override
        public String getItemLabel(String s) {
            return null;
        }
    }

    static class CorpsAdapter extends BaseSearchAdapter {

        public CorpsAdapter(Context context, int resource, List<Corps> objects) {
            super(context, resource, objects);
        }

        @Override
        public String getLabel(Object obj) {
            Corps c = (Corps) obj;
            return isFrench() ? c.getCorps_fr() : c.getCorps_ar();
        }

        @Override
        public String getItemLabel(String s) {
            return null;
        }
    }

    static class AdminAdapter extends BaseSearchAdapter {

        public AdminAdapter(Context context, int resource, List<Administration> objects) {
            super(context, resource, objects);
        }

        @Override
        public String getLabel(Object obj) {
            Administration a = (Administration) obj;
            return isFrench() ? a.getName_fr() : a.getName_ar();
        }

        @Override
        public String getItemLabel(String s) {
            return null;
        }
    }
}
