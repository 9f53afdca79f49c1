package resources;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class ResourceIds {
    public static final int ic_back = R.drawable.ic_back;

    private ResourceIds() {
    }
}
