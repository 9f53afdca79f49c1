package app.ringtone;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.audio2.RingtonePlayer;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.ViewIds;
import app.system.AppUtils;

import com.zenrimex.cyvabex.ResourceUriKt;
import com.zenrimex.cyvabex.settings.RingtonesActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter for a list of selectable ringtones.
 * <p>
 * This adapter is responsible for displaying a list of ringtones (either call or notification type),
 * including predefined ringtones, a custom ringtone picker option, and a file picker option.
 * It notifies a {@link SelectionListener} when an item is clicked.
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {

    /**
     * The context, used to load ringtone resources and settings.
     */
    public final Context context;

    /**
     * The type of ringtones to display (e.g., call ringtone or notification ringtone).
     */
    public final int ringtoneType;

    /**
     * A callback to notify when an item is selected.
     */
    public final SelectionListener listener;

    /**
     * The list of ringtones currently displayed in the adapter.
     * This includes predefined ringtones, the ringtone picker option, and the file picker option.
     */
    public final List<Ringtone> items = new ArrayList<>();

    /**
     * The currently selected index in the list of items.
     */
    public int selectedIndex = -1;

    /**
     * The index of the selection when the adapter was initialized.
     */
    public int initialIndex = -1;

    /**
     * The index of the "select from system ringtone picker" option.
     */
    public int ringtonePickerIndex = -1;

    /**
     * The index of the "select from file picker" option.
     */
    public int filePickerIndex = -1;

    /**
     * Constructor for {@link RingtoneAdapter}.
     *
     * @param context       The context.
     * @param ringtoneType  The type of ringtones to display (e.g., call or notification).
     * @param listener      A callback to notify when an item is selected.
     */
    public RingtoneAdapter(
            @NonNull Context context,
            int ringtoneType,
            @NonNull SelectionListener listener
    ) {
        this.context = context;
        this.ringtoneType = ringtoneType;
        this.listener = listener;
        loadItems();
    }

    /**
     * Layout: predefined ringtones, then the system-picker item, then the file-picker item as the
     * last row. It appends without clearing, so a second call would duplicate rows.
     */
    public final void loadItems() {
        // add predefined ringtones
        items.addAll(
                ringtoneType == RingtonesActivity.messageRingtoneType
                        ? RingtonePlayer.getMessageRingtones(context)
                        : RingtonePlayer.getCallRingtones(context)
        );

        String currentUri = RingtonePlayer.getRingtoneUri(context, ringtoneType);

        // locate the selected index
        for (int i = 0; i < items.size(); i++) {
            Ringtone ringtone = items.get(i);
            // Matches by exact URI string. If nothing matches and neither picker branch applies,
            // selectedIndex stays -1.
            if (TextUtils.equals(ringtone.getUri(), currentUri)) {
                selectedIndex = i;
                break;
            }
        }

        // Taken before the picker rows are appended. With 5 predefined ringtones, the system
        // picker is at 5 and the file picker at 6.
        ringtonePickerIndex = items.size();
        filePickerIndex = ringtonePickerIndex + 1;

        // add system ringtone picker; flag 2 marks the system picker item, 4 the file picker item
        int flags = 1;
        String uri = RingtonePlayer.getRingtoneUri(context, ringtoneType);
        if (!ResourceUriKt.isAndroidResourceUri(uri)) {
            String defaultUri = (ringtoneType == RingtonesActivity.messageRingtoneType
                    ? Settings.System.DEFAULT_NOTIFICATION_URI
                    : Settings.System.DEFAULT_RINGTONE_URI).toString();
            // Internal media-store URIs and the system default URI come from the system picker.
            // Any other non-resource URI is treated as a picked file.
            flags = uri.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()) || defaultUri.equals(uri)
                    ? 2 : 4;
        }

        if (AppUtils.hasFlag(flags, 2)) {
            // Overrides any predefined match, so the picker row holding the current URI shows as
            // selected.
            selectedIndex = ringtonePickerIndex;
            items.add(
                    new Ringtone(
                            2,
                            currentUri,
                            StringIds.ringtonePickerTitle,
                            RingtonePlayer.getRingtoneTitle(context, Uri.parse(uri), flags)
                    )
            );
        } else {
            items.add(new Ringtone(2, "", StringIds.ringtonePickerTitle));
        }

        if (AppUtils.hasFlag(flags, 4)) {
            selectedIndex = filePickerIndex;
            items.add(
                new Ringtone(
                        4,
                        currentUri,
                        StringIds.filePickerTitle,
                        RingtonePlayer.getRingtoneTitle(context, Uri.parse(uri), flags)
                )
            );
        } else {
            items.add(new Ringtone(4, "", StringIds.filePickerTitle));
        }

        // Snapshot compared by isSelectionUnchanged.
        initialIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isSelectionUnchanged() {
        return initialIndex == selectedIndex;
    }

    public Ringtone getSelectedItem() {
        // Precondition: selectedIndex must be a valid row; -1 makes ArrayList.get throw.
        return items.get(selectedIndex);
    }

    public int getRingtonePickerIndex() {
        return ringtonePickerIndex;
    }

    public int getFilePickerIndex() {
        return filePickerIndex;
    }

    public Ringtone getItem(int index) {
        return items.get(index);
    }

    @NonNull
    @Override
    public RingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(ResourceIds2.ringtoneItemLayout, parent, false);
        return new RingtoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RingtoneViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindItem(RingtoneViewHolder holder, int position) {
        Ringtone ringtone = items.get(position);
        holder.titleView.setText(ringtone.getTitleResId());
        holder.subtitleView.setText(ringtone.getSubTitle());
        holder.subtitleView.setVisibility(TextUtils.isEmpty(ringtone.getSubTitle()) ? View.GONE : View.VISIBLE);
        // Bits 32, 64 and 8 of the item flag toggle the end badge, the start badge and the icon.
        holder.endBadgeView.setVisibility(AppUtils.hasFlag(ringtone.getFlag(), 32) ? View.VISIBLE : View.GONE);
        holder.startBadgeView.setVisibility(AppUtils.hasFlag(ringtone.getFlag(), 64) ? View.VISIBLE : View.GONE);
        holder.iconView.setVisibility(AppUtils.hasFlag(ringtone.getFlag(), 8) ? View.VISIBLE : View.GONE);
        holder.radioButton.setChecked(position == selectedIndex);

        // The bound position stays valid because rows are only appended during loading and never
        // reordered.
        holder.itemView.setOnClickListener(view -> listener.onItemSelected(position));
    }

    public void setSelectedIndex(int index) {
        int previousSelectedIndex = this.selectedIndex;
        selectedIndex = index;

        // A picker row is redrawn even when reselected, so a subtitle changed by setPickedUri
        // becomes visible.
        if (index != previousSelectedIndex) {
            notifyItemChanged(previousSelectedIndex);
            notifyItemChanged(index);
        } else if (index == ringtonePickerIndex || index == filePickerIndex) {
            notifyItemChanged(index);
        }
    }

    /**
     * Sets a picked URI for a ringtone.
     * <p>
     * When a URI is selected from the ringtone picker or a file picker, this method updates the
     * corresponding item in the adapter's data set. The method locates the appropriate item based
     * on the type of ringtone (from the system ringtone picker or file picker) and updates its
     * URI and subtitle.
     *
     * @param pickedUri The URI of the selected ringtone.
     * @param flag      The flag of the item to update (2 for the system ringtone picker item, otherwise the file picker item).
     * @return The updated {@link Ringtone} object.
     */
    public Ringtone setPickedUri(Uri pickedUri, int flag) {
        // Mutates the row in place without notifying; the caller's setSelectedIndex triggers the
        // redraw.
        Ringtone ringtone = AppUtils.hasFlag(flag, 2)
                ? items.get(ringtonePickerIndex) : items.get(filePickerIndex);
        ringtone.setUri(pickedUri.toString());
        String title = RingtonePlayer.getRingtoneTitle(context, pickedUri, flag);
        ringtone.setSubTitle(title);

        return ringtone;
    }

    /**
     * A listener interface for handling user selection in the adapter.
     */
    public interface SelectionListener {
        void onItemSelected(int position);
    }

    /**
     * A {@link RecyclerView.ViewHolder} implementation for ringtone items in the adapter.
     * Holds references to the UI components of a single ringtone item.
     */
    public static class RingtoneViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public TextView endBadgeView;
        public TextView startBadgeView;
        public RadioButton radioButton;
        public ImageView iconView;

        /**
         * Constructor for the view holder.
         *
         * @param itemView The root view of the ringtone item layout.
         */
        public RingtoneViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.title);
            subtitleView = itemView.findViewById(ViewIds.subtitle);
            endBadgeView = itemView.findViewById(ViewIds.endBadge);
            startBadgeView = itemView.findViewById(ViewIds.startBadge);
            radioButton = itemView.findViewById(ViewIds.radioButton);
            iconView = itemView.findViewById(ViewIds.icon);
        }
    }
}
