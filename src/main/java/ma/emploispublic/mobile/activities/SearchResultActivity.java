/*
 * Shows search results in a single fragment chosen by the "search_base_url" extra. A value of
 * "emplois" in any case selects the job results fragment; any other value selects the concours
 * results fragment. Both receive a relative path built from the base and the parameters extra.
 */
package ma.emploispublic.mobile.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.fragments.ConcoursSearchResultFragment;
import ma.emploispublic.mobile.fragments.EmploiSupSearchResultFragment;

public class SearchResultActivity extends BaseActivity {

    /**
     * Intent extra keys; EMPLOIS is the base value that selects the job results fragment.
     */
    public static final String SEARCH_BASE_URL = "search_base_url";
    public static final String SEARCH_PARAMETERS = "parameters";
    public static final String EMPLOIS = "emplois";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateChildView(R.layout.activity_search_result);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.recherche);

        String baseUrl = getIntent().getStringExtra(SEARCH_BASE_URL);
        // After recreation the fragment manager restores the existing fragment, so returning here
        // keeps a second one from being added.
        if (savedInstanceState != null) return;

        // Example: base "emplois" with parameters "?ville=1" gives "search/emplois.json?ville=1"
        // for the job fragment; base "concours" would give "search/concours.json?ville=1" for the
        // concours fragment.
        Fragment fragment = EMPLOIS.equalsIgnoreCase(baseUrl)
                ? EmploiSupSearchResultFragment.newInstance(String.format(Locale.FRENCH, "search/" + baseUrl + ".json%s",
                getIntent().getStringExtra(SEARCH_PARAMETERS)))
                : ConcoursSearchResultFragment.newInstance(String.format(Locale.FRENCH, "search/" + baseUrl + ".json%s",
                getIntent().getStringExtra(SEARCH_PARAMETERS)));
        Utils.replaceFragment(getSupportFragmentManager(), fragment, R.id.fragmentBloc, null, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
