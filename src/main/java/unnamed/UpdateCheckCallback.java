package unnamed;

import org.greenrobot.eventbus.EventBus;
import org.yy.cast.base.api.BaseBody;
import org.yy.cast.base.api.BaseResponse;
import org.yy.cast.base.api.BaseSubscriber;
import org.yy.cast.update.api.bean.Version;

/**
 * Result of an update check: sets the checker's state and posts an UpdateEvent
 * (1 when the server has a newer version than this app, 0 when this is the latest, 4 on failure).
 */
public class UpdateCheckCallback extends BaseSubscriber<BaseResponse<Version>> {

    public final UpdateChecker checker;

    public UpdateCheckCallback(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onSuccess(BaseResponse<Version> response) {
        checker.setState(checker.STATE_DONE);
        Version version = response.data;
        Logger.d("update check: " + (version == null ? "no version" : version.version));
        if (version != null && version.version > new BaseBody().version) {
            EventBus.getDefault().post(new UpdateEvent(1, version));
        } else {
            EventBus.getDefault().post(new UpdateEvent(0));
        }
    }

    @Override
    public void onError(int code, String message) {
        Logger.e("update check failed: " + code + "," + message);
        checker.setState(checker.STATE_FAILED);
        EventBus.getDefault().post(new UpdateEvent(4));
    }
}
