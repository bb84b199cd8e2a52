/*
 * Gives the app one shared gateway to its SQLite database through OrmLite, with one table for each
 * model class in getListOfModels, all created in onCreate. Callers get the helper from
 * init(context) once and from getInstance afterwards. They then read and write through per-model
 * Dao getters, which build each Dao on first use and cache it, or through createOrUpdate, which
 * picks the Dao from the object's runtime type. close and deleteDatabase empty those caches and
 * clear the singleton, so init has to run again before further use. clearUserInfos empties three
 * user tables but keeps their schema.
 */
package ma.emploispublic.mobile.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import ma.emploispublic.mobile.models.Administration;
import ma.emploispublic.mobile.models.Age;
import ma.emploispublic.mobile.models.Alert;
import ma.emploispublic.mobile.models.Corps;
import ma.emploispublic.mobile.models.Domaine;
import ma.emploispublic.mobile.models.Echelle;
import ma.emploispublic.mobile.models.Grade;
import ma.emploispublic.mobile.models.LastConcours;
import ma.emploispublic.mobile.models.LastEmploiSup;
import ma.emploispublic.mobile.models.MyConcours;
import ma.emploispublic.mobile.models.NewestConcours;
import ma.emploispublic.mobile.models.NewestEmploiSup;
import ma.emploispublic.mobile.models.Niveau;
import ma.emploispublic.mobile.models.Pays;
import ma.emploispublic.mobile.models.Province;
import ma.emploispublic.mobile.models.Specialite;
import ma.emploispublic.mobile.models.TypeEmploi;
import ma.emploispublic.mobile.models.TypeEtablissement;
import ma.emploispublic.mobile.models.User;

import timber.log.Timber;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The file is created under the app's database directory with this name. The version is handed
     * to SQLiteOpenHelper, which calls onUpgrade or onDowngrade when the stored version differs
     * from it.
     */
    private static final String DATABASE_NAME = "mfpma.sqlite";
    /**
     * Raising this value runs onUpgrade on existing installs, and onUpgrade here only logs, so a
     * schema change needs migration code there.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Only getConnectionSource assigns this field. deleteDatabase and clearUserInfos read the
     * field directly, so they work with whatever value it holds at that moment.
     */
    private ConnectionSource mConnectionSource;

    /**
     * Each Dao field is null until its getter first runs and again after close or a reset.
     * Administration is keyed by Integer and every other model by String.
     */
    private Dao<Administration, Integer> mAdministrationDao = null;
    private Dao<Corps, String> mCorpsDao = null;
    private Dao<Grade, String> mGradeDao = null;
    private Dao<Echelle, String> mEchelleDao = null;
    private Dao<Niveau, String> mNiveauDao = null;
    private Dao<Pays, String> mPaysDao = null;
    private Dao<Age, String> mAgeDao = null;
    private Dao<Province, String> mProvinceDao = null;
    private Dao<TypeEtablissement, String> mTypeEtablissementDao = null;
    private Dao<Specialite, String> mSpecialiteDao = null;
    private Dao<User, String> mUserDao = null;
    private Dao<Domaine, String> mDomaineDao = null;
    private Dao<TypeEmploi, String> mTypeEmploiDao = null;
    private Dao<Alert, String> mAlertDao = null;
    private Dao<MyConcours, String> mMyConcoursDao = null;
    private Dao<LastConcours, String> mLastConcoursDao = null;
    private Dao<LastEmploiSup, String> mLastEmploiSupDao = null;
    private Dao<NewestConcours, String> mNewestConcoursDao = null;
    private Dao<NewestEmploiSup, String> mNewestEmploiSupDao = null;

    /**
     * The single shared helper. It is null before init and again after close, so getInstance can
     * return null.
     */
    private static DatabaseHelper sInstance;

    /**
     * Only the first call builds the helper, and it uses the application context so the singleton
     * does not hold on to an Activity. Later calls ignore their argument and return the existing
     * helper.
     */
    public static DatabaseHelper init(final Context context) {
        if (DatabaseHelper.sInstance == null) {
            DatabaseHelper.sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return DatabaseHelper.sInstance;
    }

    public static DatabaseHelper getInstance() {
        return DatabaseHelper.sInstance;
    }

    /**
     * Building a helper here rather than through init gives a separate instance that getInstance
     * does not return.
     */
    public DatabaseHelper(final Context context) {
        super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
    }

    @Override
    public void close() {
        // The base helper closes first. The caches are then emptied so that no getter hands out a
        // Dao bound to the closed connection. Nulling sInstance makes the next init build a fresh
        // helper.
        super.close();
        this.mAdministrationDao = null;
        this.mCorpsDao = null;
        this.mGradeDao = null;
        this.mEchelleDao = null;
        this.mNiveauDao = null;
        this.mPaysDao = null;
        this.mAgeDao = null;
        this.mProvinceDao = null;
        this.mTypeEtablissementDao = null;
        this.mSpecialiteDao = null;
        this.mUserDao = null;
        this.mDomaineDao = null;
        this.mTypeEmploiDao = null;
        this.mAlertDao = null;
        this.mMyConcoursDao = null;
        this.mLastConcoursDao = null;
        this.mLastEmploiSupDao = null;
        this.mNewestConcoursDao = null;
        this.mNewestEmploiSupDao = null;
        DatabaseHelper.sInstance = null;
    }

    /**
     * This Delete all Database tables and data
     */
    public boolean deleteDatabase() throws java.sql.SQLException {
        // Drops every table from getListOfModels in list order with ignoreErrors set to false. The
        // first drop that fails throws, which leaves the later tables in place and the caches
        // untouched. This method does not recreate any tables.
        Timber.d(" dropDatabase ");
        final ArrayList<Class> dropList = this.getListOfModels();
        for (final Class aDropList : dropList) {
            TableUtils.dropTable(this.mConnectionSource, aDropList, false);
        }
        // Reset the cached Daos
        this.mAdministrationDao = null;
        this.mCorpsDao = null;
        this.mGradeDao = null;
        this.mEchelleDao = null;
        this.mNiveauDao = null;
        this.mPaysDao = null;
        this.mAgeDao = null;
        this.mProvinceDao = null;
        this.mTypeEtablissementDao = null;
        this.mSpecialiteDao = null;
        this.mUserDao = null;
        this.mDomaineDao = null;
        // Closes this helper, which also clears the singleton: from here getInstance returns null.
        this.close();
        // These fields are set after close has run, and close has already nulled them as well. The
        // method returns true only when every drop succeeded, and any failure comes back as an
        // exception instead.
        this.mTypeEmploiDao = null;
        this.mMyConcoursDao = null;
        this.mLastConcoursDao = null;
        this.mLastEmploiSupDao = null;
        this.mNewestConcoursDao = null;
        this.mNewestEmploiSupDao = null;
        return true;
    }

    /**
     * Despite the log text, nothing is dropped here: clearTable deletes all rows of User,
     * MyConcours and Alert and keeps the tables. Only the User Dao is reset. The MyConcours and
     * Alert Daos stay cached and still work because their tables remain.
     */
    public boolean clearUserInfos() throws java.sql.SQLException {
        Timber.d(" dropDatabase ");
        final ArrayList<Class> dropList = new ArrayList<>();
        dropList.add(User.class);
        dropList.add(MyConcours.class);
        dropList.add(Alert.class);
        for (final Class aDropList : dropList) {
            TableUtils.clearTable(this.mConnectionSource, aDropList);
        }
        // Reset the User Dao
        this.mUserDao = null;
        return true;
    }

    /* ****************************
     * CREATE/UPDATE data in db
     *
     * OPERATIONS
     *
     **************************** */

    /**
     * @param model data model
     * @return the create/update status, all false if the model type is not handled or an error occurred
     */
    public synchronized Dao.CreateOrUpdateStatus createOrUpdate(final Object model) {
        // This default status means nothing was created or updated and 0 rows changed. It is
        // returned for any object that no branch matches, including null, since instanceof is
        // false for null. It is also returned for LastConcours, LastEmploiSup, NewestConcours and
        // NewestEmploiSup, and when a SQLException is caught.
        Dao.CreateOrUpdateStatus update = new Dao.CreateOrUpdateStatus(false, false, 0);
        try {
            if (model instanceof Administration) {
                // OrmLite's createOrUpdate inserts the row when its id is absent and updates it
                // otherwise. For example, a new Corps yields created=true with 1 line changed, and
                // saving it again yields updated=true.
                update = this.getAdministrationDao().createOrUpdate((Administration) model);
            } else if (model instanceof Corps) {
                update = this.getCorpsDao().createOrUpdate((Corps) model);
            } else if (model instanceof Grade) {
                update = this.getGradeDao().createOrUpdate((Grade) model);
            } else if (model instanceof Echelle) {
                update = this.getEchelleDao().createOrUpdate((Echelle) model);
            } else if (model instanceof Niveau) {
                update = this.getNiveauDao().createOrUpdate((Niveau) model);
            } else if (model instanceof Pays) {
                update = this.getPaysDao().createOrUpdate((Pays) model);
            } else if (model instanceof Age) {
                update = this.getAgeDao().createOrUpdate((Age) model);
            } else if (model instanceof Province) {
                update = this.getProvinceDao().createOrUpdate((Province) model);
            } else if (model instanceof TypeEtablissement) {
                update = this.getTypeEtablissementDao().createOrUpdate((TypeEtablissement) model);
            } else if (model instanceof Specialite) {
                update = this.getSpecialiteDao().createOrUpdate((Specialite) model);
            } else if (model instanceof User) {
                update = this.getUserDao().createOrUpdate((User) model);
            } else if (model instanceof Domaine) {
                update = this.getDomaineDao().createOrUpdate((Domaine) model);
            } else if (model instanceof TypeEmploi) {
                update = this.getTypeEmploiDao().createOrUpdate((TypeEmploi) model);
            } else if (model instanceof Alert) {
                update = this.getAlertDao().createOrUpdate((Alert) model);
            } else if (model instanceof MyConcours) {
                update = this.getMyConcoursDao().createOrUpdate((MyConcours) model);
            }
        } catch (final java.sql.SQLException e) {
            // The exception is only logged. The caller sees the all-false default and cannot tell
            // a failure apart from an unhandled type.
            Timber.e(e, "Error occurred while creating or updating model");
        }

        return update;
    }

    /**
     * @return the MyConcours Dao.
     */
    public Dao<MyConcours, String> getMyConcoursDao() throws android.database.SQLException, java.sql.SQLException {
        // Lazy-cache pattern used by every Dao getter: the first call asks the base helper's
        // getDao for a Dao and stores it, and later calls return the stored instance until close
        // or a reset nulls it.
        if (this.mMyConcoursDao == null) {
            this.mMyConcoursDao = this.getDao(MyConcours.class);

        }
        return this.mMyConcoursDao;
    }

    /**
     * @return the connection source.
     */
    @Override
    public ConnectionSource getConnectionSource() {
        // Caches the base connection source on first use so that methods reading mConnectionSource
        // get the same object.
        if (this.mConnectionSource == null) {
            this.mConnectionSource = super.getConnectionSource();
        }
        return this.mConnectionSource;
    }

    /**
     * @return the Administration Dao.
     */
    public Dao<Administration, Integer> getAdministrationDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mAdministrationDao == null) {
            this.mAdministrationDao = this.getDao(Administration.class);

        }
        return this.mAdministrationDao;
    }

    /**
     * @return the Corps Dao.
     */
    public Dao<Corps, String> getCorpsDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mCorpsDao == null) {
            this.mCorpsDao = this.getDao(Corps.class);

        }
        return this.mCorpsDao;
    }

    /**
     * @return the Grade Dao.
     */
    public Dao<Grade, String> getGradeDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mGradeDao == null) {
            this.mGradeDao = this.getDao(Grade.class);

        }
        return this.mGradeDao;
    }

    /**
     * @return the Echelle Dao.
     */
    public Dao<Echelle, String> getEchelleDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mEchelleDao == null) {
            this.mEchelleDao = this.getDao(Echelle.class);

        }
        return this.mEchelleDao;
    }

    /**
     * @return the Niveau Dao.
     */
    public Dao<Niveau, String> getNiveauDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mNiveauDao == null) {
            this.mNiveauDao = this.getDao(Niveau.class);

        }
        return this.mNiveauDao;
    }

    /**
     * @return the Pays Dao.
     */
    public Dao<Pays, String> getPaysDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mPaysDao == null) {
            this.mPaysDao = this.getDao(Pays.class);

        }
        return this.mPaysDao;
    }

    /**
     * @return the Age Dao.
     */
    public Dao<Age, String> getAgeDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mAgeDao == null) {
            this.mAgeDao = this.getDao(Age.class);

        }
        return this.mAgeDao;
    }

    /**
     * @return the Province Dao.
     */
    public Dao<Province, String> getProvinceDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mProvinceDao == null) {
            this.mProvinceDao = this.getDao(Province.class);

        }
        return this.mProvinceDao;
    }

    /**
     * @return the TypeEtablissement Dao.
     */
    public Dao<TypeEtablissement, String> getTypeEtablissementDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mTypeEtablissementDao == null) {
            this.mTypeEtablissementDao = this.getDao(TypeEtablissement.class);

        }
        return this.mTypeEtablissementDao;
    }

    /**
     * @return the Specialite Dao.
     */
    public Dao<Specialite, String> getSpecialiteDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mSpecialiteDao == null) {
            this.mSpecialiteDao = this.getDao(Specialite.class);

        }
        return this.mSpecialiteDao;
    }

    /**
     * @return the User Dao.
     */
    public Dao<User, String> getUserDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mUserDao == null) {
            this.mUserDao = this.getDao(User.class);

        }
        return this.mUserDao;
    }

    /**
     * @return the Domaine Dao.
     */
    public Dao<Domaine, String> getDomaineDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mDomaineDao == null) {
            this.mDomaineDao = this.getDao(Domaine.class);

        }
        return this.mDomaineDao;
    }

    /**
     * @return the TypeEmploi Dao.
     */
    public Dao<TypeEmploi, String> getTypeEmploiDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mTypeEmploiDao == null) {
            this.mTypeEmploiDao = this.getDao(TypeEmploi.class);

        }
        return this.mTypeEmploiDao;
    }

    /**
     * @return the Alert Dao.
     */
    public Dao<Alert, String> getAlertDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mAlertDao == null) {
            this.mAlertDao = this.getDao(Alert.class);

        }
        return this.mAlertDao;
    }

    /**
     * @return the LastConcours Dao.
     */
    public Dao<LastConcours, String> getLastConcoursDao() throws android.database.SQLException, java.sql.SQLException {
        // The four feed models from here down can be reached only through their getters, because
        // createOrUpdate has no branch for them.
        if (this.mLastConcoursDao == null) {
            this.mLastConcoursDao = this.getDao(LastConcours.class);

        }
        return this.mLastConcoursDao;
    }

    /**
     * @return the NewestConcours Dao.
     */
    public Dao<NewestConcours, String> getNewestConcoursDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mNewestConcoursDao == null) {
            this.mNewestConcoursDao = this.getDao(NewestConcours.class);

        }
        return this.mNewestConcoursDao;
    }

    /**
     * @return the LastEmploiSup Dao.
     */
    public Dao<LastEmploiSup, String> getLastEmploiSupDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mLastEmploiSupDao == null) {
            this.mLastEmploiSupDao = this.getDao(LastEmploiSup.class);

        }
        return this.mLastEmploiSupDao;
    }

    /**
     * @return the NewestEmploiSup Dao.
     */
    public Dao<NewestEmploiSup, String> getNewestEmploiSupDao() throws android.database.SQLException, java.sql.SQLException {
        if (this.mNewestEmploiSupDao == null) {
            this.mNewestEmploiSupDao = this.getDao(NewestEmploiSup.class);

        }
        return this.mNewestEmploiSupDao;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables in your database.
     *
     * @see OrmLiteSqliteOpenHelper#onCreate(SQLiteDatabase, ConnectionSource)
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {
        try {
            Timber.i("onCreate");

            // Tables are created in the order of getListOfModels.
            final ArrayList<Class> classList = this.getListOfModels();

            for (final Class modelClass : classList) {
                TableUtils.createTable(connectionSource, modelClass);
            }
        } catch (final android.database.SQLException e) {
            Timber.e(e, "Can't create database");
            // An Android SQLException aborts creation by rethrowing it unchecked.
            throw new RuntimeException(e);
        } catch (final java.sql.SQLException e) {
            // A java.sql.SQLException, or any other exception, is only logged. The tables after
            // the failing one in the list are then not created.
            Timber.e(e, "Can't create database");
        } catch (final Exception e) {
            Timber.e(e, "Can't create database");
        }
    }

    /**
     * This is called when the database version is downgraded.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Delegates to the base helper first; the log line runs only if that call returns
        // normally.
        super.onDowngrade(db, oldVersion, newVersion);
        Timber.d(" [onDowngrade] ");
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     *
     * @see OrmLiteSqliteOpenHelper#onUpgrade(SQLiteDatabase, ConnectionSource, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, final int oldVersion,
                          final int newVersion) {
        // Only logs and leaves the tables as they are, so an upgrade keeps the old schema
        // unchanged.
        Timber.d(" [onUpgrade] ");
    }

    /**
     * @return all model classes that have a table in the database
     */
    private ArrayList<Class> getListOfModels() {
        // onCreate and deleteDatabase both use this list, and its order is the order of creation
        // and dropping. A new model needs an entry here, plus a Dao field, a getter, a reset in
        // close and, if it should be saved through createOrUpdate, a branch there.
        final ArrayList<Class> classList = new ArrayList<>();
        classList.add(Administration.class);
        classList.add(Corps.class);
        classList.add(Grade.class);
        classList.add(Echelle.class);
        classList.add(Niveau.class);
        classList.add(Pays.class);
        classList.add(Age.class);
        classList.add(Province.class);
        classList.add(TypeEtablissement.class);
        classList.add(Specialite.class);
        classList.add(Domaine.class);
        classList.add(User.class);
        classList.add(TypeEmploi.class);
        classList.add(Alert.class);
        classList.add(MyConcours.class);
        classList.add(LastConcours.class);
        classList.add(LastEmploiSup.class);
        classList.add(NewestConcours.class);
        classList.add(NewestEmploiSup.class);
        return classList;
    }

}
