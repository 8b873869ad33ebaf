/*
 * Runs observables on the IO scheduler, delivers their results on the Android main thread, and
 * collects their subscriptions so that onUnsubscribe can cancel them all at once.
 */
package org.yy.cast.base.api;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 数据交互接口
 */
public class BaseRepository {

	public CompositeSubscription mCompositeSubscription;

	/**
	 * 模板方法之 --- > 请求挂起指定的 >Observable<接口 。
	 */
	public void addSubscription(Observable observable, Subscriber subscriber) {
		if (mCompositeSubscription == null) {
			mCompositeSubscription = new CompositeSubscription();
		}
		mCompositeSubscription.add(observable
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(subscriber));
	}

	public void onUnsubscribe() {
    // 取消所有的 RxJava 持有引用
		if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
			mCompositeSubscription.unsubscribe();
			// An unsubscribed CompositeSubscription cancels anything added to it later, so it is
			// dropped and addSubscription makes a fresh one.
			mCompositeSubscription = null;
		}

	}
}
