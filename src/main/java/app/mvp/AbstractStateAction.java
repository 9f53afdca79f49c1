/*
 * Observable that, for each subscriber, first lets a subclass prepare the observer and then pushes
 * one payload from createPayload.
 */
package app.mvp;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

/**
 * <p>观察者直接订阅时，先调用onSetup初始化observer，再调用createPayload将payload发送给观察者</p>
 */
public abstract class AbstractStateAction extends Observable {
    public AbstractStateAction() {
    }

    @Override
    public final void subscribeActual(Observer observer) {
        onSetup(observer);
        // Only onNext is called here.
        observer.onNext(createPayload());
    }

    /**
     * 对齐当前订阅观察者的状态
     */
    public abstract void onSetup(Observer observer);

    public abstract Object createPayload();
}
