/*
 * Declares the app's HTTP endpoints for Retrofit, which generates the implementation when
 * ServiceGenerator.createService is called with this interface. Relative paths resolve against the
 * service's base URL, and @Url methods take a path or full URL built by the caller. Most calls
 * return Call<Response<T>>, a wrapper whose header and results the callers inspect;
 * getRemuneration and getFile return their bodies unwrapped. Endpoints for a logged-in user take
 * the stored token in the X-AUTH-TOKEN header, and callers run each Call with enqueue.
 */
package ma.emploispublic.mobile.network;

import java.util.List;

import ma.emploispublic.mobile.models.Administration;
import ma.emploispublic.mobile.models.AlertsResponse;
import ma.emploispublic.mobile.models.Corps;
import ma.emploispublic.mobile.models.Echelle;
import ma.emploispublic.mobile.models.Emploi;
import ma.emploispublic.mobile.models.Grade;
import ma.emploispublic.mobile.models.InscriptionDetail;
import ma.emploispublic.mobile.models.Item;
import ma.emploispublic.mobile.models.LoginResponse;
import ma.emploispublic.mobile.models.PushResponse;
import ma.emploispublic.mobile.models.RemunerationResponse;
import ma.emploispublic.mobile.models.Response;
import ma.emploispublic.mobile.models.TypeEmploi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    @GET("administrations/by/type.json")
    Call<Response<List<Administration>>> getAdministrations();

    @GET("typesEmplois.json")
    Call<Response<List<TypeEmploi>>> getTypeEmploi();

    @GET("grades.json")
    Call<Response<List<Grade>>> getGrades();

    @GET("corps.json")
    Call<Response<List<Corps>>> getCorps();

    @GET("echelles.json")
    Call<Response<List<Echelle>>> getEchelles();

    @GET("inscriptionDetail.json")
    Call<Response<InscriptionDetail>> getInscriptionDetail();

    /**
     * "next" carries the page number and "typeAdministration" filters the list by administration.
     */
    @GET("concours.json")
    Call<Response<List<Item>>> getConcours(@Query("next") int pageNumber, @Query("typeAdministration") String administrationId);

    @GET("emplois.json")
    Call<Response<List<Emploi>>> getEmploisSuperieur(@Query("next") int pageNumber);

    @GET
    Call<ResponseBody> getFile(@Url String fileUrl);

    /**
     * The language code fills the {lng} path segment, and the response is a RemunerationResponse,
     * not the usual Response wrapper.
     */
    @GET("{lng}/_listSalaires.asp")
    Call<RemunerationResponse> getRemuneration(@Path("lng") String lng, @Query("codeGrade") String codeGrade);

    /**
     * The caller passes the full search path including its query string, which Retrofit sends as
     * given.
     */
    @GET
    Call<Response<List<Item>>> getConcoursSearchResults(@Url String path);

    @GET
    Call<Response<List<Emploi>>> getEmploiSearchResults(@Url String path);

    @GET
    Call<Response<List<Item>>> getGroup(@Url String path);

    @FormUrlEncoded
    @POST("user/login.json")
    Call<Response<LoginResponse>> login(@Query("email") String email, @Field("password") String password, @Query("uid") String uid);

    /**
     * Every value is a query parameter, and Retrofit omits a query parameter whose value is null;
     * the id in the results is what DeviceRequests saves as the device id.
     */
    @POST("push/register.json")
    Call<Response<PushResponse>> sendDeviceData(@Query("token") String token,
                                                @Query("uid") String uid,
                                                @Query("os") String os,
                                                @Query("lang") String lang,
                                                @Query("version") String version,
                                                @Query("user") String user);

    /**
     * Uses PUT with the server-assigned device id in the path, sending the same query fields as
     * registration.
     */
    @PUT("push/devices/{id}.json")
    Call<Response<PushResponse>> updateDeviceData(@Path("id") String id,
                                                  @Query("token") String token,
                                                  @Query("uid") String uid,
                                                  @Query("os") String os,
                                                  @Query("lang") String lang,
                                                  @Query("version") String version,
                                                  @Query("user") String user);

    @GET("verify/email.json")
    Call<Response<LoginResponse>> verifyEmail(@Query("email") String email);

    /**
     * The token authenticates the request, the old and new passwords travel as form fields, and
     * the user id and uid go in the query.
     */
    @FormUrlEncoded
    @POST("user/change/password.json")
    Call<Response<LoginResponse>> changePassword(@Header("X-AUTH-TOKEN") String apiCredentials,
                                                 @Field("oldPassword") String oldPassword,
                                                 @Field("newPassword") String newPassword,
                                                 @Query("id") String idUser,
                                                 @Query("uid") String uid);

    @POST("forgot/password.json")
    Call<Response<String>> forgotPassword(@Query("email") String email);

    /**
     * Only the password is a form field; the profile codes go as query parameters, mirroring the
     * fields that parseUserInfo later reads back from the LoginResponse.
     */
    @FormUrlEncoded
    @POST("register.json")
    Call<Response<LoginResponse>> register(@Query("email") String email,
                                           @Field("password") String password,
                                           @Query("uid") String uid,
                                           @Query("provenance") String provenance,
                                           @Query("sexe") String sexe,
                                           @Query("age") String age,
                                           @Query("province") String province,
                                           @Query("niveau") String niveau,
                                           @Query("type") String type,
                                           @Query("specialite") String specialite,
                                           @Query("provinceDiplome") String provinceDiplome,
                                           @Query("paysDiplome") String paysDiplome);

    /**
     * No form body: the token goes in the header and every profile field in the query string.
     */
    @POST("user/edit/profil.json")
    Call<Response<LoginResponse>> editProfil(@Header("X-AUTH-TOKEN") String apiCredentials,
                                             @Query("id") String id,
                                             @Query("sexe") String sexe,
                                             @Query("age") String age,
                                             @Query("province") String province,
                                             @Query("niveau") String niveau,
                                             @Query("type") String type,
                                             @Query("specialite") String specialite,
                                             @Query("provinceDiplome") String provinceDiplome,
                                             @Query("paysDiplome") String paysDiplome);

    /**
     * The flags are Integers rather than booleans, so callers must convert them, for example true
     * to 1; a null flag drops that parameter.
     */
    @POST("user/change/notification.json")
    Call<Response<String>> updateNotificationSettings(@Header("X-AUTH-TOKEN") String apiCredentials,
                                                      @Query("email") Integer emailNotif,
                                                      @Query("push") Integer pushNotif,
                                                      @Query("id") String userId);

    /**
     * The candidate id is part of the path, so it must be non-null for Retrofit to build the URL.
     */
    @GET("user/my/{idCandidat}/concours.json")
    Call<Response<List<Item>>> getMyConcours(@Header("X-AUTH-TOKEN") String apiCredentials,
                                             @Path("idCandidat") String idCandidat);

    /**
     * Both ids go as query parameters on the same path that addToFavorites declares.
     */
    @POST("user/add/concour.json")
    Call<Response<LoginResponse>> favorite(@Header("X-AUTH-TOKEN") String apiCredentials,
                                           @Query("idConcour") String idConcour,
                                           @Query("idCandidat") String idCandidat);

    @GET("user/remove/{itemID}/alert.json")
    Call<Response<String>> deleteAlert(@Header("X-AUTH-TOKEN") String apiCredentials,
                                       @Path("itemID") String itemID);

    /**
     * The alert's criteria travel as query parameters alongside the candidate id, and the result
     * is an untyped String payload.
     */
    @POST("user/add/alert.json")
    Call<Response<String>> addAlert(@Header("X-AUTH-TOKEN") String apiCredentials,
                                          @Query("idCandidat") String idCandidat,
                                          @Query("typeAnnonces") String typeAnnonces,
                                          @Query("corps") String corps,
                                          @Query("typeEmploi") String typeEmploi);

    /**
     * Same criteria as addAlert plus the id of the alert to change.
     */
    @POST("user/edit/alert.json")
    Call<Response<String>> editAlert(@Header("X-AUTH-TOKEN") String apiCredentials,
                                     @Query("idCandidat") String idCandidat,
                                     @Query("typeAnnonces") String typeAnnonces,
                                     @Query("corps") String corps,
                                     @Query("typeEmploi") String typeEmploi,
                                     @Query("id") String idAlert);

    @POST("contact.json")
    Call<Response<String>> contactezNous(@Query("email") String email, @Query("message") String message);

    @POST("user/add/concour.json")
    Call<Response> addToFavorites();

    /**
     * Called by AlertsRequests.refreshAlerts with the stored token and the current user's id.
     */
    @GET("user/alerts.json")
    Call<Response<List<AlertsResponse>>> refreshAlerts(@Header("X-AUTH-TOKEN") String token,
                                                       @Query("idCandidat") String idCandidat);

    /**
     * Both ids fill path segments, so neither can be null when the URL is built.
     */
    @GET("user/remove/{idConcour}/concour/{idCandidat}/candidate.json")
    Call<Response<LoginResponse>> removeFavorite(@Header("X-AUTH-TOKEN") String apiCredentials,
                                           @Path("idConcour") String idConcour,
                                           @Path("idCandidat") String idCandidat);
}
