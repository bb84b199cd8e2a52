/*
 * Stores NewestConcours rows, an Item subtype with its own DAO. save upserts the row by id and
 * returns true only when createOrUpdate reports exactly one changed line; an empty id or an
 * SQLException gives false.
 */
package ma.emploispublic.mobile.models;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class NewestConcours extends Item {
    @Override
    public boolean save() {
        boolean saved = false;
        try {
            Dao<NewestConcours, String> itemDao = DatabaseHelper.getInstance().getNewestConcoursDao();
            if (!TextUtils.isEmpty(id)) {
                Dao.CreateOrUpdateStatus status = itemDao.createOrUpdate(this);
                if (status.getNumLinesChanged() == 1) {
                    saved = true;
                }
            } else {
                Timber.d("");
            }
        } catch (SQLException exception) {
            Timber.e(exception, "Saving failed");
        }
        return saved;
    }
}
