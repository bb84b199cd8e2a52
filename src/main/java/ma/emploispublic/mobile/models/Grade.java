/*
 * Grade row stored through ORMLite with Arabic and French labels, its echelle id, its corps id and
 * a type code. The static finders all use the shared DatabaseHelper grade DAO and differ only in
 * filtering and ordering: every grade, the grades of a corps with type "C", grades filtered by
 * corps and/or echelle sorted by the current language's label, or one grade by id. Each one logs a
 * SQLException through Timber and returns null instead of throwing.
 */
package ma.emploispublic.mobile.models;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.PreferencesHelper;

import timber.log.Timber;

public class Grade {

    @DatabaseField(id=true)
	private String id;
    @DatabaseField
	private String grade_ar;
    @DatabaseField
	private String grade_fr;
    @DatabaseField
	private String idEchelle;
    /**
     * Compared against "C" by getGrades(String); this field is not included in toString.
     */
    @DatabaseField
	private String type;
    @DatabaseField
	private String idCorps;

    public Grade() {

    }

    public Grade(String id, String grade_ar, String grade_fr, String idEchelle, String type, String idCorps) {
        this.id = id;
        this.grade_ar = grade_ar;
        this.grade_fr = grade_fr;
        this.idEchelle = idEchelle;
        this.type = type;
        this.idCorps = idCorps;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGrade_ar() {
        return grade_ar;
    }

    public void setGrade_ar(String grade_ar) {
        this.grade_ar = grade_ar;
    }

    public String getGrade_fr() {
        return grade_fr;
    }

    public void setGrade_fr(String grade_fr) {
        this.grade_fr = grade_fr;
    }

    public String getIdEchelle() {
        return idEchelle;
    }

    public void setIdEchelle(String idEchelle) {
        this.idEchelle = idEchelle;
    }

    public String getIdCorps() {
        return idCorps;
    }

    public void setIdCorps(String idCorps) {
        this.idCorps = idCorps;
    }

    @Override
    public String toString() {
        return "Grade{" +
                "id='" + id + '\'' +
                ", grade_ar='" + grade_ar + '\'' +
                ", grade_fr='" + grade_fr + '\'' +
                ", idEchelle='" + idEchelle + '\'' +
                ", idCorps='" + idCorps + '\'' +
                '}';
    }

	/**
	 * Returns every row, unfiltered and unsorted, through queryForAll.
	 */
	public static List<Grade> getAllGrades() {
		List<Grade> grades = null;
		try {
            Dao<Grade, String> gradeDao = DatabaseHelper.getInstance().getGradeDao();
			grades = gradeDao.queryForAll();
		} catch (SQLException e) {
			Timber.e(e,"getAllGrades Failed");
		}
		return grades;
	}

    /**
     * Matches rows whose idCorps equals the argument and whose type is exactly "C"; other types in
     * the same corps are left out. No ordering is applied.
     */
    public static List<Grade> getGrades(String idCorps) {
        List<Grade> grades = null;
        try {
            Dao<Grade, String> gradeDao = DatabaseHelper.getInstance().getGradeDao();
            grades = gradeDao.queryBuilder()
                    .where()
                    .eq("idCorps", idCorps)
                    .and()
                    .eq("type","C")
                    .query();
        } catch (SQLException e) {
            Timber.e(e, "getGradesByCorpsId Failed");
        }
        return grades;
    }

    /**
     * Chooses the where clause from which arguments are non-empty: both set filters on idCorps and
     * idEchelle, only idCorps filters on idCorps alone, and every other case filters on idEchelle
     * alone. For example ("", "7") becomes idEchelle = "7", and ("12", null) becomes idCorps =
     * "12". When both are empty the idEchelle branch still runs with that empty value.
     */
    public static List<Grade> getGrades(String idCorps, String idEchelle) {
        List<Grade> grades = null;
        try {
            QueryBuilder<Grade, String> gradeQueryBuilder = DatabaseHelper.getInstance().getGradeDao().queryBuilder();
            Where<Grade, String> where = gradeQueryBuilder.where();
            if (!TextUtils.isEmpty(idCorps) && !TextUtils.isEmpty(idEchelle))
               where.eq("idCorps",idCorps).and().eq("idEchelle",idEchelle);
            else if (!TextUtils.isEmpty(idCorps))
                where.eq("idCorps",idCorps);
            else
                where.eq("idEchelle",idEchelle);

            // Sort column is "grade_" plus the current language, e.g. "ar" gives grade_ar, so the
            // language code must match a column suffix.
            gradeQueryBuilder.orderBy("grade_" + PreferencesHelper.getCurrentLanguage(), true);
            grades = gradeQueryBuilder.query();
        } catch (SQLException e) {
            Timber.e(e, "getGradesByEchelleId Failed");
        }
        return grades;
    }

    /**
     * Null both when no row has this id and when the lookup fails.
     */
    public static Grade getGrade(String idGrade) {
        Grade grade = null;

        try {
            Dao<Grade, String> gradeDao = DatabaseHelper.getInstance().getGradeDao();
            grade = gradeDao.queryForId(idGrade);
        } catch (SQLException e) {
            Timber.e(e, "getGrade Failed");
        }

        return grade;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
