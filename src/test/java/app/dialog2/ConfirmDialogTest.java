package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialog.ConfirmDialogFragment;
import app.res.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

/**
 * A confirm dialog as the screens ask for one: ConfirmDialog.Builder(...).build().observe() shows
 * ConfirmDialogFragment with the options bound to dialog_confirm, and the answer comes back once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmDialogTest {

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    /** A confirm action that says no: the dialog must stay open. */
    public static class Veto extends ConfirmDialogButtonClickFunction {
        @Override
        public Observable onButtonClick(ConfirmDialogFragment dialog) {
            return Observable.just(Boolean.FALSE);
        }
    }

    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private ConfirmDialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ConfirmDialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static TextView text(ConfirmDialogFragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    @Test
    public void showsTheOptionsOnceAndConfirmAnswersTrue() {
        TestObserver<Boolean> answer = new ConfirmDialog.Builder(host).setTag("delete")
                .setTitle("Delete?").setMessage("It goes for good").setConfirmText("Delete")
                .build().observe().test();
        ConfirmDialogFragment fragment = shown("delete");
        assertNotNull(fragment);
        assertEquals("Delete?", text(fragment, R.id.dialogTitle).getText().toString());
        assertEquals("It goes for good", text(fragment, R.id.dialogSummary).getText().toString());
        assertEquals("Delete", text(fragment, R.id.dialogConfirm).getText().toString());
        assertEquals(View.GONE, text(fragment, R.id.dialogCancel).getVisibility());
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.dialogTopIcon).getVisibility());

        // Asking again under the same tag while it shows adds no second dialog.
        new ConfirmDialog.Builder(host).setTag("delete").build().observe().test()
                .assertNoValues().assertComplete();
        answer.assertNoValues();

        text(fragment, R.id.dialogConfirm).performClick();
        assertNull(shown("delete"));
        answer.assertValue(true).assertComplete();
    }

    @Test
    public void aVetoKeepsItOpenAndCancelAnswersFalse() {
        TestObserver<Boolean> answer = new ConfirmDialog.Builder(host).setTag("leave")
                .setMessage("Leave the group?").setCancelText("Stay")
                .setButtonClickFunction(new Veto()).build().observe().test();
        ConfirmDialogFragment fragment = shown("leave");
        assertEquals(View.GONE, text(fragment, R.id.dialogTitle).getVisibility());

        text(fragment, R.id.dialogConfirm).performClick();
        assertNotNull(shown("leave"));
        answer.assertNoValues();

        TextView cancel = text(fragment, R.id.dialogCancel);
        assertEquals("Stay", cancel.getText().toString());
        cancel.performClick();
        assertNull(shown("leave"));
        answer.assertValue(false).assertComplete();
    }

    @Test
    public void aWhiteConfirmColourIsApplied() {
        new ConfirmDialog.Builder(host).setTag("white").setMessage("Go on?")
                .setConfirmTextColor(Color.WHITE).build().observe().test();
        assertEquals(Color.WHITE, text(shown("white"), R.id.dialogConfirm).getCurrentTextColor());
    }
}
