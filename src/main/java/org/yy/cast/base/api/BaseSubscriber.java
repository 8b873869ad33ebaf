/*
 * Turns RxJava callbacks into onSuccess and onError(code, message): any thrown error becomes the
 * network error code with a string resource, and a BaseResponse whose result is not ok passes on
 * its status and message.
 */
package org.yy.cast.base.api;

import org.yy.cast.tv.R;

import rx.Subscriber;
import unnamed.ToastUtil;

/**
 * @see Subscriber
 * <p>
 * onNext的方法处理普通的返回值
 * 有的时候返回值处于某个大对象之列、如BaseResponse,那么就需要强行指定返回的结果集泛型
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

  @Override
  public void onCompleted() {
  }

  /**
   * OnError方法处理异常情况
   *
   * @param e 异常对象
   */
  @Override
  public void onError(Throwable e) {
    e.printStackTrace();
    onError(ApiConstant.NET_ERROR_CODE, ToastUtil.getString(R.string.net_error));
  }


  @Override
  public void onNext(T object) {
    if (object instanceof BaseResponse) {
      BaseResponse response = (BaseResponse) object;
      if (BaseResponse.resultOk(response)) {
        onSuccess(object);
      } else {
        // token过期时不回调错误
        if (response.status == ApiConstant.LOGIN_TOKEN_EXPIRE_CODE) {
          // Status 102302 ends here with neither callback called, so the subscriber gets no result
          // for that emission.
          return;
        }
        onError(response.status, response.message);
      }
    } else {
      // Values that are not BaseResponse are passed on with no check.
      onSuccess(object);
    }
  }

  /**
   * 等同于onNext 返回服务器返回的数据最终结果
   *
   * @param object 接口返回的数据
   */
  public abstract void onSuccess(T object);

  /**
   * 处理异常结果集
   *
   * @param code    网络错误码
   * @param message 错误信息
   */
  public abstract void onError(int code, String message);

}
