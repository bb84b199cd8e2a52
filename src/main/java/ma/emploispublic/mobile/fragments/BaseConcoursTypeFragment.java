/*
 * Shows a row of section buttons and swaps a subclass-built child fragment into a container for
 * the chosen section. The arguments give the layout, the container id and the string resource ids
 * for the titles, and each button is tagged with its index. On a fresh start onActivityCreated
 * shows the fragment for position 0. On restore it only reads back the saved position for the
 * highlight. Each click moves the highlight and replaces the fragment.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.Utils;
import ma.emploispublic.mobile.common.FontManager;

public abstract class BaseConcoursTypeFragment extends BaseFragment {

  public final static String SECTION_TITLES = "sectionTitles";
  public final static String SECTION_BLOC_ID = "sectionBlocId";
  public final static String LAYOUT_ID = "layoutId";
  public final static String SELECTED_POSITION_KEY = "position";

  private int mContainer;
  private int mPosition;

  private View previousClickedBut;
  private LinearLayout sectionsWrapper;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The arguments must be set and hold LAYOUT_ID and SECTION_BLOC_ID; a missing bundle fails
    // here.
    final int id = getArguments().getInt(LAYOUT_ID);
    mContainer = getArguments().getInt(SECTION_BLOC_ID);

    View rootView = inflater.inflate(id, container, false);
    sectionsWrapper = rootView.findViewById(R.id.sections_wrapper);
    // Padding is 8dp at the top and 10dp (8 + 2) at the bottom.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
        inflater.getContext().getResources().getDisplayMetrics());
    sectionsWrapper.setPadding(0, padding, 0, padding + (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 2, inflater.getContext().getResources().getDisplayMetrics()));

    if (getArguments() != null && getArguments().getIntArray(SECTION_TITLES) != null) {
      buildSections(getArguments().getIntArray(SECTION_TITLES), inflater.getContext());
    }
    return rootView;
  }

  @Override
  public void setArguments(Bundle args) {
    super.setArguments(args);
  }

  protected abstract Fragment buildFragment(int position);

  protected void buildSections(int[] sections, Context context) {
    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
        context.getResources().getDisplayMetrics());
    lParams.rightMargin = rightMargin;

    // Index i becomes the button's tag, and views are added in order, so getChildAt(mPosition) and
    // the click tag refer to the same section.
    for (int i = 0; i < sections.length; i++) {
      sectionsWrapper.addView(buildSection(context, getString(sections[i]), i), lParams);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      mPosition = savedInstanceState.getInt(SELECTED_POSITION_KEY);
    } else {
      Utils.replaceFragment(getFragmentManager(), buildFragment(mPosition), mContainer, null, false);
    }

    // Needs a button at mPosition; onCreateView builds the buttons before this runs.
    previousClickedBut = sectionsWrapper.getChildAt(mPosition);
    previousClickedBut.setSelected(true);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(SELECTED_POSITION_KEY, mPosition);
    super.onSaveInstanceState(outState);
  }

  private View.OnClickListener mListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The tag is the Integer index set in buildSection.
      mPosition = (int) view.getTag();

      // previousClickedBut is set in onActivityCreated before any click can happen.
      BaseConcoursTypeFragment.this.previousClickedBut.setSelected(false);
      view.setSelected(true);
      BaseConcoursTypeFragment.this.previousClickedBut = view;

      FragmentManager fragmentManager = getFragmentManager();
      // The fragment is replaced even when the selected button is clicked again.
      Utils.replaceFragment(fragmentManager, buildFragment(mPosition), mContainer, null, false);
    }
  };

  private View buildSection(Context context, String txt, final int position) {
    // The concours_type_but layout must inflate to a Button, or the cast fails.
    Button v = (Button) View.inflate(context, R.layout.concours_type_but, null);
    v.setText(txt);
    v.setTag(position);
    v.setTypeface(FontManager.getInstance().getTFRobotoRegular());
    v.setOnClickListener(mListener);

    return v;
  }
}
