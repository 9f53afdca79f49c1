/*
 * Abstract holder for a doodle card layout, keeping final references to the card, the doodle
 * layout, an image, a progress bar, a vector text view and the constraint root. They are assigned
 * once from the constructor arguments after ViewDataBinding is set up with the local field count,
 * so a concrete subclass supplies all six views at construction.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class DoodleBinding extends ViewDataBinding {
  @NonNull
  public final CardView card;

  @NonNull
  public final DoodleLayout doodle;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final VectorCompatTextView text;

  @NonNull
  public final ConstraintLayout root;

  public DoodleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView card, DoodleLayout doodle, AppCompatImageView image, ProgressBar progress,
      VectorCompatTextView text, ConstraintLayout root) {
    super(_bindingComponent, _root, _localFieldCount);
    this.card = card;
    this.doodle = doodle;
    this.image = image;
    this.progress = progress;
    this.text = text;
    this.root = root;
  }
}
