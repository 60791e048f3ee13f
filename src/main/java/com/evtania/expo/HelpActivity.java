package com.evtania.expo;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtania.expo.communicator.BackendCommunicator;
import com.evtania.expo.communicator.CommunicatorFactory;
import com.evtania.expo.communicator.RawGetFaq;
import com.evtania.expo.providers.Faq;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Help: the questions and answers that the server's get_faq brings, published ones only, in the
 * server's order.
 */
public class HelpActivity extends LocalizedActivity {

    private LinearLayout mFaqContainer;
    private TextView mEmptyTextView;
    private ProgressBar mProgressBar;
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.title_activity_help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFaqContainer = findViewById(R.id.faqContainer);
        mEmptyTextView = findViewById(R.id.emptyText);
        mProgressBar = findViewById(R.id.progressBar);
        loadFaq();
    }

    private void loadFaq() {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                final ArrayList<Faq> faqs = new ArrayList<>();
                String errorMessage = null;
                try {
                    communicator.initialize(HelpActivity.this);
                    RawGetFaq answer = communicator.getFaq();
                    if (BackendCommunicator.OK_RESULT.equalsIgnoreCase(answer.RES)) {
                        if (answer.RECORDITEMS != null) {
                            for (int i = 0; i < answer.RECORDITEMS.size(); i++) {
                                Faq faq = answer.RECORDITEMS.get(i).toFaq(i);
                                if (faq.isPublished() && !faq.isTrash()) {
                                    faqs.add(faq);
                                }
                            }
                        }
                    } else {
                        errorMessage = communicator.getLastErrorMessage();
                    }
                } catch (Exception e) {
                    errorMessage = getString(R.string.error_no_inet_connection);
                }
                final String message = errorMessage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showFaq(faqs, message);
                        }
                    }
                });
            }
        });
    }

    private void showFaq(ArrayList<Faq> faqs, String errorMessage) {
        mProgressBar.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Faq faq : faqs) {
            View cell = inflater.inflate(R.layout.cell_help_faq, mFaqContainer, false);
            ((TextView) cell.findViewById(R.id.questionTextView)).setText(Html.fromHtml(faq.getTitleLocalized(mAuxManager)));
            ((TextView) cell.findViewById(R.id.answerTextView)).setText(Html.fromHtml(faq.getFaqLocalized(mAuxManager)));
            mFaqContainer.addView(cell);
        }
        if (faqs.isEmpty()) {
            mEmptyTextView.setText(TextUtils.isEmpty(errorMessage) ? getString(R.string.help_empty) : errorMessage);
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
