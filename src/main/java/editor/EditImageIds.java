package editor;

import com.zenrimex.cyvabex.R;

/** View and item ids that the code reads through this class; each name is an alias of its R entry. */
public final class EditImageIds {
    public static final int redo = R.id.redo;
    public static final int undo = R.id.undo;

    private EditImageIds() {
    }
}
