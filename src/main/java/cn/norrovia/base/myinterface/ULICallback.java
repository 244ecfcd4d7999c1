/*
 * Callback shapes that report a success, with no value or one typed result, or else an error
 * object.
 */
package cn.norrovia.base.myinterface;

/**
 * 回调
 */
public interface ULICallback {
    interface Void {
        void onResult();

        void onError(Object errorInfo);
    }
    interface One<T> {
        void onResult(T result);

        void onError(Object errorInfo);
    }
}
