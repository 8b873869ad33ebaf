/*
 * TaskCallbacks that keeps nothing: getItems always returns an empty list, and saveItems discards
 * its input.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * 回调空实现
 */
public final class NoopTaskCallbacks implements TaskCallbacks {

    @Override
    public List<TaskItem> getItems(TaskInfo taskInfo) {
        // The shared empty list is immutable, so a caller that adds to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public void saveItems(TaskInfo taskInfo, List<TaskItem> list) {
    }

}
