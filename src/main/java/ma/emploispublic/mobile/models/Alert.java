/*
 * Stores a saved alert for one corps or job type in a local table, and passes alerts between
 * Android components as Parcelables. getAlerts reads alerts of the two known announcement types,
 * deleteAlert removes one by id, and deleteAlertNotIn drops every row whose id is not in a given
 * set. getCorps picks the Arabic or French label from the current language preference.
 */
package ma.emploispublic.mobile.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

import timber.log.Timber;

public class Alert implements Parcelable {

	/** The Constant TYPE_ANNONCE_CONCOURS. */
	public final static String TYPE_ANNONCE_CONCOURS = "Concours";

	/** The Constant TYPE_ANNONCE_EMPLOI_SUPERIEUR. */
	public final static String TYPE_ANNONCE_EMPLOI_SUPERIEUR = "EmploiSuperieur";
	
	public Alert() {
	}

	
	/** The id. */
	@DatabaseField(id = true)
	public String id;
	
	@DatabaseField
	public String idCorps;
	
	/** The type. */
	@DatabaseField
	public String type;
	
	@DatabaseField
	public String corpsFr;
	
	@DatabaseField
	public String corpsAr;
	

	/**
	 * The parameter order (id, idCorps, corpsFr, corpsAr, type) differs from the parcel order;
	 * AlertsResponse.getAlert relies on this order.
	 */
	public Alert(String id, String idCorps, String corpsFr, String corpsAr, String type) {
		this.corpsFr = corpsFr;
		this.corpsAr = corpsAr;
		this.id = id;
		this.idCorps = idCorps;
		this.type = type;
	}

	/**
	 * Reads in the order writeToParcel writes: type, corpsFr, corpsAr, id, idCorps. Changing one
	 * method without the other swaps field values.
	 */
	public Alert(Parcel in) {
		this.type = in.readString();
		this.corpsFr = in.readString();
		this.corpsAr = in.readString();
		this.id = in.readString();
		this.idCorps = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeString(this.corpsFr);
		dest.writeString(this.corpsAr);
		dest.writeString(this.id);
		dest.writeString(this.idCorps);
	}

	public String getCorps() {
		// Arabic is chosen only for an exact, case-sensitive "ar"; any other value, including
		// null, gives the French label.
		if("ar".equals(PreferencesHelper.getCurrentLanguage())) return corpsAr;
		return corpsFr;
	}

	public static final Creator<Alert> CREATOR = new Creator<Alert>() {
		@Override
		public Alert createFromParcel(Parcel source) {
			return new Alert(source);
		}

		@Override
		public Alert[] newArray(int size) {
			return new Alert[size];
		}
	};


	/**
	 * Gets the alerts.
	 * 
	 * @return the alerts
	 */
	public static List<Alert> getAlerts() {
		// The list starts empty, so a failed query returns an empty list rather than null, unlike
		// the other models' static readers.
		List<Alert> alerts = new ArrayList<>(0);
		try {
			Dao<Alert, String> dao = DatabaseHelper.getInstance().getAlertDao();
			QueryBuilder<Alert, String> builder = dao.queryBuilder();
			// Neither pattern contains a wildcard, so each one must match the whole stored type
			// value, under the database's LIKE rules.
			builder.where().like("type", TYPE_ANNONCE_CONCOURS).or().like("type", TYPE_ANNONCE_EMPLOI_SUPERIEUR);
			alerts = builder.query();
		} catch (SQLException e) {
			Timber.e(e, "");
		}
		return alerts;
	}
	
	/**
	 * Delete alert.
	 * 
	 * @param alertId
	 *            the alert id
	 */
	public static void deleteAlert(String alertId) {
		
		try {
			Dao<Alert, String> dao = DatabaseHelper.getInstance().getAlertDao();
			// The returned count of deleted rows is ignored, so an id with no row passes silently.
			dao.deleteById(alertId);
			
		} catch (SQLException e) {
			Timber.e(e, "DeleteAlert Failed");
		}
		
	}	
	
	
	/**
	 * Delete alerts whose id is not in ids.
	 * 
	 * @param ids
	 *            the alert ids to keep
	 */
	public static void deleteAlertNotIn(Set<String> ids) {
		
		try {
			Dao<Alert, String> dao = DatabaseHelper.getInstance().getAlertDao();
			DeleteBuilder<Alert, String> builder = dao.deleteBuilder();
			// Rows whose id is in ids are kept and every other row is removed.
			builder.where().notIn("id", ids);
			builder.delete();
		} catch (SQLException e) {
			Timber.e(e, "DeleteAlert Failed");
		}
		
	}

	public boolean isConcours() {
		// Compares without regard to case, and a null type returns false; isEmploi follows the
		// same rule.
		return TYPE_ANNONCE_CONCOURS.equalsIgnoreCase(type);
	}

	public boolean isEmploi() {
		return TYPE_ANNONCE_EMPLOI_SUPERIEUR.equalsIgnoreCase(type);
	}
}
