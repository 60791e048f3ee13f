package com.evtania.expo.contracts;

/**
 * Brand (flavour) switches. This build is the default flavour, so every switch is off.
 */
public class AppContract {

    public static boolean isEvtaniaMode() {
        return false;
    }

    public static boolean isRnMot() {
        return false;
    }

    public static boolean isLabmed() {
        return false;
    }

    public static boolean isVipTex() {
        return false;
    }

    public static boolean isTextileLegProm() {
        return false;
    }

    public static boolean isCematMode() {
        return false;
    }

    public static boolean isExpoForum() {
        return false;
    }
}
