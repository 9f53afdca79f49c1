/*
 * Small floating window anchored to the bottom-start corner that shows a fixed layout for one
 * conference. It holds no view state, and a click resets the session through ConfMiniPresenter.
 */
package selnetor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.zenrimex.cyvabex.common.view.JTFloatWindow;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import res.Layouts;

public class ConfMiniWindow extends JTFloatWindow {

    public final ConfMiniPresenter helper;

    public ConfMiniWindow(Context context, ConfInfo info) {
        super(context, Gravity.BOTTOM | Gravity.START);
        helper = new ConfMiniPresenter(info);
    }

    @Override
    public View onCreateWindowView(LayoutInflater inflater) {
        return inflater.inflate(Layouts.confMiniFloatWindow, null, false);
    }


    @Override
    public void onWindowClick() {
        helper.resetSession();
    }

    @Override
    public void onWindowDestroy() {
    }

    public boolean isSameConf(ConfInfo info) {
        return helper.isSameConf(info);
    }

    public boolean isForConf(ConfInfo info) {
        return isSameConf(info);
    }
}
