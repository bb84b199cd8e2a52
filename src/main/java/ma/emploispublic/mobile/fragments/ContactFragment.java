/*
 * Inflates the contact layout, wires its contact button to start SendEmailActivity from the
 * fragment's context, and passes the finished view tree to FontManager before handing it back as
 * the fragment's view.
 */
package ma.emploispublic.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.activities.SendEmailActivity;
import ma.emploispublic.mobile.common.FontManager;

/**
 * Contact page; its button opens the message form.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);
        view.findViewById(R.id.contact_but).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SendEmailActivity.class));
            }
        });
        // Called once on the root after the listener is set, so the whole inflated hierarchy, the
        // button included, goes through FontManager in one call.
        FontManager.applyFont(view);
        return view;
    }
}
