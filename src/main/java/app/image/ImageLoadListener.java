/*
 * Reports a Glide load's data source on success, or its GlideException on failure.
 */
package app.image;

import com.bumptech.glide.load.engine.GlideException;

public interface ImageLoadListener {

    void onSuccess(com.bumptech.glide.load.DataSource dataSource);

    void onFailure(GlideException exception);

}
