/*
 * Bundles whatever a server call produced into one object. Each constructor argument lands in a
 * field chosen by its runtime type, and consumers read back the field they expect through the
 * getters.
 */
package pl.mimedex.ibokmobile.api.dto;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import pl.mimedex.ibokmobile.model.AuthorizationModel;

import retrofit2.Response;

public class ServerDto {
  private AuthorizationModel authorizationModel;
  /**
   * Marked transient so that serializers honoring the modifier skip the raw Retrofit and OkHttp
   * response objects.
   */
  private transient Response response;
  private transient ResponseBody responseBody;
  private List list;
  private String text;
  private Integer numericValue;
  private HashMap hashMap;

  /**
   * Each argument goes to the first matching type in this chain. A later argument of the same type
   * replaces an earlier one, and nulls or unmatched types are ignored. For example, new
   * ServerDto(model, "ok", 7) sets authorizationModel, sets text to "ok" and numericValue to 7,
   * and leaves the other fields null.
   */
  public ServerDto(Object... params) {
    for (Object param : params) {
      if (param instanceof AuthorizationModel)
        this.authorizationModel = (AuthorizationModel) param;
      else if (param instanceof List)
        this.list = (List) param;
      else if (param instanceof  Response)
        this.response = (Response) param;
      else if (param instanceof ResponseBody)
        this.responseBody = (ResponseBody) param;
      else if (param instanceof String)
        this.text = (String) param;
      else if (param instanceof Integer)
        this.numericValue = (Integer) param;
      else if (param instanceof HashMap)
        this.hashMap = (HashMap) param;
    }
  }

  public AuthorizationModel getAuthorizationModel() {
    return authorizationModel;
  }

  public void setAuthorizationModel(AuthorizationModel authorizationModel) {
    this.authorizationModel = authorizationModel;
  }

  public Response getResponse() {
    return response;
  }

  public void setResponse(Response response) {
    this.response = response;
  }

  public ResponseBody getResponseBody() {
    return responseBody;
  }

  public void setResponseBody(ResponseBody responseBody) {
    this.responseBody = responseBody;
  }

  public List getList() {
    return list;
  }

  public void setList(List list) {
    this.list = list;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Integer getNumericValue() {
    return numericValue;
  }

  public void setNumericValue(Integer numericValue) {
    this.numericValue = numericValue;
  }

  public HashMap getHashMap() {
    return hashMap;
  }

  public void setHashMap(HashMap hashMap) {
    this.hashMap = hashMap;
  }
}
