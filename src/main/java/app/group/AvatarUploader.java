/*
 * Uploads a local image as the user's avatar and records the resulting url in the profile. The
 * returned stream runs these steps in order: upload the file with OssUploader and keep only its
 * last emission, turn that response into an encrypted uri, cache that uri against the local path,
 * wrap it in a ServerFriend, then save it as the profile's HD avatar url. Nothing runs until the
 * caller subscribes.
 */
package app.group;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.db.ROFileUrl;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.image.EncryptedUriCache;

import account.ValuePair;
import account.NetworkTransformers;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;

import app.oss.OssUploader;
import app.oss.OssResponse;

import app.net.request.UrlRequests;

/**
 * Uploads an avatar image and stores the new avatar url in the profile.
 */
public abstract class AvatarUploader {

    /** The same as uploadAvatar. */
    public static Observable upload(String avatarPath) {
        return uploadAvatar(avatarPath);
    }

    public static Observable<ServerFriend> uploadAvatar(final String avatarPath) {
        ROFileUrl fileUrl = new ROFileUrl();
        // The uploader is given a file uri string built from the plain filesystem path, not the
        // path itself.
        fileUrl.setLocalUriString(Uri.fromFile(new File(avatarPath)).toString());

        // takeLast(1) lets only the final emission of the upload stream reach the mapping steps,
        // so the cache and the profile are written once per upload.
        return OssUploader.INSTANCE.upload("avatar", fileUrl, null, "jpg")
                .takeLast(1)
                .map(AvatarUploader::resolveAvatarPath)
                .doOnNext(new ValuePair(avatarPath) {
                    @Override
                    public void accept(Object s) {
                        // getFirst() returns the avatarPath captured by the ValuePair, so the new
                        // encrypted uri is mapped back to the local file it came from.
                        EncryptedUriCache.putFilePath((String) s, (String) getFirst());
                    }
                })
                .map(s -> createFriend((String) s))
                .doOnNext(f -> saveFriend((ServerFriend) f))
                .compose(NetworkTransformers.trackCall("uploadAvatar"));
    }

    public static String resolveAvatarPath(OssResponse response) {
        return EncryptedUriCache.toEncryptedUri(response.getUri());
    }

    public static ServerFriend createFriend(String avatarPath) {
        ServerFriend friend = new ServerFriend();
        friend.withAvatarUrl(avatarPath);
        return friend;
    }

    public static void saveFriend(ServerFriend serverFriend) {
        JTProfileManager server = JTProfileManager.getInstance();
        // 清除旧的头像
        String avatarUrl = server.getHdAvatarUrl();
        // The old url is removed only when it is non-empty and not an encrypted uri. Errors from
        // the removal become false, so this fire-and-forget subscribe does not fail the upload.
        if (!TextUtils.isEmpty(avatarUrl) && !EncryptedUriCache.isEncryptedUri(avatarUrl)) {
            UrlRequests.Companion.removeByUrl(server.getHdAvatarUrl()).onErrorReturnItem(false).subscribe();
        }
        // 保存新的avatar
        String avatarUrlNew = serverFriend.getAvatarUrl();
        // This overwrites the value read above, so the old url has to be read and cleared before
        // this line.
        server.setHdAvatarUrl(avatarUrlNew);
    }
}
