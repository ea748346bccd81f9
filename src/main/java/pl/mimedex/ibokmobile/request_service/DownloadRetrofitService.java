/*
 * Retrofit calls for downloads: an invoice from index.php with session cookie and free query
 * options, and any absolute file URL streamed unbuffered.
 */
package pl.mimedex.ibokmobile.request_service;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadRetrofitService {

	@GET("index.php/")
    Call<ResponseBody> downloadInvoiceByUrl(@Header("Cookie") String session, @QueryMap Map<String, String> options);

	@Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Url String fileUrl);

}
