/*
 * Supplies the data hooks of BaseConcoursEmploiFragment for the latest announcements. newInstance
 * stores the endpoint argument, and getLocalData reads every LastConcours row from the database.
 * The two persistData variants save the fetched competitions and return them. notifyDataLoadEnded
 * only logs, and persistEmploiData returns null rather than a list.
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
import ma.emploispublic.mobile.models.LastConcours;

import org.json.JSONArray;

import timber.log.Timber;

public class ConcoursLastAnnFragment extends BaseConcoursEmploiFragment {
    public static final String ENDPOINT = "endpoint";

    public ConcoursLastAnnFragment(){

    }

    /**
     * Stored under "endpoint", the same key string as ConcoursGroupFragment.ENDPOINT.
     */
    public static Fragment newInstance(String endpoint){
        Fragment fragment = new ConcoursLastAnnFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ENDPOINT, endpoint);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    void notifyDataLoadEnded() {
        Timber.d("notifyDataLoadEnded called");
    }

    @Override
    List<? extends Item> getLocalData() {
        // If the query throws, the exception is logged and this empty list is returned, so a
        // failed query yields an empty list.
        List<LastConcours> fromDatabase = new ArrayList<>(0);
        try {
            fromDatabase = DatabaseHelper.getInstance().getLastConcoursDao().queryForAll();
        } catch (SQLException e) {
            Timber.e(e, "");
        }
        return fromDatabase;
    }

    @Override
    public List<Item> persistData(JSONArray concoursJsonArray) {
        List<Item> concours = new ArrayList<>();
        if (concoursJsonArray != null) {
            for (int i = 0; i < concoursJsonArray.length(); i++) {
                Item concoursItem = parseConcoursJson(concoursJsonArray.optJSONObject(i));
                concoursItem.save();
                concours.add(concoursItem);
            }
        }
        return concours;
    }

    @Override
    List<Item> persistData(List<Item> concoursItems) {
        List<Item> data = new ArrayList<>();
        for (Item concoursItem : concoursItems) {
            // Each incoming item is copied into a LastConcours, the table read when offline.
            Item item = new LastConcours();
            item.deepCopy(concoursItem);
            item.save();

            ArrayList<AttachedFile> attachedFiles = new ArrayList<>();
            // Each Fichier becomes an AttachedFile. The link comes from the file name, nameFr and
            // nameAr from its type's nom_type_fr and nom_type_ar, and nature from the type; the
            // file id is converted to a string.
            for (Fichier fichier : concoursItem.getFichiers()){
                AttachedFile attachedFile = new AttachedFile();
                attachedFile.setLink(fichier.getNom_fichier());
                attachedFile.setNameFr(fichier.getType().getNom_type_fr());
                attachedFile.setNameAr(fichier.getType().getNom_type_ar());
                attachedFile.setNature(fichier.getType().getNature());
                attachedFile.setId(""+fichier.getId_fichier());
                attachedFiles.add(attachedFile);
            }
            item.setFichiersAutres(attachedFiles);
            // The returned list holds the saved LastConcours copies, not the incoming items.
            data.add(item);
        }
        return data;
    }


    @Override
    List<Item> persistEmploiData(List<Emploi> emploisItems) {
        return null;
    }
}
