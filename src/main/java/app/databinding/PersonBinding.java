/*
 * Holds typed references to the views of a person row: an avatar, a send loading button, and
 * title, subtitle and time texts, plus a nullable bound Person. Subclasses implement setPerson.
 * getPerson returns whatever mPerson holds, which is null until something assigns it.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class PersonBinding extends ViewDataBinding {
    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final ProgressLoadingButton sendButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final TextView timeText;
    public Person mPerson;

    public PersonBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, ProgressLoadingButton sendButton, TextView titleText, TextView subtitleText, TextView timeText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.sendButton = sendButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
    }

    /**
     * Implementations decide how the person reaches the views, and they must accept null.
     */
    public abstract void setPerson(@Nullable Person person);

    @Nullable
    public Person getPerson() {
        return mPerson;
    }
}
