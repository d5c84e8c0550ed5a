package net.pelsarix.lrs.Checkpoint;

public final class R {
    public static final class attr {
        /**  wheel view style 
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
         or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         <p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
         theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int abstractWheelViewStyle=0x7f010000;
        /**  Text color for dotted header 
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
"<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         */
        public static final int exampleColor=0x7f01000f;
        /**  Font size for dotted header 
         <p>Must be a dimension value, which
is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
         */
        public static final int exampleDimension=0x7f01000e;
        /**  Drawable for indicator image in dotted header 
         <p>Must be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
         */
        public static final int exampleDrawable=0x7f010010;
        /**  Text in dotted header 
         <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
         */
        public static final int exampleString=0x7f01000d;
        /**  Font name for custom text view. 
         <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
         */
        public static final int fontName=0x7f01000c;
        /**  meta button bar button style 
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
@attr ref net.pelsarix.lrs.Checkpoint.R.styleable#ButtonBarContainerTheme_metaButtonBarButtonStyle
         */
        public static final int metaButtonBarButtonStyle=0x7f01000b;
        /**  meta button bar style 
 <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
 or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 <p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
 theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#ButtonBarContainerTheme_metaButtonBarStyle

         */
        public static final int metaButtonBarStyle=0x7f01000a;
        /**  boolean; set if wheel cyclic scrolling is enabled 
 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_isCyclic
         */
        public static final int isCyclic=0x7f010009;
        /**  boolean; set to make all views visible; both text and selection divider. No scrolling is made 
 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_isAllVisible
         */
        public static final int isAllVisible=0x7f010002;
        /**  float value between 0.0 and 1.0; sets item offset for normal item in percentage of item height. 

 <p>Must be a floating point value, such as "<code>1.2</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_itemOffsetPercent
         */
        public static final int itemOffsetPercent=0x7f010003;
        /**  float value between 0.0 and 1.0; sets value for visibility of non-selectable items. 

 <p>Must be a floating point value, such as "<code>1.2</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_itemsDimmedAlpha
         */
        public static final int itemsDimmedAlpha=0x7f010008;
        /**  distance in density pixels between wheel items 

 <p>Must be a dimension value, which
 is a floating point number appended with a unit such as "<code>14.5sp</code>".
 Available units are: px (pixels), dp (density-independent pixels),
 sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_itemsPadding
         */
        public static final int itemsPadding=0x7f010004;
        /**  reference to drawable that is used for drawing a selection divider between selected views. 

 <p>Must be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
 or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 <p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
 theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_selectionDivider
         */
        public static final int selectionDivider=0x7f010007;
        /**  float value between 0.0 and 1.0; sets value for visibility of selection divider. 

 <p>Must be a floating point value, such as "<code>1.2</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_selectionDividerActiveAlpha
         */
        public static final int selectionDividerActiveAlpha=0x7f010006;
        /**  float value between 0.0 and 1.0; sets value for visibility of non-selectable items. 

 <p>Must be a floating point value, such as "<code>1.2</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_selectionDividerDimmedAlpha
         */
        public static final int selectionDividerDimmedAlpha=0x7f010005;
        /**  @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#WheelVerticalView_selectionDividerHeight
         */
        public static final int selectionDividerHeight=0x7f010012;
        /**  @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#WheelHorizontalView_selectionDividerWidth
         */
        public static final int selectionDividerWidth=0x7f010011;
        /**  int; sets number of visible items on wheel 

 <p>Must be a integer value, such as "<code>100</code>".
 @attr ref net.pelsarix.lrs.Checkpoint.R.styleable#AbstractWheelView_visibleItems
         */
        public static final int visibleItems=0x7f010001;
    }
    public static final class bool {
        /**  Enable automatic activity tracking 
 <p>This may also be a reference to a resource (in the form
 "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
 theme attribute (in the form
 "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"
 containing a value of this type.
         */
        public static final int ga_autoActivityTracking=0x7f050000;
        /**  Enable automatic exception tracking 
 <p>This may also be a reference to a resource (in the form
 "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
 theme attribute (in the form
 "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"
 containing a value of this type.
         */
        public static final int ga_reportUncaughtExceptions=0x7f050001;
    }
    public static final class color {
        public static final int disabled=0x7f060000;
        /**  Correct pin color 
         */
        public static final int pin_correct=0x7f060001;
        /**  Section header background color 
         */
        public static final int section_header_bg=0x7f060002;
        /**  Section header text color 
         */
        public static final int section_header_text_color=0x7f060003;
        /**  Selection color 
         */
        public static final int selector=0x7f060004;
    }
    public static final class drawable {
        public static final int bg_activation_code=0x7f020000;
        public static final int bg_activation_code_enabled=0x7f020001;
        /**  Alert Header background 
         */
        public static final int bg_alert_header=0x7f020002;
        /**  Alert Header background For reset 
         */
        public static final int bg_alert_header_for_reset=0x7f020003;
        /**  Alert Positive button 
         */
        public static final int bg_alert_positive_button=0x7f020004;
        /**  Disabled button background 
         */
        public static final int bg_button_disabled=0x7f020005;
        /**  Enabled button background 
         */
        public static final int bg_button_enabled=0x7f020006;
        /**  Deactivate button background 
         */
        public static final int bg_deactive_button=0x7f020007;
        /**  Pin background 
         */
        public static final int bg_edit_pin=0x7f020008;
        /**  Pin off background 
         */
        public static final int bg_pin_off=0x7f020009;
        /**  Pin on background 
         */
        public static final int bg_pin_on=0x7f02000a;
        /**  Require pin background 
         */
        public static final int bg_require_pin=0x7f02000b;
        /**  Reset button background 
         */
        public static final int bg_reset_bottom_roundcorner=0x7f02000c;
        /**  Reset button background 
         */
        public static final int bg_reset_button=0x7f02000d;
        /**  Reset button background 
         */
        public static final int bg_reset_button_roundcorner=0x7f02000e;
        /**  Reset pin dialog header background 
         */
        public static final int bg_title_pin_style_bottom_roundcorner=0x7f02000f;
        /**  Reset pin dialog header background 
         */
        public static final int bg_title_pin_style_roundcorner=0x7f020010;
        /**  Cross logo 
         */
        public static final int cross_mark=0x7f020011;
        /**  Backspace icon 
         */
        public static final int ic_action_backspace=0x7f020012;
        /**  Continue button background 
         */
        public static final int ic_action_next_item=0x7f020013;
        /**  Back button background 
         */
        public static final int ic_action_previous_item=0x7f020014;
        /**  Refresh button background 
         */
        public static final int ic_action_refresh=0x7f020015;
        /**  Settings button background 
         */
        public static final int ic_action_settings=0x7f020016;
        /**  Launcher Image 
         */
        public static final int ic_launcher=0x7f020017;
        public static final int ic_tick=0x7f020018;
        public static final int ic_wifi_icon1=0x7f020019;
        /**  Image border 
         */
        public static final int image_border=0x7f02001a;
        /**  Checkpoint logo (black) 
         */
        public static final int ok_logo_black=0x7f02001b;
        /**  Checkpoint logo (white) 
         */
        public static final int ok_logo_white=0x7f02001c;
        /**  row item background 
         */
        public static final int row_selector=0x7f02001d;
        /**  Image for splash screen 
         */
        public static final int splash=0x7f02001e;
        /**  star shape for rating 
         */
        public static final int star1=0x7f02001f;
        /**  star shape for rating 
         */
        public static final int star2=0x7f020020;
        /**  star shape for rating 
         */
        public static final int star3=0x7f020021;
        /**  star shape for rating 
         */
        public static final int star_rating_bar_full=0x7f020022;
        /**  star shape for rating 
         */
        public static final int star_ratingbar_full_empty=0x7f020023;
        /**  star shape for rating 
         */
        public static final int star_ratingbar_full_filled=0x7f020024;
    }
    public static final class dimen {
        /**  Height of action code edit box 
         */
        public static final int action_code_size=0x7f070009;
        public static final int action_message=0x7f070000;
        public static final int activationCodeInput=0x7f070001;
        /**  Alert message dialog height 
         */
        public static final int dialog_size=0x7f07000a;
        /**  Image size in  qustion layouts 
         */
        public static final int image_size=0x7f07000b;
        /**  Image size on launched screen 
         */
        public static final int launch_image_size=0x7f07000c;
        /**  height of reset pin dialog 
         */
        public static final int reset_dialog_size=0x7f07000d;
        /**  Default Row Height 
         */
        public static final int row_height=0x7f07000e;
        /**  Default Row Height 
         */
        public static final int row_height_default=0x7f07000f;
        public static final int row_height_medium=0x7f070010;
        public static final int row_height_min=0x7f070011;
        public static final int setting_title_size=0x7f070012;
        /**  Vertical space from logo to transmitter id 
         */
        public static final int spaceAfterImage=0x7f070002;
        /**  Vertical space from listview to footer 
         */
        public static final int spaceBeforeFooter=0x7f070003;
        /**  Vertical space from top to logo 
         */
        public static final int spaceBeforeImage=0x7f070004;
        public static final int spaceafterTextbox=0x7f070005;
        /**  Default height of start button 
         */
        public static final int start_button_height=0x7f070006;
        /**  Default height of surveys list 
         */
        public static final int surveylist_height=0x7f070007;
        public static final int survey_other_size=0x7f070013;
        public static final int survey_text_size=0x7f070014;
        public static final int title_content_size=0x7f070008;
    }
    public static final class id {
        public static final int action_message=0x7f0a0006;
        public static final int activate=0x7f0a0009;
        public static final int activationCodeInput=0x7f0a0007;
        public static final int answer=0x7f0a0050;
        public static final int backButton=0x7f0a000f;
        public static final int btn_cancel=0x7f0a0031;
        public static final int btn_change_pin=0x7f0a0017;
        public static final int btn_confirm=0x7f0a0033;
        public static final int btn_deactivate=0x7f0a0019;
        public static final int button0=0x7f0a004a;
        public static final int button1=0x7f0a0040;
        public static final int button2=0x7f0a0041;
        public static final int button3=0x7f0a0042;
        public static final int button4=0x7f0a0043;
        public static final int button5=0x7f0a0044;
        public static final int button6=0x7f0a0045;
        public static final int button7=0x7f0a0046;
        public static final int button8=0x7f0a0047;
        public static final int button9=0x7f0a0048;
        public static final int buttonDeleteBack=0x7f0a004b;
        public static final int cadllMain=0x7f0a003b;
        public static final int comment=0x7f0a0030;
        public static final int comment_quest_image=0x7f0a002e;
        public static final int comment_question_text=0x7f0a002f;
        public static final int connectURL=0x7f0a000b;
        public static final int connected=0x7f0a002c;
        public static final int content=0x7f0a001f;
        public static final int continue_button=0x7f0a001e;
        public static final int correctSign=0x7f0a0051;
        public static final int deviceName=0x7f0a000e;
        public static final int error_message=0x7f0a0032;
        public static final int false_button=0x7f0a005e;
        public static final int feedback_body=0x7f0a0037;
        public static final int feedback_header=0x7f0a0036;
        public static final int footer=0x7f0a001b;
        public static final int footer_spacer=0x7f0a0038;
        public static final int header=0x7f0a0001;
        public static final int imageView1=0x7f0a0004;
        public static final int inactive_image=0x7f0a0016;
        public static final int ipstring=0x7f0a0028;
        public static final int layout=0x7f0a003d;
        public static final int listOptions=0x7f0a003a;
        public static final int list_header=0x7f0a0013;
        public static final int needHelp=0x7f0a000d;
        public static final int pager_list=0x7f0a002d;
        public static final int pagerid=0x7f0a0053;
        public static final int pagername=0x7f0a0052;
        public static final int pagernumber=0x7f0a0054;
        public static final int parent=0x7f0a0000;
        public static final int pinBox=0x7f0a003f;
        public static final int quest_image=0x7f0a0035;
        public static final int question_count=0x7f0a0056;
        public static final int question_number=0x7f0a0002;
        public static final int question_text=0x7f0a0039;
        public static final int ratingBar=0x7f0a004c;
        public static final int refresh_button=0x7f0a0010;
        public static final int relative__option_layout=0x7f0a004f;
        public static final int reset=0x7f0a0049;
        public static final int separator=0x7f0a001d;
        public static final int setting_button=0x7f0a0034;
        public static final int settings_button=0x7f0a001a;
        public static final int skip_button=0x7f0a001c;
        public static final int spaceAfterImage=0x7f0a0005;
        public static final int spaceBeforeFooter=0x7f0a000c;
        public static final int spaceBeforeImage=0x7f0a0003;
        public static final int spaceNearTextbox=0x7f0a0008;
        public static final int spaceafterTextbox=0x7f0a000a;
        public static final int spacebefore=0x7f0a004d;
        public static final int spacebeforebutton=0x7f0a004e;
        public static final int start_above_button=0x7f0a0022;
        public static final int start_below_button=0x7f0a0024;
        public static final int start_button=0x7f0a0023;
        public static final int status_id=0x7f0a002a;
        public static final int status_message=0x7f0a003e;
        public static final int survey_image=0x7f0a0020;
        public static final int survey_list=0x7f0a0014;
        public static final int survey_name=0x7f0a0021;
        public static final int text=0x7f0a005f;
        public static final int text_body=0x7f0a005a;
        public static final int text_header=0x7f0a0059;
        public static final int text_quest_image=0x7f0a0058;
        public static final int title=0x7f0a003c;
        public static final int toggle_require_pin=0x7f0a0018;
        public static final int transmitterIP=0x7f0a0027;
        public static final int transmitterLayout=0x7f0a0015;
        public static final int transmitter_screen=0x7f0a0026;
        public static final int transmitter_screen_1=0x7f0a0025;
        public static final int transmitter_status=0x7f0a0029;
        public static final int true_button=0x7f0a005d;
        public static final int truefalse_quest_image=0x7f0a005b;
        public static final int truefalse_question_text=0x7f0a005c;
        public static final int tv_active_inactive=0x7f0a0057;
        public static final int tv_last_connected=0x7f0a0011;
        public static final int tv_survey_title=0x7f0a0055;
        public static final int tv_version_copyright=0x7f0a0012;
        public static final int wifiimage=0x7f0a002b;
    }
    public static final class layout {
        public static final int activity_device_activation=0x7f030000;
        public static final int activity_settings=0x7f030001;
        public static final int activity_survey_launch_screen=0x7f030002;
        public static final int activity_transmitter_screen=0x7f030003;
        public static final int comment_question=0x7f030004;
        public static final int deactivation_dialog=0x7f030005;
        public static final int feedback=0x7f030006;
        public static final int footer=0x7f030007;
        public static final int fragment_splash_screen=0x7f030008;
        public static final int header=0x7f030009;
        public static final int multiple_choice_question=0x7f03000a;
        public static final int multiple_selection_question=0x7f03000b;
        public static final int pin_dialog=0x7f03000c;
        public static final int reset_pin=0x7f03000e;
        public static final int rating_question=0x7f03000d;
        public static final int row_option_item=0x7f03000f;
        public static final int row_pager_item=0x7f030010;
        public static final int row_survey_item=0x7f030011;
        public static final int text_question=0x7f030012;
        public static final int truefalse_question=0x7f030013;
        public static final int validation_edit_question=0x7f030014;
        public static final int wheel_text_centered_dark_back=0x7f030015;
    }
    public static final class raw {
        public static final int ormlite_config=0x7f040000;
    }
    public static final class string {
        public static final int account_settings=0x7f080000;
        public static final int activate=0x7f080001;
        public static final int activate_check_point=0x7f080002;
        public static final int activation_hint=0x7f080003;
        public static final int activation_message=0x7f080004;
        public static final int active_status=0x7f080005;
        public static final int active_surveys=0x7f080006;
        public static final int answer_helper_string=0x7f080007;
        public static final int app_name=0x7f080008;
        public static final int change_list=0x7f080009;
        public static final int change_pin=0x7f08000a;
        public static final int connect_url=0x7f08000b;
        public static final int continue_string=0x7f08000c;
        public static final int cross_string=0x7f08000d;
        public static final int deactivate=0x7f08000e;
        public static final int deactivate_warning=0x7f08000f;
        public static final int device_name=0x7f080010;
        public static final int device_settings=0x7f080011;
        public static final int device_status_intent_string=0x7f080012;
        public static final int enter_pin=0x7f080013;
        public static final int error_message_deactivation=0x7f080014;
        public static final int feedback_thanks=0x7f080015;
        public static final int font_black=0x7f080016;
        public static final int font_black_italic=0x7f080017;
        public static final int font_bold=0x7f080018;
        public static final int font_bold_italic=0x7f080019;
        public static final int font_extra_bold=0x7f08001a;
        public static final int font_extra_bold_italic=0x7f08001b;
        public static final int font_light=0x7f08001c;
        public static final int font_light_italic=0x7f08001d;
        public static final int font_medium=0x7f08001e;
        public static final int font_medium_italic=0x7f08001f;
        public static final int font_regular=0x7f080020;
        public static final int font_regular_italic=0x7f080021;
        public static final int font_simple=0x7f080022;
        public static final int font_thin=0x7f080023;
        public static final int font_thin_italic=0x7f080024;
        public static final int ga_appName=0x7f080025;
        public static final int ga_dispatchPeriod=0x7f080026;
        public static final int ga_trackingId=0x7f080027;
        public static final int get_survey_list=0x7f080028;
        public static final int image_png=0x7f080029;
        public static final int ip_string=0x7f08002a;
        public static final int large_transmitter=0x7f08002b;
        public static final int last_connected=0x7f08002c;
        public static final int logged_in=0x7f08002d;
        public static final int name_string=0x7f08002e;
        public static final int need_help_message=0x7f08002f;
        public static final int net_pelsarix_lrs_Checkpoint_CommentActivity=0x7f080030;
        public static final int net_pelsarix_lrs_Checkpoint_DeviceActivation=0x7f080031;
        public static final int net_pelsarix_lrs_Checkpoint_MultipleChoiceActivity=0x7f080032;
        public static final int net_pelsarix_lrs_Checkpoint_MultipleSelectionActivity=0x7f080033;
        public static final int net_pelsarix_lrs_Checkpoint_RatingActivity=0x7f080034;
        public static final int net_pelsarix_lrs_Checkpoint_SelectOptionActivity=0x7f080035;
        public static final int net_pelsarix_lrs_Checkpoint_SettingsActivity=0x7f080036;
        public static final int net_pelsarix_lrs_Checkpoint_SplashScreenActivity=0x7f080037;
        public static final int net_pelsarix_lrs_Checkpoint_SurveyLaunchScreen=0x7f080038;
        public static final int no_active_surveys_message=0x7f080039;
        public static final int no_string=0x7f08003a;
        public static final int no_transmitter=0x7f08003b;
        public static final int number_zero=0x7f08003c;
        public static final int package_name=0x7f08003d;
        public static final int pager_string=0x7f08003e;
        public static final int phone_number_string=0x7f08003f;
        public static final int question_count=0x7f080040;
        public static final int question_string=0x7f080041;
        public static final int questions_count=0x7f080042;
        public static final int questions_string=0x7f080043;
        public static final int re_enter_pin=0x7f080044;
        public static final int requires_pin=0x7f080045;
        public static final int reset=0x7f080046;
        public static final int resetpin=0x7f080047;
        public static final int resetpin_warning=0x7f080048;
        public static final int server_url=0x7f080049;
        public static final int set_pin=0x7f08004a;
        public static final int skip=0x7f08004b;
        public static final int small_transmitter=0x7f08004c;
        public static final int start=0x7f08004d;
        public static final int status=0x7f08004e;
        public static final int string_eight=0x7f08004f;
        public static final int string_five=0x7f080050;
        public static final int string_four=0x7f080051;
        public static final int string_nine=0x7f080052;
        public static final int string_one=0x7f080053;
        public static final int string_seven=0x7f080054;
        public static final int string_six=0x7f080055;
        public static final int string_three=0x7f080056;
        public static final int string_two=0x7f080057;
        public static final int string_zero=0x7f080058;
        public static final int survey_intent_string=0x7f080059;
        public static final int system_id=0x7f08005a;
        public static final int title_activity_settings=0x7f08005b;
        public static final int title_activity_survey_launch_screen=0x7f08005c;
        public static final int upgrading_checkpoint=0x7f08005d;
        public static final int upgrading_checkpoint_dotdotdot=0x7f08005e;
        public static final int version_copyright=0x7f08005f;
        public static final int wrong_pin=0x7f080060;
        public static final int yes_string=0x7f080061;
    }
    public static final class style {
        public static final int AlertHeader=0x7f090000;
        public static final int AppBaseTheme=0x7f090001;
        public static final int AppTheme=0x7f090002;
        public static final int BorderBottom=0x7f090003;
        public static final int DeactivateButton=0x7f090004;
        /**  Style for fullscreen screens 
         */
        public static final int FullscreenTheme=0x7f090005;
        /* Header button layout
         */
        public static final int HeaderButtonStlye=0x7f090006;
        /* Header title layout
         */
        public static final int HeaderTextStlye=0x7f090007;
        /**  Section headers 
         */
        public static final int SectionHeader=0x7f090008;
        public static final int SectionHeaderText=0x7f090009;
        public static final int SplashScreenTheme=0x7f09000a;
        /**  Survey Row list 
         */
        public static final int SurveyButtonRow=0x7f09000b;
        public static final int foodRatingBar=0x7f09000c;
        public static final int image_view_border=0x7f09000d;
        public static final int noAnimTheme=0x7f09000e;
    }

    public static final class styleable {
         /* Attributes that can be used with a AbstractWheelView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AbstractWheelView_visibleItems net.pelsarix.lrs.Checkpoint:visibleItems}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_isAllVisible net.pelsarix.lrs.Checkpoint:isAllVisible}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_itemOffsetPercent net.pelsarix.lrs.Checkpoint:itemOffsetPercent}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_itemsPadding net.pelsarix.lrs.Checkpoint:itemsPadding}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_selectionDividerDimmedAlpha net.pelsarix.lrs.Checkpoint:selectionDividerDimmedAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_selectionDividerActiveAlpha net.pelsarix.lrs.Checkpoint:selectionDividerActiveAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_selectionDivider net.pelsarix.lrs.Checkpoint:selectionDivider}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_itemsDimmedAlpha net.pelsarix.lrs.Checkpoint:itemsDimmedAlpha}</code></td><td></td></tr>
           <tr><td><code>{@link #AbstractWheelView_isCyclic net.pelsarix.lrs.Checkpoint:isCyclic}</code></td><td></td></tr>
           </table>

           @see #AbstractWheelView_visibleItems
           @see #AbstractWheelView_isAllVisible
           @see #AbstractWheelView_itemOffsetPercent
           @see #AbstractWheelView_itemsPadding
           @see #AbstractWheelView_selectionDividerDimmedAlpha
           @see #AbstractWheelView_selectionDividerActiveAlpha
           @see #AbstractWheelView_selectionDivider
           @see #AbstractWheelView_itemsDimmedAlpha
           @see #AbstractWheelView_isCyclic
         */
        public static final int[] AbstractWheelView={
                /**  int; sets number of visible items on wheel 
                
                  @attr name net.pelsarix.lrs.Checkpoint:visibleItems
                 */
                0x7f010001,
                /**  boolean; set to make all views visible; both text and selection divider. No scrolling is made 
                
                 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                  @attr name net.pelsarix.lrs.Checkpoint:isAllVisible
                 */
                0x7f010002,
                /**  float value between 0.0 and 1.0; sets item offset for normal item in percentage of item height. 
                
                 <p>Must be a floating point value, such as "<code>1.2</code>".
                  @attr name net.pelsarix.lrs.Checkpoint:itemOffsetPercent
                 */
                0x7f010003,
                /**  distance in density pixels between wheel items 
                
                 <p>Must be a dimension value, which
                 is a floating point number appended with a unit such as "<code>14.5sp</code>".
                 Available units are: px (pixels), dp (density-independent pixels),
                 sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
                  @attr name net.pelsarix.lrs.Checkpoint:itemsPadding
                 */
                0x7f010004,
                /**  float value between 0.0 and 1.0; sets value for visibility of non-selectable items. 
                
                 <p>Must be a floating point value, such as "<code>1.2</code>".
                  @attr name net.pelsarix.lrs.Checkpoint:selectionDividerDimmedAlpha
                 */
                0x7f010005,
                /**  float value between 0.0 and 1.0; sets value for visibility of selection divider. 
                
                 <p>Must be a floating point value, such as "<code>1.2</code>".
                  @attr name net.pelsarix.lrs.Checkpoint:selectionDividerActiveAlpha
                 */
                0x7f010006,
                /**  reference to drawable that is used for drawing a selection divider between selected views. 
                
                 <p>Must be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
                 or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
                  @attr name net.pelsarix.lrs.Checkpoint:selectionDivider
                 */
                0x7f010007,
                /**  float value between 0.0 and 1.0; sets value for visibility of non-selectable items. 
                
                 <p>Must be a floating point value, such as "<code>1.2</code>".
                  @attr name net.pelsarix.lrs.Checkpoint:itemsDimmedAlpha
                 */
                0x7f010008,
                /**  boolean; set if wheel cyclic scrolling is enabled 
                
                 <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
                  @attr name net.pelsarix.lrs.Checkpoint:isCyclic
                 */
                net.pelsarix.lrs.Checkpoint.R.attr.isCyclic,
        };
        /**  Attributes that can be used with a ButtonBarContainerTheme.
        
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>Attribute</th><th>Description</th></tr>
         </thead>
         <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarButtonStyle net.pelsarix.lrs.Checkpoint:metaButtonBarButtonStyle}</code></td><td></td></tr>
         <tr><td><code>{@link #ButtonBarContainerTheme_metaButtonBarStyle net.pelsarix.lrs.Checkpoint:metaButtonBarStyle}</code></td><td></td></tr>
         </table>

         @see #ButtonBarContainerTheme_metaButtonBarButtonStyle
         @see #ButtonBarContainerTheme_metaButtonBarStyle
         */
        public static final int[] ButtonBarContainerTheme={
                /**
                
                  @attr name net.pelsarix.lrs.Checkpoint:metaButtonBarStyle
                 */
                0x7f01000a,
                /**
                
                  @attr name net.pelsarix.lrs.Checkpoint:metaButtonBarButtonStyle
                 */
                0x7f01000b,
        };
        /**  Attributes that can be used with a CheckpointTextView.
        
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #CheckpointTextView_fontName net.pelsarix.lrs.Checkpoint:fontName}</code></td><td></td></tr>
         </table>

         @see #CheckpointTextView_fontName
         */
        public static final int[] CheckpointTextView={
                /**  Font name for custom text view. 
                
                 <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
                  @attr name net.pelsarix.lrs.Checkpoint:fontName
                 */
                0x7f01000c,
        };
        /**  Attributes that can be used with a Header.
        
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #Header_exampleString net.pelsarix.lrs.Checkpoint:exampleString}</code></td><td></td></tr>
         <tr><td><code>{@link #Header_exampleDimension net.pelsarix.lrs.Checkpoint:exampleDimension}</code></td><td></td></tr>
         <tr><td><code>{@link #Header_exampleColor net.pelsarix.lrs.Checkpoint:exampleColor}</code></td><td></td></tr>
         <tr><td><code>{@link #Header_exampleDrawable net.pelsarix.lrs.Checkpoint:exampleDrawable}</code></td><td></td></tr>
         </table>

         @see #Header_exampleString
         @see #Header_exampleDimension
         @see #Header_exampleColor
         @see #Header_exampleDrawable
         */
        public static final int[] Header={
                /**  Text in dotted header 
                
                 <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
                  @attr name net.pelsarix.lrs.Checkpoint:exampleString
                 */
                0x7f01000d,
                /**  Font size for dotted header 
                
                 <p>Must be a dimension value, which
                 is a floating point number appended with a unit such as "<code>14.5sp</code>".
                 Available units are: px (pixels), dp (density-independent pixels),
                 sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
                  @attr name net.pelsarix.lrs.Checkpoint:exampleDimension
                 */
                0x7f01000e,
                /**  Text color for dotted header 
                
                 <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
                 "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
                  @attr name net.pelsarix.lrs.Checkpoint:exampleColor
                 */
                0x7f01000f,
                /**  Drawable for indicator image in dotted header 
                
                 <p>Must be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
                 or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
                  @attr name net.pelsarix.lrs.Checkpoint:exampleDrawable
                 */
                0x7f010010,
        };
        /**  Attributes that can be used with a WheelHorizontalView.
        
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>Attribute</th><th>Description</th></tr>
         </thead>
         <tr><td><code>{@link #WheelHorizontalView_selectionDividerWidth net.pelsarix.lrs.Checkpoint:selectionDividerWidth}</code></td><td></td></tr>
         </table>

         @see #WheelHorizontalView_selectionDividerWidth
         */
        public static final int[] WheelHorizontalView={
                /**
                
                  @attr name net.pelsarix.lrs.Checkpoint:selectionDividerWidth
                 */
                0x7f010011,
        };
        /**  Attributes that can be used with a WheelVerticalView.
        
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <thead>
         <tr><th>Attribute</th><th>Description</th></tr>
         </thead>
         <tr><td><code>{@link #WheelVerticalView_selectionDividerHeight net.pelsarix.lrs.Checkpoint:selectionDividerHeight}</code></td><td></td></tr>
         </table>

         @see #WheelVerticalView_selectionDividerHeight
         */
        public static final int[] WheelVerticalView={
                /**
                
                  @attr name net.pelsarix.lrs.Checkpoint:selectionDividerHeight
                 */
                0x7f010012,
        };
        /**  int; sets number of visible items on wheel 
        
         @attr name net.pelsarix.lrs.Checkpoint:visibleItems
         */
        public static final int AbstractWheelView_visibleItems=0;
        /**  boolean; set to make all views visible; both text and selection divider. No scrolling is made 
        
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name net.pelsarix.lrs.Checkpoint:isAllVisible
         */
        public static final int AbstractWheelView_isAllVisible=1;
        /**  float value between 0.0 and 1.0; sets item offset for normal item in percentage of item height. 
        
         <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name net.pelsarix.lrs.Checkpoint:itemOffsetPercent
         */
        public static final int AbstractWheelView_itemOffsetPercent=2;
        /**  distance in density pixels between wheel items 
        
         <p>Must be a dimension value, which
         is a floating point number appended with a unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
          @attr name net.pelsarix.lrs.Checkpoint:itemsPadding
         */
        public static final int AbstractWheelView_itemsPadding=3;
        /**  float value between 0.0 and 1.0; sets value for visibility of non-selectable items. 
        
         <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name net.pelsarix.lrs.Checkpoint:selectionDividerDimmedAlpha
         */
        public static final int AbstractWheelView_selectionDividerDimmedAlpha=4;
        /**  float value between 0.0 and 1.0; sets value for visibility of selection divider. 
        
         <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name net.pelsarix.lrs.Checkpoint:selectionDividerActiveAlpha
         */
        public static final int AbstractWheelView_selectionDividerActiveAlpha=5;
        /**  reference to drawable that is used for drawing a selection divider between selected views. 
        
         <p>Must be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
         or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name net.pelsarix.lrs.Checkpoint:selectionDivider
         */
        public static final int AbstractWheelView_selectionDivider=6;
        /**  float value between 0.0 and 1.0; sets value for visibility of non-selectable items. 
        
         <p>Must be a floating point value, such as "<code>1.2</code>".
          @attr name net.pelsarix.lrs.Checkpoint:itemsDimmedAlpha
         */
        public static final int AbstractWheelView_itemsDimmedAlpha=7;
        /**  boolean; set if wheel cyclic scrolling is enabled 
        
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name net.pelsarix.lrs.Checkpoint:isCyclic
         */
        public static final int AbstractWheelView_isCyclic=8;
        /**  meta button bar style 
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
@attr name net.pelsarix.lrs.Checkpoint:metaButtonBarStyle

         */
        public static final int ButtonBarContainerTheme_metaButtonBarStyle=0;
        /**  meta button bar button style 
<p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
<p>May be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>" or
theme attribute in the format "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
@attr name net.pelsarix.lrs.Checkpoint:metaButtonBarButtonStyle
         */
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle=1;
        /**  Font name for custom text view. 
        
         <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
          @attr name net.pelsarix.lrs.Checkpoint:fontName
         */
        public static final int CheckpointTextView_fontName=0;
        /**  Text in dotted header 
        
         <p>Must be a string value, using '\\' to escape special characters such as '\n' and '\t'.
          @attr name net.pelsarix.lrs.Checkpoint:exampleString
         */
        public static final int Header_exampleString=0;
        /**  Font size for dotted header 
        
         <p>Must be a dimension value, which
         is a floating point number appended with a unit such as "<code>14.5sp</code>".
         Available units are: px (pixels), dp (density-independent pixels),
         sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).
          @attr name net.pelsarix.lrs.Checkpoint:exampleDimension
         */
        public static final int Header_exampleDimension=1;
        /**  Text color for dotted header 
        
         <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
          @attr name net.pelsarix.lrs.Checkpoint:exampleColor
         */
        public static final int Header_exampleColor=2;
        /**  Drawable for indicator image in dotted header 
        
         <p>Must be a reference to another resource, in the form "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"
         or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          @attr name net.pelsarix.lrs.Checkpoint:exampleDrawable
         */
        public static final int Header_exampleDrawable=3;
        public static final int WheelHorizontalView_selectionDividerWidth=0;
        public static final int WheelVerticalView_selectionDividerHeight=0;
    }
}
