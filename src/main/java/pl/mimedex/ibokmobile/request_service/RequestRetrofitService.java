/*
 * Declares the app's server API as Retrofit calls. Each method maps to one request, and its
 * relative path selects a server action through the method query parameter, resolved against the
 * Retrofit base URL. Calls that need a logged-in session take it as a raw Cookie header value; the
 * others send no cookie. Several methods share one endpoint and differ only in verb, parameters or
 * the type the reply is converted to. The caller chooses the method that matches the parameters it
 * has and the reply shape it expects.
 */
package pl.mimedex.ibokmobile.request_service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pl.mimedex.ibokmobile.model.AuthorizationModel;
import pl.mimedex.ibokmobile.model.ErrorsFromServerModel;
import pl.mimedex.ibokmobile.model.OnlineConfigurationModel;
import pl.mimedex.ibokmobile.model.UserInfoModel;
import pl.mimedex.ibokmobile.model.analysis.AnalysisModel;
import pl.mimedex.ibokmobile.model.home.CustomerModel;
import pl.mimedex.ibokmobile.model.home.ModuleModel;
import pl.mimedex.ibokmobile.model.invoice.BalanceModel;
import pl.mimedex.ibokmobile.model.invoice.InvoiceItemListModel;
import pl.mimedex.ibokmobile.model.invoice.invoice_details.Invoice;
import pl.mimedex.ibokmobile.model.invoice.payment_details.BmPaymentModel;
import pl.mimedex.ibokmobile.model.invoice.payment_details.PbnPaymentItemListModel;
import pl.mimedex.ibokmobile.model.message.MessageModel;
import pl.mimedex.ibokmobile.model.readout.LastReadoutModel;
import pl.mimedex.ibokmobile.model.readout.PointModel;
import pl.mimedex.ibokmobile.model.reporting.ReportingTypeModel;
import pl.mimedex.ibokmobile.model.theme.ThemeModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RequestRetrofitService {

    /**
     * A relative URL starting with "?" keeps the base URL's path and replaces only its query, so
     * this request does not go through api/. The raw HashMap leaves the reply's keys and value
     * types for the caller to check.
     */
    @GET("?regulations")
    Call<HashMap> getRegulations();

    @GET("api/?method=ibokinstance")
    Call<HashMap<String, Object>> isAvailableServerInstance();

    @POST("api/?method=login")
    @FormUrlEncoded
    Call<AuthorizationModel> postLogin(@Field("user") String username, @Field("pass") String password);

    @GET("api/?method=logout")
    Call<AuthorizationModel> getLogout(@Header("Cookie") String cookie);

    /**
     * Takes the credentials instead of a session cookie, so it sends no Cookie header.
     */
    @POST("api/?method=logoutall")
    @FormUrlEncoded
    Call<AuthorizationModel> logoutAll(@Field("user") String username, @Field("pass") String password);

    @POST("api/?method=passwordrecovery")
    @FormUrlEncoded
    Call<Void> passwordRecovery(@Field("user") String user);

    @GET("api/?method=theme")
    Call<ThemeModel> themeAppByGet();

    /**
     * Same request with and without the session cookie; both overloads expect the same reply type.
     */
    @GET("api/?method=configuration")
    Call<OnlineConfigurationModel> configurationByGet(@Header("Cookie") String cookie);

    @GET("api/?method=configuration")
    Call<OnlineConfigurationModel> configurationByGet();

    @GET("api/?method=errors")
    Call<List<ErrorsFromServerModel>> getErrorFromServer(@Header("Cookie") String cookie);

    @GET("api/?method=modules")
    Call<ModuleModel> modulesByGet();

    /**
     * Sent without a session; all three fields are plain strings, so the caller decides the date
     * format.
     */
    @POST("api/?method=newactivity")
    @FormUrlEncoded
    Call<Void> sendActivity(@Field("device_id") String idDevice, @Field("activity_description") String description, @Field("activity_date") String data);

    @GET("api/?method=logo")
    Call<HashMap> logoByGet();


    @GET("api/?method=homepage")
    Call<List<MessageModel>> messageByGet(@Header("Cookie") String cookie);

    @GET("api/?method=readout")
    Call<LastReadoutModel> readoutByGet(@Header("Cookie") String cookie);

    /**
     * Form-encoded submission with the attachment as a string field; readoutAttachmentByPost sends
     * to the same URL as multipart.
     */
    @POST("api/?method=readout&action=add")
    @FormUrlEncoded
    Call<Void> readoutByPost(
            @Header("Cookie") String cookie,
            @Field("idcounter") String idCounter,
            @Field("previous_reading") String idPreviousCounter,
            @Field("date_reading") String dateReading,
            @Field("reading") String value,
            @Field("fraction_reading") String digit,
            @Field("description") String description,
            @Field("attachment") String attachmentData);

    /**
     * The part name embeds a Content-Disposition filename through escaped quotes. This makes the
     * attachment go out as an uploaded file with a fixed file name.
     */
    @Multipart
    @POST("api/?method=readout&action=add")
    Call<Void> readoutAttachmentByPost(
            @Header("Cookie") String cookie,
            @Part("idcounter") RequestBody idCounter,
            @Part("previous_reading") RequestBody idPreviousCounter,
            @Part("date_reading") RequestBody dateReading,
            @Part("reading") RequestBody value,
            @Part("fraction_reading") RequestBody digit,
            @Part("description") RequestBody description,
            @Part("attachmentData\"; filename=\"reaportPhoto.jpg\" ") RequestBody attachmentData);

    @GET("api/?method=reportingttype")
    Call<ReportingTypeModel> typeReportingByGet(@Header("Cookie") String cookie);

    @POST("api/?method=reporting")
    @FormUrlEncoded
    Call<Void> sendReportByPost(
            @Header("Cookie") String cookie,
            @Field("id") String id,
            @Field("type") String type,
            @Field("title") String title,
            @Field("description") String description,
            @Field("attachment") String attachmentData);

    /**
     * Uses the same filename-in-part-name form as readoutAttachmentByPost, under the name
     * uploadedfile; this request carries only the file, with no id, type or text parts.
     */
    @Multipart
    @POST("api/?method=reporting")
    Call<Void> reportingAttachmentByPost(
            @Header("Cookie") String cookie,
            @Part("uploadedfile\"; filename=\"reaportPhoto.jpg\" ") RequestBody attachmentData);

    @GET("api/?method=balance")
    Call<BalanceModel> getBalance(@Header("Cookie") String cookie);

    @GET("api/?method=invoice")
    Call<List<InvoiceItemListModel>> invoiceListByGet(@Header("Cookie") String cookie);

    /**
     * Same URL as invoiceListByGet; the added id query switches the reply to one invoice's
     * details, which is still parsed as a list.
     */
    @GET("api/?method=invoice")
    Call<List<Invoice>> invoiceDetailsByGet(
            @Header("Cookie") String cookie,
            @Query("id") String idInvoice);

    /**
     * The reply comes back as a raw HashMap, and its contents are left to the caller.
     */
    @GET("api/?method=invoicetopdf")
    Call<HashMap> invoiceToPdfByGet(
            @Header("Cookie") String cookie,
            @Query("id") String idInvoice);

    @GET("api/?method=readoutlist")
    Call<List<PointModel>> getReadoutList(@Header("Cookie") String cookie);

    @GET("api/?method=analysis")
    Call<List<AnalysisModel>> analysisByGet(@Header("Cookie") String cookie);

    /**
     * Same action as analysisByGet but as a POST; every period and filter value is sent as a
     * string.
     */
    @POST("api/?method=analysis")
    @FormUrlEncoded
    Call<HashMap> analysisByPost(
            @Header("Cookie") String cookie,
            @Field("id") String id,
            @Field("nrob") String docNo,
            @Field("nrp") String serialNo,
            @Field("yearfrom") String yearFrom,
            @Field("monthfrom") String monthFrom,
            @Field("yearto") String yearTo,
            @Field("monthto") String monthTo,
            @Field("valtype") String valType,
            @Field("code") String code);

    @GET("api/?method=userinfo")
    Call<UserInfoModel> userInfoByGet(@Header("Cookie") String cookie);

    /**
     * changeEmail, changePhone, changePassword and changeCheckbox send the same request, and only
     * the map the caller fills decides what changes. Retrofit rejects a null map, key or value
     * with IllegalArgumentException.
     */
    @POST("api/?method=userinfo")
    @FormUrlEncoded
    Call<HashMap> changeEmail(@Header("Cookie") String cookie, @FieldMap Map<String, String> fields);

    @POST("api/?method=userinfo")
    @FormUrlEncoded
    Call<HashMap> changePhone(@Header("Cookie") String cookie, @FieldMap Map<String, String> fields);

    @POST("api/?method=userinfo")
    @FormUrlEncoded
    Call<HashMap> changePassword(@Header("Cookie") String cookie, @FieldMap Map<String, String> fields);

    @POST("api/?method=userinfo")
    @FormUrlEncoded
    Call<HashMap> changeCheckbox(@Header("Cookie") String cookie, @FieldMap Map<String, String> fields);

    @GET("api/?method=customer")
    Call<List<CustomerModel>> customerListByGet(@Header("Cookie") String cookie);

    /**
     * The reply is parsed as a bare Integer.
     */
    @POST("api/?method=customer")
    @FormUrlEncoded
    Call<Integer> customerListByPost(@Header("Cookie") String cookie, @Field("id") String id);

    //Payments
    @GET("api/?method=pay")
    Call<List<PbnPaymentItemListModel>> paymentList(@Header("Cookie") String cookie);

    /**
     * paymentList, paymentByPbnId and paymentById are the same GET; the id query and the declared
     * type decide whether the reply is read as a list, a PbnPaymentItemListModel or a
     * BmPaymentModel.
     */
    @GET("api/?method=pay")
    Call<PbnPaymentItemListModel> paymentByPbnId(@Header("Cookie") String cookie, @Query("id") String id);

    @GET("api/?method=pay")
    Call<BmPaymentModel> paymentById(@Header("Cookie") String cookie, @Query("id") String id);

    /**
     * paymentInit and paymentReclist each post one field to the same action; paymentReclist
     * returns the raw ResponseBody, which the caller must read and close.
     */
    @POST("api/?method=pay")
    @FormUrlEncoded
    Call<String> paymentInit(@Header("Cookie") String cookie, @Field("init") String init);

    @POST("api/?method=pay")
    @FormUrlEncoded
    Call<ResponseBody> paymentReclist(@Header("Cookie") String cookie, @Field("idreclist") String reclistId);

    @GET("api/?method=pay")
    Call<ResponseBody> paymentWithAction(@Header("Cookie") String cookie, @Query("action") String action, @Query("id") String id);

}
