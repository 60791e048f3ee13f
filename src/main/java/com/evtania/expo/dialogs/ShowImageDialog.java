/*
 * Shows one meeting attachment's picture full screen in a zoomable view that closes on tap.
 * onCreateView looks the record up by the local id in the arguments. Glide then loads the local
 * file if it exists, or else the record's URL, with a fallback image on error.
 */
package com.evtania.expo.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.evtania.expo.R;
import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.providers.ManagerMeetExtProvider;
import com.evtania.expo.ui.TouchImageView;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.io.File;

/**
 * A meeting's photo over the whole screen, to zoom in; a tap closes it. Reads the feed item's
 * local id from "meet_ext_local_id" and shows its local file, or else the file on the server.
 */
public class ShowImageDialog extends DialogFragment {

    public static ShowImageDialog newInstance(Bundle args) {
        ShowImageDialog dialog = new ShowImageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen black theme with no title bar, so the picture fills the display.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchImageView imageView = new TouchImageView(requireContext(), null);
        DatabaseManager databaseManager = DatabaseManager.getInstance(requireContext(), UserProfile.getInstance().getUserGuid());
        ManagerMeetExt ext = new ManagerMeetExtProvider(databaseManager.getDb(), AuxManager.getInstance(getContext()).getDesiredLanguage())
                .selectByInternalId(requireArguments().getLong("meet_ext_local_id", -1));
        if (ext != null) {
            // A null path skips the file check; a stored path whose file is gone falls back to the
            // URL.
            File file = ext.getFilePath() == null ? null : new File(ext.getFilePath());
            Glide.with(this)
                    .load(file != null && file.exists() ? file : ext.getFileUrl())
                    .error(R.drawable.no_image)
                    .into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return imageView;
    }
}
