package org.yy.cast.base.api;

/**
 * 服务器返回数据的统一结构：status、message、data
 */
public class BaseResponse<T> {
    public int status;
    public String message;
    public T data;

    /** True when the server answered with the success status. */
    public static boolean resultOk(BaseResponse response) {
        return response != null && response.status == ApiConstant.STATUR_SUCCESS;
    }
}
