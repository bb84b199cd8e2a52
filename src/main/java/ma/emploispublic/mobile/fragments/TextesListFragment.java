/*
 * Lists titles from a string-array resource and, when one is tapped, opens the PDF whose path is
 * at the same index in a second, parallel links array, prefixed with a fixed base URL. newInstance
 * stores both resource ids in the arguments bundle, and onCreateView reads them back to build the
 * adapter and keep the links. onCreate creates the PDF helper, which then receives clicks,
 * permission results, state saving and state restoring, so onCreate must run before any of those
 * callbacks. The search action of the options menu is hidden while this fragment is shown.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import ma.emploispublic.mobile.Constants;
import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.MyPDFHelper;

import timber.log.Timber;

public class TextesListFragment extends ListFragment {

    private MyPDFHelper mMyPDFHelper;
    private String[] mLinksArray;

    /**
     * Only resource ids are stored, not the arrays, so the framework can recreate the fragment
     * from its arguments; onCreateView reads them back under the same keys "titles" and "links".
     */
    public static Fragment newInstance(int titlesId, int linksId) {
        Fragment fragment = new TextesListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("titles", titlesId);
        bundle.putInt("links", linksId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        int titlesId = args.getInt("titles");
        int linksId = args.getInt("links");

        // The titles are needed only by the adapter, so they stay local; the links are kept in a
        // field because onListItemClick reads them later by position.
        String[] mTitlesArray = getResources().getStringArray(titlesId);
        mLinksArray = getResources().getStringArray(linksId);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(inflater.getContext(), R.layout.list_item_txt_juridiques, mTitlesArray);

        setListAdapter(arrayAdapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set the extra spaces
        ListView listView = getListView();
        // The cast holds only while the list's parent is a FrameLayout; any other parent layout
        // makes it throw ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Converts 10 dp to pixels for the current screen density, for example 20 px at a density
        // of 2.0; the cast truncates any fraction.
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        listView.setBackgroundResource(R.drawable.concours_item_bg);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The position comes from the titles adapter, so links needs at least as many entries as
        // titles. Each entry is appended to the legal texts base.
        final String pdfLink = Constants.LAW_FILES_BASE_URL + mLinksArray[position];
        Timber.d("pdfLink: " + pdfLink);

        mMyPDFHelper.showPdf(pdfLink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMyPDFHelper = new MyPDFHelper(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // findItem returns null when the host's menu has no search item, so the hide is skipped
        // rather than failing.
        if (searchItem != null) searchItem.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mMyPDFHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper writes its state into the same bundle before the framework's own state is
        // added; onActivityCreated reads it back.
        mMyPDFHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bundle is null on first creation, so the helper is restored only when the fragment
        // is recreated.
        if (savedInstanceState != null) {
            mMyPDFHelper.onRestoreInstanceState(savedInstanceState);
        }
    }

}
