/*
 * Builds the exposition's menu from the interface settings: each section type except MENU whose
 * title in the current interface language is not empty becomes a row. Two parallel lists keep each
 * title at the same index as its type, so a tapped row's position picks the section passed to the
 * host's selectBottomMenuItem. The nested MainFragmentInterface is what the hosting activity must
 * implement for this and the other exposition fragments.
 */
package com.evtania.expo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evtania.expo.R;
import com.evtania.expo.menu.InterfaceLanguage;
import com.evtania.expo.menu.InterfaceSettings;
import com.evtania.expo.menu.MainMenuItemType;
import com.evtania.expo.providers.Directory;
import com.evtania.expo.providers.MobAppImage;

import java.util.ArrayList;

/**
 * The menu of an exposition: its sections (MainMenuItemType) that have a title in the
 * exposition's interface settings. A tap selects the section through the host.
 */
public class ExpositionFragment extends Fragment {

    /**
     * What the exposition's screens offer to the fragments they host.
     */
    public interface MainFragmentInterface {
        String getUserGUID();

        long getCurrentUserId();

        InterfaceSettings getInterfaceSettings();

        String getCurrentUsername();

        ArrayList<Directory> getVisitorCategories();

        String getVisitorSearchString();

        /**
         * Demo mode blocks details and favourites in the programme list.
         */
        boolean isDemoMode();

        void setSearchVisibility(boolean value);

        void onMobAppImageClicked(MobAppImage mobAppImage);

        /**
         * Called with true and an exhibitor id to show the hall scheme centred on that company's
         * stand.
         */
        void showMapFragment(boolean isVisitorOrExhibitor, long communicationItemId);

        void selectBottomMenuItem(MainMenuItemType mainMenuItemType);

        void setVisitorSearchString(String visitorSearchString);

        void setSyncOnResume(boolean value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exposition_menu, container, false);
        final MainFragmentInterface host = (MainFragmentInterface) requireActivity();
        InterfaceSettings settings = host.getInterfaceSettings();
        final ArrayList<MainMenuItemType> types = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        InterfaceLanguage language = InterfaceLanguage.initFromContext(requireContext());
        // Types are checked in declaration order, so rows keep the order of MainMenuItemType.
        for (MainMenuItemType type : MainMenuItemType.values()) {
            String title = settings.getInterfaceStrings().get(type).get(language, requireContext());
            // MENU is left out because it is this menu itself; an empty title hides a section.
            if (type != MainMenuItemType.MENU && !title.isEmpty()) {
                types.add(type);
                titles.add(title);
            }
        }
        ListView listView = view.findViewById(R.id.menuListView);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Same index in types as in titles, since both lists were filled together.
                host.selectBottomMenuItem(types.get(position));
            }
        });
        // The empty text shows when no section has a title.
        view.findViewById(R.id.emptyText).setVisibility(types.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }
}
