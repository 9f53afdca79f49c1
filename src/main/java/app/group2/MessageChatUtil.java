package app.group2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.message.RealmRunnable;
import app.message.WorkerExecutors;

import io.realm.Realm;
import io.realm.RealmResults;

import app.util2.FileUtils;
import app.util2.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public abstract class MessageChatUtil {

    /**
     * Returns at once, and the work runs later on WorkerExecutors. execute receives a Realm and
     * the MessageChat built here, so callers cannot tell when the row is written.
     */
    public static void saveMessageChat(final Context context, String uid, String background) {
        MessageChat messageChat = new MessageChat();
        messageChat.setUid(uid);
        messageChat.setBackground(background);
        WorkerExecutors.execute(new RealmRunnable<MessageChat>(messageChat) {
            @Override
            public void execute(Realm realm, MessageChat messageChat) {
                save(realm, messageChat);
            }

            public void save(Realm realm, MessageChat messageChat) {
                String messageChatBackground = messageChat.getBackground();

                if (messageChatBackground.startsWith("file://")) {
                    // The target path comes from MediaUtils for the source path. If a file already
                    // exists there, the copy is skipped and that file is reused as the stored
                    // background.
                    File bgFile = new File(MediaUtils.getBackgroundFilePath(context, Uri.parse(messageChatBackground).getPath()));
                    messageChatBackground = Uri.fromFile(bgFile).toString();
                    try {
                        if (!bgFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            bgFile.createNewFile();
                            FileUtils.copyFile(new File(Uri.parse(messageChat.getBackground()).getPath()), bgFile);
                        }
                        messageChat.setBackground(messageChatBackground);
                    } catch (IOException e) {
                        // keep the original background if the copy fails
                        //noinspection ResultOfMethodCallIgnored
                        bgFile.delete();
                    }
                } else if (messageChatBackground.startsWith("content://")) {
                    File bgFile = new File(MediaUtils.getBackgroundImagePath(context, Uri.parse(messageChatBackground)));
                    messageChatBackground = Uri.fromFile(bgFile).toString();
                    try {
                        if (!bgFile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            bgFile.createNewFile();
                            FileUtils.copyUriToFile(Uri.parse(messageChat.getBackground()), bgFile);
                        }
                        messageChat.setBackground(messageChatBackground);
                    } catch (IOException e) {
                        // keep the original background if the copy fails
                        //noinspection ResultOfMethodCallIgnored
                        bgFile.delete();
                    }
                }

                // Looks up the current row for this uid to decide whether anything changes.
                MessageChat existingMessageChat = realm.where(MessageChat.class)
                        .equalTo("uid", messageChat.getUid())
                        .findFirst();

                // Two cases return before any file is touched or any transaction starts. One is an
                // existing row that already holds the same background string. The other is no row
                // at all together with an empty background. In both there is nothing to write or
                // delete.
                if (existingMessageChat != null) {
                    if (TextUtils.equals(existingMessageChat.getBackground(), messageChat.getBackground())) {
                        return;
                    }
                } else if (TextUtils.isEmpty(messageChat.getBackground())) {
                    return;
                }

                // Delete the old background file if no other chat still uses it
                if (existingMessageChat != null && (existingMessageChat.getBackground().startsWith("file://") || existingMessageChat.getBackground().startsWith("content://"))) {
                    String oldPath = Uri.parse(existingMessageChat.getBackground()).getPath();
                    Objects.requireNonNull(oldPath);
                    // Only files inside the directory returned by getBackgroundDir are deleted.
                    // The count checks that no row with another uid stores the same URI. For
                    // example, two chats sharing one copied image keep the file until neither
                    // refers to it.
                    if (oldPath.startsWith(MediaUtils.getBackgroundDir(context).getAbsolutePath())) {
                        long c = realm.where(MessageChat.class)
                                .notEqualTo("uid", messageChat.getUid())
                                .equalTo("background", existingMessageChat.getBackground())
                                .count();
                        if (c == 0) {
                            //noinspection ResultOfMethodCallIgnored
                            new File(Uri.parse(existingMessageChat.getBackground()).getPath()).delete();
                        }
                    }
                }

                // Reaching this point with an empty background means existingMessageChat is
                // non-null, because the no-row case returned earlier. So an empty background
                // clears the row.
                realm.beginTransaction();
                try {
                    if (TextUtils.isEmpty(messageChat.getBackground())) {
                        existingMessageChat.deleteFromRealm();
                    } else {
                        realm.copyToRealmOrUpdate(messageChat);
                    }
                    realm.commitTransaction();
                } catch (Throwable t) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        });

    }

    /**
     * The results are tied to the given Realm and must be read on that Realm's thread.
     */
    public static RealmResults<MessageChat> queryMessageChat(Realm realm, String uid) {
        return realm.where(MessageChat.class)
                .equalTo("uid", uid)
                .findAll();
    }

}
