/*
 * Rx filter predicate for queryActiveConf that keeps a ConfQuery only when its conf number equals
 * the number of the ConfInfo it holds.
 */
package app.group;

import android.text.TextUtils;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;

import account.ValueHolder;

public class ConfNumberFilter extends ValueHolder {
    public ConfNumberFilter(ConfManager cm, ConfInfo confInfo) {
        super(confInfo);
        manager = cm;
    }

    private final ConfManager manager;

    public boolean matchesConfNumber(ConfQuery query) {
        return TextUtils.equals(query.getNumber(), ((ConfInfo) getValue()).getNumber());
    }

    /**
     * Each item is cast to ConfQuery, so anything else fails with ClassCastException.
     */
    @Override
    public boolean test(Object o) {
        return matchesConfNumber((ConfQuery) o);
    }
}
