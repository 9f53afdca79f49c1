package moment.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import account.CloudSession;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.discover.ListItem;
import app.friends.ContactsTest;
import app.group2.RecentEmojiHelper;
import app.lifecycle.LifecycleFragment;
import app.media3.MomentItem;
import app.media3.MomentMedia;
import app.message.MainRealmHolder;
import app.message.RealmHelper;
import app.message.RealmRunnable;
import app.message.WorkerExecutors;
import app.moment.MomentManager;
import app.moment.MomentRemote;
import app.util2.NavigationUtils;
import app.util2.NavigationUtilsKt;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.navigation.NavigationBarView;
import com.sun.net.httpserver.HttpServer;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.http.model.moment.MomentBean;
import com.zenrimex.cyvabex.imageviewer.moment.JTMomentOverlayView;
import com.zenrimex.cyvabex.moment.ui.MomentListSupportFragment;
import com.zenrimex.cyvabex.moment.ui.MomentLogSupportFragment;
import com.zenrimex.cyvabex.moment.ui.MomentPickerFragment;
import com.zenrimex.cyvabex.realm.media.MediaFile;
import com.zenrimex.cyvabex.ui.tab.discover.TabDiscoverSupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import imageviewer.MomentMediaViewer;
import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;
import toolbar.ToolbarController;

/**
 * Moments through the app's screens: publish on the publish screen, see it in the list, like and comment on its page;
 * a friend's like and comment show in the author's moment log, which the feed's notifications entry opens.
 */
@RunWith(AppTestRunner.class)
public class MomentScreensTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aPublishedMomentIsListedLikedAndCommented() throws Exception {
        MainSupportActivity home = aliceSignsIn();

        open(home, () -> NavigationUtilsKt.launchMainFragment(home, MomentPublishSupportFragment.class,
                MomentPublishSupportFragment.Companion.createArguments("first post", null, null)));
        MomentPublishSupportFragment publish = find(home.getSupportFragmentManager(), MomentPublishSupportFragment.class);
        assertNotNull(publish);
        Toolbar toolbar = publish.requireView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(1).isEnabled());
        assertTrue(toolbar.getMenu().performIdentifierAction(1, 0));

        MomentItem[] listed = new MomentItem[1];
        assertTrue("the list shows the published moment", AppDriver.idleUntil(() -> {
            MomentListSupportFragment list = find(home.getSupportFragmentManager(), MomentListSupportFragment.class);
            if (list == null || list.getView() == null) {
                return false;
            }
            List<?> items = ((BaseQuickAdapter<?, ?>) findRecycler(list.requireView()).getAdapter()).getData();
            for (Object item : items) {
                MomentItem moment = (MomentItem) item;
                if ("first post".equals(moment.getText()) && moment.getMomentId() != null && !moment.getMomentId().isEmpty()) {
                    listed[0] = moment;
                }
            }
            return listed[0] != null;
        }));
        String momentId = listed[0].getMomentId();

        open(home, () -> NavigationUtils.openMomentScreen(home, momentId, false, null));
        MomentPickerFragment detail = find(home.getSupportFragmentManager(), MomentPickerFragment.class);
        assertNotNull(detail);
        detail.requireView().findViewById(R.id.ivMore).performClick();
        AppDriver.idle();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.emoji1).performClick();
        AppDriver.idle();

        View keyboard = detail.requireView().findViewById(R.id.keyboard);
        ((EditText) keyboard.findViewById(R.id.keyboardInput)).setText("nice one");
        keyboard.findViewById(R.id.keyboardSendButton).performClick();

        assertTrue("the like and the comment are answered", AppDriver.idleUntil(() -> listed[0].isLiked()
                && MomentManager.INSTANCE.queryComments(listed[0]).stream().anyMatch(c -> c.getCommentId() != -1L)));
        MomentBean seen = CloudSession.await(MomentRemote.INSTANCE.getMoments(Collections.singletonList(momentId))).values().get(0).get(0);
        assertEquals(1, seen.getLikeList().size());
        assertFalse(seen.getLikeList().get(0).getLikeEmoji().isEmpty());
        assertEquals("nice one", seen.getComment().getCommentList().get(0).getCommentInfo());

        // More comments than the window holds: after each is sent, the list scrolls to its end, which is above the field.
        RecyclerView comments = detail.requireView().findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) comments.getAdapter();
        for (int i = 1; i <= 4; i++) {
            Thread.sleep(600); // the send button takes one tap in 500 ms
            ((EditText) keyboard.findViewById(R.id.keyboardInput)).setText("more " + i);
            keyboard.findViewById(R.id.keyboardSendButton).performClick();
            int sent = i + 1;
            assertTrue(AppDriver.idleUntil(() -> rows.getData().size() == sent
                    && MomentManager.INSTANCE.queryComments(listed[0]).stream().allMatch(c -> c.getCommentId() != -1L)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        RecyclerView.ViewHolder last = comments.findViewHolderForAdapterPosition(rows.getData().size() - 1 + rows.getHeaderLayoutCount());
        int[] rowAt = new int[2];
        int[] keyboardAt = new int[2];
        assertNotNull("the list scrolls to the last comment", last);
        last.itemView.getLocationInWindow(rowAt);
        keyboard.getLocationInWindow(keyboardAt);
        assertTrue("the last comment shows above the comment field",
                rowAt[1] + last.itemView.getHeight() <= keyboardAt[1] && AppDriver.hasRoom(last.itemView));
    }

    @Test
    public void aFriendsLikeAndCommentShowInTheAuthorsMomentLog() throws Exception {
        MainSupportActivity home = aliceSignsInAndBobLikesAndCommentsOnHerMoment();
        assertTrue("the like and the comment reach alice", AppDriver.idleUntil(
                () -> MomentManager.INSTANCE.findUnreadLikeLogs(MainRealmHolder.obtainMainRealm(), false).size() == 2));
        open(home, () -> NavigationUtilsKt.launchMainFragment(home, MomentLogSupportFragment.class, null));
        RecyclerView log = ContactsTest.layOut(findRecycler(find(home.getSupportFragmentManager(), MomentLogSupportFragment.class).requireView()));
        assertEquals(2, log.getAdapter().getItemCount());
        assertTrue("the log shows bob's like and comment", ContactsTest.shows(log, "\uD83D\uDE00") && ContactsTest.shows(log, "nice one"));
    }

    @Test
    public void aRowOfTheFeedOpensItsMomentAndItsLikeReachesTheBackEnd() throws Exception {
        MainSupportActivity home = aliceSignsIn();
        String momentId = publishFirstPost();
        MomentItem moment = MomentManager.INSTANCE.findMoment(MainRealmHolder.obtainMainRealm(), momentId);

        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabDiscover);
        AppDriver.idle();
        RecyclerView rows = find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class).requireView().findViewById(R.id.recycler_view);
        ContactsTest.clickRow(ContactsTest.layOut(rows), home.getString(R.string.moments));
        RecyclerView feed = findRecycler(find(home.getSupportFragmentManager(), MomentListSupportFragment.class).requireView());
        assertTrue("the row's More shows", ContactsTest.layOut(feed).getChildAt(0).findViewById(R.id.moreLayout).getHeight() > 0);
        ContactsTest.layOut(feed).getChildAt(0).findViewById(R.id.moreLayout).performClick();
        AppDriver.idle();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.emoji1).performClick();
        assertTrue("the like is answered", AppDriver.idleUntil(moment::isLiked));
        MomentBean seen = CloudSession.await(MomentRemote.INSTANCE.getMoments(Collections.singletonList(momentId))).values().get(0).get(0);
        assertEquals(1, seen.getLikeList().size());

        ContactsTest.layOut(feed).getChildAt(0).performClick();
        AppDriver.idle();
        MomentPickerFragment page = find(home.getSupportFragmentManager(), MomentPickerFragment.class);
        assertTrue("the moment's page shows it", page != null && ContactsTest.shows(page.requireView(), "first post"));
    }

    @Test
    public void aLikesEmojiIsKeptAmongTheRecentOnesBesideNinetyChatEmojis() throws Exception {
        MainSupportActivity home = aliceSignsIn();
        String momentId = publishFirstPost();
        MomentItem moment = MomentManager.INSTANCE.findMoment(MainRealmHolder.obtainMainRealm(), momentId);
        // 90 emojis used in chats, as the chat's emoji panel stores them
        for (int i = 0; i < 90; i++) {
            RecentEmojiHelper.addRecentEmoji("im", new String(Character.toChars(0x1F600 + i)));
        }

        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabDiscover);
        AppDriver.idle();
        RecyclerView rows = find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class).requireView().findViewById(R.id.recycler_view);
        ContactsTest.clickRow(ContactsTest.layOut(rows), home.getString(R.string.moments));
        RecyclerView feed = findRecycler(find(home.getSupportFragmentManager(), MomentListSupportFragment.class).requireView());
        ContactsTest.layOut(feed).getChildAt(0).findViewById(R.id.moreLayout).performClick();
        AppDriver.idle();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.emoji1).performClick();
        assertTrue("the like is answered", AppDriver.idleUntil(moment::isLiked));

        // the emoji store works one task at a time: once an empty task has run, the like's emoji is stored
        WorkerExecutors.submit(new RealmRunnable<Object>(null) {
            @Override
            public void execute(io.realm.Realm realm, Object data) {
            }
        }).get();
        try (io.realm.Realm realm = RealmHelper.getRealm()) {
            assertEquals("the like's emoji is a recent one", 1, RecentEmojiHelper.queryRecentEmojis(realm, "moment").size());
            assertEquals(90, RecentEmojiHelper.queryRecentEmojis(realm, "im").size());
        }
    }

    @Test
    public void theFeedClearsTheDiscoverRowsNewMomentAndItsNotificationsOpenTheLog() throws Exception {
        MainSupportActivity home = aliceSignsInAndBobLikesAndCommentsOnHerMoment();
        bobCalls(bobToken, "/moments/v3/publish", new JSONObject().put("momentUuid", "m-bob").put("momentType", "Moment.Text").put("description", "hi"));

        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabDiscover);
        AppDriver.idle();
        RecyclerView rows = find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class).requireView().findViewById(R.id.recycler_view);
        ListItem row = ((TabDiscoverSupportFragment.DiscoverAdapter) rows.getAdapter()).getData().get(0);
        assertTrue("the row counts bob's like and comment and has his new moment", AppDriver.idleUntil(() -> row.getPersonOrNull() != null
                && "2".contentEquals(((TextView) ContactsTest.layOut(rows).findViewById(R.id.tv_moments_badge)).getText())));

        ContactsTest.clickRow(rows, home.getString(R.string.moments));
        assertTrue("the feed clears the new moment", AppDriver.idleUntil(() -> row.getPersonOrNull() == null));
        ArrayList<View> entry = new ArrayList<>();
        ContactsTest.layOut(findRecycler(find(home.getSupportFragmentManager(), MomentListSupportFragment.class).requireView()))
                .findViewsWithText(entry, home.getString(R.string.notifications) + "(2)", View.FIND_VIEWS_WITH_TEXT);
        entry.get(0).performClick();
        AppDriver.idle();
        assertNotNull("the entry opens the log", find(home.getSupportFragmentManager(), MomentLogSupportFragment.class));
        assertTrue("the row shows no count", AppDriver.idleUntil(
                () -> ContactsTest.layOut(rows).findViewById(R.id.tv_moments_badge).getVisibility() == View.GONE));
    }

    /** Bob's login token on the back end, once his app has signed in. */
    private String bobToken;

    /**
     * Alice, a friend of Bob's, signs in and publishes a text moment; Bob's app, on his phone, signs in, likes the moment and
     * comments on it.
     */
    private MainSupportActivity aliceSignsInAndBobLikesAndCommentsOnHerMoment() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        AppDriver.signedUpElsewhere("bob", "pw-bob");
        ContactsTest.befriend("alice", "pw-alice", "bob", "pw-bob");
        MainSupportActivity home = (MainSupportActivity) driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
        String momentId = publishFirstPost();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> { });
        MtcCloud.actAs(bob, () -> MtcCli.Mtc_CliApplyDevId("bob-phone"));
        assertTrue(bob.login("username", "bob", "pw-bob"));
        bobToken = bobCalls(null, "/account/token", new JSONObject().put("relation", new JSONObject()
                .put("relationType", "username").put("relationId", "bob")).put("device", new JSONObject().put("deviceId", "bob-phone")))
                .getJSONObject("data").getString("token");
        bobCalls(bobToken, "/moments/v3/like", new JSONObject().put("momentId", momentId).put("likeStatus", true).put("likeEmoji", "\uD83D\uDE00"));
        bobCalls(bobToken, "/moments/v3/postComment", new JSONObject().put("momentId", momentId).put("commentUuid", "c-1").put("commentInfo", "nice one"));
        return home;
    }

    /** A call of Bob's app to the back end: a JSON POST, with his login token once he has one. */
    private static JSONObject bobCalls(String token, String path, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start().url() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) {
            http.setRequestProperty("Jt-Authorization", token);
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(answer.toString(), 1, answer.getInt("result"));
            return answer;
        }
    }

    private static MainSupportActivity aliceSignsIn() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "pw-alice");
        return (MainSupportActivity) driver.signIn(driver.follow(driver.launch()), "alice", "pw-alice");
    }

    /** The signed-in account publishes the text moment "first post": its id. */
    private static String publishFirstPost() throws Exception {
        return CloudSession.await(MomentManager.INSTANCE.publishMoment("Moment.Text", Collections.emptyList(), null, "first post")
                .flatMap(moment -> MomentRemote.INSTANCE.createPublishObservable(moment, null))).values().get(0).getMomentId();
    }

    /** Runs what starts a screen in the home activity and hands the started intent to it, as the system does. */
    private static void open(MainSupportActivity home, Runnable starter) {
        starter.run();
        Intent started = shadowOf(home).getNextStartedActivity();
        home.onNewIntent(started);
        AppDriver.idle();
    }

    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aFriendsMomentOfTwoPhotosOpensInTheViewerFromTheFeedAndCloses() throws Exception {
        MainSupportActivity home = aliceSignsInAndBobLikesAndCommentsOnHerMoment();
        String bob = MtcCloud.get().uidOf("username", "bob");
        JSONArray photos = new JSONArray();
        for (String name : new String[]{"beach", "party"}) {
            // Bob's phone uploads each photo to the file store, then publishes the moment.
            HttpURLConnection upload = (HttpURLConnection) new URL(BackendServer.start().url() + "/files/" + bob + "/" + name + ".png").openConnection();
            upload.setRequestMethod("PUT");
            upload.setDoOutput(true);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, upload.getOutputStream());
            assertEquals(200, upload.getResponseCode());
            photos.put(new JSONObject().put("fileUrl", "files/" + bob + "/" + name + ".png").put("fileWidth", 40).put("fileHeight", 30));
        }
        bobCalls(bobToken, "/moments/v3/publish", new JSONObject().put("momentUuid", "m-bob").put("momentType", "Moment.Photo").put("fileList", photos));

        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(MainSupportActivity.tabDiscover);
        AppDriver.idle();
        RecyclerView rows = find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class).requireView().findViewById(R.id.recycler_view);
        ContactsTest.clickRow(ContactsTest.layOut(rows), home.getString(R.string.moments));
        MomentListSupportFragment list = find(home.getSupportFragmentManager(), MomentListSupportFragment.class);
        ViewGroup[] grid = new ViewGroup[1];
        assertTrue("the feed shows bob's two photos", AppDriver.idleUntil(() -> (grid[0] = ContactsTest.layOut(findRecycler(list.requireView()))
                .findViewById(R.id.photosView)) != null && grid[0].getChildCount() == 2));
        grid[0].getChildAt(0).performClick();
        AppDriver.idle();

        View viewer = list.getChildFragmentManager().findFragmentByTag("image_viewer").requireView();
        ImageView photo = viewer.findViewById(R.id.Mc);
        assertTrue("the viewer shows the photo and its indicator", AppDriver.idleUntil(() -> photo.getDrawable() != null
                && AppDriver.hasRoom(photo) && AppDriver.hasRoom(viewer.findViewById(R.id.clvi_indicator))));
        photo.performClick();
        assertTrue("a tap on the photo closes the viewer", AppDriver.idleUntil(() -> list.getChildFragmentManager().findFragmentByTag("image_viewer") == null));
    }

    @Test
    public void aPickedPhotoOpensItsPreviewWhichTheArrowCloses() throws Exception {
        MainSupportActivity home = aliceSignsIn();
        open(home, () -> NavigationUtilsKt.launchMainFragment(home, MomentPublishSupportFragment.class,
                MomentPublishSupportFragment.Companion.createArguments(null, null, null)));
        View screen = find(home.getSupportFragmentManager(), MomentPublishSupportFragment.class).requireView();
        screen.findViewById(R.id.btnAddBackground).performClick();
        AppDriver.idle();
        // The picker hands back the two photos picked there
        ArrayList<MediaFile> photos = new ArrayList<>();
        for (String name : new String[]{"beach.jpg", "dunes.jpg"}) {
            MediaFile photo = new MediaFile();
            photo.data = new File(home.getCacheDir(), name).getPath();
            try (FileOutputStream out = new FileOutputStream(photo.data)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photo.mimeType = "image/jpeg";
            photos.add(photo);
        }
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("out_media_list", photos));
        AppDriver.idle();

        ((ViewGroup) screen.findViewById(R.id.nineGridView)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View preview = find(home.getSupportFragmentManager(), ToolbarController.ViewerFragment.class).requireView();
        ImageView shown = preview.findViewById(R.id.photo_view);
        assertTrue("the preview shows the photo", AppDriver.idleUntil(() -> shown.getDrawable() != null) && AppDriver.hasRoom(shown));
        Toolbar arrow = preview.findViewById(R.id.toolbar);
        assertTrue("the arrow shows", AppDriver.hasRoom(arrow.getChildAt(0)) && ((ImageButton) arrow.getChildAt(0)).getDrawable() != null);
        arrow.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the arrow closes the preview", find(home.getSupportFragmentManager(), ToolbarController.ViewerFragment.class));
    }

    @Test
    public void textSharedIntoADraftWithAPhotoLeavesNoStalePhotoInTheGrid() throws Exception {
        MainSupportActivity home = aliceSignsIn();
        open(home, () -> NavigationUtilsKt.launchMainFragment(home, MomentPublishSupportFragment.class,
                MomentPublishSupportFragment.Companion.createArguments(null, null, null)));
        View screen = find(home.getSupportFragmentManager(), MomentPublishSupportFragment.class).requireView();
        screen.findViewById(R.id.btnAddBackground).performClick();
        AppDriver.idle();
        MediaFile photo = new MediaFile();
        photo.data = new File(home.getCacheDir(), "beach.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(photo.data)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo.mimeType = "image/jpeg";
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("out_media_list", new ArrayList<>(Collections.singletonList(photo))));
        AppDriver.idle();
        ViewGroup grid = screen.findViewById(R.id.nineGridView);
        assertTrue(grid.isShown() && grid.getChildCount() == 1);

        // A text shared to moments while this draft is open replaces the draft's text and media
        open(home, () -> NavigationUtilsKt.launchMainFragment(home, MomentPublishSupportFragment.class,
                MomentPublishSupportFragment.Companion.createArguments("look at this", null, null)));
        assertEquals("look at this", ((EditText) screen.findViewById(R.id.etContent)).getText().toString());
        assertFalse("the replaced photo no longer shows to be tapped", grid.isShown());
    }

    @Test
    public void aWidePhotoPageReboundBeforeItsDownloadEndsKeepsTheNewPhoto() throws Exception {
        // The first photo's download is held until the second photo has shown on the same page.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            try {
                if (name.equals("first")) {
                    release.await();
                }
                byte[] body = name.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception ignored) {
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LifecycleFragment host = new LifecycleFragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, null).commitNow();
        List<MomentMedia> photos = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            MomentMedia photo = new MomentMedia() {
                @Override
                public int getMediaType() {
                    return 2;
                }
            };
            photo.path = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
            photos.add(photo);
        }
        MomentMediaViewer viewer = new MomentMediaViewer(host, photos, new View(activity), 0, false,
                new JTMomentOverlayView(activity), null, null, null);
        Method create = MomentMediaViewer.class.getDeclaredMethod("createItemView", Context.class, int.class);
        Method bind = MomentMediaViewer.class.getDeclaredMethod("bindItem", View.class, MomentMedia.class);
        create.setAccessible(true);
        bind.setAccessible(true);
        View page = (View) create.invoke(viewer, activity, 2);
        Field shown = SubsamplingScaleImageView.class.getDeclaredField("uri");
        shown.setAccessible(true);
        SubsamplingScaleImageView image = page.findViewById(R.id.Ye);
        Supplier<String> picture = () -> {
            try {
                return new String(Files.readAllBytes(new File(((Uri) shown.get(image)).getPath()).toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        };

        // A quick swipe: the page is bound to the first photo and, while it downloads, to the second.
        bind.invoke(viewer, page, photos.get(0));
        bind.invoke(viewer, page, photos.get(1));
        assertTrue("the second photo shows", AppDriver.idleUntil(() -> "second".equals(picture.get())));
        release.countDown();
        for (int i = 0; i < 40; i++) {
            AppDriver.idle();
            Thread.sleep(50);
        }
        server.stop(0);
        assertEquals("the first photo's late download leaves the page alone", "second", picture.get());
    }

    @Test
    public void theCommentFieldsEmojiButtonOpensThePanelAndATappedEmojiGoesIntoTheField() throws Exception {
        MainSupportActivity home = aliceSignsIn();
        String momentId = publishFirstPost();
        open(home, () -> NavigationUtils.openMomentScreen(home, momentId, false, null));
        View keyboard = find(home.getSupportFragmentManager(), MomentPickerFragment.class).requireView().findViewById(R.id.keyboard);
        EditText field = keyboard.findViewById(R.id.keyboardInput);

        keyboard.findViewById(R.id.keyboardEmojiButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pages = keyboard.findViewById(R.id.emojiViewPager);
        int[] fieldAt = new int[2];
        int[] panelAt = new int[2];
        field.getLocationInWindow(fieldAt);
        pages.getLocationInWindow(panelAt);
        assertTrue("the panel opens below the field", pages.getChildCount() > 0 && AppDriver.hasRoom(field) && AppDriver.hasRoom(pages) && panelAt[1] >= fieldAt[1] + field.getHeight());
        ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("the emoji is in the field", "\uD83D\uDE00", field.getText().toString());
        keyboard.findViewById(R.id.emojiDeleteButton).performClick();
        assertEquals("delete removes it", "", field.getText().toString());
    }
}
