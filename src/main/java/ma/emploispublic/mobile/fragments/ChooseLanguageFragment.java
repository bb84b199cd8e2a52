/*
 * Inflates the language-choice layout without attaching it, passes its root (cast to ViewGroup) to
 * FontManager.applyFont and returns it; the root of that layout must therefore be a ViewGroup.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.FontManager;

public class ChooseLanguageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_choose_language, container, false);
        FontManager.applyFont(view);
        return view;
    }
}
