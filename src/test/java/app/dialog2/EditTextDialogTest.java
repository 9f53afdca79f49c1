package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;

import com.zenrimex.cyvabex.dialog.rx.EditTextDialogConfirmClickFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.dialog.EditTextDialogFragment;
import app.res.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

/** A text dialog as the rename and nickname screens ask for one: the trimmed text comes back, or "" for cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditTextDialogTest {

    /** A confirm action that refuses names shorter than three characters: the dialog stays open. */
    public static class AtLeastThree extends EditTextDialogConfirmClickFunction {
        @Override
        public Observable onConfirm(String text, EditTextDialogFragment dialog) {
            return Observable.just(text.length() >= 3);
        }
    }

    private ConfirmDialogTest.Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(ConfirmDialogTest.Host.class).setup().get();
    }

    private EditTextDialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (EditTextDialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void confirmSendsTheTrimmedTextAndIsOffWhileTheTextIsBlank() {
        TestObserver<String> answer = new EditTextDialog.Builder(host).setTitle("Rename").setDefaultText("  Ann  ")
                .setConfirmText("Save").setCancelText("Cancel").setMaxLength(10).build().show().test();
        EditTextDialogFragment dialog = shown(dialogTag(host));
        EditText input = dialog.requireView().findViewById(R.id.dialogEditText);
        View confirm = dialog.requireView().findViewById(R.id.dialogConfirm);
        assertEquals("  Ann  ", input.getText().toString());
        assertTrue(confirm.isEnabled());

        input.setText("   ");
        assertFalse(confirm.isEnabled());
        input.setText(" Bob Lee, the second ");
        assertEquals(10, input.getText().length());
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer.assertValue("Bob Lee,").assertComplete();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(dialog.getTag()));
    }

    @Test
    public void aRefusedTextKeepsItOpenAndCancelAnswersEmpty() {
        TestObserver<String> answer = new EditTextDialog.Builder(host).setConfirmText("Save").setCancelText("Cancel")
                .setConfirmClickFunction(new AtLeastThree()).build().show().test();
        EditTextDialogFragment dialog = shown(dialogTag(host));
        EditText input = dialog.requireView().findViewById(R.id.dialogEditText);
        input.setText("Al");
        dialog.requireView().findViewById(R.id.dialogConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag(dialog.getTag()));
        answer.assertNoValues();

        dialog.requireView().findViewById(R.id.dialogCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer.assertValue("").assertComplete();
    }

    private static String dialogTag(ConfirmDialogTest.Host host) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().getFragments().get(host.getSupportFragmentManager().getFragments().size() - 1).getTag();
    }
}
