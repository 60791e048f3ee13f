/*
 * Runs a company survey for one meeting inside a dialog. onCreateView finds the meeting by its
 * local id. If it exists, loadSurveys fetches the survey list on a worker thread and hands the
 * result to showSurveys through postToView. Tapping a survey does the same through loadQuestions
 * and showQuestions. showQuestions fills three parallel lists: the sorted questions, their answer
 * views and their optional "other" fields, so index i of each belongs to one question. saveAnswers
 * reads them back by that index, which is why the save button stays hidden until the questions are
 * built.
 */
package com.evtania.expo.dialogs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evtania.expo.MeetExtActivity;
import com.evtania.expo.MeetsActivity;
import com.evtania.expo.R;
import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawGetSurveyQuestions;
import com.evtania.expo.communicator.RawGetSurveys;
import com.evtania.expo.providers.CodeUserProfile;
import com.evtania.expo.providers.CodeUserProfileProvider;
import com.evtania.expo.providers.ManagerMeet;
import com.evtania.expo.providers.ManagerMeetProvider;
import com.evtania.expo.providers.Survey;
import com.evtania.expo.providers.SurveyQuestion;
import com.evtania.expo.surveys.entities.QuestionType;
import com.evtania.expo.system.SystemUtils;
import com.evtania.expo.userProfile.UserProfile;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The surveys that the meeting's company runs at the exposition. A chosen survey asks its
 * questions, each by its type, with the answer taken from the visitor's card where the question's
 * mapping rule names a field of it. The answers are stored in survey_answers under the meeting's
 * cart key and sent by the upload. Reads INTERNAL_MEET_ID from its arguments.
 */
public class SurveyListDialogFragment extends DialogFragment {

    /**
     * Set by newInstance and called from onDismiss; it is a plain field, so it is lost if the
     * system recreates the dialog.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    private View mView;
    private TextView mTitleTextView;
    private ManagerMeet mManagerMeet;
    private Survey mSurvey;
    /**
     * The questions in display order; index i matches mAnswerViews and mOtherEditTexts.
     */
    private ArrayList<SurveyQuestion> mQuestions = new ArrayList<>();
    /**
     * One answer view per question: an EditText, a RadioGroup, or a LinearLayout of CheckBoxes.
     */
    private final ArrayList<View> mAnswerViews = new ArrayList<>();
    /**
     * Holds null for questions without an "other" field, so the indices stay aligned with
     * mQuestions.
     */
    private final ArrayList<EditText> mOtherEditTexts = new ArrayList<>();

    public static SurveyListDialogFragment newInstance(Bundle extras, DialogInterface.OnDismissListener onDismissListener) {
        SurveyListDialogFragment fragment = new SurveyListDialogFragment();
        // A null bundle becomes an empty one so requireArguments works; otherwise the caller's
        // bundle is copied.
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        fragment.mOnDismissListener = onDismissListener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_survey_list, container, false);
        mTitleTextView = mView.findViewById(R.id.surveyTitleTextView);
        mManagerMeet = new ManagerMeetProvider(getDatabaseManager().getDb())
                .selectByInternalId(requireArguments().getLong("INTERNAL_MEET_ID", 0));
        mView.findViewById(R.id.saveSurveyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswers();
            }
        });
        if (mManagerMeet != null) {
            loadSurveys();
        }
        return mView;
    }

    private DatabaseManager getDatabaseManager() {
        return DatabaseManager.getInstance(requireContext(), UserProfile.getInstance().getUserGuid());
    }

    /**
     * Each request gets a freshly initialised communicator, built on the calling thread while the
     * fragment still has a context.
     */
    private BackendCommunicator createCommunicator() {
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(requireContext());
        return communicator;
    }

    private void loadSurveys() {
        final BackendCommunicator communicator = createCommunicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Survey> surveys = new ArrayList<>();
                String error = null;
                try {
                    RawGetSurveys answer = communicator.getSurveys((int) mManagerMeet.getExpositionId(), (int) mManagerMeet.getCompanyId());
                    // A non-OK result turns the server's MESSAGE into the error; an OK result with
                    // null RECORDITEMS yields an empty list, which shows the empty-list text.
                    if (!BackendCommunicator.OK_RESULT.equals(answer.RES)) {
                        error = answer.MESSAGE;
                    } else if (answer.RECORDITEMS != null) {
                        for (RawGetSurveys.SurveyRecordItem item : answer.RECORDITEMS) {
                            surveys.add(item.toSurvey(false));
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final String errorText = error;
                // Views may be touched only on the main thread, so the result is handed back
                // there.
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        showSurveys(surveys, errorText);
                    }
                });
            }
        }).start();
    }

    private void showSurveys(final ArrayList<Survey> surveys, String error) {
        mView.findViewById(R.id.surveyProgressBar).setVisibility(View.GONE);
        // The error text takes precedence; without one, an empty list shows survey_list_empty.
        if (error != null || surveys.isEmpty()) {
            mTitleTextView.setText(error != null ? error : getString(R.string.survey_list_empty));
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Survey survey : surveys) {
            titles.add(survey.getTitleLocalized(AuxManager.getInstance(getContext())));
        }
        ListView listView = mView.findViewById(R.id.surveysListView);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The surveys list is captured by the listener, so positions map to the list that
                // built the adapter.
                loadQuestions(surveys.get(position));
            }
        });
    }

    private void loadQuestions(final Survey survey) {
        // Stored before the request, because showQuestions reads its title and saveAnswers reads
        // its id.
        mSurvey = survey;
        mView.findViewById(R.id.surveysListView).setVisibility(View.GONE);
        mView.findViewById(R.id.surveyProgressBar).setVisibility(View.VISIBLE);
        final BackendCommunicator communicator = createCommunicator();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<SurveyQuestion> questions = new ArrayList<>();
                String error = null;
                try {
                    RawGetSurveyQuestions answer = communicator.getSurveyQuestions((int) mManagerMeet.getExpositionId(),
                            (int) mManagerMeet.getCompanyId(), survey.getId());
                    if (!BackendCommunicator.OK_RESULT.equals(answer.RES)) {
                        error = answer.MESSAGE;
                    } else if (answer.RECORDITEMS != null) {
                        for (RawGetSurveyQuestions.SurveyQuestionRecordItem item : answer.RECORDITEMS) {
                            questions.add(item.toSurveyQuestion(survey.getId()));
                        }
                    }
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final String errorText = error;
                postToView(new Runnable() {
                    @Override
                    public void run() {
                        showQuestions(questions, errorText);
                    }
                });
            }
        }).start();
    }

    private void postToView(final Runnable runnable) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                // View.post runs on the main thread. Results that arrive after the fragment is
                // detached are dropped, because the callbacks need getString and requireContext.
                if (isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * One view a question: a line or a text box for text and memo, radio buttons or check boxes
     * for the variants, and a line for another answer where the question allows it.
     */
    private void showQuestions(ArrayList<SurveyQuestion> questions, String error) {
        AuxManager auxManager = AuxManager.getInstance(getContext());
        mView.findViewById(R.id.surveyProgressBar).setVisibility(View.GONE);
        if (error != null) {
            mTitleTextView.setText(error);
            return;
        }
        mTitleTextView.setText(mSurvey.getTitleLocalized(auxManager));
        // Ascending by ordering; Collections.sort is stable, so ties keep the server's order.
        Collections.sort(questions, new Comparator<SurveyQuestion>() {
            @Override
            public int compare(SurveyQuestion q1, SurveyQuestion q2) {
                return Integer.compare(q1.getOrdering(), q2.getOrdering());
            }
        });
        // Stored after sorting, so saveAnswers walks the questions in the same order the views
        // were added.
        mQuestions = questions;
        JSONObject card = getCard();
        LinearLayout questionsLayout = mView.findViewById(R.id.questionsLinearLayout);
        for (SurveyQuestion question : questions) {
            TextView titleTextView = new TextView(getContext());
            titleTextView.setText(question.getTitleLocalized(auxManager) + (question.isRequired() ? " *" : ""));
            titleTextView.setPadding(0, 24, 0, 0);
            questionsLayout.addView(titleTextView);
            // The card field is named by the mapping rule's string form; a missing field gives ""
            // from optString, so nothing is prefilled.
            String cardValue = question.getMappingRule() == null || card == null ? "" : card.optString(question.getMappingRule().toString());
            View answerView;
            if (question.getQuestionType() == QuestionType.radio) {
                RadioGroup radioGroup = new RadioGroup(getContext());
                for (String value : question.getValuesLocalized(auxManager)) {
                    RadioButton radioButton = new RadioButton(getContext());
                    radioButton.setText(value);
                    radioGroup.addView(radioButton);
                    // The comparison ignores case, so a card value "yes" checks the variant "Yes".
                    radioButton.setChecked(value.equalsIgnoreCase(cardValue));
                }
                answerView = radioGroup;
            } else if (question.getQuestionType() == QuestionType.checkbox) {
                LinearLayout checkBoxes = new LinearLayout(getContext());
                checkBoxes.setOrientation(LinearLayout.VERTICAL);
                for (String value : question.getValuesLocalized(auxManager)) {
                    CheckBox checkBox = new CheckBox(getContext());
                    checkBox.setText(value);
                    // The whole card value must equal one variant; a card value such as "a;b"
                    // checks no single box.
                    checkBox.setChecked(value.equalsIgnoreCase(cardValue));
                    checkBoxes.addView(checkBox);
                }
                answerView = checkBoxes;
            } else {
                // Any type other than radio and checkbox gets a text field; memo allows several
                // lines, and every other type gets one line.
                EditText editText = new EditText(getContext());
                if (question.getQuestionType() == QuestionType.memo) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editText.setMinLines(3);
                } else {
                    editText.setSingleLine(true);
                }
                editText.setText(cardValue);
                answerView = editText;
            }
            questionsLayout.addView(answerView);
            mAnswerViews.add(answerView);
            EditText otherEditText = null;
            if (question.isOther()) {
                otherEditText = new EditText(getContext());
                otherEditText.setHint(R.string.survey_other_hint);
                otherEditText.setSingleLine(true);
                questionsLayout.addView(otherEditText);
            }
            // A null entry is added even when there is no "other" field, so index i still belongs
            // to question i.
            mOtherEditTexts.add(otherEditText);
        }
        // The list and the save button appear only now, so saveAnswers never runs on an empty
        // mQuestions.
        mView.findViewById(R.id.questionsScrollView).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.saveSurveyButton).setVisibility(View.VISIBLE);
    }

    /**
     * The RECORDITEMS of the visitor's card, or null when no card is stored.
     */
    private JSONObject getCard() {
        CodeUserProfile profile = new CodeUserProfileProvider(getDatabaseManager().getDb(), AuxManager.getInstance(getContext()).getDesiredLanguage())
                .select(mManagerMeet.getCartGuid(), (int) mManagerMeet.getExpositionId());
        try {
            // A missing profile, unparsable JSON or a missing RECORDITEMS all end in the catch and
            // give null, so the questions start blank.
            return profile.getMessage() == null ? null : new JSONObject(profile.getMessage()).getJSONObject("RECORDITEMS");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The chosen variants of a question's view, separated by ";" as the question's variants are.
     */
    private static String getValues(View answerView) {
        if (answerView instanceof EditText) {
            return ((EditText) answerView).getText().toString().trim();
        }
        StringBuilder values = new StringBuilder();
        // Any non-EditText view is a RadioGroup or a LinearLayout whose children are all
        // CompoundButtons; checked "A" and "C" give "A;C".
        ViewGroup group = (ViewGroup) answerView;
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) group.getChildAt(i);
            if (button.isChecked()) {
                values.append(values.length() > 0 ? ";" : "").append(button.getText());
            }
        }
        return values.toString();
    }

    private void saveAnswers() {
        ArrayList<ContentValues> rows = new ArrayList<>();
        long now = SystemUtils.getDateTime();
        for (int i = 0; i < mQuestions.size(); i++) {
            SurveyQuestion question = mQuestions.get(i);
            String values = getValues(mAnswerViews.get(i));
            // Questions without an "other" field count it as "".
            String other = mOtherEditTexts.get(i) == null ? "" : mOtherEditTexts.get(i).getText().toString().trim();
            // A question counts as answered if either the variants or the "other" text is
            // non-empty. A required question with neither stops the whole save before any row is
            // inserted; an optional one is skipped.
            if (TextUtils.isEmpty(values) && TextUtils.isEmpty(other)) {
                if (question.isRequired()) {
                    Toast.makeText(getContext(), R.string.survey_required_missing, Toast.LENGTH_LONG).show();
                    return;
                }
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("expo_id", mManagerMeet.getExpositionId());
            row.put("company_id", mManagerMeet.getCompanyId());
            row.put("survey_id", mSurvey.getId());
            row.put("card_key", mManagerMeet.getCartGuid());
            row.put("question_id", question.getId());
            row.put("answer_values", values);
            row.put("answer_value_other", other);
            row.put("timestamp", now);
            row.put("manager_id", UserProfile.getInstance().getId());
            row.put("meet_num", mManagerMeet.getMeetNum());
            row.put("lang", AuxManager.getInstance(getContext()).getDesiredLanguage());
            // 0 marks the row as not yet sent, for the upload started below.
            row.put("transferred", 0);
            rows.add(row);
        }
        // Inserts happen only after every question has passed the required check, so a failed
        // check stores nothing.
        for (ContentValues row : rows) {
            getDatabaseManager().getDb().insert("survey_answers", null, row);
        }
        MeetsActivity.startUpload(requireContext());
        // Reported to the meeting the way a survey screen started for SURVEY_REQUEST_CODE would.
        if (getActivity() instanceof MeetExtActivity) {
            ((MeetExtActivity) getActivity()).onActivityResult(MeetExtActivity.SURVEY_REQUEST_CODE, Activity.RESULT_OK, null);
        }
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards every dismissal, whether by save or by the user, to the listener passed to
        // newInstance.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
