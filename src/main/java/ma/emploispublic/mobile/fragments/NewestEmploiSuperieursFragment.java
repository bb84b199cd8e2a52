/*
 * Specialises BaseConcoursEmploiFragment for a list backed by the NewestEmploiSup table. Three
 * persistence overrides accept raw JSON, existing Items or parsed Emploi objects. Each wraps every
 * entry in a NewestEmploiSup, saves it and returns the rows in input order. None of them deletes
 * stored rows, so getLocalData returns everything saved so far. getItem marks each item as a
 * non-concours job of type NORMAL.
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.models.AttachedFile;
import ma.emploispublic.mobile.models.Emploi;
import ma.emploispublic.mobile.models.Fichier;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.NewestEmploiSup;

import org.json.JSONArray;

import timber.log.Timber;

public class NewestEmploiSuperieursFragment extends BaseConcoursEmploiFragment {

    public static Fragment newInstance(String endpoint) {
        Fragment fragment = new NewestEmploiSuperieursFragment();
        Bundle arg = new Bundle();
        arg.putString("endpoint", endpoint);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected Item getItem(Item item) {
        // This changes the passed item in place, marking it as a job (not a concours) with type
        // NORMAL, and returns the same instance.
        item.isConcours = false;
        item.type = Item.NORMAL;
        return item;
    }

    @Override
    protected String getDate(Item item) {
        // The date this subclass supplies for each item is its publication date.
        return item.datePublication;
    }

    @Override
    List<Item> persistData(JSONArray apiResults) {
        List<Item> listOfUpdatedItems = new ArrayList<>();
        // A null array yields an empty list. Unlike MyConcoursFragment, no stale rows are removed
        // afterwards.
        if (apiResults != null) {
            for (int i = 0; i < apiResults.length(); i++) {
                Item mEmploi = new NewestEmploiSup();
                mEmploi.parse(apiResults.optJSONObject(i));
                mEmploi.save();
                listOfUpdatedItems.add(mEmploi);
            }
        }
        return listOfUpdatedItems;
    }

    @Override
    List<Item> persistData(List<Item> apiResult) {
        List<Item> listOfUpdatedItems = new ArrayList<>();
        // No null check here: the list must not be null, or the loop throws.
        for (Item emploi : apiResult) {
            Item dbEmploiSup = new NewestEmploiSup(emploi);
            dbEmploiSup.save();
            listOfUpdatedItems.add(dbEmploiSup);
        }
        return listOfUpdatedItems;
    }

    @Override
    List<Item> persistEmploiData(List<Emploi> apiResult) {
        List<Item> listOfUpdatedItems = new ArrayList<>();
        for (Emploi emploi : apiResult) {
            Item dbEmploiSup = new NewestEmploiSup(emploi);
            dbEmploiSup.save();
            listOfUpdatedItems.add(dbEmploiSup);
            // Attachments are built from the Emploi after the row is saved.
            buildAttachedFiles(dbEmploiSup, emploi);
        }
        return listOfUpdatedItems;
    }

    /**
     * Maps each Fichier to an AttachedFile: the link is the file name, the id is the numeric id as
     * a string (12 becomes "12"), and the Ar/Fr names and nature come from its type. Every Fichier
     * needs a non-null type. The item's attachment list is replaced, not added to.
     */
    public void buildAttachedFiles(Item item, Emploi emploi) {
        List<Fichier> files = emploi.getFichiers();
        ArrayList<AttachedFile> attachmentFiles = new ArrayList<>();
        for (Fichier fichier : files) {
            AttachedFile attachedFile = new AttachedFile();
            attachedFile.setLink(fichier.getNom_fichier());
            attachedFile.setId("" + fichier.getId_fichier());
            attachedFile.setNameAr(fichier.getType().getNom_type_ar());
            attachedFile.setNameFr(fichier.getType().getNom_type_fr());
            attachedFile.setNature(fichier.getType().getNature());
            attachmentFiles.add(attachedFile);
        }
        item.setFichiersAutres(attachmentFiles);
    }

    @Override
    void notifyDataLoadEnded() {
        // Nothing beyond the log happens here when a load ends.
        Timber.d("notifyDataLoadEnded called");

    }

    @Override
    List<? extends Item> getLocalData() {
        // An empty list is the fallback, so a SQLException returns no rows instead of null.
        List<NewestEmploiSup> findResults = new ArrayList<>(0);
        try {
            findResults = DatabaseHelper.getInstance().getNewestEmploiSupDao().queryForAll();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
        return findResults;
    }
}
