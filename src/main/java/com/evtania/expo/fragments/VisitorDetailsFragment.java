/*
 * Shows one visitor's card from the local database. newInstance stores the visitor id in the
 * arguments. onCreateView reads it and selects the visitor through VisitorProvider, using the
 * host's user GUID and the desired language. It then fills the name, the company, the post, the
 * contacts allowed by view_contacts and the avatar. showContact passes through showText, which
 * hides every line with nothing to show, so missing data leaves no blank rows.
 */
package com.evtania.expo.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.evtania.expo.R;
import com.evtania.expo.providers.Visitor;
import com.evtania.expo.providers.VisitorProvider;
import com.evtania.expo.utils.AuxManager;
import com.evtania.expo.utils.DatabaseManager;

/**
 * One visitor's card: avatar, name, company, post, and the contacts that the visitor lets others
 * see (view_contacts lists them, e.g. "whatsapp,telegram,email,phone,mobile").
 */
public class VisitorDetailsFragment extends Fragment {

    /**
     * Key of the visitor id in the arguments bundle, which survives recreation by the system.
     */
    private static final String VISITOR_ID_KEY = "visitor_id";

    public static VisitorDetailsFragment newInstance(long visitorId) {
        VisitorDetailsFragment fragment = new VisitorDetailsFragment();
        Bundle args = new Bundle();
        args.putLong(VISITOR_ID_KEY, visitorId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitor_details, container, false);
        // The activity must implement MainFragmentInterface, or this cast throws; its user GUID
        // picks the database.
        ExpositionFragment.MainFragmentInterface host = (ExpositionFragment.MainFragmentInterface) requireActivity();
        AuxManager auxManager = AuxManager.getInstance(requireContext());
        Visitor visitor = new VisitorProvider(DatabaseManager.getInstance(requireContext(), host.getUserGUID()).getDb(),
                auxManager.getDesiredLanguage()).selectById(requireArguments().getLong(VISITOR_ID_KEY));
        // An unknown id leaves the layout unfilled, with none of its fields set.
        if (visitor == null) {
            return view;
        }

        ((TextView) view.findViewById(R.id.visitorNameTextView)).setText(visitor.getFullName());
        showText(view, R.id.visitorCompanyTextView, visitor.getCompanyLocalized());
        showText(view, R.id.visitorPostTextView, visitor.getPostLocalized());

        // A null list becomes "", so every contains check is false and all contacts stay hidden.
        // Lowercasing lets "Email" match. For example, "WhatsApp,Telegram" shows the WhatsApp and
        // Telegram lines and hides the e-mail and both phone lines.
        String viewContacts = visitor.getViewContacts() == null ? "" : visitor.getViewContacts().toLowerCase();
        showContact(view, R.id.visitorEmailTextView, R.string.visitor_email, viewContacts.contains("email"), visitor.getEmail());
        showContact(view, R.id.visitorMobilePhoneTextView, R.string.visitor_mobile_phone, viewContacts.contains("mobile"), visitor.getMobilePhone());
        showContact(view, R.id.visitorPhoneTextView, R.string.visitor_phone, viewContacts.contains("phone"), visitor.getPhone());
        showContact(view, R.id.visitorWhatsAppTextView, R.string.visitor_whatsapp, viewContacts.contains("whatsapp"), visitor.getWhatsApp());
        showContact(view, R.id.visitorTelegramTextView, R.string.visitor_telegram, viewContacts.contains("telegram"), visitor.getTelegram());

        // A relative avatar path is served by the API host.
        String avatar = visitor.getAvatar();
        // Without an avatar, Glide is not started and the image view keeps its layout default.
        if (!TextUtils.isEmpty(avatar)) {
            // A path starting with "/" is prefixed with the API host, so "/files/a.jpg" becomes
            // host + "/files/a.jpg"; any other value is loaded as given. The placeholder shows
            // while loading, and the image is cut to a circle.
            Glide.with(this)
                    .load(avatar.startsWith("/") ? auxManager.getApiHost() + avatar : avatar)
                    .placeholder(R.drawable.no_image_24_circle)
                    .transform(new MultiTransformation<Bitmap>(new CircleCrop()))
                    .into((ImageView) view.findViewById(R.id.visitorAvatarImageView));
        }
        return view;
    }

    /**
     * A null or empty text hides the line entirely.
     */
    private static void showText(View view, int textViewId, String text) {
        TextView textView = view.findViewById(textViewId);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the labelled contact only when the visitor allows it and has one.
     */
    private void showContact(View view, int textViewId, int labelId, boolean allowed, String value) {
        // The label resource is formatted with the value as its argument. When the contact is not
        // allowed or is empty, null is passed, which hides the line.
        showText(view, textViewId, allowed && !TextUtils.isEmpty(value) ? getString(labelId, value) : null);
    }
}
