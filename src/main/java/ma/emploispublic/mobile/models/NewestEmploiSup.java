/*
 * Stores NewestEmploiSup rows, a LastEmploiSup subtype kept in its own table, so save is
 * overridden to use that table's DAO rather than the parent's. Besides the inherited copy from an
 * Item, a row can be built from an Emploi.
 */
package ma.emploispublic.mobile.models;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class NewestEmploiSup extends LastEmploiSup {
    public NewestEmploiSup(Item item) {
        super(item);
    }

    /**
     * Maps only the Emploi getters listed here; every other field keeps its default. getId() + ""
     * turns the id into text, so a value of 42 becomes "42", which save needs to be non-empty.
     */
    public NewestEmploiSup(Emploi item) {
        super();
        id = item.getId() + "";
        administrationFr = item.getMinistere_fr();
        administrationAr = item.getMinistere_ar();
        gradeFr = item.getPoste_fr();
        gradeAr = item.getPoste_ar();
        contactName = item.getNomContact();
        email = item.getEmail();
        fichierArrete = item.getFichierArrete();
        fichierListeConvoques = item.getFichierListeConvoques();
        datePublication = item.getDatePublication();
        dateDepot = item.getDateDepot();
    }

    public NewestEmploiSup(){
        super();
    }

    @Override
    public boolean save() {
        boolean saved = false;
        try {
            Dao<NewestEmploiSup, String> itemDao = DatabaseHelper.getInstance().getNewestEmploiSupDao();
            if (!TextUtils.isEmpty(id)) {
                Dao.CreateOrUpdateStatus status = itemDao.createOrUpdate(this);
                if (status.getNumLinesChanged() == 1) {
                    saved = true;
                }
            } else {
                Timber.d("");
            }
        } catch (SQLException exception) {
            Timber.e(exception,"Saving failed");
        }
        return saved;
    }
}
