/*
 * Shows the ringtone list for the type passed in the arguments, previews predefined tones through
 * a RingtonePlayer, and opens the system ringtone picker (request code 1) or the document picker
 * (request code 2) for the adapter's two special rows. Picker results come back in
 * onActivityResult, which updates the matching adapter row and selection. Each resulting choice is
 * handed to the hosting RingtonesActivity, which the code casts to, and the options menu is then
 * invalidated. Any playing preview is stopped when the fragment pauses.
 */
package app.ringtone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.audio2.RingtonePlayer;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.MessageUtils;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.settings.RingtonesActivity;

public class RingtonePickerFragment extends BaseTrackFragment implements RingtoneAdapter.SelectionListener {

    /**
     * Created in onViewCreated. The selection and result callbacks use it, so they rely on the
     * view having been created.
     */
    public RingtoneAdapter adapter;

    public int pickerType;

    public final RingtonePlayer ringtonePlayer = new RingtonePlayer();

    @Override
    public int getLayoutId() {
        return ResourceIds2.ringtonesFragmentLayout;
    }

    @Nullable
    @Override
    public String getTrackFrom() {
        return "ringtones";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Stays null on a missing URI or an unknown request code. In that case the activity is
            // not updated.
            Ringtone picked = null;

            if (requestCode == 1) {
                // from ringtone picker
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    picked = adapter.setPickedUri(uri, 2);
                    adapter.setSelectedIndex(adapter.getRingtonePickerIndex());
                }
            } else if (requestCode == 2) {
                Uri uri = data.getData();

                if (uri != null) {
                    // Keeps read access to the document after the result. This works for URIs
                    // obtained through ACTION_OPEN_DOCUMENT, which openDocumentPicker uses.
                    requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    picked = adapter.setPickedUri(uri, 4);
                    adapter.setSelectedIndex(adapter.getFilePickerIndex());
                }
            }

            if (picked != null) {
                ((RingtonesActivity) requireActivity()).setRingtone(pickerType, picked);
                requireActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview so it does not keep playing while the fragment is paused.
        ringtonePlayer.stop(requireContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = requireArguments();

        pickerType = arguments.getInt("extra_ringtone_type", RingtonesActivity.callRingtoneType);

        adapter = new RingtoneAdapter(requireContext(), pickerType, this);

        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
    }

    public final void playPreview(int index) {
        Ringtone ringtone = adapter.getItem(index);
        ringtonePlayer.playRingtone(getActivity(), ringtone.getUri(), false, 2);
    }

    public final void openDocumentPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // CATEGORY_OPENABLE limits results to documents that can be opened as streams, and the
        // MIME filter allows any audio type.
        intent.setType("audio/*");
        try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            MessageUtils.showErrorMessage(StringIds.activityNotFound);
        }
    }

    public final void openRingtonePicker(int type, Ringtone ringtone) {
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

            // The picker shows a default entry and hides the silent entry. The existing URI
            // preselects the current choice, and an empty URI passes null so nothing is
            // preselected.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            if (type == RingtonesActivity.messageRingtoneType) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            String uri = ringtone.getUri();
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(uri) ? null : Uri.parse(uri));

            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            MessageUtils.showErrorMessage(StringIds.activityNotFound);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // from system ringtone picker
        if (position == adapter.getRingtonePickerIndex()) {
            openRingtonePicker(pickerType, adapter.getItem(position));
            return;
        }

        // from document picker
        if (position == adapter.getFilePickerIndex()) {
            openDocumentPicker();
            return;
        }

        // from predefined ringtones list
        // if the selected ringtone is already playing, stop it
        if (position == adapter.getSelectedIndex()) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop(requireContext());
            } else {
                playPreview(position);
            }
        } else {
            ringtonePlayer.stop(requireContext());
            playPreview(position);
        }

        adapter.setSelectedIndex(position);
        // Passes null when the selection has returned to its initial index. For example, starting
        // at 3, tapping 5 and then 3 sends null, so the activity sees no change.
        Ringtone ringtone = adapter.isSelectionUnchanged() ? null : adapter.getSelectedItem();
        ((RingtonesActivity) requireActivity()).setRingtone(pickerType, ringtone);
        requireActivity().invalidateOptionsMenu();
    }
}
