/*
 * Extends TaskHost with lookup by task id, a running check, block access by index (getTask may
 * return null), block transfer, clearing and error reporting.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

public interface TaskRegistry extends TaskHost {
    boolean hasTask(int taskId);

    boolean isRunning(int taskId);

    @Nullable
    BlockRequest getTask(int taskIndex);

    void transferBlock(@NonNull BlockRequest r, int index, long length) throws IOException;

    void clearTask(int taskId);

    void onError(int taskId, @NonNull TaskStatus status, @Nullable Exception e);

}
