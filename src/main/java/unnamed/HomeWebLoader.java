package unnamed;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import org.yy.cast.base.api.ApiRetrofit;
import org.yy.cast.base.api.BaseRepository;
import org.yy.cast.base.api.BaseResponse;
import org.yy.cast.base.api.BaseSubscriber;
import org.yy.cast.base.bean.Link;

import retrofit2.http.GET;
import rx.Observable;

/**
 * Loads the recommended sites from the app's server and posts them as a HomeWebEvent (null webs on
 * failure).
 */
public class HomeWebLoader extends BaseRepository {

    public interface Api {
        @GET("home/webs")
        Observable<BaseResponse<List<Link>>> getWebs();
    }

    public void load() {
        addSubscription(ApiRetrofit.getInstance().getApi(Api.class).getWebs(),
                new BaseSubscriber<BaseResponse<List<Link>>>() {
                    @Override
                    public void onSuccess(BaseResponse<List<Link>> response) {
                        EventBus.getDefault().post(new HomeWebEvent(response.data));
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger.e("load home webs failed: " + code + " " + message);
                        EventBus.getDefault().post(new HomeWebEvent(null));
                    }
                });
    }

    /**
     * Drops the running request, so no HomeWebEvent comes from it any more.
     */
    public void cancel() {
        onUnsubscribe();
    }
}
