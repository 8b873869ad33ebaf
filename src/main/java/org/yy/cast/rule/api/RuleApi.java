package org.yy.cast.rule.api;

import org.yy.cast.base.api.BaseBody;
import org.yy.cast.base.api.BaseResponse;
import org.yy.cast.rule.api.bean.RuleConfig;
import org.yy.cast.rule.api.bean.RuleData;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

/**
 * 广告规则接口
 */
public interface RuleApi {

    /** Where the block and hide rule lists are and their versions. */
    @POST("rule/config")
    Observable<BaseResponse<RuleConfig>> getRuleConfig(@Body BaseBody body);

    /** One rule list, from UrlConfig.url (absolute, or relative to the server url). */
    @GET
    Observable<RuleData> getRuleData(@Url String url);
}
