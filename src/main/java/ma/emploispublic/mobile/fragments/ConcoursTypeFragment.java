/*
 * Lists concours for one establishment type. The type comes from the "type" argument, and onCreate
 * copies it into mTypeOfEtab. The fetch endpoint is stored under "endpoint". Fetched rows arrive
 * either as a JSON array or as a list of Item. Either way, each row becomes a NewestConcours
 * stamped with that type, is saved, and is returned in input order. getLocalData reads back only
 * the saved rows whose typeOfEtab column matches, so each type's tab shows only its own rows.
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
import ma.emploispublic.mobile.models.NewestConcours;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class ConcoursTypeFragment extends BaseConcoursEmploiFragment {

    public static Fragment newInstance(String endpointLink, String typeOfEtab) {
        Bundle args = new Bundle();
        Fragment fragment = new ConcoursTypeFragment();

        args.putString("endpoint", endpointLink);
        args.putString("type", typeOfEtab);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both persistData overloads and getLocalData depend on this value. Rows saved by a
        // fragment built with one type are read back only by a fragment built with the same type.
        mTypeOfEtab = getArguments().getString("type");
    }

    @Override
    protected String getDate(Item item) {
        return item.datePublication;
    }

    @Override
    List<Item> persistData(final JSONArray items) {

        List<Item> listItems = new ArrayList<>();

        // A null array gives an empty list, never null, so callers can iterate the result
        // directly.
        if (items == null) {
            return listItems;
        }

        int size = items.length();
        JSONObject jsonItem = null;
        Item concoursItem;

        for (int i = 0; i < size; i++) {
            // Each entry is parsed into a fresh NewestConcours, tagged with the type, saved, and
            // then added. The returned list therefore matches the array order, one row per entry.
            jsonItem = items.optJSONObject(i);

            concoursItem = new NewestConcours();
            concoursItem.parse(jsonItem);
            concoursItem.typeOfEtab = mTypeOfEtab;
            concoursItem.save();

            listItems.add(concoursItem);
        }

        return listItems;
    }

    /**
     * Copies each Item into a NewestConcours tagged with the current type. Each Fichier becomes an
     * AttachedFile. An empty file list gives an empty attachment list.
     */
    @Override
    List<Item> persistData(List<Item> items) {
        List<Item> result = new ArrayList<>();
        NewestConcours newestConcours;
        List<Fichier> fichiers;
        AttachedFile file;
        ArrayList<AttachedFile> attachedFiles;

        for (Item concours : items) {
            newestConcours = new NewestConcours();
            newestConcours.deepCopy(concours);
            newestConcours.typeOfEtab = mTypeOfEtab;
            newestConcours.save();


            attachedFiles = new ArrayList<>();
            // The files are read from the source item, not from the deep copy. Each file's link
            // comes from its file name, its names and nature come from its type, and its id is
            // written as a decimal string.
            fichiers = concours.getFichiers();
            for (Fichier f : fichiers) {
                file = new AttachedFile();
                file.setLink(f.getNom_fichier());
                file.setNameFr(f.getType().getNom_type_fr());
                file.setNameAr(f.getType().getNom_type_ar());
                file.setNature(f.getType().getNature());
                file.setId("" + f.getId_fichier());

                attachedFiles.add(file);
            }

            newestConcours.setFichiersAutres(attachedFiles);

            result.add(newestConcours);
        }
        return result;
    }

    @Override
    List<Item> persistEmploiData(List<Emploi> items) {
        // Emploi input is not persisted by this fragment, and the result is null rather than an
        // empty list.
        return null;
    }

    @Override
    void notifyDataLoadEnded() {
        Timber.d("notifyDataLoadEnded called");
    }

    @Override
    List<? extends Item> getLocalData() {

        List<NewestConcours> list = new ArrayList<>(0);

        try {

            // queryForEq filters on the "typeOfEtab" column. For example, if rows were saved under
            // two types, only those equal to mTypeOfEtab come back.
            list = DatabaseHelper.getInstance().getNewestConcoursDao().queryForEq("typeOfEtab", mTypeOfEtab);

        } catch (SQLException e) {
            // When the query fails, the error is logged and the empty list created above is
            // returned, so the screen shows no local rows instead of failing.
            Timber.e(e, "");
        }

        return list;
    }
}
