/*
 * Forwards dialog handling, API-response validation and state checks from a fragment to its host
 * activity. Each method casts the host to BaseActivity, so the host must be one. The activity is
 * looked up again on every call. While detached, showOkDialog, showOkNoDialog and the progress
 * methods do nothing, validateAPIResponse returns false, and isDestroyed, isConnected, isRTL and
 * isRTLSupported return true. The progress dialog is kept in a field between showProgressDialog
 * and hideProgressDialog.
 */
package ma.emploispublic.mobile.fragments;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import ma.emploispublic.mobile.activities.BaseActivity;

import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * Holds the dialog returned by the last showProgressDialog, and hideProgressDialog passes it
     * back to the activity. A second show before a hide replaces this reference, so the earlier
     * dialog is no longer passed back from here.
     */
    protected Dialog mProgressDialog;

    public void showOkDialog(String title, String message, DialogInterface.OnClickListener listener) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.showOkDialog(title, message, listener);
    }

    public void showOkNoDialog(String title, String message, DialogInterface.OnClickListener listener) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.showOkNoDialog(title, message, listener);
    }

    public Dialog showOkNoCustomDialog(String title, String message, String etMess) {
        // Returns the dialog the activity builds, so the caller keeps a handle to it.
        return ((BaseActivity) getActivity()).showOkNoCustomDialog(title, message, etMess);
    }

    public void showProgressDialog(String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            mProgressDialog = activity.showProgressDialog(message);
    }

    public void hideProgressDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.hideProgressDialog(mProgressDialog);
    }

    public boolean validateAPIResponse(JSONObject jsonObject) {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity != null && activity.validateAPIResponse(jsonObject);
    }

    public boolean isDestroyed() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null || activity.isDestroyed();
    }

    public boolean isConnected() {
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null || activity.isConnected();
    }

    public boolean isRTL(){
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null || activity.isRTL();
    }

    public boolean isRTLSupported(){
        BaseActivity activity = (BaseActivity) getActivity();
        return activity == null || activity.isRTLSupported();
    }

}
