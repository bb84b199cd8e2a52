/*
 * Shows a profile form of autocomplete fields, each backed by an adapter that maps a stored id to
 * a French or Arabic label. When the user picks an entry, the field's listener writes that entry's
 * id, as a string, into mUser. onCreate builds the two fixed lists, inflates the layout and picks
 * the user: a new one holding only the email in registration mode, otherwise the current user. It
 * then binds every adapter and fills the field texts from the user's stored ids. The diploma-place
 * field switches between a province list and a country list, depending on the chosen region.
 * Saving either passes the user on to ResetPasswordActivity (registration) or sends an edit
 * request and stores the user locally on success.
 */
package ma.emploispublic.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import ma.emploispublic.mobile.R;
import ma.emploispublic.mobile.adapters.BaseSearchAdapter;
import ma.emploispublic.mobile.common.DatabaseHelper;
import ma.emploispublic.mobile.common.FontManager;
import ma.emploispublic.mobile.models.Age;
import ma.emploispublic.mobile.models.Domaine;
import ma.emploispublic.mobile.models.LoginResponse;
import ma.emploispublic.mobile.models.Niveau;
import ma.emploispublic.mobile.models.Pays;
import ma.emploispublic.mobile.models.Province;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.Specialite;
import ma.emploispublic.mobile.models.TypeEtablissement;
import ma.emploispublic.mobile.models.User;
import ma.emploispublic.mobile.network.ApiService;
import ma.emploispublic.mobile.network.ServiceGenerator;
import ma.emploispublic.mobile.views.MyAutoCompleteTextView;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

public class MyInfosActivity extends BaseActivity {
	
	/**
	 * Key under which the filled user is handed to ResetPasswordActivity after a valid
	 * registration step.
	 */
	public static final String EXTRA_USER_KEY = "user";
	/**
	 * Read only in registration mode, to seed the new user's email.
	 */
	public static final String EXTRA_USER_EMAIL = "email";
	/**
	 * Boolean read from the launching intent and also set to true on the intent sent to
	 * ResetPasswordActivity.
	 */
	public static final String EXTRA_REGISTRATION_KEY = "registration";
	
	private MyAutoCompleteTextView sexeField;
	private  MyAutoCompleteTextView ageField;
	private  MyAutoCompleteTextView lieuNaissanceField;
	private MyAutoCompleteTextView niveauField;
	private MyAutoCompleteTextView typeEtabField;
	private MyAutoCompleteTextView specialiteField;
	private MyAutoCompleteTextView obtentionDiplomeField;
	/**
	 * Shared by two lists: it holds a ProvinceAdapter or a PaysAdapter, and its click listener is
	 * replaced each time the list changes.
	 */
	private MyAutoCompleteTextView villePaysField;
	
	/**
	 * The object that every selection listener writes into and that validate and doSave read.
	 * setUserField and validate both guard against it being null.
	 */
	private User mUser;
	private boolean isRegistration;

	/**
	 * Fixed two-entry list whose ids "maroc" and "etranger" are stored as paysObtentionDiplome.
	 * The code compares them case-insensitively with "maroc" only.
	 */
	List<DiplomeRegionAdapter.DiplomeRegion> mDiplomeRegions;
	/**
	 * Fixed list whose ids "f" and "m" are stored as the user's sexe.
	 */
	List<SexeAdapter.Sexe> mSexeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both lists must exist before loadSexe and loadObtentionDiplome run, since those hand
		// them to their adapters.
		mDiplomeRegions = new ArrayList<>();
		mDiplomeRegions.add(new DiplomeRegionAdapter.DiplomeRegion("maroc", "Maroc", "المغرب"));
		mDiplomeRegions.add(new DiplomeRegionAdapter.DiplomeRegion("etranger", "Etranger", "في الخارج"));


		mSexeList = new ArrayList<>();
		mSexeList.add(new SexeAdapter.Sexe("f", "Femme", "أنثى"));
		mSexeList.add(new SexeAdapter.Sexe("m", "Homme", "ذكر"));




				// Every findViewById below searches this returned view.
				View contentView = inflateChildView(R.layout.activity_my_infos);
		isRegistration = getIntent().getBooleanExtra(EXTRA_REGISTRATION_KEY, false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Applies the app font to the whole inflated tree, so it must run after inflation.
		FontManager.applyFont((ViewGroup) contentView);
		Button butSave = contentView.findViewById(R.id.save_but);

		// A registering user has no stored profile yet, so a fresh User is filled field by field.
		// The button reads "next" because the flow continues on another screen.
		if (isRegistration){
			mUser = new User();
			mUser.setEmail(getIntent().getStringExtra(EXTRA_USER_EMAIL));
			butSave.setText(R.string.next);
		} else {
			mUser = User.currentUser();
		}




		butSave.setOnClickListener(clickListener);


		// views

		sexeField = contentView.findViewById(R.id.sexe_field);
		ageField = contentView.findViewById(R.id.age_field);
		lieuNaissanceField = contentView.findViewById(R.id.lieu_field);
		niveauField = contentView.findViewById(R.id.niveau_field);
		typeEtabField = contentView.findViewById(R.id.type_etab_field);
		specialiteField = contentView.findViewById(R.id.specialite_field);
		obtentionDiplomeField = contentView.findViewById(R.id.obtention_dipl_field);
		villePaysField = contentView.findViewById(R.id.ville_field);

		// Every adapter must be set before setUserField, which casts each field's adapter to look
		// up labels. loadVille installs the province list as the default for the diploma-place
		// field.
		loadSexe();
		loadAge();
		loadLieuDeNaissance();
		loadNiveauEtudes();
		loadTypeEtablissement();
		loadSpecialite();
		loadObtentionDiplome();
		loadVille();

		// Turns the user's stored ids into visible labels; fields whose id is null or unmatched
		// get null text.
		setUserField();

		setTitle(R.string.mes_informations);
	}

	/**
	 * Each label comes from the field's own adapter via getItemLabel, which scans its data for a
	 * case-insensitive id match. If paysObtentionDiplome is anything other than "maroc", including
	 * null, the diploma-place field is first switched to countries so that the last lookup
	 * searches the right list. For example, a user with region "etranger" and villeObtentioniplome
	 * "5" gets the label of the country whose id is "5".
	 */
	private void setUserField() {
		if (mUser == null){
			return;
		}
		sexeField.setText(((SexeAdapter) sexeField.getAdapter()).getItemLabel(mUser.getSexe()));
		ageField.setText(((AgeAdapter) ageField.getAdapter()).getItemLabel(mUser.getAge()));
		lieuNaissanceField.setText(((ProvinceAdapter) lieuNaissanceField.getAdapter()).getItemLabel(mUser.getLieuNaissance()));
		niveauField.setText(((NiveauAdapter) niveauField.getAdapter()).getItemLabel(mUser.getNiveauEtude()));
		typeEtabField.setText(((TypeEtablissementAdapter) typeEtabField.getAdapter()).getItemLabel(mUser.getTypeEtablissement()));
		specialiteField.setText(((SpecialiteAdapter) specialiteField.getAdapter()).getItemLabel(mUser.getSpecialite()));
		obtentionDiplomeField.setText(((DiplomeRegionAdapter) obtentionDiplomeField.getAdapter()).getItemLabel(mUser.getPaysObtentionDiplome()));
		if (!"maroc".equalsIgnoreCase(mUser.getPaysObtentionDiplome())){
			loadPays();
		}
		// the adapter is either a ProvinceAdapter or a PaysAdapter here
		villePaysField.setText(((BaseSearchAdapter) villePaysField.getAdapter()).getItemLabel(mUser.getVilleObtentioniplome()));
	}

	/**
	 * Binds the province list to the diploma-place field; a pick stores the province id. It is
	 * called at startup and again whenever the region "maroc" is chosen, each time replacing the
	 * adapter and listener.
	 */
	private void loadVille() {
		List<Province> provinces = Province.getAllProvinces();
		ProvinceAdapter adapter = new ProvinceAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, provinces);
		villePaysField.setAdapter(adapter);
		villePaysField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Province item = (Province) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				// Appending "" turns the id into the String form the user model stores.
				mUser.setVilleObtentioniplome(item.getId() + "");

			}
		});


	}

	/**
	 * Picking a region resets the place, stores the region id, and sets the diplomeMarocain flag.
	 * validate and doSave rely on that flag to decide which API parameter carries the place id.
	 */
	private void loadObtentionDiplome() {
		DiplomeRegionAdapter adapter = new DiplomeRegionAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, mDiplomeRegions);
		obtentionDiplomeField.setAdapter(adapter);
		obtentionDiplomeField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old text and id belong to the list that is about to be replaced, so they are
				// cleared before the adapter is swapped.
				villePaysField.setText("");
				mUser.setVilleObtentioniplome(null);
				DiplomeRegionAdapter.DiplomeRegion item = (DiplomeRegionAdapter.DiplomeRegion) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setPaysObtentionDiplome(item.id);
				// Case-insensitive match, so "Maroc" loads provinces as well; any other id loads
				// countries.
				if ("maroc".equalsIgnoreCase(item.id)){
					loadVille();
					mUser.setDiplomeMarocain(true);
				} else {
					loadPays();
					mUser.setDiplomeMarocain(false);
				}

			}
		});
	}


	/**
	 * Binds the country list to the diploma-place field; a pick stores the country id in the same
	 * user property a province pick uses.
	 */
	private void loadPays() {
		List<Pays> pays = Pays.getAllPays();
		PaysAdapter adapter = new PaysAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, pays);
		villePaysField.setAdapter(adapter);
		villePaysField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Pays item = (Pays) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setVilleObtentioniplome(item.getId() + "");

			}
		});
	}

	/**
	 * Concatenates the specialties of every domain, in domain order, into one searchable list, so
	 * the field offers all domains at once. If two domains share a specialty id, getItemLabel
	 * returns the label of the first one found.
	 */
	private void loadSpecialite() {
		List<Domaine> domaines = Domaine.getDomaines();
		List<Specialite> specialites = new ArrayList<>();
		for (Domaine domaine : domaines) {
			specialites.addAll(Specialite.getAllSpecialites(domaine.getId()));
		}
		SpecialiteAdapter adapter = new SpecialiteAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, specialites);
		specialiteField.setAdapter(adapter);
		specialiteField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Specialite item = (Specialite) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setSpecialite(item.getId() + "");

			}
		});
	}

	/**
	 * Binds establishment types; a pick stores the type id. validate does not require this value.
	 */
	private void loadTypeEtablissement() {
		List<TypeEtablissement> types = TypeEtablissement.getAllTypes();
		TypeEtablissementAdapter adapter = new TypeEtablissementAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, types);
		typeEtabField.setAdapter(adapter);
		typeEtabField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TypeEtablissement item = (TypeEtablissement) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setTypeEtablissement(item.getId() + "");

			}
		});
	}

	/**
	 * Binds study levels; a pick stores the level id.
	 */
	private void loadNiveauEtudes() {
		List<Niveau> niveaux = Niveau.getAllNiveaux();
		NiveauAdapter adapter = new NiveauAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, niveaux);
		niveauField.setAdapter(adapter);
		niveauField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Niveau item = (Niveau) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setNiveauEtude(item.getId() +"");

			}
		});
	}

	/**
	 * Binds the province list to the birthplace field with its own adapter instance, separate from
	 * the one used for the diploma place.
	 */
	private void loadLieuDeNaissance() {
		List<Province> provinces = Province.getAllProvinces();
		ProvinceAdapter provinceAdapter = new ProvinceAdapter(MyInfosActivity.this, android.R.layout.simple_list_item_1, provinces);
		lieuNaissanceField.setAdapter(provinceAdapter);
		lieuNaissanceField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Province item = (Province) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setLieuNaissance("" +item.getId());

			}
		});
	}

	/**
	 * Binds age entries; a pick stores the age entry's id rather than a numeric age.
	 */
	private void loadAge() {
		List<Age> ages = Age.getAllAges();
		AgeAdapter ageAdapter = new AgeAdapter(this, android.R.layout.simple_list_item_1, ages);
		ageField.setAdapter(ageAdapter);
		ageField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Age item = (Age) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setAge(item.getId() + "");

			}
		});
	}

	/**
	 * Binds the fixed sex list; a pick stores "f" or "m".
	 */
	private void loadSexe() {
		SexeAdapter sexeAdapter = new SexeAdapter(this, android.R.layout.simple_list_item_1, mSexeList);
		sexeField.setAdapter(sexeAdapter);
		sexeField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SexeAdapter.Sexe item = (SexeAdapter.Sexe) parent.getItemAtPosition(position);
				Timber.d("Item %s at %d selected", item, position);
				mUser.setSexe(item.id);

			}
		});
	}


	/**
	 * Created as an instance field initializer, so it already exists when onCreate attaches it to
	 * the save button.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.save_but){
				// Registration only validates and moves on; nothing is sent to the server from
				// this screen in that mode.
				if (isRegistration){
					if (validate()){
						// go to reset password
						Intent launchIntent = getIntent();
						// Putting the user in an Intent requires User to be Serializable or
						// Parcelable.
						Intent intent = new Intent(MyInfosActivity.this, ResetPasswordActivity.class).putExtra(EXTRA_REGISTRATION_KEY, true).putExtra(EXTRA_USER_KEY, mUser);

						// Optional extras from the launching intent are copied unchanged, so the
						// next screen receives whatever context this one was started with.
						if (launchIntent.hasExtra("idConcour")){
							intent.putExtra("idConcour", launchIntent.getStringExtra("idConcour"));
						}
						if (launchIntent.hasExtra("ACTIVITY_RESULT")){
							intent.putExtra("ACTIVITY_RESULT", launchIntent.getSerializableExtra("ACTIVITY_RESULT"));
						}
						startActivity(intent);
					} else {
						showMissingFieldWarning();
					}
				} else {
					doSave();
				}
			}
		}
	};

	/**
	 * Sends every profile value plus the current user's token. The place id goes into exactly one
	 * of the last two parameters, chosen by diplomeMarocain. For example, with the flag true and
	 * place "12", the call carries "12" then null; with the flag false, it carries null then "12".
	 * A progress dialog covers the request and is hidden on both success and failure.
	 */
	private void doSave() {
		if (validate()){
			showProgressDialog(getString(R.string.saving_informations));
			ApiService apiService = ServiceGenerator.createService(ApiService.class);
			Call<Response<LoginResponse>> call = apiService.editProfil(User.currentUser().getToken(), mUser.getId(), mUser.getSexe(), mUser.getAge(),
					mUser.getLieuNaissance(), mUser.getNiveauEtude(), mUser.getTypeEtablissement(),
					mUser.getSpecialite(), mUser.isDiplomeMarocain() ? mUser.getVilleObtentioniplome(): null,
					!mUser.isDiplomeMarocain() ? mUser.getVilleObtentioniplome() : null);
			call.enqueue(new Callback<Response<LoginResponse>>() {
				@Override
				public void onResponse(Call<Response<LoginResponse>> call, retrofit2.Response<Response<LoginResponse>> response) {
					hideProgressDialog();
					// The body is read only after isSuccessful is true. Only when the response
					// header also passes validateAPIResponse is the user written to the local
					// database and the screen closed.
					if (response.isSuccessful() && validateAPIResponse(response.body().getHeader(), getBaseContext())){
						DatabaseHelper helper = DatabaseHelper.getInstance();
						helper.createOrUpdate(mUser);
						onBackPressed();
					} else {
						showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
					}
				}

				@Override
				public void onFailure(Call<Response<LoginResponse>> call, Throwable t) {
					hideProgressDialog();
					// A network or conversion failure shows the same generic retry message as a
					// rejected response.
					showOkDialog(getString(R.string.erreur), getString(R.string.erreur_reessayer), null);
				}
			});
		} else {
			showMissingFieldWarning();
		}
	}

	private void showMissingFieldWarning() {
		showOkDialog(getString(R.string.erreur), getString(R.string.renseigner_champs), null);
	}

	/**
	 * Sexe, age, birthplace, level and specialty must be non-empty; establishment type is never
	 * checked. The diploma place is required only when diplomeMarocain is true, so a foreign
	 * diploma with no country chosen still passes.
	 */
	private boolean validate() {
		// Without a stored user in edit mode there is nothing to save.
		return mUser != null
				&& isNotEmpty(mUser.getSexe())
				&& isNotEmpty(mUser.getAge())
				&& isNotEmpty(mUser.getLieuNaissance())
				&& isNotEmpty(mUser.getNiveauEtude())
				&& isNotEmpty(mUser.getSpecialite())
				&& (!mUser.isDiplomeMarocain() || isNotEmpty(mUser.getVilleObtentioniplome()))
				;
	}


	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either one fails validation.
	 */
	private boolean isNotEmpty(String value) {
		return ! TextUtils.isEmpty(value);
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow behaves exactly like the back button.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * Adapter for the fixed sex list. Like every adapter below, it implements getItemLabel as a
	 * linear scan of the base class's mData and getLabel as a choice between French and Arabic
	 * text made by isFrench.
	 */
	static class SexeAdapter extends BaseSearchAdapter {

		public SexeAdapter(Context context, int resource, List<Sexe> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getItemLabel(String id) {
			// A null id returns null at once; an id with no match also ends in null.
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				Sexe sexe = (Sexe) obj;

				// The stored id is the receiver, so matching ignores case: "F" finds the "f"
				// entry.
				if (id.equalsIgnoreCase(sexe.id)){
					return getLabel(sexe);
				}
			}
			return null;
		}

		@Override
		public String getLabel(Object item) {
			Sexe sexe = (Sexe) item;
			return isFrench() ? sexe.sexe_fr : sexe.sexe_ar;
		}


		/**
		 * Plain holder: the id is what gets stored on the user, and the two strings are its
		 * display labels.
		 */
		static class Sexe {
			public String id;
			public String sexe_fr;
			public String sexe_ar;


			Sexe(String id, String sexe_fr, String sexe_ar) {
				this.id = id;
				this.sexe_fr = sexe_fr;
				this.sexe_ar = sexe_ar;
			}
		}


	}

	/**
	 * Resolves Age entries by their getId value, so stored ages are entry ids, not numbers.
	 */
	static class AgeAdapter extends BaseSearchAdapter {

		public AgeAdapter(Context context, int resource, List<Age> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getLabel(Object item) {
			Age age = (Age) item;
			return isFrench() ? age.getAge_fr() : age.getAge_ar();
		}

		@Override
		public String getItemLabel(String id) {
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				Age age = (Age) obj;
				if (id.equalsIgnoreCase(age.getId())){
					return getLabel(age);
				}
			}
			return null;
		}
	}

	/**
	 * Used twice, for birthplace and for the Moroccan diploma place, each time over the full
	 * province list.
	 */
	static class ProvinceAdapter extends BaseSearchAdapter {

		public ProvinceAdapter(Context context, int resource, List<Province> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getLabel(Object item) {
			Province province = (Province) item;
			return isFrench() ? province.getProvince_fr() : province.getProvince_ar();
		}

		@Override
		public String getItemLabel(String id) {
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				Province province = (Province) obj;
				if (id.equalsIgnoreCase(province.getId())){
					return getLabel(province);
				}
			}
			return null;
		}
	}

	/**
	 * Resolves study levels by id with the same null-on-miss behaviour.
	 */
	static class NiveauAdapter extends BaseSearchAdapter {

		public NiveauAdapter(Context context, int resource, List<Niveau> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getLabel(Object item) {
			Niveau niveau = (Niveau) item;
			return isFrench() ? niveau.getNiveau_fr() : niveau.getNiveau_ar();
		}

		@Override
		public String getItemLabel(String id) {
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				Niveau niveau = (Niveau) obj;
				if (id.equalsIgnoreCase(niveau.getId())){
					return getLabel(niveau);
				}
			}
			return null;
		}
	}

	/**
	 * Resolves establishment types by id; it is used only for display and selection.
	 */
	static class TypeEtablissementAdapter extends BaseSearchAdapter {

		public TypeEtablissementAdapter(Context context, int resource, List<TypeEtablissement> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getLabel(Object item) {
			TypeEtablissement typeEtablissement = (TypeEtablissement) item;
			return isFrench() ? typeEtablissement.getType_fr() : typeEtablissement.getType_ar();
		}

		@Override
		public String getItemLabel(String id) {
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				TypeEtablissement typeEtablissement = (TypeEtablissement) obj;
				if (id.equalsIgnoreCase(typeEtablissement.getId())){
					return getLabel(typeEtablissement);
				}
			}
			return null;
		}
	}

	/**
	 * Works on the flattened all-domain specialty list built by loadSpecialite.
	 */
	static class SpecialiteAdapter extends BaseSearchAdapter {

		public SpecialiteAdapter(Context context, int resource, List<Specialite> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getLabel(Object item) {
			Specialite specialite = (Specialite) item;
			return isFrench() ? specialite.getSpecialite_fr() : specialite.getSpecialite_ar();
		}

		@Override
		public String getItemLabel(String id) {
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				Specialite specialite = (Specialite) obj;
				if (id.equalsIgnoreCase(specialite.getId())){
					return getLabel(specialite);
				}
			}
			return null;
		}
	}

	/**
	 * Used only while the diploma region is not "maroc"; it shares the user property that
	 * ProvinceAdapter writes.
	 */
	static class PaysAdapter extends BaseSearchAdapter{

		public PaysAdapter(Context context, int resource, List<Pays> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getItemLabel(String id) {

			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				Pays pays = (Pays) obj;
				if (id.equalsIgnoreCase(pays.getId())){
					return getLabel(pays);
				}
			}
			return null;

		}

		@Override
		public String getLabel(Object item) {
			Pays pays = (Pays) item;
			return isFrench() ? pays.getPays_fr() : pays.getPays_ar();
		}
	}

	/**
	 * Adapter for the two fixed regions. Its getItemLabel turns the stored region id back into the
	 * displayed region name.
	 */
	static class DiplomeRegionAdapter extends BaseSearchAdapter {

		public DiplomeRegionAdapter(Context context, int resource, List<DiplomeRegion> objects) {
			super(context, resource, objects);
		}

		@Override
		public String getItemLabel(String id) {
			if (id == null){
				return null;
			}
			for (Object obj : mData) {
				DiplomeRegion diplomeRegion = (DiplomeRegion) obj;
				if (id.equalsIgnoreCase(diplomeRegion.id)){
					return getLabel(diplomeRegion);
				}
			}
			return null;
		}

		@Override
		public String getLabel(Object item) {
			DiplomeRegion diplomeRegion = (DiplomeRegion) item;
			return isFrench() ? diplomeRegion.region_fr : diplomeRegion.region_ar;
		}


		/**
		 * Plain holder: the id goes into paysObtentionDiplome, and the two strings are its display
		 * labels.
		 */
		static class DiplomeRegion{
			public String id;
			public String region_fr;
			public String region_ar;


			DiplomeRegion(String id, String region_fr, String region_ar) {
				this.id = id;
				this.region_fr = region_fr;
				this.region_ar = region_ar;
			}
		}


	}

}
