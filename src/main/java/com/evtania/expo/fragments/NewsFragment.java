/*
 * Shows one news item read from the local database. newInstance puts the item id into the
 * arguments, and onCreateView reads it back, selects the item through NewsProvider from the
 * database of the host's user GUID in the desired language, and fills the title, the HTML text and
 * the image. The activity must implement ExpositionFragment.MainFragmentInterface, or the cast in
 * onCreateView throws.
 */
package com.evtania.expo.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evtania.expo.R;
import com.evtania.expo.providers.News;
import com.evtania.expo.providers.NewsProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

/**
 * One news item of an exposition (from a push message's news_id): its title, image and text.
 */
public class NewsFragment extends Fragment {

    /**
     * Key of the item id in the arguments bundle, which the system keeps when it recreates the
     * fragment.
     */
    private static final String NEWS_ID = "news_id";

    /**
     * The id goes into the arguments rather than a field, so a recreated fragment still shows the
     * same item.
     */
    public static NewsFragment newInstance(long newsId) {
        Bundle args = new Bundle();
        args.putLong(NEWS_ID, newsId);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_item, container, false);
        TextView titleTextView = view.findViewById(R.id.newsTitleTextView);
        ImageView imageView = view.findViewById(R.id.newsImageView);
        TextView textView = view.findViewById(R.id.newsTextView);

        ExpositionFragment.MainFragmentInterface host = (ExpositionFragment.MainFragmentInterface) requireActivity();
        AuxManager auxManager = AuxManager.getInstance(requireContext());
        // The database is opened per user GUID, and the provider localizes its texts to the
        // desired language.
        News news = new NewsProvider(DatabaseManager.getInstance(requireContext(), host.getUserGUID()).getDb(),
                auxManager.getDesiredLanguage()).select(requireArguments().getLong(NEWS_ID));
        // An unknown id gives null: the title says the item was not found, the image is hidden and
        // the text stays empty.
        if (news == null) {
            titleTextView.setText(R.string.news_not_found);
            imageView.setVisibility(View.GONE);
            return view;
        }
        titleTextView.setText(news.getTitle());
        // A null full text is shown as empty; otherwise the HTML markup is rendered as styled
        // text.
        textView.setText(news.getFulltext() == null ? "" : Html.fromHtml(news.getFulltext()));
        String image = news.getImage();
        // A null or empty path hides the image instead of leaving the placeholder on screen.
        if (TextUtils.isEmpty(image)) {
            imageView.setVisibility(View.GONE);
        } else {
            // As with the other images of the server, a relative path is taken from the API host.
            Glide.with(this)
                    .load(image.startsWith("http") ? image : auxManager.getApiHost() + image)
                    .placeholder(R.drawable.no_image)
                    .into(imageView);
        }
        return view;
    }
}
