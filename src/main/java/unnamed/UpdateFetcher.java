package unnamed;

import org.yy.cast.base.api.ApiRetrofit;
import org.yy.cast.base.api.BaseBody;
import org.yy.cast.base.api.BaseRepository;
import org.yy.cast.update.api.UpdateApi;

/**
 * Asks the app's server for the newest version; the answer reaches the callback on the main thread.
 */
public class UpdateFetcher extends BaseRepository {

    public void fetch(UpdateCheckCallback callback) {
        addSubscription(ApiRetrofit.getInstance().getApi(UpdateApi.class).checkUpdate(new BaseBody()), callback);
    }
}
