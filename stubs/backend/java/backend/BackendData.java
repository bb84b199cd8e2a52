package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The rules and the data of the backend stand-in (see BackendServer): the seed in
 * stubs/backend/data, read afresh by reset(), and the accounts, follows, alerts, devices and
 * messages that the app adds in memory. Dates in the seed are days from today.
 */
public class BackendData {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] FILE_FIELDS = {"fichierArrete", "fichierListeConvoques", "fichierListeConvoquesOral",
            "fichierListeAdmis", "fichierListeAttente", "fichierListeDesistement"};

    private final Path mHome;
    private JsonObject mReference;
    private JsonObject mAnnouncements;
    private final Map<String, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, JsonObject> mDevices = new LinkedHashMap<>();
    private final List<JsonObject> mMessages = new ArrayList<>();
    private int mNextId;

    BackendData(Path home) {
        mHome = home;
        reset();
    }

    /** Back to the seed: the accounts, follows, alerts, devices and messages added are dropped. */
    public synchronized void reset() {
        mReference = read("reference.json");
        mAnnouncements = read("announcements.json");
        mUsers.clear();
        mTokens.clear();
        mDevices.clear();
        mMessages.clear();
        mNextId = 1000;
        for (JsonElement user : read("users.json").getAsJsonArray("users")) {
            JsonObject copy = user.getAsJsonObject().deepCopy();
            mUsers.put(copy.get("id_candidat").getAsString(), copy);
        }
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(mMessages);
    }

    public synchronized Map<String, JsonObject> devices() {
        return new LinkedHashMap<>(mDevices);
    }

    public synchronized JsonObject userByEmail(String email) {
        return findUser(email);
    }

    private JsonObject read(String name) {
        try (Reader reader = Files.newBufferedReader(mHome.resolve("data").resolve(name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    // ---- reference lists

    Answer list(String name) {
        JsonArray list = new JsonArray();
        for (JsonElement element : mReference.getAsJsonArray(name)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            // what the salary page uses stays here
            item.remove("indice");
            item.remove("indemnites");
            list.add(item);
        }
        return Answer.ok(list, null);
    }

    Answer inscriptionDetail() {
        return Answer.ok(mReference.get("inscriptionDetail"), null);
    }

    private JsonObject find(JsonArray list, String key, String id) {
        if (id == null) return null;
        for (JsonElement element : list) {
            if (id.equals(text(element.getAsJsonObject(), key))) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject reference(String list, String id) {
        return find(mReference.getAsJsonArray(list), list.equals("typesEmplois") ? "id_type_emploi" : "id", id);
    }

    private JsonObject detail(String list, String key, String id) {
        return find(mReference.getAsJsonObject("inscriptionDetail").getAsJsonArray(list), key, id);
    }

    // ---- announcements

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String day(JsonObject seed, String key, int sign) {
        return seed.has(key) ? LocalDate.now().plusDays(sign * seed.get(key).getAsLong()).format(SHOWN) : "";
    }

    private static LocalDate date(String shown) {
        return shown.isEmpty() ? null : LocalDate.parse(shown, SHOWN);
    }

    private JsonObject administration(JsonObject seed) {
        return reference("administrations", text(seed, "administration"));
    }

    private JsonObject grade(JsonObject seed) {
        return reference("grades", text(seed, "grade"));
    }

    private JsonArray files(JsonObject seed) {
        JsonArray files = new JsonArray();
        if (!seed.has("fichiers")) return files;
        for (JsonElement element : seed.getAsJsonArray("fichiers")) {
            JsonObject file = element.getAsJsonObject();
            JsonObject type = mAnnouncements.getAsJsonObject("fileTypes").getAsJsonObject(text(file, "type")).deepCopy();
            type.addProperty("id_type", file.get("type").getAsInt());
            JsonObject out = new JsonObject();
            out.addProperty("id_fichier", file.get("id").getAsInt());
            out.addProperty("nom_fichier", text(file, "nom"));
            out.add("type", type);
            files.add(out);
        }
        return files;
    }

    /** A concours as the app reads it. */
    private JsonObject concours(JsonObject seed) {
        JsonObject administration = administration(seed);
        JsonObject grade = grade(seed);
        JsonObject echelle = grade == null ? null : reference("echelles", text(grade, "idEchelle"));
        JsonObject out = new JsonObject();
        out.addProperty("id", text(seed, "id"));
        out.addProperty("administration_fr", text(administration, "administration_fr"));
        out.addProperty("administration_ar", text(administration, "administration_ar"));
        out.addProperty("grade_fr", grade == null ? "" : text(grade, "grade_fr"));
        out.addProperty("grade_ar", grade == null ? "" : text(grade, "grade_ar"));
        out.addProperty("nom_poste_fr", orEmpty(text(seed, "poste_fr")));
        out.addProperty("nom_poste_ar", orEmpty(text(seed, "poste_ar")));
        out.addProperty("echelle_fr", echelle == null ? "" : text(echelle, "echelle_fr"));
        out.addProperty("echelle_ar", echelle == null ? "" : text(echelle, "echelle_ar"));
        out.addProperty("detail_fr", orEmpty(text(seed, "detail_fr")));
        out.addProperty("detail_ar", orEmpty(text(seed, "detail_ar")));
        out.addProperty("etat", text(seed, "etat"));
        out.addProperty("nbPostes", seed.get("nbPostes").getAsInt());
        out.addProperty("email", orEmpty(text(seed, "email")));
        for (String field : FILE_FIELDS) out.addProperty(field, orEmpty(text(seed, field)));
        out.addProperty("datePublication", day(seed, "publie", -1));
        out.addProperty("dateAction", day(seed, "action", -1));
        out.addProperty("dateDepot", day(seed, "depot", 1));
        out.addProperty("dateConcour", day(seed, "concours", 1));
        out.addProperty("salaire", orEmpty(text(seed, "salaire")));
        out.add("fichiers", files(seed));
        return out;
    }

    /** An emploi supérieur as the app reads it. */
    private JsonObject emploi(JsonObject seed) {
        JsonObject administration = administration(seed);
        JsonObject type = reference("typesEmplois", text(seed, "type"));
        JsonObject out = new JsonObject();
        out.addProperty("id", seed.get("id").getAsInt());
        out.addProperty("ministere_fr", text(administration, "administration_fr"));
        out.addProperty("ministere_ar", text(administration, "administration_ar"));
        out.addProperty("poste_fr", text(seed, "poste_fr"));
        out.addProperty("poste_ar", text(seed, "poste_ar"));
        out.addProperty("emploi_fr", text(type, "lib_type_fr"));
        out.addProperty("emploi_ar", text(type, "lib_type_ar"));
        out.addProperty("datePublication", day(seed, "publie", -1));
        out.addProperty("dateDepot", day(seed, "depot", 1));
        out.addProperty("nomContact", orEmpty(text(seed, "nomContact")));
        out.addProperty("email", orEmpty(text(seed, "email")));
        out.addProperty("fichierArrete", orEmpty(text(seed, "fichierArrete")));
        out.addProperty("fichierListeConvoques", orEmpty(text(seed, "fichierListeConvoques")));
        out.add("fichiers", files(seed));
        return out;
    }

    private List<JsonObject> seeds(String kind, Predicate<JsonObject> filter, String newestFirstBy) {
        List<JsonObject> seeds = new ArrayList<>();
        for (JsonElement element : mAnnouncements.getAsJsonArray(kind)) {
            if (filter.test(element.getAsJsonObject())) seeds.add(element.getAsJsonObject());
        }
        seeds.sort(Comparator.comparingLong((JsonObject seed) -> seed.get(newestFirstBy).getAsLong())
                .thenComparing(seed -> -seed.get("id").getAsLong()));
        return seeds;
    }

    /** One page of the list; "next" is the following page, or null on the last one. */
    private Answer page(List<JsonObject> items, String next) {
        int size = mAnnouncements.get("pageSize").getAsInt();
        int page = next == null || next.isEmpty() ? 1 : Math.max(1, Integer.parseInt(next));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) results.add(items.get(i));
        return Answer.ok(results, page * size < items.size() ? page + 1 : null);
    }

    private boolean ofType(JsonObject seed, String typeAdministration) {
        return typeAdministration == null || typeAdministration.isEmpty()
                || typeAdministration.equals(text(administration(seed), "type"));
    }

    /** The latest actions first; by administration type, the latest publications first. */
    Answer latestConcours(Map<String, String> q) {
        String type = q.get("typeAdministration");
        List<JsonObject> seeds = seeds("concours", seed -> ofType(seed, type), type == null ? "action" : "publie");
        return page(convert(seeds, true), q.get("next"));
    }

    Answer latestEmplois(Map<String, String> q) {
        return page(convert(seeds("emplois", seed -> true, "publie"), false), q.get("next"));
    }

    private List<JsonObject> convert(List<JsonObject> seeds, boolean concours) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject seed : seeds) items.add(concours ? concours(seed) : emploi(seed));
        return items;
    }

    Answer oneConcours(String id) {
        return one(seeds("concours", seed -> text(seed, "id").equals(id), "id"), true);
    }

    Answer oneEmploi(String id) {
        return one(seeds("emplois", seed -> text(seed, "id").equals(id), "id"), false);
    }

    private Answer one(List<JsonObject> found, boolean concours) {
        if (found.isEmpty()) return Answer.error(1, "annonce introuvable");
        JsonArray results = new JsonArray();
        results.add(concours ? concours(found.get(0)) : emploi(found.get(0)));
        return Answer.ok(results, null);
    }

    /** Open concours counted by administration or by grade, within an administration type. */
    Answer countConcours(String by, String typeAdministration) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject seed : seeds("concours", seed -> ofType(seed, typeAdministration), "id")) {
            String key = text(seed, by);
            if (key != null) counts.merge(key, 1, Integer::sum);
        }
        JsonArray results = new JsonArray();
        counts.forEach((id, count) -> {
            JsonObject named = by.equals("grade") ? reference("grades", id) : reference("administrations", id);
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty(by + "_fr", text(named, by + "_fr"));
            group.addProperty(by + "_ar", text(named, by + "_ar"));
            group.addProperty("nbConcours", String.valueOf(count));
            results.add(group);
        });
        return Answer.ok(results, null);
    }

    /** Emplois supérieurs counted by type of post or by administration. */
    Answer countEmplois(String by) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject seed : seeds("emplois", seed -> true, "id")) counts.merge(text(seed, by), 1, Integer::sum);
        JsonArray results = new JsonArray();
        counts.forEach((id, count) -> {
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            if (by.equals("type")) {
                JsonObject type = reference("typesEmplois", id);
                group.addProperty("type_fr", text(type, "lib_type_fr"));
                group.addProperty("type_ar", text(type, "lib_type_ar"));
            } else {
                JsonObject administration = reference("administrations", id);
                group.addProperty("administration_fr", text(administration, "administration_fr"));
                group.addProperty("administration_ar", text(administration, "administration_ar"));
            }
            group.addProperty("nbEmplois", String.valueOf(count));
            results.add(group);
        });
        return Answer.ok(results, null);
    }

    private static boolean within(LocalDate day, String from, String to) {
        if ((from == null || from.isEmpty()) && (to == null || to.isEmpty())) return true;
        if (day == null) return false;
        return (from == null || from.isEmpty() || !day.isBefore(LocalDate.parse(from)))
                && (to == null || to.isEmpty() || !day.isAfter(LocalDate.parse(to)));
    }

    private static boolean matches(Map<String, String> q, String key, String value) {
        String wanted = q.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** Every filter the search forms and the group links send; an empty one does not filter. */
    Answer searchConcours(Map<String, String> q) {
        List<JsonObject> seeds = seeds("concours", seed -> {
            JsonObject grade = grade(seed);
            JsonObject shown = concours(seed);
            return ofType(seed, q.get("typeAdministration"))
                    && matches(q, "administration", text(seed, "administration"))
                    && matches(q, "grade", text(seed, "grade"))
                    && matches(q, "corps", grade == null ? null : text(grade, "idCorps"))
                    && matches(q, "echelle", grade == null ? null : text(grade, "idEchelle"))
                    && within(date(text(shown, "dateDepot")), q.get("fromDateDepot"), q.get("toDateDepot"))
                    && within(date(text(shown, "dateConcour")), q.get("fromDateConcours"), q.get("toDateConcours"));
        }, "publie");
        return page(convert(seeds, true), q.get("next"));
    }

    Answer searchEmplois(Map<String, String> q) {
        List<JsonObject> seeds = seeds("emplois", seed -> matches(q, "administration", text(seed, "administration"))
                && matches(q, "type", text(seed, "type"))
                && within(date(day(seed, "depot", 1)), q.get("fromDateDepot"), q.get("toDateDepot")), "publie");
        return page(convert(seeds, false), q.get("next"));
    }

    // ---- accounts

    private JsonObject findUser(String email) {
        for (JsonObject user : mUsers.values()) {
            if (text(user, "email").equalsIgnoreCase(email == null ? "" : email.trim())) return user;
        }
        return null;
    }

    String userOfToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    private String newToken(JsonObject user) {
        mTokens.values().removeIf(id -> id.equals(text(user, "id_candidat")));
        String token = UUID.randomUUID().toString();
        mTokens.put(token, text(user, "id_candidat"));
        return token;
    }

    /** The account as the app reads it at login, with a fresh token. */
    private JsonObject account(JsonObject user, String token) {
        JsonObject out = new JsonObject();
        out.addProperty("id_candidat", text(user, "id_candidat"));
        out.addProperty("email", text(user, "email"));
        out.addProperty("nom", text(user, "nom"));
        out.addProperty("sexe", text(user, "sexe"));
        String provinceDiplome = text(user, "provinceDiplome");
        boolean maroc = provinceDiplome != null && !provinceDiplome.isEmpty();
        out.addProperty("lieudiplome", maroc ? "maroc" : "etranger");
        out.addProperty("pays_diplome", text(user, "paysDiplome"));
        out.add("niveau", orNull(detail("niveau", "id_niveau", text(user, "niveau"))));
        out.add("age", orNull(detail("ages", "id_age", text(user, "age"))));
        out.add("province", orNull(detail("provinces", "id_province", text(user, "province"))));
        out.add("province_diplome", orNull(detail("provinces", "id_province", provinceDiplome)));
        out.add("type", orNull(detail("types_etablissements", "id_type", text(user, "type"))));
        out.add("specialite", orNull(specialite(text(user, "specialite"))));
        out.addProperty("est_email", user.get("est_email").getAsBoolean());
        out.addProperty("est_push", user.get("est_push").getAsBoolean());
        out.addProperty("provenance", text(user, "provenance"));
        out.addProperty("token", token);
        return out;
    }

    private static JsonElement orNull(JsonObject object) {
        return object == null ? JsonNull.INSTANCE : object;
    }

    private JsonObject specialite(String id) {
        for (JsonElement domaine : mReference.getAsJsonObject("inscriptionDetail").getAsJsonArray("specialites")) {
            JsonObject found = find(domaine.getAsJsonObject().getAsJsonArray("specialites"), "id_specialite", id);
            if (found != null) return found;
        }
        return null;
    }

    Answer verifyEmail(String email) {
        return findUser(email) == null ? Answer.ok(JsonNull.INSTANCE, null) : Answer.error(1, "email already used");
    }

    private static final String[] PROFILE = {"sexe", "age", "province", "niveau", "type", "specialite", "provinceDiplome", "paysDiplome"};

    Answer register(Map<String, String> q) {
        String email = q.get("email");
        String password = q.get("password");
        if (email == null || email.isEmpty() || password == null || password.length() < 5) {
            return Answer.error(2, "email and password required");
        }
        if (findUser(email) != null) return Answer.error(1, "email already used");
        JsonObject user = new JsonObject();
        user.addProperty("id_candidat", String.valueOf(mNextId++));
        user.addProperty("email", email.trim());
        user.addProperty("password", password);
        user.addProperty("nom", "");
        user.addProperty("provenance", q.get("provenance"));
        for (String field : PROFILE) user.addProperty(field, q.get(field));
        user.addProperty("est_email", true);
        user.addProperty("est_push", true);
        user.add("follows", new JsonArray());
        user.add("alerts", new JsonArray());
        mUsers.put(text(user, "id_candidat"), user);
        return Answer.ok(account(user, newToken(user)), null);
    }

    Answer login(String email, String password) {
        JsonObject user = findUser(email);
        if (user == null || !text(user, "password").equals(password)) {
            return Answer.error(1, "username could not be found.");
        }
        return Answer.ok(account(user, newToken(user)), null);
    }

    /** A new password replaces the old one and goes to the address, which is all that is checked here. */
    Answer forgotPassword(String email) {
        JsonObject user = findUser(email);
        if (user == null) return Answer.error(1, "adresse mail introuvable");
        user.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        return Answer.okMessage("mot de passe envoyé");
    }

    Answer changePassword(String id, String oldPassword, String newPassword) {
        JsonObject user = mUsers.get(id);
        if (!text(user, "password").equals(oldPassword)) return Answer.error(1, "wrong password");
        if (newPassword == null || newPassword.length() < 5) return Answer.error(2, "password too short");
        user.addProperty("password", newPassword);
        JsonObject results = new JsonObject();
        results.addProperty("token", newToken(user));
        return Answer.ok(results, null);
    }

    Answer editProfile(String id, Map<String, String> q) {
        if (!id.equals(q.get("id"))) return Answer.forbidden();
        JsonObject user = mUsers.get(id);
        for (String field : PROFILE) user.addProperty(field, q.get(field));
        String token = null;
        for (Map.Entry<String, String> entry : mTokens.entrySet()) if (entry.getValue().equals(id)) token = entry.getKey();
        return Answer.ok(account(user, token), null);
    }

    Answer notifications(String id, String email, String push) {
        JsonObject user = mUsers.get(id);
        user.addProperty("est_email", "1".equals(email));
        user.addProperty("est_push", "1".equals(push));
        return Answer.okMessage("ok");
    }

    // ---- followed concours and alerts

    private Set<String> follows(JsonObject user) {
        Set<String> follows = new LinkedHashSet<>();
        for (JsonElement id : user.getAsJsonArray("follows")) follows.add(id.getAsString());
        return follows;
    }

    private void setFollows(JsonObject user, Set<String> follows) {
        JsonArray array = new JsonArray();
        follows.forEach(array::add);
        user.add("follows", array);
    }

    Answer follow(String id, String idConcour) {
        if (seeds("concours", seed -> text(seed, "id").equals(idConcour), "id").isEmpty()) {
            return Answer.error(1, "concours introuvable");
        }
        JsonObject user = mUsers.get(id);
        Set<String> follows = follows(user);
        follows.add(idConcour);
        setFollows(user, follows);
        return Answer.ok(JsonNull.INSTANCE, null);
    }

    Answer unfollow(String id, String idConcour) {
        JsonObject user = mUsers.get(id);
        Set<String> follows = follows(user);
        if (!follows.remove(idConcour)) return Answer.error(1, "concours non suivi");
        setFollows(user, follows);
        return Answer.ok(JsonNull.INSTANCE, null);
    }

    Answer followed(String id, String idCandidat) {
        if (!id.equals(idCandidat)) return Answer.forbidden();
        Set<String> follows = follows(mUsers.get(id));
        return Answer.ok(BackendServer.toTree(convert(seeds("concours", seed -> follows.contains(text(seed, "id")), "publie"), true)), null);
    }

    Answer alerts(String id) {
        JsonArray results = new JsonArray();
        for (JsonElement element : mUsers.get(id).getAsJsonArray("alerts")) {
            JsonObject alert = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", alert.get("id").getAsInt());
            out.addProperty("type_annonces", text(alert, "typeAnnonces"));
            if ("Concours".equals(text(alert, "typeAnnonces"))) {
                out.add("corps", reference("corps", text(alert, "corps")));
            } else {
                out.add("type_emploi", reference("typesEmplois", text(alert, "typeEmploi")));
            }
            results.add(out);
        }
        return Answer.ok(results, null);
    }

    /** A concours alert names a corps, an emploi supérieur alert a type of post. */
    Answer saveAlert(String id, String alertId, Map<String, String> q) {
        String type = q.get("typeAnnonces");
        boolean concours = "Concours".equals(type);
        if (concours ? reference("corps", q.get("corps")) == null
                : !"EmploiSuperieur".equals(type) || reference("typesEmplois", q.get("typeEmploi")) == null) {
            return Answer.error(1, "alerte invalide");
        }
        JsonArray alerts = mUsers.get(id).getAsJsonArray("alerts");
        JsonObject alert = alertId == null ? new JsonObject() : find(alerts, "id", alertId);
        if (alert == null) return Answer.error(1, "alerte introuvable");
        if (alertId == null) {
            alert.addProperty("id", mNextId++);
            alerts.add(alert);
        }
        alert.addProperty("typeAnnonces", type);
        alert.remove("corps");
        alert.remove("typeEmploi");
        if (concours) alert.addProperty("corps", q.get("corps"));
        else alert.addProperty("typeEmploi", q.get("typeEmploi"));
        return Answer.okMessage("ok");
    }

    Answer removeAlert(String id, String alertId) {
        JsonArray alerts = mUsers.get(id).getAsJsonArray("alerts");
        JsonObject alert = find(alerts, "id", alertId);
        if (alert == null) return Answer.error(1, "alerte introuvable");
        alerts.remove(alert);
        return Answer.okMessage("ok");
    }

    // ---- devices and contact

    Answer registerDevice(Map<String, String> q) {
        if (q.get("token") == null || q.get("token").isEmpty()) return Answer.error(1, "token required");
        String id = String.valueOf(mNextId++);
        mDevices.put(id, device(q));
        JsonObject results = new JsonObject();
        results.addProperty("id", id);
        return Answer.ok(results, null);
    }

    Answer updateDevice(String id, Map<String, String> q) {
        if (!mDevices.containsKey(id)) return Answer.notFound();
        mDevices.put(id, device(q));
        JsonObject results = new JsonObject();
        results.addProperty("id", id);
        return Answer.ok(results, null);
    }

    private static JsonObject device(Map<String, String> q) {
        JsonObject device = new JsonObject();
        for (String key : new String[]{"token", "uid", "os", "lang", "version", "user"}) device.addProperty(key, q.get(key));
        return device;
    }

    Answer contact(String email, String message) {
        if (email == null || email.isEmpty() || message == null || message.isEmpty()) {
            return Answer.error(1, "email and message required");
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("email", email);
        kept.addProperty("message", message);
        mMessages.add(kept);
        return Answer.okMessage("ok");
    }

    // ---- salary simulator

    /**
     * Monthly pay of a grade: base = index points x point value, residence allowance 10 % of it,
     * the grade's allowances; withheld: pension 10 % of base and allowances, health insurance
     * 2.5 % of gross (at most 400), and income tax by the monthly scale on what remains.
     */
    JsonObject salaries(String codeGrade, String lang) {
        JsonObject grade = reference("grades", codeGrade);
        JsonObject out = new JsonObject();
        if (grade == null) {
            out.addProperty("error", 1);
            return out;
        }
        boolean ar = "ar".equals(lang);
        double base = grade.get("indice").getAsInt() * 12.0;
        double residence = base * 0.10;
        double allowances = grade.get("indemnites").getAsDouble();
        double gross = base + residence + allowances;
        double pension = (base + allowances) * 0.10;
        double health = Math.min(gross * 0.025, 400);
        double taxable = gross - pension - health;
        double tax = incomeTax(taxable);

        JsonArray bruts = new JsonArray();
        bruts.add(line(ar ? "الأجر الأساسي" : "TRAITEMENT DE BASE", base));
        bruts.add(line(ar ? "تعويض عن الإقامة" : "INDEMNITÉ DE RÉSIDENCE", residence));
        bruts.add(line(ar ? "تعويضات الدرجة" : "INDEMNITÉS DU GRADE", allowances));
        JsonArray retenues = new JsonArray();
        retenues.add(line(ar ? "الصندوق المغربي للتقاعد" : "PENSION (CMR)", pension));
        retenues.add(line(ar ? "التأمين الإجباري عن المرض" : "ASSURANCE MALADIE (AMO)", health));
        retenues.add(line(ar ? "الضريبة على الدخل" : "IMPÔT SUR LE REVENU", tax));
        out.addProperty("error", 0);
        out.add("bruts", bruts);
        out.add("retenues", retenues);
        out.addProperty("salaireBrut", amount(gross));
        out.addProperty("salaireNet", amount(gross - pension - health - tax));
        return out;
    }

    private static double incomeTax(double taxable) {
        double[][] scale = {{15000, 0.38, 2033.33}, {6666.67, 0.34, 1433.33}, {5000, 0.30, 1166.67},
                {4166.67, 0.20, 666.67}, {2500, 0.10, 250}};
        for (double[] bracket : scale) {
            if (taxable > bracket[0]) return taxable * bracket[1] - bracket[2];
        }
        return 0;
    }

    private static JsonObject line(String name, double value) {
        JsonObject line = new JsonObject();
        line.addProperty("nom", name);
        line.addProperty("valeur", amount(value));
        return line;
    }

    private static String amount(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** An HTTP status with the API's envelope: {"header":{"error","message","next"},"results"}. */
    static final class Answer {
        final int status;
        final JsonObject body = new JsonObject();

        private Answer(int status, int error, String message, Integer next, JsonElement results) {
            this.status = status;
            JsonObject header = new JsonObject();
            header.addProperty("error", error);
            header.addProperty("message", message);
            header.addProperty("next", next);
            body.add("header", header);
            body.add("results", results);
        }

        static Answer ok(JsonElement results, Integer next) {
            return new Answer(200, 0, "ok", next, results);
        }

        static Answer ok(List<JsonObject> results, Integer next) {
            return ok(BackendServer.toTree(results), next);
        }

        static Answer okMessage(String message) {
            return new Answer(200, 0, message, null, new com.google.gson.JsonPrimitive(message));
        }

        static Answer error(int error, String message) {
            return new Answer(200, error, message, null, JsonNull.INSTANCE);
        }

        static Answer notFound() {
            return new Answer(404, 404, "not found", null, JsonNull.INSTANCE);
        }

        static Answer unauthorized() {
            return new Answer(401, 401, "invalid token", null, JsonNull.INSTANCE);
        }

        static Answer forbidden() {
            return new Answer(403, 403, "forbidden", null, JsonNull.INSTANCE);
        }
    }
}
