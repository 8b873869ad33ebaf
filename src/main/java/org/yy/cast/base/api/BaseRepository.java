package org.yy.cast.base.api;

import unnamed.BackgroundSchedulers;
import unnamed.MainThreadSchedulers;
import unnamed.Observables;
import unnamed.RxSubscriber;
import unnamed.SubscriptionSet;

/**
 * 数据交互接口
 */
public class BaseRepository {

	public SubscriptionSet mCompositeSubscription;

	/**
	 * 模板方法之 --- > 请求挂起指定的 >Observable<接口 。
	 */
	public void addSubscription(Observables observable, RxSubscriber subscriber) {
		// The set is created on first use and again after onUnsubscribe clears it, so the
		// repository can be reused.
		if (mCompositeSubscription == null) {
			mCompositeSubscription = new SubscriptionSet();
		}
		// Work runs on the IO scheduler and results are delivered on the main thread, so
		// subscribers may touch views.
		mCompositeSubscription.add(observable
						.subscribeOn(BackgroundSchedulers.io())
						.observeOn(MainThreadSchedulers.mainThread())
						.subscribe(subscriber));
	}

	public void onUnsubscribe() {
    // 取消所有的 RxJava 持有引用
		if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
			mCompositeSubscription.unsubscribe();
			mCompositeSubscription = null;
		}

	}
}
