/*
 * Background task whose doInBackground does no work and returns null.
 */
package ma.emploispublic.mobile.tasks;

import android.os.AsyncTask;

public class AsyncSearchLists extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }
}
