/*
 * Holds one shared set of text colours, typefaces, sizes, margins and paddings for the app's
 * views. All values are seeded in the constructor and exposed as public mutable fields.
 * getInstance creates the instance on its first call and returns that same object afterwards, so a
 * field changed on it is seen by every later caller. Colours are packed ARGB ints taken from Color
 * constants or Color.parseColor, and every typeface is Typeface.DEFAULT except one bold face.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;

public class FontColorManager {

    /**
     * Package-visible, so code in this package can clear it to null; the next getInstance call
     * then builds a fresh instance using that call's context.
     */
    static FontColorManager instance = null;
    private Context context;


    /**
     * Each LayoutParams is a single object created once, so changing a margin on it changes what
     * every later reader of the field gets.
     */
    public LinearLayout.LayoutParams alertTextViewParams;
    public LinearLayout.LayoutParams locationTextViewParams;
    public int searchListViewTextLeftPadding;

    /**
     * Colour fields hold packed ARGB ints; for example Color.WHITE is 0xFFFFFFFF.
     */
    public int toolbarTextColor;
    public int toolbarTextSize;
    public Typeface toolbarTextTypeface;

    public int containerTabFontSize;
    public int containerTabFontColor;
    public int containerTabSelectedFontColor;

    public int preferencesCustomDisableAlertsBackgroundColor;
    public int preferencesCustomDisableAlertsTextViewColor;
    public Typeface preferencesCustomDisableAlertsTextViewFont;

    public int defaultLocationsDividerColor;
    public int defaultLocationsNameTextViewDefaultColor;
    public Typeface defaultLocationsNameTextViewDefaultFont;
    public int defaultLocationsNameTextViewColor;
    public Typeface defaultLocationsNameTextViewFont;
    public int defaultLocationsNameTextViewTextSize;

    public int locationTextViewColor;
    public Typeface locationTextViewFont;
    public int locationTextViewFontSize;

    public int alertsTextViewColor;
    public Typeface alertsTextViewFont;
    public int alertsTextViewFontSize;

    public int searchListViewTextColor;
    public Typeface searchListViewFont;
    public int searchListViewTextSize;

    public int searchViewHintColor;
    public int searchViewHintTextSize;
    public Typeface searchViewFont;

    public int settingsEnableAlertsTextViewColor;
    public Typeface settingsEnableAlertsTextViewFont;

    public int settingsWelcomeTextViewColor;
    public Typeface settingsWelcomeTextViewFont;

    public int alertPreferencesHeaderTextViewColor;
    public Typeface alertPreferencesHeaderTextViewFont;

    public int alertPreferencesInformationTextViewColor;
    public Typeface alertPreferencesInformationTextViewFont;

    public int emptyStateTextViewColor;
    public Typeface emptyStateTextViewFont;

    public int alertTypeCategoryTextViewColor;
    public int alertTypeCategoryTextViewBackgroundColor;
    public Typeface alertTypeCategoryTextViewFont;

    /**
     * One colour per subscription state. The subscribed colour is seeded with the same #6CCAEE as
     * the category background, and the not-subscribed colour with #8C8C8C.
     */
    public int alertTypeTextViewColorIsSubscribed;
    public int alertTypeTextViewColorIsNotSubscribed;
    public Typeface alertTypeTextViewFont;
    public int alertTypeTextViewFontSize;

    public int alertTypeDescriptionTextViewColor;
    public Typeface alertTypeDescriptionTextViewFont;

    public int locationsHeaderLocationServicesTextViewColor;
    public int locationsHeaderLocationServicesBackgroundColor;
    public Typeface locationsHeaderLocationServicesTextViewFont;

    /**
     * Same pairing pattern as the alert type colours, seeded as #2CACE1 for subscribed and #A0A0A0
     * for not subscribed.
     */
    public int myCurrentLocationTextViewColorIsSubscribed;
    public int myCurrentLocationTextViewColorIsNotSubscribed;
    public Typeface myCurrentLocationTextViewFont;

    public int currentLocationTextViewColor;
    public Typeface currentLocationTextViewFont;

    public int customLocationsTextViewColor;
    public Typeface customLocationsTextViewFont;

    public int customLocationsInstructionsTextViewColor;
    public Typeface customLocationsInstructionsTextViewFont;

    public int addLocationTextViewColor;
    public Typeface addLocationTextViewFont;

    public int locationNameTextViewColor;
    public Typeface locationnameTextViewFont;

    public int headerTitleTextViewColor;
    public Typeface headerTitleTextViewFont;

    public int recentHeaderTitleTextViewColor;
    public Typeface recentHeaderTitleTextViewFont;

    public int noAlertsTextViewColor;
    public Typeface noAlertsTextViewFont;

    public int deleteExpiredAlertsTextViewColor;
    public Typeface deleteExpiredAlertsTextViewFont;

    public int addPhotoTextViewColor;
    public Typeface addPhotoTextViewFont;

    public int nameYourLocationEditTextHintColor;
    public int nameYourLocationEditTextColor;
    public Typeface nameYourLocationEditTextFont;

    public int addressZipCodeEditTextHintColor;
    public int addressZipCodeEditTextColor;
    public Typeface addressZipCodeEditTextFont;

    public int phoneNumberEditTextHintColor;
    public int phoneNumberEditTextColor;
    public Typeface phoneNumberEditTextFont;

    /**
     * Unread and read states get distinct colours, #2CACE1 and #8C8C8C, while both share one
     * typeface.
     */
    public int alertTypeCellTextViewUnreadColor;
    public int alertTypeCellTextViewReadColor;
    public Typeface alertTypeCellTextViewFont;

    public int alertLocationTextViewColor;
    public Typeface alertLocationTextViewFont;

    public int alertTimeTextViewColor;
    public Typeface alertTimeTextViewFont;

    public int btiTextViewColor;
    public Typeface btiTextViewFont;

    public int alertDetailsAlertLocationTextViewColor;
    public Typeface alertDetailsAlertLocationTextViewFont;

    public int alertDetailsAlertDetailsTextViewColor;
    public Typeface alertDetailsAlertDetailsTextViewFont;

    public int alertDetailsAlertContentTextViewColor;
    public Typeface alertDetailsAlertContentTextViewFont;

    /**
     * Lazily creates the shared instance. The Context passed on the first call is the one kept,
     * and contexts passed on later calls are ignored while the instance exists.
     */
    public static FontColorManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontColorManager(context);
        }
        return instance;
    }

    /**
     * Public, so a caller can also build a separate instance that getInstance never returns; each
     * instance starts with the same seed values.
     */
    public FontColorManager(Context context) {
        this.context = context;

        //Seed values
        LinearLayout.LayoutParams alertTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes left, top, right and bottom in pixels, so alert text gets 15 px on each
        // side and none above or below.
        alertTextViewParams.setMargins(15, 0, 15, 0);
        this.alertTextViewParams = alertTextViewParams;
        LinearLayout.LayoutParams locationTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a 25 px right margin; the other three sides are zero.
        locationTextViewParams.setMargins(0, 0, 25, 0);
        this.locationTextViewParams = locationTextViewParams;

        this.searchListViewTextLeftPadding = 58;

        this.toolbarTextColor = Color.WHITE;
        this.toolbarTextSize = 18;
        this.toolbarTextTypeface = Typeface.DEFAULT;

        this.containerTabFontSize = 12;
        // parseColor with a six-digit #RRGGBB string gives a fully opaque colour, here 0xFF9B9B9B.
        // A malformed string would throw IllegalArgumentException while the instance is being
        // built.
        this.containerTabFontColor = Color.parseColor("#9B9B9B");
        this.containerTabSelectedFontColor = Color.parseColor("#4EB3E4");

        this.preferencesCustomDisableAlertsBackgroundColor = Color.parseColor("#F2F2F2"); //gray
        this.preferencesCustomDisableAlertsTextViewColor = Color.parseColor("#9A9A9A"); //gray
        this.preferencesCustomDisableAlertsTextViewFont = Typeface.DEFAULT;

        // DKGRAY is 0xFF444444 and GRAY is 0xFF888888.
        this.defaultLocationsDividerColor = Color.DKGRAY;
        this.defaultLocationsNameTextViewDefaultColor = Color.BLACK;
        this.defaultLocationsNameTextViewDefaultFont = Typeface.DEFAULT;
        this.defaultLocationsNameTextViewColor = Color.GRAY;
        this.defaultLocationsNameTextViewFont = Typeface.DEFAULT;
        this.defaultLocationsNameTextViewTextSize = 20;

        // The location and alerts text views are seeded alike, both with colour 0xFF363636 and
        // size 10.
        this.locationTextViewColor = Color.parseColor("#363636");
        this.locationTextViewFont = Typeface.DEFAULT;
        this.locationTextViewFontSize = 10;

        this.alertsTextViewColor = Color.parseColor("#363636");
        this.alertsTextViewFont = Typeface.DEFAULT;
        this.alertsTextViewFontSize = 10;

        this.searchListViewTextColor = Color.BLACK;
        this.searchListViewFont = Typeface.DEFAULT;
        this.searchListViewTextSize = 20;

        this.searchViewHintColor = Color.parseColor("#8F8F8F");
        this.searchViewHintTextSize = 14;
        this.searchViewFont = Typeface.DEFAULT;

        this.settingsEnableAlertsTextViewColor = Color.BLACK;
        this.settingsEnableAlertsTextViewFont = Typeface.DEFAULT;

        this.settingsWelcomeTextViewColor = Color.BLACK;
        this.settingsWelcomeTextViewFont = Typeface.DEFAULT;

        this.alertPreferencesHeaderTextViewColor = Color.parseColor("#8C8C8C");
        this.alertPreferencesHeaderTextViewFont = Typeface.DEFAULT;

        this.alertPreferencesInformationTextViewColor = Color.parseColor("#8C8C8C");
        this.alertPreferencesInformationTextViewFont = Typeface.DEFAULT;

        this.emptyStateTextViewColor = Color.parseColor("#DADADA");
        this.emptyStateTextViewFont = Typeface.DEFAULT;

        // White text is drawn on the 0xFF6CCAEE category background colour seeded just below.
        this.alertTypeCategoryTextViewColor = Color.WHITE;
        this.alertTypeCategoryTextViewBackgroundColor = Color.parseColor("#6CCAEE");
        this.alertTypeCategoryTextViewFont = Typeface.DEFAULT;

        this.alertTypeTextViewColorIsSubscribed = Color.parseColor("#6CCAEE");
        this.alertTypeTextViewColorIsNotSubscribed = Color.parseColor("#8C8C8C");
        this.alertTypeTextViewFont = Typeface.DEFAULT;
        this.alertTypeTextViewFontSize = 16;

        this.alertTypeDescriptionTextViewColor = Color.parseColor("#8C8C8C");
        this.alertTypeDescriptionTextViewFont = Typeface.DEFAULT;

        this.locationsHeaderLocationServicesTextViewColor = Color.parseColor("#A0A0A0");
        this.locationsHeaderLocationServicesBackgroundColor = Color.parseColor("#F0F0F0");
        this.locationsHeaderLocationServicesTextViewFont = Typeface.DEFAULT;

        this.myCurrentLocationTextViewColorIsSubscribed = Color.parseColor("#2CACE1");
        this.myCurrentLocationTextViewColorIsNotSubscribed = Color.parseColor("#A0A0A0");
        this.myCurrentLocationTextViewFont = Typeface.DEFAULT;

        this.currentLocationTextViewColor = Color.WHITE;
        this.currentLocationTextViewFont = Typeface.DEFAULT;

        this.customLocationsTextViewColor = Color.WHITE;
        this.customLocationsTextViewFont = Typeface.DEFAULT;

        this.customLocationsInstructionsTextViewColor = Color.parseColor("#A0A0A0");
        this.customLocationsInstructionsTextViewFont = Typeface.DEFAULT;

        this.addLocationTextViewColor = Color.parseColor("#2CACE1");
        this.addLocationTextViewFont = Typeface.DEFAULT;

        this.locationNameTextViewColor = Color.parseColor("#2CACE1");
        this.locationnameTextViewFont = Typeface.DEFAULT;

        this.headerTitleTextViewColor = Color.WHITE;
        this.headerTitleTextViewFont = Typeface.DEFAULT;

        this.recentHeaderTitleTextViewColor = Color.WHITE;
        this.recentHeaderTitleTextViewFont = Typeface.DEFAULT;

        this.noAlertsTextViewColor = Color.parseColor("#A0A0A0");
        this.noAlertsTextViewFont = Typeface.DEFAULT;

        this.deleteExpiredAlertsTextViewColor = Color.parseColor("#A0A0A0");
        this.deleteExpiredAlertsTextViewFont = Typeface.DEFAULT;

        this.addPhotoTextViewColor = Color.BLACK;
        this.addPhotoTextViewFont = Typeface.DEFAULT;

        // The three edit-text groups here share hint colour #B9B9B9 and text colour #646464.
        this.nameYourLocationEditTextHintColor = Color.parseColor("#B9B9B9");
        this.nameYourLocationEditTextColor = Color.parseColor("#646464");
        this.nameYourLocationEditTextFont = Typeface.DEFAULT;

        this.addressZipCodeEditTextHintColor = Color.parseColor("#B9B9B9");
        this.addressZipCodeEditTextColor = Color.parseColor("#646464");
        this.addressZipCodeEditTextFont = Typeface.DEFAULT;

        this.phoneNumberEditTextHintColor = Color.parseColor("#B9B9B9");
        this.phoneNumberEditTextColor = Color.parseColor("#646464");
        this.phoneNumberEditTextFont = Typeface.DEFAULT;

        this.alertTypeCellTextViewUnreadColor = Color.parseColor("#2CACE1");
        this.alertTypeCellTextViewReadColor = Color.parseColor("#8C8C8C");
        this.alertTypeCellTextViewFont = Typeface.DEFAULT;

        this.alertLocationTextViewColor = Color.BLACK;
        this.alertLocationTextViewFont = Typeface.DEFAULT;

        this.alertTimeTextViewColor = Color.parseColor("#8A8A8A");
        // The only face seeded bold; every other Typeface field starts as Typeface.DEFAULT.
        this.alertTimeTextViewFont = Typeface.DEFAULT_BOLD;

        this.btiTextViewColor = Color.WHITE;
        this.btiTextViewFont = Typeface.DEFAULT;

        this.alertDetailsAlertLocationTextViewColor = Color.BLACK;
        this.alertDetailsAlertLocationTextViewFont = Typeface.DEFAULT;

        this.alertDetailsAlertDetailsTextViewColor = Color.BLACK;
        this.alertDetailsAlertDetailsTextViewFont = Typeface.DEFAULT;

        this.alertDetailsAlertContentTextViewColor = Color.BLACK;
        this.alertDetailsAlertContentTextViewFont = Typeface.DEFAULT;
    }
}
