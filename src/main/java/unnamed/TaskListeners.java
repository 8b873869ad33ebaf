/*
 * Tracks per-task download progress and forwards it to one optional TrackerListener. The class
 * acts as the factory for its own StateTracker, whose create makes one TaskState per id. startTask
 * adds a state, the block, resume and byte events look it up and update it, and onTaskError
 * removes it. Block, resume and byte events are ignored when the lookup returns null. TaskState
 * keeps three nullable flags, started, resumable and finished, which decide whether a block end is
 * reported and whether finished is reset on resume.
 */
package unnamed;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicLong;

public class TaskListeners implements DownloadEventListener, StateTracker.Factory<TaskListeners.TaskState> {

    /**
     * Progress for one task id: current block index, total length, bytes done and the three flags.
     * Bytes done is an AtomicLong so that onBytesRead can add to it atomically.
     */
    public static class TaskState implements StateTracker.Entry {
        public final int id;
        public long totalLength;
        public int blockIndex;
        /**
         * bytes that are done for this task
         */
        public final AtomicLong bytesDone;

        public Boolean started;
        public Boolean resumable;
        public volatile Boolean finished;

        public TaskState(int id) {
            this.bytesDone = new AtomicLong();
            this.id = id;
        }

        @Override
        public void update(@NonNull final BlockRequest blockRequest) {
            this.blockIndex = blockRequest.getBlockIndex();
            this.totalLength = blockRequest.getTotalLength();
            // Overwrites any count that onBytesRead has accumulated with the block request's own
            // figure.
            this.bytesDone.set(blockRequest.getBytesDone());

            // 只在尚未赋值时设置初始值
            if (started == null) {
                started = false;
            }
            if (resumable == null) {
                // Only the first update decides this. A request that already has bytes done, such
                // as 1024, marks the task resumable, while 0 does not.
                resumable = bytesDone.get() > 0;
            }
            if (finished == null) {
                finished = true;
            }
        }

        @Override
        public int getId() {
            return id;
        }
    }

    public TrackerListener trackerListener;
    public final StateTracker<TaskState> listener;

    public TaskListeners() {
        this.listener = new StateTracker<>(this);
    }

    /**
     * Begin track a task
     */
    public void startTask(DownloadTask task) {
        final TaskState state = listener.addState(task, null);
        if (trackerListener != null) {
            trackerListener.onTaskStart(task, state);
        }
    }

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    public void setTrackerListener(@NonNull TrackerListener listener) {
        trackerListener = listener;
    }

    public void onTaskError(DownloadTask task, TaskStatus taskStatus,  @Nullable Exception e) {
        final TaskState state = listener.removeState(task, task.getBlockRequest());
        if (trackerListener != null) {
            trackerListener.onTaskFailure(task, taskStatus, e, state);
        }
    }

    public void onBlockDone(DownloadTask task, @NonNull final BlockRequest blockRequest, TaskSpeedInfo speedInfo) {
        final TaskState state = listener.getState(task, blockRequest);
        if (state == null) {
            return;
        }

        // block done, notify tackerListener
        state.update(blockRequest);
        if (state.started && trackerListener != null) {
            trackerListener.onBlockEnd(task, speedInfo);
        }
        state.started = true;
        // Clearing resumable means a later onTaskResumed leaves finished as true.
        state.resumable = false;
        state.finished = true;
    }

    public void onBlockStart(DownloadTask task, @NonNull final BlockRequest blockRequest) {
        final TaskState state = listener.getState(task, blockRequest);
        if (state == null) {
            return;
        }
        // block (re)start, update state only
        state.update(blockRequest);
        state.started = true;
        // With resumable and finished both true, onTaskResumed will reset finished to false.
        state.resumable = true;
        state.finished = true;
    }

    public void onTaskResumed(DownloadTask task) {
        final TaskState state = listener.getState(task, task.getBlockRequest());
        if (state == null) {
            return;
        }

        // Both flags are still null until onBlockStart or onBlockDone has run on this state.
        if (Boolean.TRUE.equals(state.resumable) && Boolean.TRUE.equals(state.finished)) {
            state.finished = false;
        }
        if (trackerListener != null) {
            trackerListener.onTaskConnected(task,
                    state.blockIndex, state.bytesDone.get(),
                    state.totalLength);
        }
    }

    public void onBytesRead(DownloadTask task, long incrementBytes) {
        final TaskState state = listener.getState(task, task.getBlockRequest());
        if (state == null) {
            return;
        }
        // accumulate bytes
        state.bytesDone.addAndGet(incrementBytes);
        if (trackerListener != null) {
            trackerListener.onProgress(task,
                    state.bytesDone.get(),
                    state.totalLength);
        }
    }

    @Override
    public TaskState create(int id) {
        return new TaskState(id);
    }

    public interface TrackerListener {
        /**
         * 当前任务已经就绪
         * @param task 任务
         * @param blockIndex 块索引
         * @param bytesDone 当前任务已下载的字节数
         * @param totalBytes 该任务需要下载的总字节数
         */
        void onTaskConnected(@NonNull DownloadTask task, @IntRange(from = 0) int blockIndex,
                             @IntRange(from = 0) long bytesDone,
                             @IntRange(from = 0) long totalBytes);
        /**
         * 当前任务下载进度变更
         * @param task 任务
         * @param bytesDone 当前任务已下载的字节数
         * @param totalBytes 该任务需要下载的总字节数
         */
        void onProgress(@NonNull DownloadTask task,
                        @IntRange(from = 0) long bytesDone,
                        @IntRange(from = 0) long totalBytes);

        /**
         * 任务开始
         * @param task 任务
         * @param state 当前进度状态
         */
        void onTaskStart(@NonNull DownloadTask task, @NonNull TaskState state);

        /**
         * 任务失败
         * @param task 任务
         * @param e 当前异常，可空
         * @param state 当前进度状态
         */
        void onTaskFailure(@NonNull DownloadTask task,
                           @NonNull TaskStatus status,
                           @Nullable Exception e,
                           @NonNull TaskState state);

        /**
         * 任务分块下载完毕
         * @param task 任务
         * @param speedInfo 当前下载速度信息
         */
        void onBlockEnd(@NonNull DownloadTask task, @NonNull TaskSpeedInfo speedInfo);
    }
}
