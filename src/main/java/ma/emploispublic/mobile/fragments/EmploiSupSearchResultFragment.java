/*
 * Turns search results for emplois supérieurs into list rows. The rows can come from three input
 * shapes: a JSON object, an Emploi model, or an existing Item. Each buildItem overload turns its
 * input into an Item and passes it, with the caller's date string and result list, to the
 * inherited add(). getDate supplies the JSON key of the publication date rather than a date value.
 * newInstance stores the search endpoint under "endpoint".
 */
package ma.emploispublic.mobile.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.adapters.ConcoursAdapter;
import ma.emploispublic.mobile.models.AttachedFile;
import ma.emploispublic.mobile.models.Emploi;
import ma.emploispublic.mobile.models.Fichier;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.LastEmploiSup;

import org.json.JSONObject;

/**
 * Search results for emplois supérieurs. Every builder marks its item as not a concours with type
 * NORMAL before add(), and the three builders must stay in step.
 */
public class EmploiSupSearchResultFragment extends ConcoursSearchResultFragment implements ConcoursAdapter.OnLoadMoreListener {

    public static Fragment newInstance(String endpointLink) {
        Bundle args = new Bundle();
        Fragment fragment = new EmploiSupSearchResultFragment();

        args.putString("endpoint", endpointLink);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getDate() {
        // This returns the key name "datePublication", not a date. The list fragments return the
        // item's own datePublication value instead.
        return "datePublication";
    }

    @Override
    protected void buildItem(JSONObject js, String dateString, List<Item> items) {
        Item item;
        // The JSON path relies entirely on LastEmploiSup.parse to fill fields and files; only the
        // concours flag and the row type are set here.
        item = new LastEmploiSup();
        item.parse(js);
        item.isConcours = false;
        item.type = Item.NORMAL;

        add(dateString, item, items);
    }

    @Override
    protected void buildItem(Emploi emploi, String dateString, List<Item> items) {
        Item item;
        List<Fichier> fichiers;
        AttachedFile file;
        ArrayList<AttachedFile> attachedFiles;

        // A plain Item is filled field by field from the Emploi. Fields not copied here keep the
        // values a new Item starts with.
        item = new Item();
        item.administrationAr = emploi.getMinistere_ar();
        item.administrationFr = emploi.getMinistere_fr();
        item.jobNameAr = emploi.getPoste_ar();
        item.jobNameFr = emploi.getPoste_fr();
        item.datePublication = emploi.getDatePublication();
        item.dateDepot = emploi.getDateDepot();
        item.contactName = emploi.getNomContact();
        item.email = emploi.getEmail();
        item.fichierArrete = emploi.getFichierArrete();
        item.fichierListeConvoques = emploi.getFichierListeConvoques();

        attachedFiles = new ArrayList<>();
        fichiers = emploi.getFichiers();
        // emploi.getFichiers() must not be null, and each Fichier must have a type, or this loop
        // throws. An empty list gives an empty attachment list.
        for (Fichier f : fichiers) {
            file = new AttachedFile();
            file.setLink(f.getNom_fichier());
            file.setNameFr(f.getType().getNom_type_fr());
            file.setNameAr(f.getType().getNom_type_ar());
            file.setNature(f.getType().getNature());
            file.setId("" + f.getId_fichier());

            attachedFiles.add(file);
        }

        item.setFichiersAutres(attachedFiles);
        item.isConcours = false;
        item.type = Item.NORMAL;

        add(dateString, item, items);
    }

    @Override
    protected void buildItem(Item emploiItem, String dateString, List<Item> items) {
        Item item;
        List<Fichier> fichiers;
        AttachedFile file;
        ArrayList<AttachedFile> attachedFiles;

        // The copy constructor carries over the item's own fields. Attachments are then set from
        // the source item's Fichier list, using the same mapping as the Emploi path.
        item = new LastEmploiSup(emploiItem);

        attachedFiles = new ArrayList<>();
        fichiers = emploiItem.getFichiers();
        for (Fichier f : fichiers) {
            file = new AttachedFile();
            file.setLink(f.getNom_fichier());
            file.setNameFr(f.getType().getNom_type_fr());
            file.setNameAr(f.getType().getNom_type_ar());
            file.setNature(f.getType().getNature());
            file.setId("" + f.getId_fichier());

            attachedFiles.add(file);
        }

        item.setFichiersAutres(attachedFiles);
        item.isConcours = false;
        item.type = Item.NORMAL;

        add(dateString, item, items);
    }
}
