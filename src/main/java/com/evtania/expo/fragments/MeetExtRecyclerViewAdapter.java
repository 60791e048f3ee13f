/*
 * Adapts a list of meeting attachments and messages to a RecyclerView, with an extra profile card
 * in front of them. Adapter position 0 is always the profile card. Every later position p shows
 * list element p-1, and that element's type picks the layout: 1 for an image, 2 for a file, 3 for
 * the card, and any other value for a text message. Binding goes from onBindViewHolder to
 * bindViewHolderInfo to loadCodeUserProfile, which parses the profile's JSON message into fixed
 * views and generated rows and uses setStubHidden to switch groups of views. Clicks that need the
 * host (sharing, export, adding a contact) go out through CallbackListener. The item count is
 * fixed when the adapter is built, and the card's expanded state is kept for the adapter as a
 * whole.
 */
package com.evtania.expo.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evtania.expo.R;
import com.evtania.expo.contracts.AppContract;
import com.evtania.expo.dialogs.ShowImageDialog;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetExt;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class MeetExtRecyclerViewAdapter extends RecyclerView.Adapter<MeetExtRecyclerViewAdapter.ViewHolder> {

    /**
     * Hooks the host implements for actions this adapter cannot finish alone. onShareImageClicked
     * gets both the local path and the remote URL, because the adapter does not check which one
     * exists. onAddToAddrBookClicked gets the parsed profile fields, the avatar bitmap taken from
     * the drawing cache at click time, and three flags that the one call site here sets to true.
     */
    public interface CallbackListener {
        void onShareImageClicked(String internal_path, String url);
        void onExportMeetPdfClicked();
        void onAddToAddrBookClicked(String fullName, String mobilePhone, String email, String company, String post, String phone, Bitmap avatar, boolean isSaveAvatar, boolean isSavePhones, boolean isSaveEmail);
    }

    /**
     * Replaced in the constructor by 7dp converted to pixels, so the initial 7 only holds until
     * then. For example, a density of 2.0 gives 14.0 and so 14 px, and 2.625 gives 18.375, which
     * intValue cuts to 18 px.
     */
    private int mCornerRadius = 7;
    /**
     * Kept for the adapter as a whole, not per holder. The show button sets it to true, and
     * nothing in this class sets it back to false, so every later bind of the card shows the field
     * list already open.
     */
    private boolean isAnketExpanded = false;
    /**
     * Unboxed when bindViewHolderInfo passes it to the boolean parameter of loadCodeUserProfile. A
     * null value throws there, and the catch in onBindViewHolder logs it.
     */
    private Boolean mIsVisitorMode;
    /**
     * Read once in the constructor. getItemCount does not look at the list's size again, so
     * elements added through getManagerMeetExtArrayList are not counted by this adapter.
     */
    private Integer mCellsCount;
    private Context mContext;
    private DatabaseManager mDatabaseManager;
    private CodeUserProfile mCodeUserProfile;
    private ArrayList<ManagerMeetExt> mManagerMeetExtArrayList;
    private ManagerMeet mManagerMeet;
    private CallbackListener mCallbackListener;
    private Spannable mSpannable;
    private static final boolean SHOW_DEBUG_INFO = false;

    /**
     * managerMeetExts must not be null, because size() is called on it at once. context is cast to
     * FragmentActivity when an image is clicked, so the image dialog can open only if it is one.
     */
    public MeetExtRecyclerViewAdapter(Boolean visitorMode, CodeUserProfile codeUserProfile, ArrayList<ManagerMeetExt> managerMeetExts, Context context, DatabaseManager databaseManager, ManagerMeet managerMeet, CallbackListener callbackListener) {
        this.mIsVisitorMode = visitorMode;
        this.mCodeUserProfile = codeUserProfile;
        this.mManagerMeetExtArrayList = managerMeetExts;
        this.mCellsCount = managerMeetExts.size();
        this.mContext = context;
        this.mDatabaseManager = databaseManager;
        this.mManagerMeet = managerMeet;
        // applyDimension scales 7dp by the screen density, and intValue drops the fraction rather
        // than rounding.
        this.mCornerRadius = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics())).intValue();
        this.mCallbackListener = callbackListener;
    }

    /**
     * Indexes the list directly, unlike getItem, which subtracts one for the card. For adapter
     * position 3, getItem returns list element 2 but this method returns element 3.
     */
    public ManagerMeetExt getMeetExtByPosition(int position) {
        return mManagerMeetExtArrayList.get(position);
    }

    public ArrayList<ManagerMeetExt> getManagerMeetExtArrayList() { return mManagerMeetExtArrayList; }

    /**
     * One holder type serves all four layouts. Each field is looked up by id in whichever layout
     * was inflated, so fields whose id that layout lacks stay null; each bind path touches only
     * the views its own layout provides.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mMeetExtTextView;
        public ImageView mImageView;
        public TextView mDebugTextView;
        public ImageButton mWhatsAppImageButton;
        public ImageButton mTelegramImageButton;
        public TextView mVisitorNameTextView;
        public TextView mCompanyTextView;
        public TextView mEmailTextView;
        public TextView mMobilePhoneTextView;
        public TextView mPhoneTextView;
        public LinearLayout mLinearLayout;
        public LinearLayout mEmptyLinearLayout;
        public CardView mEmailContainer;
        public CardView mPhoneContainer;
        public ImageView mAvatarImageView;
        public ImageButton mExportContactButton;
        public Button mAddToContactsImageButton;
        public ImageButton mShareImageButton;
        public Button mShowAnketButton;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mTextView = itemView.findViewById(R.id.email_text_view);
            this.mMeetExtTextView = itemView.findViewById(R.id.meetExtDate);
            this.mImageView = itemView.findViewById(R.id.imageView);
            this.mDebugTextView = itemView.findViewById(R.id.debugTextView);
            this.mWhatsAppImageButton = itemView.findViewById(R.id.whatsappImageButton);
            this.mTelegramImageButton = itemView.findViewById(R.id.telegramImageButton);
            this.mVisitorNameTextView = itemView.findViewById(R.id.visitorNameTextView);
            this.mCompanyTextView = itemView.findViewById(R.id.companyTextView);
            this.mEmailTextView = itemView.findViewById(R.id.emailTextView);
            this.mMobilePhoneTextView = itemView.findViewById(R.id.mobilePhoneTextView);
            this.mPhoneTextView = itemView.findViewById(R.id.phoneTextView);
            this.mLinearLayout = itemView.findViewById(R.id.linearLayout);
            this.mEmptyLinearLayout = itemView.findViewById(R.id.emptyLinearLayout);
            this.mEmailContainer = itemView.findViewById(R.id.emailLinearLayout);
            this.mPhoneContainer = itemView.findViewById(R.id.mobilePhoneLinearLayout);
            this.mAvatarImageView = itemView.findViewById(R.id.avatarImageView);
            this.mAddToContactsImageButton = itemView.findViewById(R.id.addToContactsImageButton);
            this.mExportContactButton = itemView.findViewById(R.id.exportContactButton);
            this.mShareImageButton = itemView.findViewById(R.id.shareImageButton);
            this.mShowAnketButton = itemView.findViewById(R.id.showAnketButton);
        }
    }

    /**
     * viewType comes from getItemViewType. Any value other than 1, 2 or 3, including a type the
     * list element carries that this adapter does not know, falls through to the message cell.
     */
    @Override
    public MeetExtRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater;
        View v;

        if (viewType == 1) { // Image
            inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.grid_cell_img, parent, false);
        } else if (viewType == 2) { // File
            inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.grid_cell_file, parent, false);
        } else if (viewType == 3) { // Meet Info
            inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.cell_cart_details, parent, false);
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.grid_cell_msg, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * The listeners created here keep the bind-time position and call getItem again at click time.
     * So they act on whatever list element holds that index when the click happens.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Only view type 3 returns early. Type 1 falls through to the message text and date
            // steps below after its own binding, type 2 to the date step. Any exception there is
            // caught and logged, and the cell keeps what was bound up to that point.
            if (getItemViewType(position) == 1) {
                // These are final so the click listeners can capture them. A null path makes new
                // File throw NullPointerException; the outer catch logs it, and the share button,
                // image and date of this cell are left unbound.
                final String imageUrl = getItem(position).getFileUrl();
                final String imagePath = getItem(position).getFilePath();

                // The placeholder's intrinsic size is used as Glide's target size, so every
                // thumbnail comes out at the placeholder's size. For example, a 300x200 px
                // drawable gives a 300x200 bitmap, which is centre-cropped and then rounded by
                // mCornerRadius.
                Drawable noImageDrawable = mContext.getResources().getDrawable(R.drawable.no_image);
                int noImageHeight = noImageDrawable.getIntrinsicHeight();
                int noImageWidth = noImageDrawable.getIntrinsicWidth();

                File file = new File(imagePath);

                // Set before the file check, so sharing works in both branches; the host chooses
                // between the local path and the URL.
                holder.mShareImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCallbackListener.onShareImageClicked(imagePath, imageUrl);
                    }
                });

                // A copy that is already on the device wins over the URL. Both branches give the
                // image the same click action: a ShowImageDialog that receives the list element's
                // internal id.
                if (file.exists()) {
                    File imgFile = new  File(imagePath);

                    // CenterCrop runs before RoundedCorners inside the MultiTransformation, so the
                    // corners are rounded on the cropped image and not on the source.
                    Glide.with(mContext)
                            .load(imgFile)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .override(noImageWidth, noImageHeight)
                            .transform(new MultiTransformation(
                                    new CenterCrop(),
                                    new RoundedCorners(mCornerRadius)
                            ))
                            .into(holder.mImageView);

                    holder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Bundle args = new Bundle();
                            args.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
                            DialogFragment fragment = ShowImageDialog.newInstance(args);

                            // The cast needs mContext to be a FragmentActivity. The dialog is
                            // shown through the activity's support fragment manager, not a child
                            // manager.
                            FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                            fragment.show(fm, "addMessageDialog");
                        }
                    });

                } else {
                    // Used when no local file exists. If the URL load fails, Glide shows no_image
                    // instead, at the same size and with the same crop.
                    Glide.with(mContext)
                            .load(imageUrl)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .override(noImageWidth, noImageHeight)
                            .transform(new MultiTransformation(
                                    new CenterCrop(),
                                    new RoundedCorners(mCornerRadius)
                            ))
                            .into(holder.mImageView);

                    holder.mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Bundle args = new Bundle();
                            args.putLong("meet_ext_local_id", getItem(position).getInternalMeetExtId());
                            DialogFragment fragment = ShowImageDialog.newInstance(args);

                            FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                            fragment.show(fm, "addMessageDialog");
                        }
                    });
                }
            }

            // A file cell shows its message underlined along its whole length, which makes it look
            // like a link. A click hands the file URL to whatever app handles ACTION_VIEW for it.
            if (getItemViewType(position) == 2) {
                String msg = getItem(position).getMsg();
                SpannableString ss = new SpannableString(msg == null ? "" : msg);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                // With an empty message the span covers zero characters. The flag value 0 sets no
                // special span behaviour.
                ss.setSpan(underlineSpan, 0, ss.length(), 0);
                holder.mTextView.setText(ss);

                holder.mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = getItem(position).getFileUrl();

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    }
                });
            }

            // Returning here keeps the card out of the text and date steps below, which call
            // getItem and would ask for list index -1 at position 0. A list element whose type is
            // 3 also ends here and is bound as a card.
            if (getItemViewType(position) == 3) {
                bindViewHolderInfo(holder);
                return;
            }

            // Html.fromHtml ignores plain newlines, so they become <br/>. Null or empty messages
            // skip the replacement, and a null message (an image without a caption) shows no
            // text. A file cell keeps its underlined name.
            String messageText = getItem(position).getMsg();
            if (!TextUtils.isEmpty(messageText)) {
                // For example, "a\nb" becomes "a<br/>b", which Html.fromHtml shows on two lines.
                messageText = messageText.replaceAll("\n", "<br/>");

            }
            if (getItemViewType(position) != 2) {
                holder.mTextView.setText(messageText == null ? null : Html.fromHtml(messageText));
            }

            // With MINUTE_IN_MILLIS as the minimum resolution and three days as the transition,
            // times within the last three days read as relative spans such as minutes or hours
            // ago, plus the time of day. Older times show as an absolute date and time.
            holder.mMeetExtTextView.setText(DateUtils.getRelativeDateTimeString(mContext, getItem(position).getDateCheck(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 3, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name and company are cleared first so a recycled card does not keep old text when
     * loadCodeUserProfile returns before setting them. The debug line shows the cart guid and the
     * meeting's two ids, joined by a slash. If building it throws, for example because
     * mManagerMeet is null, the exception message is shown instead.
     */
    private void bindViewHolderInfo(ViewHolder holder) {
        holder.mVisitorNameTextView.setText(null);
        holder.mCompanyTextView.setText(null);
        loadCodeUserProfile(holder, holder.mLinearLayout, mIsVisitorMode);
        try {
            String debugInfoCart = mContext.getResources().getString(R.string.debug_cart_key)+": "+ mManagerMeet.getCartGuid();
            String debugInfoMeet = mContext.getResources().getString(R.string.debug_meet_id_key)+": "+String.valueOf(mManagerMeet.getId())+"/"+String.valueOf(mManagerMeet.getInternalId());
            holder.mDebugTextView.setText(debugInfoCart+"\n"+debugInfoMeet);
        } catch (Exception e) {
            holder.mDebugTextView.setText(e.getMessage());
        }

    }


    /**
     * The extra one is the profile card at position 0. With an empty list this returns 1, and only
     * the card is shown.
     */
    @Override
    public int getItemCount() {
        return this.mCellsCount+1;
    }

    /**
     * Takes an adapter position, not a list index, so position 1 gives list element 0. Position 0
     * would ask for index -1, and the callers here avoid that by handling position 0 as the card
     * first.
     */
    public ManagerMeetExt getItem(int position) {
        return mManagerMeetExtArrayList.get(position-1);
    }

    /**
     * Position 0 is forced to 3. Every other position takes its type from the list element, cast
     * to int.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 3;

        return (int)mManagerMeetExtArrayList.get(position-1).getType();
    }

    /**
     * Builds one row with a leading icon at its own size, 8dp between the icon and the text and
     * 8dp below, 18sp text and white links. The row is hidden from accessibility services. The
     * not-exhibitor notice is its only use here.
     */
    private static TextView getFieldTextView(Context context, Drawable drawable, String text) {
        int paddingPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
        TextView textView = new TextView(context);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        textView.setCompoundDrawablePadding(paddingPx);
        textView.setLinkTextColor(context.getResources().getColor(R.color.color_white));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setPadding(0,0,0,paddingPx);
        textView.setText(text);
        return textView;
    }

    /**
     * Picks one of four outcomes. First, when not in visitor mode (or when isVipTex is true) and
     * there is no profile message, it shows the empty stub. Second, when the profile has a
     * message, it shows the full profile. Third, in visitor mode with a null profile, or with an
     * exhibitor or unknown-status profile that has no message, it hides every profile view.
     * Fourth, it shows the not-exhibitor notice.
     */
    private void loadCodeUserProfile(ViewHolder viewHolder, LinearLayout linearLayout, boolean isVisitorMode) {
        // Used as the bottom padding of each generated value row. On a density of 2.0 it is 16 px.
        int paddingPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics())).intValue();
        int iconTextMarginStartPx = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, mContext.getResources().getDisplayMetrics())).intValue();
        try {
            // Hidden first, so every early return leaves the field list hidden unless its branch
            // shows it again.
            linearLayout.setVisibility(View.GONE);
            // For example, with mIsVisitorMode false and a null profile, this branch shows the
            // empty stub and hides the name, company, contact containers and buttons.
            if ((!isVisitorMode || AppContract.isVipTex()) && (mCodeUserProfile == null || mCodeUserProfile.getMessage() == null)) {
                setStubHidden(viewHolder, false, linearLayout);
                return;
            }
            // In visitor mode (non-VipTex) a known non-exhibitor profile only gets the "not exhibitor" stub
            if (AppContract.isVipTex() || !isVisitorMode || mCodeUserProfile == null || mCodeUserProfile.isExhibitor() || mCodeUserProfile.isUnknownStatus()) {
                // This is the only branch that parses JSON. It first shows the profile views, then
                // decides whether the field list starts open, based on isAnketExpanded.
                if (mCodeUserProfile != null && mCodeUserProfile.getMessage() != null) {
                    setStubHidden(viewHolder, true, linearLayout);
                    if (isAnketExpanded) {
                        viewHolder.mShowAnketButton.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mShowAnketButton.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }
                    // The listener also sets the shared flag, so a later bind of the card, after
                    // recycling, still shows the list open.
                    viewHolder.mShowAnketButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isAnketExpanded = true;
                            viewHolder.mShowAnketButton.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // Old rows are cleared before the loop below adds new ones, so binding again
                    // does not add the same rows twice.
                    linearLayout.removeAllViews();
                    // The message must hold the objects FIELDNAMES (labels) and RECORDITEMS
                    // (values). If either is missing or the text is not JSON, a JSONException
                    // reaches the outer catch. The stub is already hidden at that point, and no
                    // rows are built.
                    JSONObject jsonObject = new JSONObject(mCodeUserProfile.getMessage());
                    JSONObject fieldNames = jsonObject.getJSONObject("FIELDNAMES");
                    JSONObject recordItems = jsonObject.getJSONObject("RECORDITEMS");
                    // Rows are added in the order this iterator gives the keys. The names, email,
                    // phone and company are read by name before the loop, so their order does not
                    // matter.
                    Iterator<?> keys = jsonObject.getJSONObject("RECORDITEMS").keys();
                    if (mCodeUserProfile != null) {
                        mCodeUserProfile.calcValues();
                        // An avatar that starts with "/" is treated as a path on the API host and
                        // gets the host prepended; any other value is loaded as given. The disk
                        // cache is turned off, so each bind fetches the image again. If the avatar
                        // is null, the image view keeps its current drawable.
                        String avatar = mCodeUserProfile.getAvatar();
                        String hostAddress = AuxManager.getInstance(mContext).getApiHost();
                        if (avatar != null) {
                            if (avatar.startsWith("/")) {
                                avatar = hostAddress + avatar;
                                Glide.with(mContext)
                                        .load(avatar)
                                        .placeholder(R.drawable.no_image_24_circle)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new MultiTransformation(
                                                new CircleCrop()
                                        ))
                                        .into(viewHolder.mAvatarImageView);
                            } else {
                                Glide.with(mContext)
                                        .load(avatar)
                                        .placeholder(R.drawable.no_image_24_circle)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .transform(new MultiTransformation(
                                                new CircleCrop()
                                        ))
                                        .into(viewHolder.mAvatarImageView);
                            }
                        }
                    }

                    // The host gets no arguments and must know which meeting to export.
                    viewHolder.mExportContactButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCallbackListener.onExportMeetPdfClicked();
                        }
                    });
                    // A missing key leaves its field as an empty string. If any read throws
                    // JSONException, the name falls back to FIO or is cleared. A failing getString
                    // for FIO inside the catch goes on to the outer catch.
                    try {
                        String firstName = "";
                        String secondName = "";
                        String lastName = "";
                        String mobilePhone = "";
                        String email = "";
                        String company = "";
                        String post = "";
                        String phone = "";

                        if (recordItems.has("firstname")) {
                            firstName = recordItems.getString("firstname");
                        }
                        if (recordItems.has("secondname")) {
                            secondName = recordItems.getString("secondname");
                        }
                        if (recordItems.has("lastname")) {
                            lastName = recordItems.getString("lastname");
                        }
                        if (recordItems.has("mobilephone")) {
                            mobilePhone = recordItems.getString("mobilephone");
                        }
                        if (recordItems.has("email")) {
                            email = recordItems.getString("email");
                        }
                        if (recordItems.has("company")) {
                            company = recordItems.getString("company");
                        }
                        if (recordItems.has("post")) {
                            post = recordItems.getString("post");
                        }
                        if (recordItems.has("phone")) {
                            phone = recordItems.getString("phone");
                        }

                        // Empty parts leave runs of spaces, and those are collapsed. For example,
                        // first "", middle "" and last "B" give "  B", which becomes " B"; a
                        // single leading space is kept.
                        String fullName = String.format(Locale.US, "%s %s %s", firstName, secondName, lastName).replaceAll(" +", " ");
                        final String finalFullName = fullName;
                        viewHolder.mVisitorNameTextView.setText(fullName);
                        final String finalMobilePhone = mobilePhone;

                        // Spaces, brackets, commas, dots, newlines and tabs are removed, but
                        // hyphens are kept. A leading plus then causes every plus to be removed.
                        // For example, "+7 (900) 12-34" becomes "+790012-34" and then "790012-34".
                        String formattedMobilePhone = mobilePhone.replaceAll("[ (),.\n\r\t]", "");
                        if (formattedMobilePhone.indexOf("+") == 0) {
                            formattedMobilePhone = formattedMobilePhone.replaceAll("\\+", "");
                        }
                        final String finalWhatsAppText = formattedMobilePhone;
                        // The listener is always attached, but the button is visible only when the
                        // cleaned number is not empty, so an empty number cannot be tapped.
                        viewHolder.mWhatsAppImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String message = "https://api.whatsapp.com/send?phone="+ finalWhatsAppText;
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(message));
                                    mContext.startActivity(intent);
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        if (!TextUtils.isEmpty(formattedMobilePhone)) {
                            viewHolder.mWhatsAppImageButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.mWhatsAppImageButton.setVisibility(View.GONE);
                        }
                        // The same characters are removed as for WhatsApp. A plus is put in front
                        // only when the result is made only of digits and plus signs and does not
                        // already start with one. For example, "7900 1234567" becomes
                        // "+79001234567"; "900-12", or a value with letters, is left as it is
                        // after cleaning and goes into the t.me URL.
                        String formattedTelegramNumber = mobilePhone.replaceAll("[ (),.\n\r\t]", "");
                        if (formattedTelegramNumber.matches("[0-9+]+") && formattedTelegramNumber.indexOf("+") != 0) {
                            formattedTelegramNumber = "+" + formattedTelegramNumber;
                        }
                        final String finalTelegramText = formattedTelegramNumber;
                        viewHolder.mTelegramImageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String message = "https://t.me/" + finalTelegramText;
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(message));
                                    mContext.startActivity(intent);
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        if (!TextUtils.isEmpty(formattedTelegramNumber)) {
                            viewHolder.mTelegramImageButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.mTelegramImageButton.setVisibility(View.GONE);
                        }

                        // These finals let the listener capture the parsed values. The avatar
                        // bitmap is read from the view's drawing cache when the button is clicked,
                        // so it is whatever Glide has shown by then.
                        final String finalEmail = email;
                        final String finalCompany = company;
                        final String finalPost = post;
                        final String finalPhone = phone;
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewHolder.mAvatarImageView.buildDrawingCache();
                                Bitmap bitmap = viewHolder.mAvatarImageView.getDrawingCache();
                                mCallbackListener.onAddToAddrBookClicked(finalFullName, finalMobilePhone, finalEmail, finalCompany, finalPost, finalPhone, bitmap, true, true, true);
                            }
                        };
                        viewHolder.mAddToContactsImageButton.setOnClickListener(listener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (recordItems.has("FIO")) {
                            viewHolder.mVisitorNameTextView.setText(recordItems.getString("FIO"));
                        } else {
                            viewHolder.mVisitorNameTextView.setText(null);
                        }
                    }
                    // hideContainer stays true unless some field is shown, and it decides below
                    // whether the whole card collapses. The two has-flags decide whether the email
                    // and phone boxes show the value or the not-filled-in text.
                    boolean hideContainer = true;
                    boolean hasEmailField = false;
                    boolean hasPhoneField = false;
                    // Only keys that also have a label in FIELDNAMES are shown. Name and avatar
                    // keys are skipped, and so are values that are empty or just "-".
                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        if (key.equalsIgnoreCase("lastname") || key.equalsIgnoreCase("firstname") || key.equalsIgnoreCase("secondname") || key.equalsIgnoreCase("FIO") || key.equalsIgnoreCase("avatar")) {
                            continue;
                        }
                        if (fieldNames.has(key)) {
                            String fieldLabel = fieldNames.getString(key);
                            String value = recordItems.getString(key);
                            if (value != null && value.length() != 0 && !value.equals("-")) {
                                // The label is changed to the local word for status before the
                                // lookup. If the id is not a number or the directory lookup fails,
                                // the label stays changed and the raw id is shown as the value.
                                if (key.equalsIgnoreCase("visitor_status_id")) {
                                    try {
                                        fieldLabel = mContext.getResources().getString(R.string.status);
                                        DirectoryProvider directoryProvider = new DirectoryProvider(mDatabaseManager.getDb(), AuxManager.getInstance(mContext).getDesiredLanguage());
                                        long statusId = Long.valueOf(value);
                                        value = directoryProvider.select(statusId).getTitle();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // This compares the label, not the key, so a field is hidden when
                                // its label in FIELDNAMES is KeyPass.
                                if (fieldLabel.equalsIgnoreCase("KeyPass")) {
                                    continue;
                                }
                                if (key.equalsIgnoreCase("FIO")) {
                                    continue;
                                }
                                // Company goes to its own fixed view under the name, not into a
                                // generated row.
                                if (key.equalsIgnoreCase("company")) {
                                    viewHolder.mCompanyTextView.setText(value);
                                    hideContainer = false;
                                    continue;
                                }
                                // The email key used depends on isVipTex: email2 when it is true,
                                // email otherwise. The other key is not caught here and falls
                                // through to a generated row.
                                if (AppContract.isVipTex() && key.equalsIgnoreCase("email2")) {
                                    hasEmailField = true;
                                    viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
                                    viewHolder.mEmailTextView.setText(value);
                                    if (!TextUtils.isEmpty(value)) {
                                        Linkify.addLinks(viewHolder.mEmailTextView, Linkify.EMAIL_ADDRESSES);
                                    }
                                    hideContainer = false;
                                    continue;
                                }
                                if (!AppContract.isVipTex() && key.equalsIgnoreCase("email")) {
                                    hasEmailField = true;
                                    viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
                                    viewHolder.mEmailTextView.setText(value);
                                    if (!TextUtils.isEmpty(value)) {
                                        Linkify.addLinks(viewHolder.mEmailTextView, Linkify.EMAIL_ADDRESSES);
                                    }
                                    hideContainer = false;
                                    continue;
                                }
                                // The second Linkify call wraps the whole text with the tel:
                                // scheme, using Linkify's phone filters to accept and rewrite the
                                // match. The key phone has no fixed view in this method, so it
                                // shows as a generated row.
                                if (key.equalsIgnoreCase("mobilephone")) {
                                    hasPhoneField = true;
                                    viewHolder.mMobilePhoneTextView.setVisibility(View.VISIBLE);
                                    viewHolder.mMobilePhoneTextView.setText(value);
                                    viewHolder.mMobilePhoneTextView.setMovementMethod(LinkMovementMethod.getInstance());                        // Присоединяем к нашей Textview обработчик перемещений по ссылке
                                    Pattern pattern = Pattern.compile(".*",Pattern.CASE_INSENSITIVE);   // Просто текст будет распознаваться как ссылка
                                    if (!TextUtils.isEmpty(value)) {
                                        Linkify.addLinks(viewHolder.mMobilePhoneTextView, Linkify.ALL);
                                        Linkify.addLinks(viewHolder.mMobilePhoneTextView, pattern, "tel:",
                                                Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                                    }
                                    hideContainer = false;
                                    continue;
                                }

                                // A generated row is a pair of views: a grey 16sp label, then a
                                // black 16sp value with links, padded 8dp below. Both go into the
                                // field list, which stays hidden until the user opens it.
                                TextView labelTextView = new TextView(mContext);
                                labelTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                labelTextView.setText(fieldLabel);
                                labelTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                labelTextView.setTextColor(mContext.getResources().getColor(R.color.lightGrayColor));
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView valueTextView = new TextView(mContext);
                                valueTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                valueTextView.setLayoutParams(layoutParams);
                                valueTextView.setText(value);
                                valueTextView.setTextColor(Color.parseColor("#000000"));
                                valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                if (!TextUtils.isEmpty(value)) {
                                    Linkify.addLinks(valueTextView, Linkify.ALL);
                                }
                                valueTextView.setPadding(0,0,0,paddingPx);
                                linearLayout.addView(labelTextView);
                                linearLayout.addView(valueTextView);
                                hideContainer = false;
                                continue;
                            }

                        }
                    }
                    // Both containers end up visible whether or not the field was found. When it
                    // was missing, the text becomes the not-filled-in string in textFieldColor.
                    if (hasEmailField) {
                        viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mEmailContainer.setVisibility(View.VISIBLE);
                        viewHolder.mEmailTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
                        viewHolder.mEmailTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
                    }
                    if (hasPhoneField) {
                        viewHolder.mPhoneContainer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mPhoneContainer.setVisibility(View.VISIBLE);
                        viewHolder.mMobilePhoneTextView.setText(mContext.getResources().getString(R.string.not_filled_in));
                        viewHolder.mMobilePhoneTextView.setTextColor(mContext.getResources().getColor(R.color.textFieldColor));
                    }
                    // When no field was shown, the card collapses: its rows are removed, the item
                    // is set GONE and its height in the layout params is set to 0. Otherwise
                    // visibility and wrap_content height are set back, because a recycled holder
                    // may still be collapsed from an earlier bind.
                    if (hideContainer) {
                        viewHolder.mLinearLayout.removeAllViews();
                        viewHolder.itemView.setVisibility(View.GONE);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                        layoutParams.height = 0;
                    } else {
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }
                    return;
                }
                // Reached only when the profile has no message in the second outcome. Every
                // profile view is hidden; the field list is already hidden, and the empty stub's
                // visibility is not changed.
                viewHolder.mAvatarImageView.setVisibility(View.GONE);
                viewHolder.mPhoneContainer.setVisibility(View.GONE);
                viewHolder.mEmailContainer.setVisibility(View.GONE);
                viewHolder.mVisitorNameTextView.setVisibility(View.GONE);
                viewHolder.mCompanyTextView.setVisibility(View.GONE);
                viewHolder.mExportContactButton.setVisibility(View.GONE);
                viewHolder.mAddToContactsImageButton.setVisibility(View.GONE);
                viewHolder.mShowAnketButton.setVisibility(View.GONE);
                return;
            }
            // This is the visitor-mode case where the profile is known and is not an exhibitor.
            // The field list is cleared and shown with one icon row carrying the notice, and every
            // other profile view is hidden.
            setStubHidden(viewHolder, true, linearLayout);
            linearLayout.removeAllViews();
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.addView(getFieldTextView(mContext.getResources().getDrawable(R.drawable.ic_account_question_black_24dp), mContext.getResources().getString(R.string.dialog_cart_details_not_exhibitor)));
            viewHolder.mShowAnketButton.setVisibility(View.GONE);
            viewHolder.mPhoneContainer.setVisibility(View.GONE);
            viewHolder.mEmailContainer.setVisibility(View.GONE);
            viewHolder.mAvatarImageView.setVisibility(View.GONE);
            viewHolder.mVisitorNameTextView.setVisibility(View.GONE);
            viewHolder.mCompanyTextView.setVisibility(View.GONE);
            viewHolder.mExportContactButton.setVisibility(View.GONE);
            viewHolder.mAddToContactsImageButton.setVisibility(View.GONE);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * hidden=true shows the profile views and hides the empty stub; hidden=false does the reverse.
     * The show button is set GONE only when hidden is false; otherwise it keeps its current
     * visibility, so the caller chooses it right after.
     */
    private void setStubHidden(ViewHolder viewHolder, boolean hidden, LinearLayout linearLayout) {
        viewHolder.mVisitorNameTextView.setVisibility(!hidden ? View.GONE : View.VISIBLE);
        viewHolder.mCompanyTextView.setVisibility(!hidden ? View.GONE : View.VISIBLE);
        viewHolder.mEmptyLinearLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        viewHolder.mEmailContainer.setVisibility(!hidden ? View.GONE : View.VISIBLE);
        viewHolder.mPhoneContainer.setVisibility(!hidden ? View.GONE : View.VISIBLE);
        viewHolder.mExportContactButton.setVisibility(!hidden ? View.GONE : View.VISIBLE);
        viewHolder.mAddToContactsImageButton.setVisibility(!hidden ? View.GONE : View.VISIBLE);
        viewHolder.mShowAnketButton.setVisibility(!hidden ? View.GONE : viewHolder.mShowAnketButton.getVisibility());
    }

    /**
     * Overload that supplies mContext to the static builder.
     */
    private TextView getFieldTextView(Drawable drawable, String text) {
        return getFieldTextView(mContext, drawable, text);
    }

}
