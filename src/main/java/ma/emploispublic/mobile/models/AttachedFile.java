/*
 * Describes a file attached to an announcement, filled from JSON by Gson and passed between
 * components through a Parcel or Java serialization. getName picks the Arabic or French name from
 * the current language preference.
 */
package ma.emploispublic.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ma.emploispublic.mobile.common.PreferencesHelper;

public class AttachedFile implements Parcelable, Serializable {

    /**
     * Gson fills link from nom_fichier and id from id_fichier; nameFr, nameAr and nature have no
     * annotation, so Gson reads them under their own field names.
     */
    @SerializedName("nom_fichier")
    public String link;

    @SerializedName("id_fichier")
    public String id;

    public String nameFr;

    public String nameAr;

    public String nature;

    public AttachedFile() {

    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNameFr(String nameFr) {
        this.nameFr = nameFr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    /**
     * Reads in the same order writeToParcel writes: link, id, nameFr, nameAr, nature.
     */
    protected AttachedFile(Parcel in) {
        link = in.readString();
        id = in.readString();
        nameFr = in.readString();
        nameAr = in.readString();
        nature = in.readString();
    }

    @Override
    public String toString() {
        return "AttachedFile{" +
                "link='" + link + '\'' +
                ", id='" + id + '\'' +
                ", nameFr='" + nameFr + '\'' +
                ", nameAr='" + nameAr + '\'' +
                ", nature='" + nature + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(link);
        dest.writeString(id);
        dest.writeString(nameFr);
        dest.writeString(nameAr);
        dest.writeString(nature);
    }

    public static final Creator<AttachedFile> CREATOR = new Creator<AttachedFile>() {
        @Override
        public AttachedFile createFromParcel(Parcel in) {
            return new AttachedFile(in);
        }

        @Override
        public AttachedFile[] newArray(int size) {
            return new AttachedFile[size];
        }
    };

    public String getName() {
        // Unlike Alert.getCorps, this check ignores case, so "AR" also selects the Arabic name;
        // any other value gives the French name.
        return "ar".equalsIgnoreCase(PreferencesHelper.getCurrentLanguage()) ? nameAr : nameFr;
    }
}
