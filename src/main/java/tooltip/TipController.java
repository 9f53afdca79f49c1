/*
 * Receives the application through init, shows a Tip and accepts text.
 */
package tooltip;

import android.app.Application;

public interface TipController {

    void init(Application application);

    void show(Tip tip);

    void setText(CharSequence text);

}
