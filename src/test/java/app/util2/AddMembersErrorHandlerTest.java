package app.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrimex.cyvabex.model.Person;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.AppTestRunner;

import account.TripleHolder;
import app.dialog.ConfirmDialogFragment;
import app.dialog2.ConfirmDialogTest;
import app.errors.ErrorCodeException;
import app.res.R;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;

/**
 * A group add that the server refuses for some people: its message lists a rule per refused
 * person ("uid/permission:rule"), and the add screen tells the user who could not be added.
 */
@RunWith(AppTestRunner.class)
public class AddMembersErrorHandlerTest {

    private ConfirmDialogTest.Host host;
    private final List<Person> people = Arrays.asList(Person.create(null, "u1", "Ann"), Person.create(null, "u2", "Bob"));

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(ConfirmDialogTest.Host.class).setup().get();
    }

    private TestObserver<Object> refuse(ErrorCodeException error) {
        AddMembersErrorHandler handler = new AddMembersErrorHandler(new TripleHolder(host, "g1", people), "group", false, false);
        TestObserver<Object> observer = Observable.error(error).onErrorResumeNext(handler).test();
        shadowOf(Looper.getMainLooper()).idle();
        observer.assertNoErrors();
        return observer;
    }

    private ConfirmDialogFragment dialog() {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfirmDialogFragment) {
                return (ConfirmDialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private String text(int id) {
        return ((TextView) dialog().requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void whenEveryoneIsRefusedTheDialogNamesThemAndTheAddFailsWithTheServersError() {
        ErrorCodeException error = new ErrorCodeException(403, "rules:u1/p:stranger_forbid;u2/p:block_by_blacklist");
        TestObserver<Object> observer = refuse(error);
        assertEquals(host.getString(R.string.group_add_member_failed), text(R.id.dialogTitle));
        assertEquals(host.getResources().getQuantityString(R.plurals.members_refused, 2, "Ann, Bob"), text(R.id.dialogSummary));

        dialog().requireView().findViewById(R.id.dialogConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        observer.assertError(error);
    }

    @Test
    public void whenTheRefusedNeedAnOrganisationInviteTheAddFailsWith154() {
        TestObserver<Object> observer = refuse(new ErrorCodeException(403, "rules:u1/p:require_org_invite;u2/p:stranger_forbid"));
        assertEquals(host.getString(R.string.org_invite_required), text(R.id.dialogTitle));

        dialog().requireView().findViewById(R.id.dialogConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        observer.assertError(e -> e instanceof ErrorCodeException && ((ErrorCodeException) e).getReason() == -154);
    }
}
