package com.zenrimex.cyvabex.avatar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.zenrimex.cyvabex.MediaIntentService;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab: tap the avatar, pick the camera photo, crop it; the crop is uploaded and becomes the avatar. */
@RunWith(AppTestRunner.class)
public class AvatarPickTest {

    @Test
    public void aPickedAndCroppedPhotoBecomesTheAvatar() throws Exception {
        BackendServer backend = BackendServer.start();
        System.setProperty("cyvabex.server", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        DevicePhotos.PHOTO.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(DevicePhotos.PHOTO)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        home.findViewById(R.id.avatarView).performClick();
        assertTrue("the Me page opens", AppDriver.idleUntil(() -> find(home.getSupportFragmentManager()) != null));
        ((FragmentNavUserCenterBinding) DataBindingUtil.getBinding(find(home.getSupportFragmentManager()).requireView())).avatar.performClick();

        // The picker copies the device's media store (its service, as the system runs it): the camera tile, then the photo
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        Activity picker = driver.start(pick.intent);
        assertTrue("the media scan starts", AppDriver.idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
        Robolectric.buildIntentService(MediaIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RecyclerView grid = picker.findViewById(R.id.media_recycler_view);
        assertTrue("the photo shows", AppDriver.idleUntil(() -> grid.findViewHolderForAdapterPosition(2) != null));
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The crop screen: crop, back to the picker, back to the Me tab
        ShadowActivity.IntentForResult cropping = shadowOf(picker).getNextStartedActivityForResult();
        ImageCropActivity crop = (ImageCropActivity) driver.start(cropping.intent);
        assertTrue("the photo loads", AppDriver.idleUntil(() -> crop.cropView.getDrawable() != null));
        shadowOf(crop).clickMenuItem(R.id.action_crop);
        assertTrue("the crop is saved", AppDriver.idleUntil(crop::isFinishing));
        shadowOf(picker).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(AppDriver.idleUntil(picker::isFinishing));
        shadowOf(home).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The profile holds the uploaded file; the back end serves it, the square crop
        assertTrue("the avatar is set", AppDriver.idleUntil(() -> !JTProfileManager.getInstance().getHdAvatarUrl().isEmpty()));
        String key = JTProfileManager.getInstance().getHdAvatarUrl().substring("encrypted://".length());
        try (InputStream in = new URL(backend.url() + "/file/v3/getFile/" + key).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(avatar.getWidth(), avatar.getHeight());
        }
    }

    private static Fragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            Fragment found = fragment instanceof UserCenterNavFragment ? fragment : find(fragment.getChildFragmentManager());
            if (found != null) return found;
        }
        return null;
    }

    /** The device's media store: one photo taken with the camera (DCIM/Camera). */
    public static class DevicePhotos extends ContentProvider {
        static final File PHOTO = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/beach.jpg");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add("_id", 7L).add("media_type", 1).add("mime_type", "image/jpeg").add("_data", PHOTO.getPath())
                    .add("_display_name", "beach.jpg").add("_size", PHOTO.length()).add("date_added", 1700000000L)
                    .add("date_modified", 1700000000L).add("width", 400).add("height", 300).add("orientation", 0)
                    .add("duration", 0L).add("bucket_id", 11).add("bucket_display_name", "Camera");
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
