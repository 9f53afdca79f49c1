/*
 * The one thing the presenter needs from its screen: a Context for the connectivity check.
 */
package app.conference;

import android.content.Context;

public interface ContextOwner {

    Context getContext();

}
