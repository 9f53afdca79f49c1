package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData;
import com.zenrimex.cyvabex.imageviewer.avatar.JTAvatarOverlayView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.res.R;
import avatar.AvatarImage;
import io.reactivex.rxjava3.observers.TestObserver;

/**
 * The menus of choices that screens show (the conference and avatar menus, the plain pickers):
 * the picked entry's value comes back once, and leaving without a pick ends with none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChoiceDialogsTest {

    private ConfirmDialogTest.Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(ConfirmDialogTest.Host.class).setup().get();
    }

    private Fragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(Fragment dialog, int position) {
        RecyclerView list = dialog.requireView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position < 0 ? list.getAdapter().getItemCount() + position : position).itemView;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMenuAnswersThePickedItemsIdAndCloses() {
        ArrayList<BaseQuickSingleChoiceData> menu = new ArrayList<>(Arrays.asList(
                new BaseQuickSingleChoiceData(70, "Edit"), new BaseQuickSingleChoiceData(71, "Delete")));
        TestObserver<Integer> answer = SingleChoiceDialogs.factory.createForActivity(host, menu).test();
        click(row(shown("SingleChoiceBottomSheetDialog"), 1));

        answer.assertValue(71).assertComplete();
        assertNull(shown("SingleChoiceBottomSheetDialog"));

        TestObserver<Integer> cancelled = SingleChoiceDialogs.factory.createForActivity(host, menu).test();
        ((androidx.fragment.app.DialogFragment) shown("SingleChoiceBottomSheetDialog")).requireDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        cancelled.assertNoValues().assertComplete();
    }

    @Test
    public void aPlainPickerAnswersThePickedRowAndItsCancelButtonNothing() {
        TestObserver<Integer> answer = BasicSingleSelectDialogs.INSTANCE
                .createForActivityWithOptions(host, Arrays.asList("Male", "Female"), "Gender", true).test();
        // Row 0 of the list is its top spacing.
        click(row(shown("SingleSelectDialog"), 2));
        answer.assertValue(1).assertComplete();
        assertNull(shown("SingleSelectDialog"));

        TestObserver<Integer> cancelled = BasicSingleSelectDialogs.INSTANCE
                .createForActivityWithOptions(host, Arrays.asList("Male", "Female"), null, true).test();
        click(row(shown("SingleSelectDialog"), -1).findViewById(R.id.tvCancel));
        cancelled.assertNoValues().assertComplete();
    }

    @Test
    public void aPlainPickerAnswersThePickAfterARotation() {
        ActivityController<ConfirmDialogTest.Host> rotated = Robolectric.buildActivity(ConfirmDialogTest.Host.class).setup();
        host = rotated.get();
        TestObserver<Integer> answer = BasicSingleSelectDialogs.INSTANCE
                .createForActivityWithOptions(host, Arrays.asList("Male", "Female"), null, true).test();
        shown("SingleSelectDialog");
        host = rotated.recreate().get();
        answer.assertEmpty();
        click(row(shown("SingleSelectDialog"), 2));
        answer.assertValue(1).assertComplete();
    }

    /** In the avatar viewer's menu, the row titled "Choose photo" opens the photo picker for a new avatar. */
    @Test
    public void theAvatarMenusChoosePhotoRowOpensThePicker() {
        JTAvatarOverlayView overlay = new JTAvatarOverlayView(host, null, 0, new AvatarImage("https://cdn.example/a.jpg"), true, null);
        host.setContentView(overlay);
        overlay.showAvatarOptions();
        Fragment dialog = shown("SingleChoiceBottomSheetDialog");
        ArrayList<BaseQuickSingleChoiceData> menu = dialog.requireArguments().getParcelableArrayList("extra_data_list");
        int choose = -1;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.get(i).getTitle().equals(host.getString(R.string.choose_photo))) {
                choose = i;
            }
        }
        click(row(dialog, choose));

        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(host, MediaPickActivity.class), started.getComponent());
    }
}
