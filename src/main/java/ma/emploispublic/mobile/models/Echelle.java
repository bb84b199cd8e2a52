/*
 * Echelle row stored through ORMLite with a string id and Arabic and French labels. Two static
 * lookups go through the shared DatabaseHelper DAO: one by primary key, one returning all rows.
 * Both log a SQLException through Timber and return null instead of throwing.
 */
package ma.emploispublic.mobile.models;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;

import timber.log.Timber;

public class Echelle {

	/**
	 * Primary key, used by getEchelle's queryForId.
	 */
	@DatabaseField(id=true)
	private String id;
	@DatabaseField
	private String echelle_ar;
	@DatabaseField
	private String echelle_fr;
	
	public Echelle(){
	
	}

	public Echelle(String id, String echelle_ar, String echelle_fr) {
		super();
		this.id = id;
		this.echelle_ar = echelle_ar;
		this.echelle_fr = echelle_fr;
	}

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getEchelle_ar() {
		return echelle_ar;
	}


	public void setEchelle_ar(String echelle_ar) {
		this.echelle_ar = echelle_ar;
	}


	public String getEchelle_fr() {
		return echelle_fr;
	}


	public void setEchelle_fr(String echelle_fr) {
		this.echelle_fr = echelle_fr;
	}

	@Override
	public String toString() {
		return "Echelle{" +
				"id='" + id + '\'' +
				", echelle_ar='" + echelle_ar + '\'' +
				", echelle_fr='" + echelle_fr + '\'' +
				'}';
	}

	// Get by id

	public static Echelle getEchelle(String id) {
		// Stays null both when no row has this id and when the query fails, so callers cannot tell
		// the two cases apart.
		Echelle echelle = null;
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance();
			Dao<Echelle, String> echelleDao = dbHelper.getEchelleDao();
			echelle = echelleDao.queryForId(id);
		} catch (SQLException e) {
			Timber.e(e,"getEchelle Failed");
		}
		return echelle;
	}

	/**
	 * No where clause or orderBy is applied, so rows come back in whatever order the database
	 * returns them.
	 */
	public static List<Echelle> getAllEchelles() {
		List<Echelle> echelles = null;
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance();
			Dao<Echelle, String> echelleDao = dbHelper.getEchelleDao();
			echelles = echelleDao.queryBuilder().query();
		} catch (SQLException e) {
			Timber.e(e,"getAllEchelles Failed");
		}
		return echelles;
	}
}
