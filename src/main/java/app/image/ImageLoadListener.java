package app.image;

import z0.q_2;

/**
 * Load result callback: success with its data source, or the failure exception.
 */
public interface ImageLoadListener {

    void onSuccess(x0.a_2 dataSource);

    void onFailure(q_2 exception);

}
