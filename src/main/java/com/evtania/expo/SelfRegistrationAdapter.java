/*
 * Drives the self-registration list, keeping each answer on the Anket objects themselves in their
 * temp fields. The constructor loads the exposition's ankets once; filterAllAnketQuestions copies
 * the visible ones into mShownAnkets, and every row position maps onto that list. Tapping an
 * answer opens a choice dialog built from the question's directory, or hands long directories to
 * the host's search screen. Typing in the text field writes straight into the bound anket. The
 * register button passes the shown ankets, with their temp answers and check marks, back to the
 * host through the callback interface.
 */
package com.evtania.expo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evtania.expo.providers.Anket;
import com.evtania.expo.providers.AnketProvider;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.DirectoryProvider;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;

import java.util.ArrayList;

/**
 * Rows of the self-registration questionnaire: row 0 is the visitor's header (language, avatar,
 * name), then one row per shown question of the exposition, then the register button. A question
 * with a directory is answered from the directory's entries (one of them for a single-choice
 * question, any of them for a multiple-choice one); a question without a directory, or one that
 * allows "other", also takes free text.
 */
public class SelfRegistrationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host's side of the list: it sets up the language spinner, supplies the profile for the
     * header and handles taps on the avatar, the header, search and register.
     */
    public interface SelfRegistrationAdapterCallbackListener {
        void onClicked(int userProfilePosition);

        void setupLanguageSpinner(Spinner spinner);

        void onSelectSearchClicked(Anket anket);

        void onRegisterButtonClicked(ArrayList<Anket> allAnkets);

        UserProfile getUserProfile();

        void onChangeAvatarClicked();
    }

    /**
     * The anket type whose answer is any number of directory entries; the others take one.
     */
    public static final int TYPE_MULTI_CHOICE = 2;
    /**
     * A directory with more entries than this is chosen from in the search dialog.
     */
    public static final int MAX_ANSWERS_WITHOUT_SEARCH = 15;

    /**
     * Row types follow the position. Row 0 is the header, rows 1..n are questions and the row
     * after them is the register button.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_QUESTION = 1;
    private static final int VIEW_TYPE_REGISTER = 2;

    /**
     * Besides being the context, the activity holds mAlertDialog, the one choice dialog that is
     * open at a time.
     */
    private final SelfRegistrationActivity mActivity;
    private final DirectoryProvider mDirectoryProvider;
    private final SelfRegistrationAdapterCallbackListener mListener;
    /**
     * Every anket of the exposition, loaded once in the constructor. mShownAnkets is the visible
     * subset that rows map onto.
     */
    private final ArrayList<Anket> mAllAnkets;
    private final ArrayList<Anket> mShownAnkets = new ArrayList<>();

    public SelfRegistrationAdapter(SelfRegistrationActivity activity, long expoId, AnketProvider anketProvider,
                                   DirectoryProvider directoryProvider, SelfRegistrationAdapterCallbackListener listener) {
        mActivity = activity;
        mDirectoryProvider = directoryProvider;
        mListener = listener;
        // The rows depend only on this snapshot. Ankets added to the database later do not appear
        // unless a new adapter is made.
        mAllAnkets = anketProvider.selectByExpositionId(expoId);
        filterAllAnketQuestions();
    }

    /**
     * Shows the questions that self-registration does not hide, with their current answers and
     * check marks.
     */
    public void filterAllAnketQuestions() {
        mShownAnkets.clear();
        for (Anket anket : mAllAnkets) {
            // A question marked hidden for self-registration gets no row, and its temp answers are
            // not passed on at registration.
            if (!anket.isSrHide()) {
                mShownAnkets.add(anket);
            }
        }
        // Rebinds every row, so red titles and answers set on the ankets since the last bind are
        // redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The question count plus the header and the register row. With 3 shown questions there
        // are 5 rows, and with none there are still 2.
        return mShownAnkets.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }
        // With 3 shown questions, positions 1 to 3 are questions and position 4 is the register
        // button.
        return position <= mShownAnkets.size() ? VIEW_TYPE_QUESTION : VIEW_TYPE_REGISTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                HeaderViewHolder holder = new HeaderViewHolder(inflater.inflate(R.layout.cell_self_registration_header, parent, false));
                // The spinner is handed to the host once, when the header holder is created, not
                // on each bind.
                mListener.setupLanguageSpinner(holder.languageSpinner);
                return holder;
            }
            case VIEW_TYPE_QUESTION:
                return new QuestionViewHolder(inflater.inflate(R.layout.cell_self_registration_question, parent, false));
            default: {
                View view = inflater.inflate(R.layout.cell_self_registration_register, parent, false);
                view.findViewById(R.id.selfRegRegisterButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the live mShownAnkets list, so the host sees the current temp
                        // answers of the visible questions only.
                        mListener.onRegisterButtonClicked(mShownAnkets);
                    }
                });
                // The register row needs no fields, so an anonymous subclass serves as its holder.
                return new RecyclerView.ViewHolder(view) {
                };
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(mListener.getUserProfile());
        } else if (holder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) holder).bind(mShownAnkets.get(position - 1));
        }
    }

    /**
     * The entries of the question's directory, in the order of their localized titles.
     */
    private ArrayList<Directory> selectAnswers(Anket anket) {
        // Chooses the title column for the current language, so the entries come back sorted in
        // the language shown.
        String titleColumn = AuxManager.getInstance(mActivity).getLocalizedString("title", "title_en", "title_lang3");
        return mDirectoryProvider.selectAllFromCategory(anket.getDirectoryId(), titleColumn);
    }

    /**
     * A dialog with the question's answers; a long list goes to the search dialog instead.
     */
    private void showAnswers(Anket anket) {
        ArrayList<Directory> answers = selectAnswers(anket);
        // 16 or more entries go to the host's search screen. Up to 15 are listed in the dialog.
        if (answers.size() > MAX_ANSWERS_WITHOUT_SEARCH) {
            mListener.onSelectSearchClicked(anket);
            return;
        }
        AuxManager auxManager = AuxManager.getInstance(mActivity);
        String[] titles = new String[answers.size()];
        boolean[] checked = new boolean[answers.size()];
        // The first checked entry becomes the single-choice selection, and -1 means none. For
        // example, if entries 2 and 5 are checked, 2 is selected.
        int checkedItem = -1;
        for (int i = 0; i < answers.size(); i++) {
            titles[i] = answers.get(i).getLeveledTitle(auxManager);
            // An entry is checked when its id is among the anket's temp selected answer ids.
            checked[i] = anket.getTempSelectedAnswerIds().contains(answers.get(i).getId());
            if (checked[i] && checkedItem < 0) {
                checkedItem = i;
            }
        }
        // A dialog from an earlier tap is dismissed first, so only one choice dialog is open and
        // mActivity.mAlertDialog always refers to it.
        if (mActivity.mAlertDialog != null) {
            mActivity.mAlertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(anket.getTitleLocalized(auxManager));
        // TYPE_MULTI_CHOICE gets check boxes and a Yes button. Every other type gets radio buttons
        // and no button.
        if (anket.getType() == TYPE_MULTI_CHOICE) {
            builder.setMultiChoiceItems(titles, checked, new MultiChoiceListener(mActivity, anket, answers));
            builder.setPositiveButton(R.string.yes, new FilterRefreshListener(mActivity));
        } else {
            builder.setSingleChoiceItems(titles, checkedItem, new SingleChoiceListener(mActivity, anket, answers));
        }
        mActivity.mAlertDialog = builder.show();
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final Spinner languageSpinner;
        final ImageView avatarImageView;
        final TextView nameTextView;
        final TextView emailTextView;

        HeaderViewHolder(View view) {
            super(view);
            languageSpinner = view.findViewById(R.id.selfRegLanguageSpinner);
            avatarImageView = view.findViewById(R.id.selfRegAvatarImageView);
            nameTextView = view.findViewById(R.id.selfRegNameTextView);
            emailTextView = view.findViewById(R.id.selfRegEmailTextView);
            view.findViewById(R.id.selfRegChangeAvatarButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onChangeAvatarClicked();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's current position, which is 0 while the header is at the
                    // top.
                    mListener.onClicked(getAdapterPosition());
                }
            });
        }

        void bind(UserProfile userProfile) {
            nameTextView.setText(userProfile.getFullName());
            emailTextView.setText(userProfile.getEmail());
            String avatar = userProfile.getAvatar();
            // An empty or null avatar shows the default round icon without starting a load.
            if (TextUtils.isEmpty(avatar)) {
                avatarImageView.setImageResource(R.drawable.no_image_24_circle);
                return;
            }
            // A path starting with a slash is relative to the API host. For example, "/img/a.png"
            // becomes the host followed by "/img/a.png".
            if (avatar.startsWith("/")) {
                avatar = AuxManager.getInstance(mActivity).getApiHost() + avatar;
            }
            // With DiskCacheStrategy.NONE, the avatar is fetched again on each bind instead of
            // from the disk cache. CircleCrop makes it round.
            Glide.with(mActivity).load(avatar).placeholder(R.drawable.no_image_24_circle).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new MultiTransformation<Bitmap>(new CircleCrop()))
                    .into(avatarImageView);
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final TextView answerTextView;
        final EditText otherEditText;
        final int titleColor;
        /**
         * The question this row shows. It is null while bind is running, so the text watcher
         * leaves answers alone during binding.
         */
        Anket anket;

        QuestionViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.selfRegQuestionTitleTextView);
            answerTextView = view.findViewById(R.id.selfRegAnswerTextView);
            otherEditText = view.findViewById(R.id.selfRegOtherEditText);
            // The layout's own title color, saved so that a row that turned red can return to it
            // when reused.
            titleColor = titleTextView.getCurrentTextColor();
            // The listener reads the field at click time, so it always opens the question bound
            // last.
            answerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswers(anket);
                }
            });
            otherEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is stored at once in the bound anket, so the typed text survives
                    // scrolling and row reuse.
                    if (anket != null) {
                        anket.setTempSelectedOther(s.toString());
                    }
                }
            });
        }

        void bind(Anket anket) {
            // Cleared first, so that setting the text below does not write into the previous
            // question of a recycled row.
            this.anket = null;
            AuxManager auxManager = AuxManager.getInstance(mActivity);
            String title = anket.getTitleLocalized(auxManager);
            // A required question is marked with a trailing " *".
            titleTextView.setText(anket.isRequired() ? title + " *" : title);
            // Red marks a question whose last check failed. Otherwise the saved color is restored,
            // because rows are reused.
            titleTextView.setTextColor(anket.isTempCheckFailed() ? Color.RED : titleColor);

            // A directory id of 0 means the question has no preset answers and is answered only in
            // the text field.
            boolean withAnswers = anket.getDirectoryId() != 0;
            answerTextView.setVisibility(withAnswers ? View.VISIBLE : View.GONE);
            ArrayList<String> answers = new ArrayList<>();
            for (Directory directory : anket.getTempSelectedAnswerDirectories()) {
                answers.add(directory.getTitleLocalized(auxManager));
            }
            // Selected entries are joined by ", ". With none selected, the not-selected text is
            // shown.
            answerTextView.setText(answers.isEmpty() ? mActivity.getString(R.string.not_selected) : TextUtils.join(", ", answers));

            // The text field shows for free-text questions and for directory questions that allow
            // "other". It is hidden otherwise.
            otherEditText.setVisibility(!withAnswers || anket.isOther() ? View.VISIBLE : View.GONE);
            // The hint reads as "other" beside a directory and as the answer itself without one.
            otherEditText.setHint(withAnswers ? R.string.self_registration_other : R.string.self_registration_answer);
            otherEditText.setText(anket.getTempSelectedOther());
            // Set last, after setText, so the watcher writes to this question only from the user's
            // own edits on.
            this.anket = anket;
        }
    }
}
