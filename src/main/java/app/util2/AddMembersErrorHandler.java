/*
 * Recovers from a failed add-members request: it is applied to the thrown error and returns an
 * Observable that either shows a confirm dialog and then re-emits that error, or retries the add
 * with only the people the server gave no rule for. The first value is a holder of (activity used
 * as context, a String passed on to GroupMemberOps.addGroupMembers, requested Person list), and
 * the second value is the group type string. On the retry path the group flows through zipped
 * TripleHolders: refused people are logged, org-invite people are converted to ServerMembers and
 * invited, and the stream ends with the ServerGroup.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.dialog2.ConfirmDialog;
import app.errors.ErrorCodeException;
import app.group.MessageSender;
import app.res.PluralIds;
import app.res.StringIds;
import app.system.MtcDelegate;

import account.KeyValuePair;
import account.TripleHolder;

import collections.ArrayUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddMembersErrorHandler extends KeyValuePair {

    /**
     * When true the retry path is taken even if the server returned a rule for every remaining
     * member, so the dialog-only endings below it are skipped.
     */
    public final boolean checkAll;
    /**
     * Passed unchanged to GroupMemberOps.addGroupMembers on the retry.
     */
    public final boolean inviteOnly;

    public AddMembersErrorHandler(@NonNull TripleHolder data, String relationshipMaintain, boolean checkAll, boolean inviteOnly) {
        super(data, relationshipMaintain);
        this.checkAll = checkAll;
        this.inviteOnly = inviteOnly;
    }

    /**
     * Zip combiners that drop the dialog result and keep the error, so the flatMap after them can
     * re-emit the original throwable once the user has answered; the three differ only by name.
     */
    public static Throwable keepErrorOnConfirm(Boolean result, Throwable throwable) {
        return throwable;
    }

    public static Throwable keepErrorOnNegative(Boolean result, Throwable throwable) {
        return throwable;
    }

    public static Throwable keepErrorOnDismiss(Boolean result, Throwable throwable) {
        return throwable;
    }
    
    /**
     * Rebuilds a (context, group, members) holder from the (group, (context, refused)) pair made
     * in handleAddFailure, putting the given list in as members.
     */
    public static TripleHolder withMembers(TripleHolder data, List<Person> members) {
        return new TripleHolder((Context) ((TripleHolder) data.getSecond()).getFirst(), (ServerGroup) data.getFirst(), members);
    }
    
    /**
     * Expects the (group, (context, refused people)) pair; when the refused list is non-empty it
     * sends a fire-and-forget group log tagged GroupAddRefusedStranger, with those people as
     * ServerMembers and the group type.
     */
    private void notifyRefusedStrangers(TripleHolder data) {
        if (!((List) ((TripleHolder) data.getSecond()).getSecond()).isEmpty()) {
            ServerGroup serverGroup = (ServerGroup) data.getFirst();
            Context context = (Context) ((TripleHolder) data.getSecond()).getFirst();
            List<Person> people = (List<Person>) ((TripleHolder) data.getSecond()).getSecond();
            String groupType = (String) getSecond();
            MessageSender.sendAndForget(GroupCallLogFactory.groupMembersLog(context, serverGroup.getGroupId(), serverGroup.getName(), groupType, (List<ServerMember>) toServerMembers(new TripleHolder(context, serverGroup, people)).getThird(), "GroupAddRefusedStranger"));
        }
    }

    @Override
    public Object apply(Object o) {
        // The incoming object must be a Throwable; any other type fails the cast.
        return handleAddFailure((Throwable) o);
    }

    public ObservableSource handleAddFailure(Throwable throwable) {
        // Only the exact string family switches the dialog titles to the family wording.
        boolean isFamily = "family".equals(getSecond());

        // Each early dialog here zips its first result with the single-item throwable and
        // flat-maps to Observable.error, so the user's answer turns into the original error.
        if (!MtcDelegate.isNetAvailable()) {
            // 没网络
            return new ConfirmDialog.Builder((FragmentActivity) ((TripleHolder) getFirst()).getFirst())
                    .setTitle(((Context) ((TripleHolder) getFirst()).getFirst()).getString(isFamily ? StringIds.family_add_member_failed : StringIds.group_add_member_failed))
                    .setMessage(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.network_unavailable))
                    .setConfirmText(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.ok))
                    .build()
                    .observe()
                    .zipWith(Observable.just(throwable), (result, error) -> keepErrorOnDismiss(result, error))
                    .flatMap(error -> Observable.error(error));
        }

        //服务器err message可能会空
        if (throwable.getMessage() == null) {
            // Without a message there are no rules to parse, so only the failure title is shown.
            return new ConfirmDialog.Builder((FragmentActivity) ((TripleHolder) getFirst()).getFirst())
                    .setTitle(((Context) ((TripleHolder) getFirst()).getFirst()).getString(isFamily ? StringIds.family_add_member_failed : StringIds.group_add_member_failed))
                    .setConfirmText(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.ok))
                    .build()
                    .observe()
                    .zipWith(Observable.just(throwable), (result, error) -> keepErrorOnNegative(result, error))
                    .flatMap(error -> Observable.error(error));
        }

        // Only ErrorCodeException messages are parsed as per-user rules.
        if (!(throwable instanceof ErrorCodeException)) {
            return new ConfirmDialog.Builder((FragmentActivity) ((TripleHolder) getFirst()).getFirst())
                    .setTitle(((Context) ((TripleHolder) getFirst()).getFirst()).getString(isFamily ? StringIds.family_add_member_failed : StringIds.group_add_member_failed))
                    .setConfirmText(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.ok))
                    .build()
                    .observe()
                    .zipWith(Observable.just(throwable), (result, error) -> keepErrorOnNegative(result, error))
                    .flatMap(error -> Observable.error(error));
        }

        // With no requested people there is nobody to match rules against or to retry with.
        if (((TripleHolder) getFirst()).getThird() == null || ((List) ((TripleHolder) getFirst()).getThird()).isEmpty()) {
            return new ConfirmDialog.Builder((FragmentActivity) ((TripleHolder) getFirst()).getFirst())
                    .setTitle(((Context) ((TripleHolder) getFirst()).getFirst()).getString(isFamily ? StringIds.family_add_member_failed : StringIds.group_add_member_failed))
                    .setConfirmText(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.ok))
                    .build()
                    .observe()
                    .zipWith(Observable.just(throwable), (result, error) -> keepErrorOnNegative(result, error))
                    .flatMap(error -> Observable.error(error));
        }

        // Each parsed rule carries a user id and a permission string that the loops below match
        // against the requested people.
        List<ListUtils.ContactRule> contactRules = ListUtils.parseUserRules(throwable.getMessage());
        //需要过滤的用户
        ArrayList<Person> filterMembers = new ArrayList<>();
        //需要关系建立的用户
        ArrayList<Person> inviteMembers = new ArrayList<>();
        //发送邀请给新用户
        ArrayList<Person> newMembers = new ArrayList<>((Collection<Person>) ((TripleHolder) getFirst()).getThird());
        //被邀请人
        ArrayList<Person> members = new ArrayList<>((Collection<Person>) ((TripleHolder) getFirst()).getThird());
        // Only the first entry equal to the signed-in user's id is dropped, and only from members;
        // newMembers keeps it unless a rule matches it.
        for (Person person : (List<Person>) ((TripleHolder) getFirst()).getThird()) {
            if (TextUtils.equals(JTProfileManager.getInstance().getUserId(), person.getUid())) {
                // 邀请名单中包含了自己
                // 被邀请人名单去除自己
                members.remove(person);
                break;
            }
        }

        // Every person with a matching rule leaves newMembers; stranger_forbid and
        // block_by_blacklist go to filterMembers, require_org_invite goes to inviteMembers, and
        // any other permission is dropped from both. A person matching two rules can be added
        // twice to one list.
        for (Person person : members) {
            for (ListUtils.ContactRule contactRule : contactRules) {
                if (person.getUid().equals(contactRule.getId())) {
                    newMembers.remove(person);
                    if ("stranger_forbid".equals(contactRule.getPermission()) || "block_by_blacklist".equals(contactRule.getPermission())) {
                        filterMembers.add(person);
                    } else if ("require_org_invite".equals(contactRule.getPermission())) {
                        inviteMembers.add(person);
                    }
                }
            }
        }

        // Retries when checkAll is set or the rule count differs from members. Example: members A,
        // B, C with rules A stranger_forbid and B require_org_invite give 2 ≠ 3, so C is re-added,
        // A is logged as refused and B is invited. Requesting self plus A with one rule for A
        // gives 1 = 1 once self is removed, so there is no retry.
        if (checkAll || contactRules.size() != members.size()) {
            // The add result is zipped with (context, refused) into (group, (context, refused)),
            // then logged, rebuilt with the invite list, converted to ServerMembers and invited,
            // ending with the group.
            return GroupMemberOps.addGroupMembers((Context) ((TripleHolder) getFirst()).getFirst(), (String) ((TripleHolder) getFirst()).getSecond(), (String) getSecond(), newMembers, inviteOnly)
                    .zipWith(Observable.just(new TripleHolder((Context) ((TripleHolder) getFirst()).getFirst(), filterMembers)), (group, refused) -> new TripleHolder(group, refused))
                    .doOnNext(data -> notifyRefusedStrangers(data))
                    .zipWith(Observable.just(inviteMembers), (data, invitees) -> withMembers(data, (List) invitees))
                    .map(data -> toServerMembers(data))
                    .flatMap(data -> addMembers(data));
        }

        // Reached only when every member has a rule; any org-invite case takes precedence over the
        // refused list and ends in ErrorCodeException -154 after the dialog.
        if (!inviteMembers.isEmpty()) {
            // 有组织成员需要建立关系
            return new ConfirmDialog.Builder((FragmentActivity) ((TripleHolder) getFirst()).getFirst())
                    .setTitle(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.org_invite_required))
                    .setConfirmText(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.ok))
                    .build()
                    .observe()
                    .flatMap(result -> failWithServerCode(result));
        }

        StringBuilder message = new StringBuilder();
        StringBuilder title = new StringBuilder();
        if (!filterMembers.isEmpty()) {
            // Builds a comma-separated name list: Ann and Bo give "Ann, Bo", with no trailing
            // separator.
            for (int i = 0; i < filterMembers.size(); i++) {
                Person member = filterMembers.get(i);
                String dis = member.getDisplayName();
                title.append(dis);
                title.append(i < filterMembers.size() - 1 ? ", " : "");
            }

            // The refused count picks the plural form and the joined names fill its format
            // argument; with no refused people the dialog message stays empty.
            message.append(((Context) ((TripleHolder) getFirst()).getFirst()).getResources().getQuantityString(PluralIds.members_refused, filterMembers.size(), title));
        }

        // Last fallback: show the refused names, then re-emit the original error.
        return new ConfirmDialog.Builder((FragmentActivity) ((TripleHolder) getFirst()).getFirst())
                .setTitle(((Context) ((TripleHolder) getFirst()).getFirst()).getString(isFamily ? StringIds.family_add_member_failed : StringIds.group_add_member_failed))
                .setMessage(message.toString())
                .setConfirmText(((Context) ((TripleHolder) getFirst()).getFirst()).getString(StringIds.ok))
                .build()
                .observe()
                .zipWith(Observable.just(throwable), (result, error) -> keepErrorOnConfirm(result, error))
                .flatMap(error -> Observable.error(error));
    }

    /**
     * Ignores the dialog result and fails with code -154.
     */
    public static ObservableSource failWithServerCode(Boolean result) {
        return Observable.error(new ErrorCodeException(-154));
    }

    /**
     * Ignores the invite result and passes on the group from the (context, group, members) holder.
     */
    public static ServerGroup extractGroup(Boolean result, TripleHolder holder) {
        return (ServerGroup) holder.getSecond();
    }

    /**
     * A null third value, which toServerMembers gives for no invitees, skips the invite call and
     * emits the group directly.
     */
    public static ObservableSource addMembers(TripleHolder data) {
        if (data.getThird() == null) {
            return Observable.just((ServerGroup) data.getSecond());
        }
        return GroupMemberOps.inviteGroupMembers((Context) data.getFirst(), ((ServerGroup) data.getSecond()).getGroupId(), (List) data.getThird())
                .zipWith(Observable.just(data), (result, holder) -> extractGroup(result, holder));
    }

    /**
     * Maps each Person to a ServerMember with its uid, display name and relation type 259; a null
     * or empty list becomes null so addMembers can skip the invite.
     */
    public static TripleHolder toServerMembers(TripleHolder data) {
        List<Person> members = (List<Person>) data.getThird();
        if (members == null || members.isEmpty()) {
            return new TripleHolder((Context) data.getFirst(), (ServerGroup) data.getSecond(), null);
        }
        List<ServerMember> serverMembers = ArrayUtils.toMutableList(new ServerMember[0]);
        for (Person person : members) {
            ServerMember serverMember = new ServerMember();
            serverMember.setUid(person.getUid());
            serverMember.setName(person.getDisplayName());
            serverMember.setRelationType(259);
            serverMembers.add(serverMember);
        }
        return new TripleHolder((Context) data.getFirst(), (ServerGroup) data.getSecond(), serverMembers);
    }
}
