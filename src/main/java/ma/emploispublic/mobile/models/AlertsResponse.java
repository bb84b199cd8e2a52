/*
 * Holds one alert as received from the server, with a nested corps or job type, and converts it
 * into the local Alert entity. alertsResponseToAlerts maps a whole response list, one Alert per
 * element.
 */
package ma.emploispublic.mobile.models;

import java.util.ArrayList;
import java.util.List;

public class AlertsResponse {

	private Integer id;
	private String type_annonces;
	private Corps corps;
	private TypeEmploi type_emploi;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getType_annonces() {
		return type_annonces;
	}

	public void setType_annonces(String type_annonces) {
		this.type_annonces = type_annonces;
	}

	public Corps getCorps() {
		return corps;
	}

	public void setCorps(Corps corps) {
		this.corps = corps;
	}

	public TypeEmploi getType_emploi() {
		return type_emploi;
	}

	public void setType_emploi(TypeEmploi type_emploi) {
		this.type_emploi = type_emploi;
	}

	/**
	 * A job type takes precedence over a corps; when both are null, an Alert with all fields null
	 * is returned. id must be non-null whenever either nested object is present, because toString
	 * is called on it.
	 */
	public Alert getAlert() {
		if (type_emploi != null)
			return new Alert(id.toString(), type_emploi.getId(), type_emploi.getNameFr(), type_emploi.getNameAr(), type_annonces);
		else if (corps != null)
			return new Alert(id.toString(), corps.getId(), corps.getCorps_fr(), corps.getCorps_ar(), type_annonces);
		return new Alert();
	}

	/**
	 * Keeps the input order and calls getAlert on each element; a null list throws
	 * NullPointerException.
	 */
	public static List<Alert> alertsResponseToAlerts(List<AlertsResponse> alertsResponses) {
		List<Alert> alerts = new ArrayList<>();
		for (AlertsResponse response: alertsResponses) {
			alerts.add(response.getAlert());
		}
		return alerts;
	}
}
