/*
 * Subtype of Item with its own parcel CREATOR and a save that writes the item into the
 * LastConcours table through the shared DatabaseHelper DAO. Parsing, copying and the parcel layout
 * all come from Item.
 */
package ma.emploispublic.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

/**
 * Has the exact same properties as an {@link Item} object.
 */
public class LastConcours extends Item {

    public LastConcours() {
        super();
    }

    public LastConcours(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a LastConcours rather than a plain Item, reusing Item's field layout through
     * super(in).
     */
    public static final Parcelable.Creator<LastConcours> CREATOR = new Parcelable.Creator<LastConcours>() {
        @Override
        public LastConcours createFromParcel(Parcel source) {
            return new LastConcours(source);
        }

        @Override
        public LastConcours[] newArray(int size) {
            return new LastConcours[size];
        }
    };


    /**
     * Returns true only when createOrUpdate reports exactly one changed line; an empty or null id
     * returns false without touching the database, and a SQLException is logged and also gives
     * false.
     */
    @Override
    public boolean save() {
        try {
            Dao<LastConcours, String> lastConDao = DatabaseHelper.getInstance().getLastConcoursDao();
            if (!TextUtils.isEmpty(id)) {
                int nRows = lastConDao.createOrUpdate(this).getNumLinesChanged();
                return nRows == 1;
            } else {
                Timber.d("");
                return false;
            }

        } catch (SQLException e) {
            Timber.e(e, "Saving failed");
            return false;
        }
    }

}
