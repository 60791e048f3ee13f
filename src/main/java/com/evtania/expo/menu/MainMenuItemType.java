package com.evtania.expo.menu;

/**
 * Sections of an exposition's menu; the names are the keys used in menu_params.
 */
public enum MainMenuItemType {
    MENU,
    EXHIBITORS,
    SCHEME,
    DIRECTIONS,
    CONTACTS,
    TICKET,
    TICKETEXT,
    VCARDEXT,
    ITEMS,
    VISITORS,
    SUPPORT,
    PROGRAM,
    SELF_REGISTRATION
}
