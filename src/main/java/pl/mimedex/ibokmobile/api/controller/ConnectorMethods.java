/*
 * Wraps the app's server API in fire-and-forget calls. Apart from validateUrl, each public method
 * builds a Retrofit service from a RetrofitClient factory, enqueues one request and returns at
 * once; the outcome arrives later in a Retrofit callback. Most callbacks turn the reply into a DTO
 * or model posted through DataProvider.getInstance(), or into an ErrorsCode that setErrorProvider
 * wraps as an ErrorsDto, so callers learn results only by what DataProvider receives. Most methods
 * follow one pattern: HTTP 401 gives ErrInvalidSession, a 2xx reply posts data, and other statuses
 * or transport failures give a method-specific code, though several paths post nothing at all.
 * Sign-in and password change also write session values into the SESSION shared preferences that
 * downloadInvoiceAsync later reads its session id from.
 */
package pl.mimedex.ibokmobile.api.controller;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.EventCode;
import pl.mimedex.ibokmobile.api.RetrofitClient;
import pl.mimedex.ibokmobile.api.dto.ActivityDto;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.EventDto;
import pl.mimedex.ibokmobile.api.dto.ServerDto;
import pl.mimedex.ibokmobile.api.dto.ServerErrorsDto;
import pl.mimedex.ibokmobile.api.dto.analysis_dto.AnalysisDataDto;
import pl.mimedex.ibokmobile.api.dto.analysis_dto.AnalysisDto;
import pl.mimedex.ibokmobile.api.dto.content_dto.ModulesAvailableDto;
import pl.mimedex.ibokmobile.api.dto.home_dto.HomeCustomerSpinnerDto;
import pl.mimedex.ibokmobile.api.dto.home_dto.HomeDataDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.BalanceDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceDataDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.InvoiceListDto;
import pl.mimedex.ibokmobile.api.dto.invoice_dto.PaymentListDto;
import pl.mimedex.ibokmobile.api.dto.logout_dto.LogoutDataDto;
import pl.mimedex.ibokmobile.api.dto.message.MessageDto;
import pl.mimedex.ibokmobile.api.dto.online_configuration_dto.OnlineConfigurationDto;
import pl.mimedex.ibokmobile.api.dto.readout_dto.NotifyReadoutDto;
import pl.mimedex.ibokmobile.api.dto.readout_dto.PointDto;
import pl.mimedex.ibokmobile.api.dto.readout_dto.ReadoutDataDto;
import pl.mimedex.ibokmobile.api.dto.reporting_dto.ReportingDataDto;
import pl.mimedex.ibokmobile.api.dto.reporting_dto.ReportingTypeDto;
import pl.mimedex.ibokmobile.api.dto.session_status.SessionStatus;
import pl.mimedex.ibokmobile.api.dto.theme_dto.FileServerDto;
import pl.mimedex.ibokmobile.api.dto.theme_dto.ThemeServerDto;
import pl.mimedex.ibokmobile.api.dto.user_info_dto.UserInfoDto;
import pl.mimedex.ibokmobile.app.invoice.TransactionCanceledResultEnum;
import pl.mimedex.ibokmobile.core.App;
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
import pl.mimedex.ibokmobile.request_service.DownloadRetrofitService;
import pl.mimedex.ibokmobile.request_service.RequestRetrofitService;
import pl.mimedex.ibokmobile.service_file_manager.ServiceFileAsyncTask;
import pl.mimedex.ibokmobile.util.ActivityHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no fields, so an instance carries no state between calls. The base URL differs by method:
 * most use App.USER_SERVER_URL, the logo and theme calls use App.getServerUrl(), and the probe,
 * regulation, activity and download calls take the URL as an argument.
 */
public class ConnectorMethods {


    /**
     * Package-private, so only classes in the controller package can create an instance; there is
     * nothing to initialise.
     */
    ConnectorMethods() {

    }

    public void isAvailableServerInstanceByGet(String urlServer) {
        // Uses the URL passed in rather than App.USER_SERVER_URL, so any address can be probed.
        // Non-2xx statuses still produce a ServerDto; only a transport failure becomes an error
        // code.
        RetrofitClient.getRetrofitClient(urlServer)
                .create(RequestRetrofitService.class)
                .isAvailableServerInstance()
                .enqueue(new Callback<HashMap<String, Object>>() {
                    @Override
                    public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {
                        // The status code goes in first under RESPONSE_CODE for every HTTP reply,
                        // so the receiver can always branch on it. On 2xx the body entries are
                        // merged in after it, so a body key of the same name would replace it.
                        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
                        stringObjectHashMap.put("RESPONSE_CODE", response.code());
                        if (response.isSuccessful()) {
                            stringObjectHashMap.putAll(response.body());
                        } else {
                            // A non-2xx reply has no parsed body in Retrofit, so the HTTP reason
                            // text from response.message() is stored under RESPONSE_BODY instead.
                            stringObjectHashMap.put("RESPONSE_BODY", response.message());
                        }

                        DataProvider.getInstance().post(new ServerDto(stringObjectHashMap));
                    }

                    @Override
                    public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                        // Network or conversion failures never reach onResponse, so this is the
                        // only path here that reports an ErrorsCode instead of a ServerDto.
                        setErrorProvider(ErrorsCode.ErrServerInstanceForApi);
                    }
                });
    }

    /**
     * Sends the credentials to App.USER_SERVER_URL, and the status field of the body picks the
     * outcome. "ok" stores and posts the session. "error" with the session-limit flag posts
     * ErrSessionLimit, and any other "error" posts ErrUsernameOrPassword. Everything else,
     * including non-2xx replies and other status strings, posts ErrServerResponse.
     */
    public void signInByPost(String username, String password) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .postLogin(username, password)
                .enqueue(new Callback<AuthorizationModel>() {
                    @Override
                    public void onResponse(Call<AuthorizationModel> call, Response<AuthorizationModel> response) {
                        ServerDto serverDto;
                        // The comparison is case-sensitive, unlike signOutByGet, so a status of
                        // "OK" matches none of the first three branches and ends in
                        // ErrServerResponse.
                        if (response.isSuccessful() && response.body().getStatus().equals("ok")) {
                            serverDto = new ServerDto(response.body());
                            // Gson turns the ServerDto into a JSON string, which is written under
                            // remembered_session in the SESSION preferences before the DTO is
                            // posted.
                            App.saveToSharedPreferences("remembered_session", new Gson().toJson(serverDto),
                                    false, "pl.mimedex.ebokmobile.app.SESSION");
                            DataProvider.getInstance().post(serverDto);
                        } else if (response.isSuccessful() && response.body().getStatus().equals("error") && response.body().isSessionLimit()) {
                            setErrorProvider(ErrorsCode.ErrSessionLimit);
                        } else if (response.isSuccessful() && response.body().getStatus().equals("error")) {
                            setErrorProvider(ErrorsCode.ErrUsernameOrPassword);
                        } else {
                            setErrorProvider(ErrorsCode.ErrServerResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthorizationModel> call, Throwable t) {
                        // A failed connection is reported with the same code as an unexpected
                        // reply, so the receiver cannot tell the two apart.
                        setErrorProvider(ErrorsCode.ErrServerResponse);
                    }
                });

    }

    /**
     * Ends the session identified by sid. Unlike sign-in, the status is lower-cased before
     * comparing, so "OK" and "ok" both count as success.
     */
    public void signOutByGet(String sid, boolean force) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .getLogout(sid)
                .enqueue(new Callback<AuthorizationModel>() {
                    @Override
                    public void onResponse(Call<AuthorizationModel> call, Response<AuthorizationModel> response) {

                        if (response.isSuccessful() && response.body().getStatus().toLowerCase().equals("ok")) {
                            // The force flag chooses the message type. A forced logout posts a
                            // LogoutDataDto carrying only the HTTP code, while a normal one posts
                            // a ServerDto wrapping the parsed body, so a receiver waiting for one
                            // type will not see the other.
                            if (force)
                                DataProvider.getInstance().post(new LogoutDataDto(response.code()));
                            else
                                DataProvider.getInstance().post(new ServerDto(response.body()));
                        } else if (response.isSuccessful() && response.body().getStatus().toLowerCase().equals("error")) {
                            // A 2xx reply whose status is "error" is reported as ErrSignOut.
                            // Non-2xx replies, other status strings and failures all fall to
                            // ErrServerSignOut.
                            setErrorProvider(ErrorsCode.ErrSignOut);
                        } else {
                            setErrorProvider(ErrorsCode.ErrServerSignOut);
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthorizationModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrServerSignOut);
                    }
                });
    }

    /**
     * Ends every session of the account named by the credentials, rather than one session id.
     */
    public void logoutAll(String username, String password) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .logoutAll(username, password)
                .enqueue(new Callback<AuthorizationModel>() {
                    @Override
                    public void onResponse(Call<AuthorizationModel> call, Response<AuthorizationModel> response) {

                        // Both outcomes travel through setErrorProvider: success is signalled as
                        // ErrSessionsCleared and any non-2xx reply as ErrServerSignOut. The
                        // response body is not inspected.
                        setErrorProvider(response.isSuccessful() ? ErrorsCode.ErrSessionsCleared : ErrorsCode.ErrServerSignOut);
                    }

                    @Override
                    public void onFailure(Call<AuthorizationModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrServerSignOut);
                    }
                });
    }

    /**
     * Sends the recovery request for the given username. Both callbacks are empty, so nothing is
     * posted for success, for a server error or for a network failure.
     */
    public void passwordRecoveryByPost(String username) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .passwordRecovery(username)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {


                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches the regulations from the given URL. Every path posts an ActivityDto built by
     * ActivityHelper.prepareAppRegulationsDataMap, so the receiver gets a reply even when the
     * request fails.
     */
    public void getApplicationRegulations(String urlServer) {
        RetrofitClient.getRetrofitClient(urlServer)
                .create(RequestRetrofitService.class)
                .getRegulations()
                .enqueue(new Callback<HashMap>() {
                    @Override
                    public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                        // A non-2xx reply has a null body, so it takes the else branch and is
                        // handled like a failure, with an empty map.
                        if (response.body() != null) {
                            DataProvider.getInstance().post(new ActivityDto(ActivityHelper.prepareAppRegulationsDataMap(response.body())));
                        } else {
                            DataProvider.getInstance().post(new ActivityDto(ActivityHelper.prepareAppRegulationsDataMap(new HashMap<>())));
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap> call, Throwable t) {
                        DataProvider.getInstance().post(new ActivityDto(ActivityHelper.prepareAppRegulationsDataMap(new HashMap<>())));
                    }
                });
    }

    /**
     * Sends a device activity record (device id, description, date) to the given URL. Both
     * callbacks are empty, so the outcome is neither posted nor logged.
     */
    public void postActivity(String urlServer, String deviceId, String description, String date) {
        RetrofitClient.getRetrofitClient(urlServer)
                .create(RequestRetrofitService.class)
                .sendActivity(deviceId, description, date)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {

                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {

                    }
                });
    }


    /**
     * Loads the customers for the session. Only HTTP 401 is treated as an error. Every other
     * status, successful or not, posts a HomeCustomerSpinnerDto with the parsed body, which
     * Retrofit leaves null for non-2xx replies.
     */
    public void customerListByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .customerListByGet(sid)
                .enqueue(new Callback<List<CustomerModel>>() {
                    @Override
                    public void onResponse(Call<List<CustomerModel>> call, Response<List<CustomerModel>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else {
                            DataProvider.getInstance().post(new HomeCustomerSpinnerDto(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CustomerModel>> call, Throwable t) {
                        // Only a transport failure maps to ErrGetListCustomer here; HTTP error
                        // statuses take the branch above.
                        setErrorProvider(ErrorsCode.ErrGetListCustomer);
                    }
                });
    }

    /**
     * Sends the chosen customer id for the session and posts the integer body as a HomeDataDto.
     * The status code is not checked, so a non-2xx reply posts a HomeDataDto holding null.
     */
    public void customerListByPost(String sid, String customer_id) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .customerListByPost(sid, customer_id)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {
                        DataProvider.getInstance().post(new HomeDataDto(response.body()));
                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetListCustomer);
                    }
                });
    }

    /**
     * Uses App.getServerUrl() as its base rather than App.USER_SERVER_URL. The body map is posted
     * as a FileServerDto without a status check, and a failure posts nothing.
     */
    public void logoByGet() {
        RetrofitClient.getRetrofitClient(App.getServerUrl())
                .create(RequestRetrofitService.class)
                .logoByGet()
                .enqueue(new Callback<HashMap>() {
                    @Override
                    public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                        DataProvider.getInstance().post(new FileServerDto(response.body()));
                    }

                    @Override
                    public void onFailure(Call<HashMap> call, Throwable t) {

                    }
                });
    }

    /**
     * Fetches the online configuration for a session. Any 2xx reply posts an
     * OnlineConfigurationDto, and both non-2xx replies and failures post ErrSessionConfiguration;
     * 401 gets no separate branch.
     */
    public void configurationByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .configurationByGet(sid)
                .enqueue(new Callback<OnlineConfigurationModel>() {
                    @Override
                    public void onResponse(Call<OnlineConfigurationModel> call, Response<OnlineConfigurationModel> response) {
                        if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new OnlineConfigurationDto(response.body()));
                        } else {
                            setErrorProvider(ErrorsCode.ErrSessionConfiguration);
                        }
                    }

                    @Override
                    public void onFailure(Call<OnlineConfigurationModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrSessionConfiguration);
                    }
                });
    }

    /**
     * Handled exactly like configurationByGet, but it calls the request overload that takes no
     * session id.
     */
    public void configurationByGetWithoutLogin() {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .configurationByGet()
                .enqueue(new Callback<OnlineConfigurationModel>() {
                    @Override
                    public void onResponse(Call<OnlineConfigurationModel> call, Response<OnlineConfigurationModel> response) {
                        if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new OnlineConfigurationDto(response.body()));
                        } else {
                            setErrorProvider(ErrorsCode.ErrSessionConfiguration);
                        }
                    }

                    @Override
                    public void onFailure(Call<OnlineConfigurationModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrSessionConfiguration);
                    }
                });
    }

    /**
     * A 401 posts ErrInvalidSession and a 2xx reply posts a UserInfoDto. Any other non-2xx status
     * posts nothing, while a transport failure is reported as ErrSessionConfiguration.
     */
    public void userInfoByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .userInfoByGet(sid)
                .enqueue(new Callback<UserInfoModel>() {
                    @Override
                    public void onResponse(Call<UserInfoModel> call, Response<UserInfoModel> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new UserInfoDto(response.body()));
                        }
                    }


                    @Override
                    public void onFailure(Call<UserInfoModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrSessionConfiguration);
                    }
                });
    }


    /**
     * Fetches the theme from App.getServerUrl(). The body is posted as a ThemeServerDto whatever
     * the status, and only a transport failure posts ErrGetTheme.
     */
    public void themeAppByGet() {

        RetrofitClient.getRetrofitClient(App.getServerUrl())
                .create(RequestRetrofitService.class)
                .themeAppByGet()
                .enqueue(new Callback<ThemeModel>() {
                    @Override
                    public void onResponse(Call<ThemeModel> call, Response<ThemeModel> response) {
                        DataProvider.getInstance().post(new ThemeServerDto(response.body()));
                    }

                    @Override
                    public void onFailure(Call<ThemeModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetTheme);
                    }
                });
    }

    public void modulesByGet() {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .modulesByGet()
                .enqueue(new Callback<ModuleModel>() {
                    @Override
                    public void onResponse(Call<ModuleModel> call, Response<ModuleModel> response) {
                        // Only the module list taken from the body is posted, not the ModuleModel
                        // itself. A non-2xx reply or a null body posts nothing, and a failure
                        // posts ErrGetAvailableModules.
                        if (response.isSuccessful() && response.body() != null)
                            DataProvider.getInstance().post(new ModulesAvailableDto(response.body().getModules()));
                    }

                    @Override
                    public void onFailure(Call<ModuleModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetAvailableModules);
                    }
                });
    }


    /**
     * Uses a three-way split: 401 gives ErrInvalidSession, a 2xx reply posts an InvoiceListDto,
     * and any other status or a failure gives ErrGetInvoiceList.
     */
    public void invoiceListByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .invoiceListByGet(sid)
                .enqueue(new Callback<List<InvoiceItemListModel>>() {
                    @Override
                    public void onResponse(Call<List<InvoiceItemListModel>> call, Response<List<InvoiceItemListModel>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful())
                            DataProvider.getInstance().post(new InvoiceListDto(response.body()));
                        else
                            setErrorProvider(ErrorsCode.ErrGetInvoiceList);
                    }

                    @Override
                    public void onFailure(Call<List<InvoiceItemListModel>> call, Throwable t) {

                        setErrorProvider(ErrorsCode.ErrGetInvoiceList);
                    }
                });
    }

    /**
     * The numeric id is converted to text for the request, so 42 is sent as "42". The reply is a
     * list of Invoice objects wrapped in an InvoiceDto, with the same 401, 2xx and error split as
     * the invoice list.
     */
    public void invoiceDetailsByGet(String sid, int idInvoice) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .invoiceDetailsByGet(sid, String.valueOf(idInvoice))
                .enqueue(new Callback<List<Invoice>>() {
                    @Override
                    public void onResponse(Call<List<Invoice>> call, Response<List<Invoice>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful())
                            DataProvider.getInstance().post(new InvoiceDto(response.body()));
                        else
                            setErrorProvider(ErrorsCode.ErrGetInvoiceDetails);
                    }

                    @Override
                    public void onFailure(Call<List<Invoice>> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetInvoiceDetails);
                    }

                });
    }

    /**
     * Requests the PDF data for one invoice as a JSON map and tags it with the caller's file name
     * before posting it.
     */
    public void invoiceToPdfByGet(String sid, int idInvoice, String nameFile) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .invoiceToPdfByGet(sid, String.valueOf(idInvoice))
                .enqueue(new Callback<HashMap>() {
                    @Override
                    public void onResponse(Call<HashMap> call, Response<HashMap> response) {

                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            HashMap dataPdfFile = response.body();
                            // The name is added to the parsed map itself under "name", so the
                            // InvoiceDataDto receiver gets the server's fields and the file name
                            // together. A server field also called "name" would be overwritten.
                            dataPdfFile.put("name", nameFile);
                            DataProvider.getInstance().post(new InvoiceDataDto(dataPdfFile));
                        } else
                            setErrorProvider(ErrorsCode.ErrGetPdfInvoice);
                    }

                    @Override
                    public void onFailure(Call<HashMap> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetPdfInvoice);
                    }
                });
    }

    /**
     * Lists the payments for the session. A 401 posts ErrInvalidSession and a 2xx reply posts a
     * PaymentListDto, but other non-2xx statuses post nothing; a failure posts
     * ErrGetCurrentTransaction.
     */
    public void paymentList(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .paymentList(sid)
                .enqueue(new Callback<List<PbnPaymentItemListModel>>() {
                    @Override
                    public void onResponse(Call<List<PbnPaymentItemListModel>> call, Response<List<PbnPaymentItemListModel>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful())
                            DataProvider.getInstance().post(new PaymentListDto(response.body()));

                    }

                    @Override
                    public void onFailure(Call<List<PbnPaymentItemListModel>> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetCurrentTransaction);
                    }

                });
    }

    /**
     * Asks the server to cancel a payment through the shared paymentWithAction endpoint with the
     * action "cancel". The outcome is posted as a TransactionCanceledResultEnum value rather than
     * a DTO, except for 401 and transport failures, which go through setErrorProvider.
     */
    public void cancelPayment(String sid, String paymentId) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .paymentWithAction(sid, "cancel", paymentId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (!response.isSuccessful()) {
                            // A non-2xx status other than 401 is reported as the error enum value,
                            // not as an ErrorsCode.
                            DataProvider.getInstance().post(TransactionCanceledResultEnum.error);
                        } else if (response.body() != null) {
                            try {
                                // string() reads the whole body at once and throws IOException if
                                // reading fails. In that case the stack trace is printed and
                                // nothing is posted.
                                String answer = response.body().string();
                                // The body is matched by substring, not parsed: a reply of "1"
                                // posts done, "0" posts notFound, and any text containing the
                                // digit 1 counts as done.
                                if (answer.contains("1")) {
                                    DataProvider.getInstance().post(TransactionCanceledResultEnum.done);
                                } else {
                                    DataProvider.getInstance().post(TransactionCanceledResultEnum.notFound);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrCancelTransaction);

                    }
                });
    }

    /**
     * Calls the same endpoint as cancelPayment with the action "continue". The raw reply text,
     * unparsed, is passed on under FORM_DATA in an InvoiceDataDto.
     */
    public void continuePayment(String sid, String paymentId) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .paymentWithAction(sid, "continue", paymentId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            try {
                                String formData = response.body().string();
                                HashMap dataForm = new HashMap();
                                // paymentFormAction also uses the FORM_DATA key, while
                                // pbnPaymentInit uses INIT and invoiceToPdfByGet adds name.
                                // Receivers of InvoiceDataDto therefore tell these replies apart
                                // by their keys.
                                dataForm.put("FORM_DATA", formData);
                                DataProvider.getInstance().post(new InvoiceDataDto(dataForm));

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Non-2xx replies and failures here are reported with
                            // ErrCancelTransaction, the same code cancelPayment uses.
                            setErrorProvider(ErrorsCode.ErrCancelTransaction);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrCancelTransaction);

                    }
                });
    }

    /**
     * Posts the BmPaymentModel itself rather than wrapping it in a DTO, so receivers listen for
     * the model type. A non-2xx status other than 401 posts nothing.
     */
    public void paymentById(String sid, String paymentId) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .paymentById(sid, paymentId)
                .enqueue(new Callback<BmPaymentModel>() {
                    @Override
                    public void onResponse(Call<BmPaymentModel> call, Response<BmPaymentModel> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<BmPaymentModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetCurrentTransaction);
                    }
                });
    }

    /**
     * Follows the same pattern as paymentById but calls paymentByPbnId, posting the
     * PbnPaymentItemListModel directly.
     */
    public void paymentPbnById(String sid, String paymentId) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .paymentByPbnId(sid, paymentId)
                .enqueue(new Callback<PbnPaymentItemListModel>() {
                    @Override
                    public void onResponse(Call<PbnPaymentItemListModel> call, Response<PbnPaymentItemListModel> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<PbnPaymentItemListModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetCurrentTransaction);

                    }
                });
    }

    /**
     * Builds its service with RetrofitClient.getRetrofitHttpClient instead of getRetrofitClient
     * and expects a String body. The second request argument is the fixed text "1".
     */
    public void pbnPaymentInit(String sid) {
        RequestRetrofitService service = RetrofitClient.getRetrofitHttpClient(App.USER_SERVER_URL).create(RequestRetrofitService.class);

        Call<String> call = service.paymentInit(sid, "1");
        // The map is created once, outside the callback, and captured by it. Only one callback
        // runs per call, so the map ends with at most one INIT entry.
        HashMap<String, Object> dataFormValue = new HashMap<>();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A 401 posts ErrInvalidSession and leaves INIT unset. Every other outcome posts
                // an InvoiceDataDto: INIT holds the body on 2xx, or "error" for other statuses and
                // for failures.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    setErrorProvider(ErrorsCode.ErrInvalidSession);
                } else if (response.isSuccessful()) {
                    dataFormValue.put("INIT", response.body());
                    DataProvider.getInstance().post(new InvoiceDataDto(dataFormValue));
                } else {
                    dataFormValue.put("INIT", "error");
                    DataProvider.getInstance().post(new InvoiceDataDto(dataFormValue));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dataFormValue.put("INIT", "error");
                DataProvider.getInstance().post(new InvoiceDataDto(dataFormValue));

            }
        });
    }

    /**
     * Fetches the payment form for a payment id, using the same getRetrofitHttpClient factory as
     * pbnPaymentInit. The raw text is passed on under FORM_DATA.
     */
    public void paymentFormAction(String sid, String paymentId) {
        RequestRetrofitService service = RetrofitClient.getRetrofitHttpClient(App.USER_SERVER_URL).create(RequestRetrofitService.class);
        service.paymentReclist(sid, paymentId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            try {
                                String formData = response.body().string();
                                HashMap dataForm = new HashMap();
                                dataForm.put("FORM_DATA", formData);
                                DataProvider.getInstance().post(new InvoiceDataDto(dataForm));

                            } catch (IOException e) {
                                // If reading the body fails, only the stack trace is printed and
                                // no message is posted, so the receiver gets no reply for that
                                // call.
                                e.printStackTrace();
                            }

                        } else {
                            setErrorProvider(ErrorsCode.ErrGetCurrentTransaction);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetCurrentTransaction);
                    }
                });
    }

    public void downloadFileAsync(String urlServer, boolean fileFromServer, String fileName, File dirPath) {
        DownloadRetrofitService downloadRetrofitService = RetrofitClient.getRetrofitClientForDownload(DownloadRetrofitService.class, urlServer);
        Call<ResponseBody> call = fileFromServer ?
                downloadRetrofitService.downloadFileByUrl(urlServer) : downloadRetrofitService.downloadFileByUrl(urlServer + fileName);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Only a 2xx reply is handed on: the ResponseBody goes to ServiceFileAsyncTask
                    // together with the file name and the target directory. A non-2xx reply posts
                    // nothing, and a failure is only printed.
                    ServiceFileAsyncTask serviceFileAsyncTask = new ServiceFileAsyncTask(fileName, dirPath);
                    serviceFileAsyncTask.execute(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * The module, action and invoiceId values go into a parameter map for downloadInvoiceByUrl.
     * urlServer only sets the base of the download client.
     */
    public void downloadInvoiceAsync(String urlServer, String module, String action, String invoiceId, String nameFile, File path, String mimeType, Context context) {
        DownloadRetrofitService downloadRetrofitService = RetrofitClient.getRetrofitClientForDownload(DownloadRetrofitService.class, urlServer);
        Call<ResponseBody> call;
        Map<String, String> params = new HashMap<>();
        params.put("module", module);
        params.put("action", action);
        params.put("invoiceId", invoiceId);
        // The session id is read with App.getSid from the SESSION preferences instead of being
        // passed in, so a session must already be stored there.
        call = downloadRetrofitService.downloadInvoiceByUrl(App.getSid("pl.mimedex.ebokmobile.app.SESSION"), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Uses the longer ServiceFileAsyncTask constructor, which adds the MIME type,
                    // the Context and two flags set to true. Non-2xx replies are dropped without a
                    // message.
                    ServiceFileAsyncTask serviceFileAsyncTask = new ServiceFileAsyncTask(nameFile, path, mimeType, true, context, true);
                    serviceFileAsyncTask.execute(response.body());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * A 401 posts ErrInvalidSession and a 2xx reply posts a BalanceDto. Other statuses post
     * nothing, and a failure only prints the stack trace, so the receiver is not told.
     */
    public void balanceByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .getBalance(sid)
                .enqueue(new Callback<BalanceModel>() {
                    @Override
                    public void onResponse(Call<BalanceModel> call, Response<BalanceModel> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new BalanceDto(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<BalanceModel> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }


    /**
     * Handled like balanceByGet, but for reporting types, posting a ReportingTypeDto. A failure is
     * only printed.
     */
    public void typeReportByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .typeReportingByGet(sid)
                .enqueue(new Callback<ReportingTypeModel>() {
                    @Override
                    public void onResponse(Call<ReportingTypeModel> call, Response<ReportingTypeModel> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new ReportingTypeDto(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ReportingTypeModel> call, Throwable t) {
                        t.printStackTrace();

                    }
                });
    }

    /**
     * Uploads a report attachment given as a RequestBody. Both non-2xx replies and failures are
     * reported with ErrPostReadout.
     */
    public void reportAttachmentByPost(String sid, RequestBody file) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .reportingAttachmentByPost(sid, file)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            HashMap<String, Object> map = new HashMap<>();
                            // Response<Void> has no body, so only the status code is forwarded,
                            // such as 200. It goes under pictureCode, while sendReportByPost uses
                            // dataCode in the same ReportingDataDto type, so the key tells the
                            // receiver which step finished.
                            map.put("pictureCode", response.code());
                            DataProvider.getInstance().post(new ReportingDataDto(map));
                        } else
                            setErrorProvider(ErrorsCode.ErrPostReadout);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrPostReadout);
                    }
                });
    }


    /**
     * Sends the report fields. A non-2xx status other than 401 gives ErrServerSendReporting, while
     * a network failure gives the generic ErrServerResponse.
     */
    public void sendReportByPost(String sid, String id, String type, String title, String description, String attachment) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .sendReportByPost(sid, id, type, title, description, attachment)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("dataCode", response.code());
                            DataProvider.getInstance().post(new ReportingDataDto(map));
                        } else
                            setErrorProvider(ErrorsCode.ErrServerSendReporting);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrServerResponse);
                    }

                });
    }


    /**
     * Uses the three-way split: 401 gives ErrInvalidSession, a 2xx reply posts a NotifyReadoutDto,
     * and other statuses and failures give ErrGetReadout.
     */
    public void readoutByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .readoutByGet(sid)
                .enqueue(new Callback<LastReadoutModel>() {
                    @Override
                    public void onResponse(Call<LastReadoutModel> call, Response<LastReadoutModel> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new NotifyReadoutDto(response.body()));


                        } else {
                            setErrorProvider(ErrorsCode.ErrGetReadout);

                        }
                    }

                    @Override
                    public void onFailure(Call<LastReadoutModel> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetReadout);
                    }
                });
    }


    /**
     * Multipart version of readoutByPost, in which every field is a RequestBody. There is no
     * separate 401 branch, so an expired session is reported as ErrPostReadout like any other
     * non-2xx reply.
     */
    public void readoutAttachmentByPost(
            String sid,
            RequestBody idCounter,
            RequestBody previousReading,
            RequestBody dateReading,
            RequestBody reading,
            RequestBody fractionReading, RequestBody description, RequestBody attachment) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .readoutAttachmentByPost(sid, idCounter, previousReading, dateReading, reading, fractionReading, description, attachment)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            HashMap<String, Object> map = new HashMap<>();
                            // The status code is posted under dataCode in a ReadoutDataDto; the
                            // reply body is Void, so the code, such as 200, is the only
                            // information.
                            map.put("dataCode", response.code());
                            DataProvider.getInstance().post(new ReadoutDataDto(map));
                        } else
                            setErrorProvider(ErrorsCode.ErrPostReadout);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrPostReadout);
                    }
                });
    }

    /**
     * Version of the readout upload that takes plain strings, with the same outcome handling as
     * readoutAttachmentByPost: 2xx posts dataCode, and everything else gives ErrPostReadout.
     */
    public void readoutByPost(
            String sid,
            String idCounter,
            String previousReading,
            String dateReading,
            String reading,
            String fractionReading,
            String description,
            String attachment) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .readoutByPost(sid, idCounter, previousReading, dateReading, reading, fractionReading, description, attachment)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("dataCode", response.code());
                            DataProvider.getInstance().post(new ReadoutDataDto(map));
                        } else
                            setErrorProvider(ErrorsCode.ErrPostReadout);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrPostReadout);
                    }
                });
    }

    /**
     * A 401 posts ErrInvalidSession and a 2xx reply posts an AnalysisDto. Other statuses and
     * transport failures post nothing.
     */
    public void analysisByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .analysisByGet(sid)
                .enqueue(new Callback<List<AnalysisModel>>() {
                    @Override
                    public void onResponse(Call<List<AnalysisModel>> call, Response<List<AnalysisModel>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new AnalysisDto(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<AnalysisModel>> call, Throwable t) {

                    }
                });
    }

    /**
     * Passes all ten filter values, covering ids and a from and to year and month, straight to the
     * request. The parsed map is posted as an AnalysisDataDto; other statuses and failures post
     * nothing.
     */
    public void analysisByPost(
            String sid,
            String id,
            String docNo,
            String serialNo,
            String yearFrom,
            String monthFrom,
            String yearTo,
            String monthTo,
            String valType,
            String code) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .analysisByPost(sid, id, docNo, serialNo, yearFrom, monthFrom, yearTo, monthTo, valType, code)
                .enqueue(new Callback<HashMap>() {
                    @Override
                    public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new AnalysisDataDto(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<HashMap> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends change=phone with the new value. A reply counts as success only if it is 2xx, has a
     * body and has a status entry equal to "success"; a missing status, any other text or a
     * failure all give ErrChangePhone.
     */
    public void changePhoneByPost(String sid, String phone) {
        RequestRetrofitService service = RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("change", "phone");
        params.put("value", phone);

        service.changePhone(sid, params).enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                if (response.isSuccessful() && response.body() != null && response.body().containsKey("status")) {
                    // toString() turns the status value into text before comparing, so only a
                    // value whose text is exactly "success" passes.
                    if (Objects.requireNonNull(response.body().get("status")).toString().equals("success")) {
                        DataProvider.getInstance().post(new EventDto(EventCode.EventChangePhone.getCode(), EventCode.EventChangePhone.getDetails()));
                    } else {
                        setErrorProvider(ErrorsCode.ErrChangePhone);
                    }
                } else
                    setErrorProvider(ErrorsCode.ErrChangePhone);
            }

            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                setErrorProvider(ErrorsCode.ErrChangePhone);
            }
        });
    }

    /**
     * Email counterpart of changePhoneByPost, sending change=email. Success posts the
     * EventChangeEmail event, and every other outcome gives ErrChangeEmail.
     */
    public void changeEmailByPost(String sid, String emailVal) {
        RequestRetrofitService service = RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("change", "email");
        params.put("value", emailVal);

        service.changeEmail(sid, params).enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                if (response.isSuccessful() && response.body() != null && response.body().containsKey("status")) {
                    if (Objects.requireNonNull(response.body().get("status")).toString().equals("success")) {
                        DataProvider.getInstance().post(new EventDto(EventCode.EventChangeEmail.getCode(), EventCode.EventChangeEmail.getDetails()));
                    } else {
                        setErrorProvider(ErrorsCode.ErrChangeEmail);
                    }
                } else
                    setErrorProvider(ErrorsCode.ErrChangeEmail);
            }

            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                setErrorProvider(ErrorsCode.ErrChangeEmail);
            }
        });
    }

    /**
     * Sends oldvalue with the current password, and the new password twice, as value and as
     * value2.
     */
    public void changePasswordByPost(String sid, String oldPassword, String newPassword) {
        RequestRetrofitService service = RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("change", "password");
        params.put("oldvalue", oldPassword);
        params.put("value", newPassword);
        params.put("value2", newPassword);

        service.changePassword(sid, params).enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                if (response.isSuccessful() && response.body() != null && response.body().containsKey("status")) {
                    if (Objects.requireNonNull(response.body().get("status")).toString().equals("success")) {
                        // The new password is written under "pass" in the SESSION preferences only
                        // after the server confirms success. A rejected change or a failure leaves
                        // the stored value as it was.
                        App.saveToSharedPreferences("pass", newPassword, false, "pl.mimedex.ebokmobile.app.SESSION");
                        DataProvider.getInstance().post(new EventDto(EventCode.EventChangePassword.getCode(), EventCode.EventChangePassword.getDetails()));
                    } else {

                        setErrorProvider(ErrorsCode.ErrChangePassword);
                    }
                } else {
                    setErrorProvider(ErrorsCode.ErrChangePassword);
                }
            }

            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                setErrorProvider(ErrorsCode.ErrChangePassword);
            }
        });
    }

    /**
     * Sends change=consent with param under chbNumber2. It uses the same status check as the other
     * change calls; success posts EventChangeConfigurationCheckbox.
     */
    public void changeCheckboxByPost(String sid, String nameId, String param) {
        RequestRetrofitService service = RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("change", "consent");
        params.put("chbNumber2", param);

        service.changeCheckbox(sid, params).enqueue(new Callback<HashMap>() {
            @Override
            public void onResponse(Call<HashMap> call, Response<HashMap> response) {
                if (response.isSuccessful() && response.body() != null && response.body().containsKey("status")) {
                    if (Objects.requireNonNull(response.body().get("status")).toString().equals("success")) {
                        DataProvider.getInstance().post(new EventDto(EventCode.EventChangeConfigurationCheckbox.getCode(), EventCode.EventChangeConfigurationCheckbox.getDetails()));
                    } else {
                        setErrorProvider(ErrorsCode.ErrChangeConfigurationCheckbox);
                    }
                } else {
                    setErrorProvider(ErrorsCode.ErrChangeConfigurationCheckbox);
                }
            }

            @Override
            public void onFailure(Call<HashMap> call, Throwable t) {
                setErrorProvider(ErrorsCode.ErrChangeConfigurationCheckbox);
            }
        });
    }

    /**
     * Uses the three-way split for messages: 401 gives ErrInvalidSession, a 2xx reply posts a
     * MessageDto, and other statuses and failures give ErrGetMessage.
     */
    public void messageByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .messageByGet(sid)
                .enqueue(new Callback<List<MessageModel>>() {
                    @Override
                    public void onResponse(Call<List<MessageModel>> call, Response<List<MessageModel>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new MessageDto(response.body()));
                        } else
                            setErrorProvider(ErrorsCode.ErrGetMessage);
                    }

                    @Override
                    public void onFailure(Call<List<MessageModel>> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetMessage);
                    }
                });

    }

    /**
     * Picks one entry from the returned list. A single entry is posted as it is, and a longer list
     * posts its last entry, so with three entries index 2 is sent. An empty list, a non-2xx reply
     * and a failure post nothing.
     */
    public void errorFromServerByGet(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .getErrorFromServer(sid)
                .enqueue(new Callback<List<ErrorsFromServerModel>>() {
                    @Override
                    public void onResponse(Call<List<ErrorsFromServerModel>> call, Response<List<ErrorsFromServerModel>> response) {
                        if (response.isSuccessful() && response.body().size() == 1)
                            DataProvider.getInstance().post(new ServerErrorsDto(response.body().get(0)));
                        else if (response.isSuccessful() && response.body().size() > 1) {
                            DataProvider.getInstance().post(new ServerErrorsDto(response.body().get(response.body().size() - 1)));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ErrorsFromServerModel>> call, Throwable t) {
                    }
                });
    }

    /**
     * Loads the metering points with the three-way split. Errors reuse ErrGetReadout, the code
     * readoutByGet uses, so receivers cannot tell which of the two failed.
     */
    public void getReadoutList(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .getReadoutList(sid)
                .enqueue(new Callback<List<PointModel>>() {
                    @Override
                    public void onResponse(Call<List<PointModel>> call, Response<List<PointModel>> response) {
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            setErrorProvider(ErrorsCode.ErrInvalidSession);
                        } else if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new PointDto(response.body()));
                        } else {
                            setErrorProvider(ErrorsCode.ErrGetReadout);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PointModel>> call, Throwable t) {
                        setErrorProvider(ErrorsCode.ErrGetReadout);
                    }
                });
    }

    public String validateUrl(String urlServer) {
        StringBuilder result = new StringBuilder();
        String[] urlTypes = {"http://", "https://"};
        if (!urlServer.startsWith(urlTypes[0]) && !urlServer.startsWith(urlTypes[1]) && !urlServer.isEmpty()) {
            result.append("https://" + urlServer);
        } else {
            result.append(urlServer);
        }
        // The slash test checks the input, not the built result; for a non-empty input both end
        // with the same character.
        if (!urlServer.endsWith("/") && !urlServer.isEmpty()) {
            result.append("/");
        }
        if (result.toString().isEmpty()) result.append(urlServer);
        return result.toString();
    }

    /**
     * Calls the user info endpoint only as a probe: any 2xx reply marks the session active.
     * Anything else, including a 401 or a network failure, marks it inactive. The body is ignored,
     * and the sid is attached so the receiver can match the status to the session it asked about.
     */
    public void checkSessionIsActive(String sid) {
        RetrofitClient.getRetrofitClient(App.USER_SERVER_URL)
                .create(RequestRetrofitService.class)
                .userInfoByGet(sid)
                .enqueue(new Callback<UserInfoModel>() {
                    @Override
                    public void onResponse(Call<UserInfoModel> call, Response<UserInfoModel> response) {
                        if (response.isSuccessful()) {
                            DataProvider.getInstance().post(new SessionStatus(sid, true));
                        } else {
                            DataProvider.getInstance().post(new SessionStatus(sid, false));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserInfoModel> call, Throwable t) {
                        DataProvider.getInstance().post(new SessionStatus(sid, false));
                    }
                });
    }



    /**
     * Every error report in the class goes through this method. The ErrorsCode's code and name are
     * copied into an ErrorsDto and posted like any other result, so receivers tell errors from
     * data by the DTO type.
     */
    private void setErrorProvider(ErrorsCode errorsCode) {
        DataProvider.getInstance().post(new ErrorsDto(errorsCode.getCode(), errorsCode.getName()));
    }
}
