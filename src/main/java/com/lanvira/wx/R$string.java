/*
 * Assigns each string resource name a fixed int ID of the kind Android's Context.getString(int)
 * takes, so code can name text, keys and host names by constant. The 281 public static final ints
 * span 2131165184 to 2131165464 with no gaps. Their hex form 0x7F07xxxx shares the bytes 0x7F and
 * 0x07, so none can equal an ID in the layout, menu or raw classes. Names run in sorted character
 * order, and values rise by one down the list. The exception is com_crashlytics_android_build_id,
 * which holds the lowest value but sits in its sorted place further down.
 */
package com.lanvira.wx;

/**
 * The class is final and has no methods. Its fields carry only ID numbers, so no string text, key
 * or address appears in this class itself; the text is found only by a resource lookup with the ID
 * at run time.
 */
public final class R$string {
    /**
     * The first value in list order is 2131165185 = 0x7F070001, index 1. Index 0 belongs to
     * com_crashlytics_android_build_id below, so the abc_ run covers indices 1 through 15.
     */
    public static final int abc_action_bar_home_description = 2131165185;
    public static final int abc_action_bar_home_description_format = 2131165186;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165187;
    public static final int abc_action_bar_up_description = 2131165188;
    public static final int abc_action_menu_overflow_description = 2131165189;
    public static final int abc_action_mode_done = 2131165190;
    public static final int abc_activity_chooser_view_see_all = 2131165191;
    public static final int abc_activitychooserview_choose_application = 2131165192;
    public static final int abc_searchview_description_clear = 2131165193;
    public static final int abc_searchview_description_query = 2131165194;
    public static final int abc_searchview_description_search = 2131165195;
    public static final int abc_searchview_description_submit = 2131165196;
    public static final int abc_searchview_description_voice = 2131165197;
    public static final int abc_shareactionprovider_share_with = 2131165198;
    public static final int abc_shareactionprovider_share_with_application = 2131165199;
    /**
     * The names after the abc_ run begin at index 16 and keep rising by one per line.
     */
    public static final int about = 2131165200;
    public static final int accept = 2131165201;
    public static final int action_done = 2131165202;
    public static final int action_settings = 2131165203;
    /**
     * Sorting is by character code, not case-blind. Capitalised continuations such as
     * alertDataFailed through alertSettingsOtherExplanation therefore come before alerting,
     * because 'D' to 'S' have lower codes than 'i'.
     */
    public static final int alertDataFailed = 2131165204;
    public static final int alertDataFailedMessage = 2131165205;
    public static final int alertPrefs = 2131165206;
    public static final int alertPrefsLocations = 2131165207;
    public static final int alertPrefsLocationsHeader = 2131165208;
    public static final int alertPrefsTypes = 2131165209;
    public static final int alertPrefsTypesHeader = 2131165210;
    public static final int alertSettings = 2131165211;
    public static final int alertSettingsOtherExplanation = 2131165212;
    public static final int alerting = 2131165213;
    public static final int alerts = 2131165214;
    public static final int alertsHostName = 2131165215;
    public static final int alertsInformation = 2131165216;
    public static final int alertsServerError = 2131165217;
    /**
     * Index 34 is 2131165218 − 2131165184.
     */
    public static final int app_name = 2131165218;
    public static final int back = 2131165219;
    public static final int barometricPressure = 2131165220;
    /**
     * This field and the next (indices 37 and 38) are plain int IDs. Whatever key text they refer
     * to lives outside this class and is reached only through a string lookup with the ID.
     */
    public static final int baronKeystoreKey = 2131165221;
    public static final int baronKeystoreOpenSecret = 2131165222;
    public static final int blank = 2131165223;
    public static final int cancel = 2131165224;
    public static final int cannotConnectToInternet = 2131165225;
    public static final int centerView = 2131165226;
    public static final int checkingLocation = 2131165227;
    public static final int clear = 2131165228;
    /**
     * Index 0 is 2131165184 = 0x7F070000, the smallest string ID, yet it is placed by name between
     * clear and the common_ entries. Code that assumes the first declared field has the lowest ID
     * would be wrong for this class.
     */
    public static final int com_crashlytics_android_build_id = 2131165184;
    /**
     * The common_ entries run from index 45 to 75 (2131165229–2131165259), which is thirty-one IDs
     * in a row. The value picks up from clear at 2131165228, skipping past the index-0 field
     * above.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131165229;
    public static final int common_android_wear_update_text = 2131165230;
    public static final int common_android_wear_update_title = 2131165231;
    public static final int common_google_play_services_enable_button = 2131165232;
    public static final int common_google_play_services_enable_text = 2131165233;
    public static final int common_google_play_services_enable_title = 2131165234;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165235;
    public static final int common_google_play_services_install_button = 2131165236;
    public static final int common_google_play_services_install_text_phone = 2131165237;
    public static final int common_google_play_services_install_text_tablet = 2131165238;
    public static final int common_google_play_services_install_title = 2131165239;
    public static final int common_google_play_services_invalid_account_text = 2131165240;
    public static final int common_google_play_services_invalid_account_title = 2131165241;
    public static final int common_google_play_services_needs_enabling_title = 2131165242;
    public static final int common_google_play_services_network_error_text = 2131165243;
    public static final int common_google_play_services_network_error_title = 2131165244;
    public static final int common_google_play_services_notification_needs_installation_title = 2131165245;
    public static final int common_google_play_services_notification_needs_update_title = 2131165246;
    public static final int common_google_play_services_notification_ticker = 2131165247;
    public static final int common_google_play_services_sign_in_failed_text = 2131165248;
    public static final int common_google_play_services_sign_in_failed_title = 2131165249;
    public static final int common_google_play_services_unknown_issue = 2131165250;
    public static final int common_google_play_services_unsupported_text = 2131165251;
    public static final int common_google_play_services_unsupported_title = 2131165252;
    public static final int common_google_play_services_update_button = 2131165253;
    public static final int common_google_play_services_update_text = 2131165254;
    public static final int common_google_play_services_update_title = 2131165255;
    public static final int common_open_on_phone = 2131165256;
    public static final int common_signin_button_text = 2131165257;
    public static final int common_signin_button_text_long = 2131165258;
    /**
     * This name sorts last in the common_ run because 'o' has a higher character code than '_'.
     * Its value, 2131165259, is therefore the run's top ID.
     */
    public static final int commono_google_play_services_api_unavailable_text = 2131165259;
    public static final int communities = 2131165260;
    public static final int conditionsFor = 2131165261;
    public static final int confirmDelete = 2131165262;
    public static final int confirmDiscard = 2131165263;
    public static final int confirmSend = 2131165264;
    public static final int connectionError = 2131165265;
    public static final int contentDescription = 2131165266;
    public static final int create_calendar_message = 2131165267;
    public static final int create_calendar_title = 2131165268;
    public static final int current = 2131165269;
    public static final int currentConditions = 2131165270;
    public static final int currentConditionsPlaceholderText = 2131165271;
    public static final int currentLocation = 2131165272;
    public static final int currentTimeSampleText = 2131165273;
    public static final int currentlyShowing = 2131165274;
    public static final int dangerousStormAlerts = 2131165275;
    public static final int dashdash = 2131165276;
    public static final int dataOpacity = 2131165277;
    public static final int dataResolution = 2131165278;
    public static final int dataResolutionCaps = 2131165279;
    public static final int decline = 2131165280;
    public static final int delete = 2131165281;
    public static final int deleteButtonDescription = 2131165282;
    public static final int deleteLocation = 2131165283;
    public static final int deleteRead = 2131165284;
    public static final int dewpt = 2131165285;
    public static final int disableSaftnetAlerts = 2131165286;
    public static final int disableSaftnetExplanation = 2131165287;
    public static final int discard = 2131165288;
    public static final int discardMessage = 2131165289;
    public static final int done = 2131165290;
    public static final int email_support = 2131165291;
    public static final int enableAlerts = 2131165292;
    public static final int enableGooglePlayServices = 2131165293;
    public static final int english = 2131165294;
    public static final int enterCityName = 2131165295;
    public static final int enterNewLocation = 2131165296;
    public static final int equalsDay = 2131165297;
    public static final int equalsNight = 2131165298;
    public static final int expanderDescription = 2131165299;
    public static final int feelsLikeForty = 2131165300;
    public static final int fiftyTwo = 2131165301;
    public static final int find = 2131165302;
    public static final int flashFloodWarnings = 2131165303;
    public static final int flurryApiKey = 2131165304;
    public static final int fontDec = 2131165305;
    public static final int fontInc = 2131165306;
    public static final int fontSize = 2131165307;
    public static final int forecast = 2131165308;
    public static final int forecastPlaceholder = 2131165309;
    public static final int fortyFourSlash = 2131165310;
    public static final int fortySeven = 2131165311;
    public static final int futureCaps = 2131165312;
    public static final int gcmNotAvailable = 2131165313;
    /**
     * This is a string resource ID even though the name speaks of a number. Its value is read back
     * through a string lookup and would need parsing before any numeric use.
     */
    public static final int gcmProjectNumber = 2131165314;
    public static final int getGooglePlayServices = 2131165315;
    public static final int googleApiKey = 2131165316;
    public static final int googlePlayDisabled = 2131165317;
    public static final int googlePlayNeedsUpdate = 2131165318;
    public static final int googlePlayNotAvailable = 2131165319;
    public static final int googlePlayNotAvailableDetails = 2131165320;
    public static final int googlePlayNotPresent = 2131165321;
    public static final int googlePlayServices = 2131165322;
    public static final int gpsAccuracy = 2131165323;
    public static final int highResolution = 2131165324;
    public static final int hilo = 2131165325;
    public static final int hockeyAppId = 2131165326;
    public static final int hockeyAppMode = 2131165327;
    public static final int home = 2131165328;
    /**
     * This is one of several *HostName IDs, along with alertsHostName, keystoreHostName,
     * mobileHostName, staticHostName and ugcHostName. Each has its own index, and the host text
     * itself is not held here.
     */
    public static final int hostName = 2131165329;
    public static final int humidity = 2131165330;
    public static final int hybrid = 2131165331;
    public static final int idunno = 2131165332;
    public static final int keystoreHostName = 2131165333;
    public static final int lapse = 2131165334;
    public static final int legend = 2131165335;
    public static final int legendCaps = 2131165336;
    public static final int legends = 2131165337;
    public static final int less = 2131165338;
    public static final int limitedData = 2131165339;
    public static final int locNotSvcable = 2131165340;
    public static final int location = 2131165341;
    public static final int locationCheckFailed = 2131165342;
    public static final int locationCheckFailedMessage = 2131165343;
    public static final int locationPickerInstructions = 2131165344;
    public static final int locationProviderNotEnabled = 2131165345;
    public static final int locationQueryWith = 2131165346;
    public static final int longpress = 2131165347;
    public static final int lowResolution = 2131165348;
    public static final int madison = 2131165349;
    public static final int map = 2131165350;
    public static final int mapSettings = 2131165351;
    public static final int mapType = 2131165352;
    public static final int mapTypeCaps = 2131165353;
    public static final int map_layers = 2131165354;
    public static final int map_type = 2131165355;
    public static final int markAllRead = 2131165356;
    public static final int menu_privacy = 2131165357;
    public static final int menu_terms = 2131165358;
    public static final int messages = 2131165359;
    public static final int metric = 2131165360;
    public static final int mobile = 2131165361;
    public static final int mobileHostName = 2131165362;
    public static final int more = 2131165363;
    public static final int moreConditions = 2131165364;
    public static final int moreConditionsCaptionBox = 2131165365;
    public static final int nextSevenDaysCaps = 2131165366;
    public static final int noInternetAccess = 2131165367;
    public static final int none = 2131165368;
    public static final int normal = 2131165369;
    public static final int north7 = 2131165370;
    public static final int now = 2131165371;
    public static final int nowCaps = 2131165372;
    public static final int ok = 2131165373;
    /**
     * This sits at index 190 (2131165374), far from the related keystore IDs at indices 37 and 38,
     * because sorting by the leading 'o' places it later.
     */
    public static final int oldBaronKeystoreKey = 2131165374;
    public static final int one = 2131165375;
    public static final int opaque = 2131165376;
    public static final int otherOptions = 2131165377;
    public static final int otherSettings = 2131165378;
    public static final int overlay = 2131165379;
    public static final int overlayCaps = 2131165380;
    public static final int pageNext = 2131165381;
    public static final int pagePrev = 2131165382;
    public static final int pastCaps = 2131165383;
    public static final int pleaseEnableLocationProvider = 2131165384;
    public static final int precipChance = 2131165385;
    public static final int precipDay = 2131165386;
    public static final int precipNight = 2131165387;
    public static final int preferences = 2131165388;
    public static final int primaryOverlay = 2131165389;
    /**
     * Index 206 (2131165390). Its counterpart terms_url_path is index 241. Underscored and
     * camel-case names mix freely because only character order decides placement.
     */
    public static final int privacy_url_path = 2131165390;
    public static final int revealApiKey = 2131165391;
    public static final int saftnet = 2131165392;
    public static final int saftnetExplanation = 2131165393;
    public static final int saftnetNotAvailable = 2131165394;
    public static final int saftnetNotAvailableCaption = 2131165395;
    public static final int samplePlaceName = 2131165396;
    public static final int satellite = 2131165397;
    public static final int satelliteMapping = 2131165398;
    public static final int school = 2131165399;
    public static final int secondaryOverlay = 2131165400;
    public static final int selectMapLayer = 2131165401;
    public static final int send = 2131165402;
    public static final int sendPicture = 2131165403;
    public static final int sendPictureFromGallery = 2131165404;
    public static final int sevenday = 2131165405;
    public static final int severeThunderstormWarnings = 2131165406;
    public static final int severeWeatherCaps = 2131165407;
    /**
     * severeWeatherCaps is index 223 and severe_weather is index 224. 'W' (code 87) sorts before
     * '_' (code 95), so the capitalised name comes first.
     */
    public static final int severe_weather = 2131165408;
    public static final int share = 2131165409;
    public static final int shortpress = 2131165410;
    public static final int showHourly = 2131165411;
    public static final int showOnMap = 2131165412;
    public static final int south11 = 2131165413;
    public static final int staticHostName = 2131165414;
    public static final int store_picture_message = 2131165415;
    public static final int store_picture_title = 2131165416;
    public static final int stormsInArea = 2131165417;
    public static final int submitContent = 2131165418;
    public static final int submitToStation = 2131165419;
    public static final int supportAddress = 2131165420;
    public static final int takePicture = 2131165421;
    public static final int tapToExpand = 2131165422;
    public static final int temperature = 2131165423;
    public static final int tenMiles = 2131165424;
    public static final int terms_url_path = 2131165425;
    public static final int thankYouForYourSubmission = 2131165426;
    public static final int thirtySix = 2131165427;
    public static final int threeDay = 2131165428;
    public static final int threeDayCaptionBox = 2131165429;
    public static final int today = 2131165430;
    public static final int topStories = 2131165431;
    public static final int tornadoWarnings = 2131165432;
    public static final int transparency = 2131165433;
    public static final int transparencyCaps = 2131165434;
    public static final int transparent = 2131165435;
    public static final int twentyPercent = 2131165436;
    public static final int twentyfour = 2131165437;
    public static final int twistingStormAlerts = 2131165438;
    public static final int udfd = 2131165439;
    public static final int ugcBucket = 2131165440;
    public static final int ugcHostName = 2131165441;
    /**
     * uiUpdateUrl is index 258 (2131165442), three places before updateUrl at 261. The two are
     * separate IDs, so each resolves to its own text.
     */
    public static final int uiUpdateUrl = 2131165442;
    public static final int units = 2131165443;
    public static final int updateGooglePlayServices = 2131165444;
    public static final int updateUrl = 2131165445;
    public static final int uploadFailed = 2131165446;
    public static final int uploadFailedMessage = 2131165447;
    public static final int uploadSuccess = 2131165448;
    public static final int useCurrent = 2131165449;
    public static final int video = 2131165450;
    public static final int viewTheWeatherMapCaps = 2131165451;
    public static final int visibility = 2131165452;
    /**
     * Index 269 (2131165453). Library-prefixed names like this one are interleaved alphabetically
     * with the app's own names, not kept in a separate block.
     */
    public static final int wallet_buy_button_place_holder = 2131165453;
    public static final int weather = 2131165454;
    public static final int weatherFor = 2131165455;
    public static final int wednesday = 2131165456;
    public static final int whatsThis = 2131165457;
    public static final int wind = 2131165458;
    public static final int work = 2131165459;
    public static final int workplace = 2131165460;
    public static final int yourEmail = 2131165461;
    public static final int yourLocations = 2131165462;
    public static final int yourLocationsCaption = 2131165463;
    /**
     * The last entry is 2131165464 = 0x7F070118, index 280. Counting index 0, that accounts for
     * all 281 constants.
     */
    public static final int yourName = 2131165464;

    /**
     * The constructor has no body. Every field is static, so creating an instance adds nothing
     * over using the class name directly.
     */
    public R$string() {
    }
}
