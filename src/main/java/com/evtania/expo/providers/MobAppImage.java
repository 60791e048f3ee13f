package com.evtania.expo.providers;

import android.content.Context;
import android.net.Uri;

import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.utils.AuxManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

/**
 * One row of the MobAppImages table: an image the app shows for an exposition (a hall scheme,
 * the driving directions, a banner), with where a tap on it leads.
 */
public class MobAppImage {

    final long mId;
    long mExpositionId;
    int mTypeId;
    int mOrderId;
    int mTrash;
    String mTitle, mTitleEn, mTitleLang3;
    String mImage, mImageEn, mImageLang3;
    String mLink;
    String mAction;
    String mGotoLink;
    int mGotoId, mGotoNewsId, mGotoProgramId;

    public MobAppImage(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public boolean isTrash() {
        return mTrash == 1;
    }

    /**
     * The image of the desired language, kept in the app's files under the image's id and file
     * name. The first call downloads it through the backend (so it runs off the main thread);
     * later calls return the stored file. A failed download leaves no file.
     */
    public File getImageLocalFile(Context context, AuxManager auxManager) {
        String url = auxManager.getLocalizedString(mImage, mImageEn, mImageLang3);
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        File file = new File(context.getFilesDir(), "mob_app_image_" + mId + "_" + (name == null ? "" : name));
        if (url != null && !file.exists()) {
            File partFile = new File(file.getPath() + ".part");
            try {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(context);
                ResponseBody body = communicator.downloadFile(url);
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partFile)) {
                    copy(in, out);
                }
                partFile.renameTo(file);
            } catch (Exception e) {
                partFile.delete();
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Size in bytes of the stored image; 0 when it is not stored.
     */
    public long getImageSize(Context context, AuxManager auxManager) {
        return getImageLocalFile(context, auxManager).length();
    }

    /**
     * The stored image read one char per byte (ISO-8859-1), so any image, SVG or binary, comes back
     * byte for byte through getBytes("ISO-8859-1"); "" when it is not stored.
     */
    public String readFromFile(Context context, AuxManager auxManager) {
        try (InputStream in = new FileInputStream(getImageLocalFile(context, auxManager))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
    }

    public void setExpositionId(long expositionId) {
        mExpositionId = expositionId;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public void setOrderId(int orderId) {
        mOrderId = orderId;
    }

    public void setTrash(int trash) {
        mTrash = trash;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleEn(String titleEn) {
        mTitleEn = titleEn;
    }

    public void setTitleLang3(String titleLang3) {
        mTitleLang3 = titleLang3;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setImageEn(String imageEn) {
        mImageEn = imageEn;
    }

    public void setImageLang3(String imageLang3) {
        mImageLang3 = imageLang3;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setGotoLink(String gotoLink) {
        mGotoLink = gotoLink;
    }

    public void setGotoId(int gotoId) {
        mGotoId = gotoId;
    }

    public void setGotoNewsId(int gotoNewsId) {
        mGotoNewsId = gotoNewsId;
    }

    public void setGotoProgramId(int gotoProgramId) {
        mGotoProgramId = gotoProgramId;
    }
}
