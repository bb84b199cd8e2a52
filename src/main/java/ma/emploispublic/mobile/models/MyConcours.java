/*
 * Manages the MyConcours table through static helpers that look up, create, delete and bulk-prune
 * rows by string id using the MyConcours DAO. insertConcours fills a new row by deep-copying an
 * Item that is either passed in or found first in the LastConcours table, then in the
 * NewestConcours table. Each helper catches SQLException and logs it with Timber, so a database
 * failure never reaches the caller as an exception.
 */
package ma.emploispublic.mobile.models;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Set;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class MyConcours extends Item {

    /**
     * Returns null both when no row has this id and when the query throws.
     */
    public static MyConcours getConcours(String concoursId) {
        MyConcours concours = null;
        try {
            concours = DatabaseHelper.getInstance().getMyConcoursDao().queryForId(concoursId);
        } catch (SQLException exception) {
            Timber.e(exception, "getConcours %s", concoursId);
        }
        return concours;
    }

    /**
     * create inserts only. The same object passed in is returned whether or not the insert worked,
     * so the result says nothing about success.
     */
    public static MyConcours saveConcours(MyConcours concours) {
        try {
            DatabaseHelper.getInstance().getMyConcoursDao().create(concours);
        } catch (SQLException exception) {
            Timber.e(exception, "saveConcours %s", concours);
        }
        return concours;
    }

    public static void deleteConcours(String id) {
        Timber.d("Deleting concours: " + id);
        try {
            DatabaseHelper.getInstance().getMyConcoursDao().deleteById(id);
        } catch (SQLException exception) {
            Timber.e(exception, "deleteConcours %s", id);
        }
    }

    /**
     * Deletes every row whose id is not in ids, in a single DELETE with WHERE id NOT IN. For
     * example, rows a, b and c with ids {a, c} leave only a and c.
     */
    public static void deleteConcoursNotIn(Set<String> ids) {
        Timber.d("Deleting concours not in: " + ids);
        try {
            DeleteBuilder<MyConcours, String> deleteBuilder = DatabaseHelper.getInstance().getMyConcoursDao().deleteBuilder();
            deleteBuilder.where().notIn("id", ids);
            deleteBuilder.delete();
        } catch (SQLException exception) {
            Timber.e(exception, "Failed to delete Concours not in %s", ids);
        }
    }

    /**
     * Looks the id up in LastConcours and falls back to NewestConcours; if neither holds it,
     * nothing is written. createOrUpdate replaces a row whose id matches the copy instead of
     * adding a second one.
     */
    public static void insertConcours(String id) {
        Timber.d("Inserting concours: %s", id);
        try {
            Item item = DatabaseHelper.getInstance().getLastConcoursDao().queryForId(id);
            if (item == null) {
                item = DatabaseHelper.getInstance().getNewestConcoursDao().queryForId(id);
                if (item == null) {
                    return;
                }
            }
            MyConcours myConcours = new MyConcours();
            myConcours.deepCopy(item);
            DatabaseHelper.getInstance().getMyConcoursDao().createOrUpdate(myConcours);
        } catch (SQLException exception) {
            Timber.e(exception, "insertConcours %s", id);
        }
    }

    /**
     * Skips the lookup and copies the given item directly. item must be non-null, because item.id
     * is read for the log before the try block.
     */
    public static void insertConcours(Item item) {
        Timber.d("Inserting concours: %s", item.id);
        try {
            MyConcours myConcours = new MyConcours();
            myConcours.deepCopy(item);
            DatabaseHelper.getInstance().getMyConcoursDao().createOrUpdate(myConcours);
        } catch (SQLException exception) {
            Timber.e(exception, "insertConcours %s", item.id);
        }
    }

    @Override
    public boolean save() {
        // Returns true only if createOrUpdate changed exactly one line, and false for an empty id
        // or an SQLException.
        boolean saved = false;
        try {
            Dao<MyConcours, String> itemDao = DatabaseHelper.getInstance().getMyConcoursDao();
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
