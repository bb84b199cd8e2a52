/*
 * Stores LastEmploiSup rows, an Item subtype saved through its own ORMLite DAO taken from
 * DatabaseHelper. A row is filled in one of two ways. parse reads the base Item fields, then maps
 * the JSON keys ministere_*, poste_* and nomContact onto the administration, grade and contact
 * fields. The copy constructor instead takes field values from any Item. save then upserts the row
 * keyed by id.
 */
package ma.emploispublic.mobile.models;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ma.emploispublic.mobile.common.DatabaseHelper;

import org.json.JSONObject;

import timber.log.Timber;

public class LastEmploiSup extends Item {

    public LastEmploiSup() {

    }

    @Override
    public boolean save() {
        // save returns true only when createOrUpdate reports exactly one changed line. An empty or
        // null id skips the write and returns false, and an SQLException is logged and also gives
        // false.
        boolean saved = false;
        try {
            Dao<LastEmploiSup, String> itemDao = DatabaseHelper.getInstance().getLastEmploiSupDao();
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

    @Override
    public void parse(JSONObject jsonObject) {
        // super.parse runs first so the assignments below overwrite any same-named fields it set;
        // optString gives an empty string, not null, for an absent key.
        super.parse(jsonObject);
        administrationFr = jsonObject.optString("ministere_fr");
        administrationAr = jsonObject.optString("ministere_ar");
        gradeFr = jsonObject.optString("poste_fr");
        gradeAr = jsonObject.optString("poste_ar");
        contactName = jsonObject.optString("nomContact");
        // The attached-file fields are filled last, from the same JSON object.
        buildAttachedFiles(this, jsonObject);
    }

    /**
     * Copies the listed fields from item by plain assignment, so object fields are shared with the
     * source, and any Item field not named here keeps its default.
     */
    public LastEmploiSup(Item item) {
        administrationAr = item.administrationAr;
        administrationFr = item.administrationFr;
        contactName = item.contactName;
        date = item.date;
        dateAction = item.dateAction;
        dateConcour = item.dateConcour;
        dateDepot = item.dateDepot;
        datePublication = item.datePublication;
        echelleAr = item.echelleAr;
        echelleFr = item.echelleFr;
        email = item.email;
        etat = item.etat;
        id = item.id;
        fichierArrete = item.fichierArrete;
        fichierListeAdmis = item.fichierListeAdmis;
        fichierListeAttente = item.fichierListeAttente;
        fichierListeConvoques = item.fichierListeConvoques;
        fichierListeConvoquesOral = item.fichierListeConvoquesOral;
        fichierListeDesistement = item.fichierListeDesistement;
        fichierArrete = item.fichierArrete;
        gradeAr = item.gradeAr;
        gradeFr = item.gradeFr;
        isConcours = item.isConcours;
        jobNameAr = item.jobNameAr;
        jobNameFr = item.jobNameFr;
        nbPostes = item.nbPostes;
        salaire = item.salaire;
        type = item.type;
        typeOfEtab = item.typeOfEtab;
    }
}
