/*
 * Hook that receives a request chain; proceed passes a request onward and returns its response.
 */
package unnamed;

import java.io.IOException;

public interface Interceptor {
  Response intercept(Chain chain) throws IOException;

  interface Chain {
    Request getRequest();

    Response proceed(Request request) throws IOException;
  }
}
