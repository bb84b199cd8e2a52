/*
 * Inflates the splash layout and passes the inflated view group to FontManager.applyFont before
 * returning it.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.common.FontManager;

public class SplashActivityFragment extends Fragment {

    public SplashActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_splash, container, false);

        FontManager.applyFont(viewGroup);

        return viewGroup;
    }
}
