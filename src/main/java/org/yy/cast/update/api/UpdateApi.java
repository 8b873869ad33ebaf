package org.yy.cast.update.api;

import org.yy.cast.base.api.BaseBody;
import org.yy.cast.base.api.BaseResponse;
import org.yy.cast.update.api.bean.Version;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 版本更新接口
 */
public interface UpdateApi {

    /** Asks the server for the newest version; the body tells it this device, channel and version. */
    @POST("update/check")
    Observable<BaseResponse<Version>> checkUpdate(@Body BaseBody body);
}
