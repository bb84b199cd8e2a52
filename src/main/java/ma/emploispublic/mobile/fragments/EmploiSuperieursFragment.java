/*
 * Lists emplois supérieurs and saves what it fetches, through three paths. A JSON array is parsed
 * row by row through parseEmploiJson, and each row is saved as a LastEmploiSup. A list of Item or
 * of Emploi is copied into NewestEmploiSup rows and saved. The Emploi path also attaches each
 * row's files after saving it. getItem marks rows as NORMAL, and getDate uses each row's
 * publication date.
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
import ma.emploispublic.mobile.models.LastEmploiSup;
import ma.emploispublic.mobile.models.NewestEmploiSup;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Emplois supérieurs list. JSON rows are parsed into LastEmploiSup and saved, and the local data
 * is every NewestEmploiSup row, the table the fetched list is saved to.
 */
public class EmploiSuperieursFragment extends BaseConcoursEmploiFragment {

    public static Fragment newInstance(String endpoint) {
        Bundle args = new Bundle();
        Fragment fragment = new EmploiSuperieursFragment();

        args.putString("endpoint", endpoint);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected Item getItem(Item item) {
        // The passed item is changed in place and the same instance is returned; no copy is made.
        item.type = Item.NORMAL;
        return item;
    }


    @Override
    protected String getDate(Item item) {
        return item.datePublication;
    }

    @Override
    List<Item> persistData(JSONArray items) {

        List<Item> listItems = new ArrayList<>();

        // A null array yields an empty list, so callers never get null from this path.
        if (items == null) {
            return listItems;
        }

        int size = items.length();
        JSONObject jsonItem;
        Item emploiItem;

        for (int i = 0; i < size; i++) {
            jsonItem = items.optJSONObject(i);

            // Missing fields become empty strings or zero through optString and optInt. Each row
            // is saved, then added in array order.
            emploiItem = parseEmploiJson(jsonItem);
            emploiItem.save();
            listItems.add(emploiItem);
        }

        return listItems;
    }

    @Override
    List<Item> persistData(List<Item> items) {
        List<Item> result = new ArrayList<>();
        NewestEmploiSup newestEmplois;

        for (Item emploiSup : items) {
            // Only the NewestEmploiSup copy is saved and returned; the input items are left
            // unsaved.
            newestEmplois = new NewestEmploiSup(emploiSup);
            newestEmplois.save();
            result.add(newestEmplois);
        }

        return result;
    }

    @Override
    List<Item> persistEmploiData(List<Emploi> items) {
        List<Item> list = new ArrayList<>();
        Item newestEmplois;

        for (Emploi emploiSup : items) {
            newestEmplois = new NewestEmploiSup(emploiSup);
            newestEmplois.save();
            list.add(newestEmplois);

            // The attachments are set after save(), on the same instance that was put in the
            // returned list.
            buildAttachedFiles(newestEmplois, emploiSup);
        }

        return list;
    }

    /**
     * Each Fichier becomes an AttachedFile. Its link comes from the file name, its id is the file
     * id as a decimal string, and its names and nature come from its type. getFichiers() must not
     * return null, and an empty list gives an empty attachment list.
     */
    public void buildAttachedFiles(Item newestEmplois, Emploi emploiSup) {
        List<Fichier> fichiers = emploiSup.getFichiers();

        ArrayList<AttachedFile> attachedFiles = new ArrayList<>();
        for (Fichier f : fichiers) {
            AttachedFile file = new AttachedFile();
            file.setLink(f.getNom_fichier());
            file.setId(""+f.getId_fichier());
            file.setNameAr(f.getType().getNom_type_ar());
            file.setNameFr(f.getType().getNom_type_fr());
            file.setNature(f.getType().getNature());

            attachedFiles.add(file);
        }
        newestEmplois.setFichiersAutres(attachedFiles);
    }

    @Override
    void notifyDataLoadEnded() {
        Timber.d("notifyDataLoadEnded called");
    }

    @Override
    List<? extends Item> getLocalData() {

        List<NewestEmploiSup> list = new ArrayList<>(0);

        try {

            // queryForAll has no filter, unlike the concours type lists, so every saved
            // NewestEmploiSup row is returned whatever the endpoint.
            list = DatabaseHelper.getInstance().getNewestEmploiSupDao().queryForAll();

        } catch (SQLException e) {
            // On a query failure the error is logged and the empty list is returned.
            Timber.e(e, "");
        }

        return list;
    }

    /**
     * This is static, so it can parse a row without a fragment instance. Keys map to fields, with
     * "poste_fr" and "poste_ar" going into the grade fields. For example, {"id":"7","nbPostes":3}
     * gives id "7" and nbPostes 3, and every other string field is "".
     */
    public static Item parseEmploiJson(JSONObject js) {

        Timber.d("Emplois JSONObject: " + js);

        Item emploiItem = new LastEmploiSup();

        emploiItem.id = js.optString("id");
        emploiItem.administrationFr = js.optString("ministere_fr");
        emploiItem.administrationAr = js.optString("ministere_ar");
        emploiItem.gradeFr = js.optString("poste_fr");
        emploiItem.gradeAr = js.optString("poste_ar");
        emploiItem.detailFr = js.optString("detail_fr");
        emploiItem.detailAr = js.optString("detail_ar");
        emploiItem.nbPostes = js.optInt("nbPostes");
        emploiItem.contactName = js.optString("nomContact");
        emploiItem.email = js.optString("email");
        emploiItem.fichierArrete = js.optString("fichierArrete");
        emploiItem.fichierListeConvoques = js.optString("fichierListeConvoques");
        emploiItem.datePublication = js.optString("datePublication");
        emploiItem.dateDepot = js.optString("dateDepot");
        emploiItem.dateAction = js.optString("dateAction");

        // Attachments are filled from the same JSON object by Item's static helper, after the
        // scalar fields are set.
        Item.buildAttachedFiles(emploiItem, js);

        return emploiItem;
    }
}
