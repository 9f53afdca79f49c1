package app.mvp;

import qk.l;
import qk.q_2;

/**
 * <p>观察者直接订阅时，先调用onSetup初始化observer，再调用createPayload将payload发送给观察者</p>
 */
public abstract class AbstractStateAction extends l {
    public AbstractStateAction() {
    }

    /**
     * createPayload runs once per subscription, and only after onSetup returns.
     */
    @Override
    public final void i1(q_2 observer) {
        onSetup(observer);
        observer.b(createPayload());
    }

    /**
     * 对齐当前订阅观察者的状态
     */
    public abstract void onSetup(q_2 observer);

    public abstract Object createPayload();
}
