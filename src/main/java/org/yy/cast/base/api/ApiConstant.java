package org.yy.cast.base.api;

import unnamed.ConfigPrefs;

public class ApiConstant {
  /**
   * 服务器地址
   **/
  public static final String BASE_SERVER_URL = "https://www.cast.example/app/api/v1/";

  /** System property / ConfigPrefs key that points the app at another server, e.g. http://127.0.0.1:8080/ */
  public static final String SERVER_URL_KEY = "api_server_url";

  /** The server base URL: the setting if given (system property first), else BASE_SERVER_URL. */
  public static String getServerUrl() {
    String url = System.getProperty(SERVER_URL_KEY);
    if ((url == null || url.isEmpty()) && ConfigPrefs.prefs != null) {
      url = ConfigPrefs.getString(SERVER_URL_KEY);
    }
    if (url == null || url.isEmpty()) {
      return BASE_SERVER_URL;
    }
    return url.endsWith("/") ? url : url + "/";
  }

  /**
   * APP服务端状态码
   **/
  public static final int NET_ERROR_CODE = -1110;
  /**
   * Client-side codes are negative so they cannot clash with the server's status values such as
   * 200.
   */
  public static final int TYPE_ERROR_CODE = -1111;//返回数据类型错误的异常的错误码

  /**
   * 服务器成功获取数据的状态码
   **/
  public static final int STATUR_SUCCESS = 200;

  /**
   * token过期错误码
   **/
  public static final int LOGIN_TOKEN_EXPIRE_CODE = 102302;
}
