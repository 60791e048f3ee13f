/*
 * Builds a meeting's screen from the local database: loadData reads the meeting, the visitor's
 * card and the feed, and replaces the list adapter on every call. Public actions (message, attach,
 * status) and the adapter's callbacks (share, PDF, address book) either write to the database and
 * reload, or hand data to other apps through intents. Files are handed out as FileProvider content
 * URIs with a read grant, and a picked attachment is first copied into a per-meeting folder under
 * the app's external documents directory. Status changes are queued in a table, and then an upload
 * is started.
 */
package com.evtania.expo.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtania.expo.MeetExtActivity;
import com.evtania.expo.MeetsActivity;
import com.evtania.expo.R;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.providers.ManagerMeetExtProvider;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One meeting: the visitor's card and the feed of photos, files and messages, through
 * MeetExtRecyclerViewAdapter. Reads INTERNAL_MEET_ID and visitor_mode from its arguments.
 */
public class MeetExtFragment extends Fragment implements MeetExtRecyclerViewAdapter.CallbackListener {

    /**
     * Request code for the file picker; onActivityResult acts only on results carrying it.
     */
    private static final int SELECT_FILE_REQUEST_CODE = 3072;
    /**
     * FileProvider.getUriForFile throws unless this matches the authority of a FileProvider
     * declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.evtania.expo.provider";

    private RecyclerView mRecyclerView;
    private DatabaseManager mDatabaseManager;
    private ManagerMeet mManagerMeet;
    private CodeUserProfile mCodeUserProfile;
    /**
     * Holds the feed from the latest load; the PDF export reads its messages from here.
     */
    private ArrayList<ManagerMeetExt> mManagerMeetExts = new ArrayList<>();
    private long mInternalMeetId;
    private boolean mIsVisitorMode;

    public static MeetExtFragment newInstance(Bundle extras) {
        MeetExtFragment fragment = new MeetExtFragment();
        // The extras are copied into a new Bundle, and null becomes an empty one. A missing
        // meeting id then reads as 0, for which loadData finds no meeting and shows nothing.
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_ext, container, false);
        mInternalMeetId = getArguments().getLong("INTERNAL_MEET_ID", 0);
        mIsVisitorMode = getArguments().getBoolean(MeetExtActivity.VISITOR_MODE_BUNDLE_KEY, false);
        mDatabaseManager = DatabaseManager.getInstance(requireContext(), UserProfile.getInstance().getUserGuid());
        // The layout's root view is the RecyclerView itself.
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // mRecyclerView is already set and the fragment is attached here, so the guard in loadData
        // passes on this first call.
        loadData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity keeps its action buttons hidden until the meeting is shown; they are
        // offered open.
        if (savedInstanceState == null && getActivity() instanceof MeetExtActivity) {
            ((MeetExtActivity) getActivity()).openFab();
        }
    }

    /**
     * Reads the meeting, its card and its feed again. The adapter's size is fixed when it is
     * made, so every load makes a new one.
     */
    public void loadData() {
        if (mRecyclerView == null || getActivity() == null) {
            return;
        }
        String lang = AuxManager.getInstance(getContext()).getDesiredLanguage();
        mManagerMeet = new ManagerMeetProvider(mDatabaseManager.getDb()).selectByInternalId(mInternalMeetId);
        // If the meeting is not in the database, the previous adapter, if any, stays in place.
        if (mManagerMeet == null) {
            return;
        }
        mCodeUserProfile = new CodeUserProfileProvider(mDatabaseManager.getDb(), lang)
                .select(mManagerMeet.getCartGuid(), (int) mManagerMeet.getExpositionId());
        mManagerMeetExts = new ManagerMeetExtProvider(mDatabaseManager.getDb(), lang).selectByInternalMeetId(mInternalMeetId);
        mRecyclerView.setAdapter(new MeetExtRecyclerViewAdapter(mIsVisitorMode, mCodeUserProfile, mManagerMeetExts,
                getActivity(), mDatabaseManager, mManagerMeet, this));
    }

    public void smoothScrollToBottom() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            // The last item is at count - 1, so the newest feed entry comes into view.
            mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Adds the message to the feed and sends it.
     */
    public void onAddMessageOkPressed(String message) {
        if (TextUtils.isEmpty(message) || mManagerMeet == null) {
            return;
        }
        // Written locally first, then the feed is re-read so that the new message shows at the
        // bottom.
        MeetsActivity.addManagerMeetExt(mDatabaseManager.getDb(), requireContext(), mManagerMeet, 0, message, null);
        loadData();
        smoothScrollToBottom();
    }

    public void showAddMessageDialog() {
        final EditText messageEditText = new EditText(requireContext());
        messageEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageEditText.setHint(R.string.hint_message);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.add_message_title)
                .setView(messageEditText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAddMessageOkPressed(messageEditText.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * Lets the user pick a file to attach to the meeting.
     */
    public void showSelectFileButton() {
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, which
        // copyToDocuments needs.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.fab_attach)), SELECT_FILE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.no_suitable_application_is_installed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null && mManagerMeet != null) {
            try {
                // The copy has to succeed before the feed entry is added. Any failure, from the
                // copy or from adding the entry, becomes a toast and no entry is added.
                File file = copyToDocuments(data.getData());
                MeetsActivity.addManagerMeetExt(mDatabaseManager.getDb(), requireContext(), mManagerMeet, file.getAbsolutePath(), false);
                loadData();
                smoothScrollToBottom();
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A copy of the picked content under its own name, which the upload sends as the file.
     */
    private File copyToDocuments(Uri uri) throws Exception {
        // Fallback name, used when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = requireContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // One folder per meeting; mkdirs is harmless when the folder already exists.
        File dir = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "meet_" + mInternalMeetId);
        dir.mkdirs();
        // Only the last part of the name is kept, so "a/b.pdf" becomes "b.pdf" and the copy stays
        // inside the meeting's folder. A file of the same name is overwritten.
        File file = new File(dir, new File(name).getName());
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    /**
     * Offers the meeting's statuses; the chosen one is kept and queued for the server.
     */
    public void showChangeStatusDialog() {
        if (mManagerMeet == null) {
            return;
        }
        String[] titles = getResources().getStringArray(R.array.meet_statuses);
        final ArrayList<MeetExtActivity.Status> statuses = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < titles.length; i++) {
            // Status ids are the 1-based positions in the meet_statuses array.
            statuses.add(new MeetExtActivity.Status(i + 1, titles[i]));
            // The meeting's stored status is a string, so "2" preselects index 1. If no position
            // matches, checked stays -1 and nothing is preselected.
            if (String.valueOf(i + 1).equals(mManagerMeet.getStatus())) {
                checked = i;
            }
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.fab_status)
                .setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMeetStatus(statuses.get(which));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void setMeetStatus(MeetExtActivity.Status status) {
        ContentValues values = new ContentValues();
        // The row in SetMeetStatuses is the queued change that the upload sends. It is written
        // before startUpload so the upload can find it.
        values.put("internal_meet_id", mInternalMeetId);
        values.put("status_id", status.id);
        values.put("message", getString(R.string.meet_status_changed, status.title));
        values.put("datecheck", SystemUtils.getDateTime());
        mDatabaseManager.getDb().insert("SetMeetStatuses", null, values);
        // The local meeting is updated at once so that the screen and a reopened dialog show the
        // new status without waiting for the server.
        mManagerMeet.setStatus(String.valueOf(status.id));
        new ManagerMeetProvider(mDatabaseManager.getDb()).replace(mManagerMeet);
        MeetsActivity.startUpload(requireContext());
        Toast.makeText(getContext(), getString(R.string.meet_status_changed, status.title), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShareImageClicked(String internal_path, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A local copy of the image is shared as a stream. Without one, the image's URL is shared
        // as plain text.
        File file = internal_path == null ? null : new File(internal_path);
        if (file != null && file.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Writes the card and the feed's messages to a PDF and offers to send it.
     */
    @Override
    public void onExportMeetPdfClicked() {
        if (mManagerMeet == null) {
            return;
        }
        ArrayList<String> lines = new ArrayList<>();
        // The lines list always holds at least this line and the blank one below it, so the loop
        // starts a page before finishPage is called after it.
        lines.add(getString(R.string.contact_title) + " " + mManagerMeet.getCartGuid());
        // Empty fields of the card are left out rather than printed as blank lines.
        for (String line : new String[]{mCodeUserProfile.getFullName(), mCodeUserProfile.getPost(), mCodeUserProfile.getCompany()}) {
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        lines.add("");
        for (ManagerMeetExt ext : mManagerMeetExts) {
            lines.add(SystemUtils.dateLongToString(ext.getDateCheck(), getString(R.string.date_format)) + "  " + ext.getMsg());
        }
        PdfDocument document = new PdfDocument();
        Paint paint = new Paint();
        paint.setTextSize(12);
        PdfDocument.Page page = null;
        int y = 0;
        for (String line : lines) {
            // Pages are 595 by 842 points (A4). Lines start at y = 40 and go down by 18, and a new
            // page starts once y passes 800, so each page holds 43 lines (y from 40 to 796).
            if (page == null || y > 800) {
                if (page != null) {
                    document.finishPage(page);
                }
                // Page numbers count up from 1 as pages are added.
                page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, document.getPages().size() + 1).create());
                y = 40;
            }
            Canvas canvas = page.getCanvas();
            canvas.drawText(line == null ? "" : line, 40, y, paint);
            y += 18;
        }
        document.finishPage(page);
        try {
            // One file per meeting, rewritten on each export.
            File file = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "meet_" + mInternalMeetId + ".pdf");
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.export_contact)));
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // Closing the document in finally releases it even when writing or sharing fails.
            document.close();
        }
    }

    /**
     * Opens the address book's new contact form filled with the card.
     */
    @Override
    public void onAddToAddrBookClicked(String fullName, String mobilePhone, String email, String company, String post,
                                       String phone, Bitmap avatar, boolean isSaveAvatar, boolean isSavePhones, boolean isSaveEmail) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // The name, company and job title are always filled in; phones, email and photo only when
        // the matching flag is set.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, fullName.trim());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, post);
        if (isSavePhones) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhone);
            // The mobile type applies to the first phone only; the secondary phone is added
            // without a type.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
        }
        if (isSaveEmail) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        if (isSaveAvatar && avatar != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect.
            avatar.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            ContentValues photo = new ContentValues();
            photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes.toByteArray());
            ArrayList<ContentValues> data = new ArrayList<>();
            data.add(photo);
            // The photo travels as an extra data row of the new contact form, with the row's MIME
            // type set to the photo kind.
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.no_suitable_application_is_installed, Toast.LENGTH_LONG).show();
        }
    }
}
