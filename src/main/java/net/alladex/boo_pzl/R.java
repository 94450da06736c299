package net.alladex.boo_pzl;

public final class R
{
    public static final class attr
    {
    }

    public static final class drawable
    {

        public static final int app_icon = 0x7f020000;
        public static final int avator60 = 0x7f020001;
        public static final int close = 0x7f020002;
        public static final int ic_launcher = 0x7f020003;
        public static final int ic_launcher_notify = 0x7f020004;
        public static final int ic_stat_notify = 0x7f020005;
        public static final int icon_comment_view = 0x7f020006;
        public static final int icon_facebook = 0x7f020007;
        public static final int icon_heart = 0x7f020008;
        public static final int icon_heart_act = 0x7f020009;
        public static final int icon_twitter = 0x7f02000a;
        public static final int pause = 0x7f02000b;
        public static final int play = 0x7f02000c;
        public static final int play_large = 0x7f02000d;
        public static final int unity_android_banner = 0x7f02000e;
        public static final int unityads_background_button_pause = 0x7f02000f;
        public static final int unityads_icon_play = 0x7f020010;
        public static final int unityads_icon_speaker_base = 0x7f020011;
        public static final int unityads_icon_speaker_triangle = 0x7f020012;
        public static final int unityads_icon_speaker_waves = 0x7f020013;
        public static final int video_player_thumb = 0x7f020014;

        public drawable()
        {
        }
    }

    public static final class id
    {

        public static final int BottomVideoUI = 0x7f070010;
        public static final int ImageButtonAppIcon = 0x7f070007;
        public static final int ImageButtonFacebook = 0x7f070018;
        public static final int ImageButtonLike = 0x7f070016;
        public static final int ImageButtonPlayLarge = 0x7f070003;
        public static final int ImageButtonTwitter = 0x7f070017;
        public static final int ImageButtonUser = 0x7f070011;
        public static final int ImageViewLikeCount = 0x7f070012;
        public static final int ImageViewPlaycount = 0x7f070014;
        public static final int MainFrameLayout = 0x7f070000;
        public static final int OverVideoUI = 0x7f070002;
        public static final int PlayerViewUI = 0x7f07000a;
        public static final int TextViewPlaybackCount = 0x7f070015;
        public static final int TextViewTimeLeft = 0x7f07000d;
        public static final int TextViewTimeRight = 0x7f07000f;
        public static final int TopVideoUI = 0x7f070005;
        public static final int ViewTap = 0x7f070009;
        public static final int closeButton = 0x7f070006;
        public static final int imageButtonPause = 0x7f07000b;
        public static final int imageButtonPlay = 0x7f07000c;
        public static final int seekBar = 0x7f07000e;
        public static final int storeButton = 0x7f070004;
        public static final int textViewAppName = 0x7f070008;
        public static final int textViewLikeCount = 0x7f070013;
        public static final int unityAdsAudioToggleView = 0x7f070023;
        public static final int unityAdsMuteButtonSpeakerWaves = 0x7f070019;
        public static final int unityAdsMuteButtonSpeakerX = 0x7f07001a;
        public static final int unityAdsPauseButton = 0x7f07001b;
        public static final int unityAdsVideoBufferingText = 0x7f07001e;
        public static final int unityAdsVideoCountDown = 0x7f07001f;
        public static final int unityAdsVideoSkipText = 0x7f07001d;
        public static final int unityAdsVideoTimeLeftPrefix = 0x7f070020;
        public static final int unityAdsVideoTimeLeftSuffix = 0x7f070022;
        public static final int unityAdsVideoTimeLeftText = 0x7f070021;
        public static final int unityAdsVideoView = 0x7f07001c;
        public static final int videoView1 = 0x7f070001;

        public id()
        {
        }
    }

    public static final class integer
    {

        public static final int google_play_services_version = 0x7f050000;

        public integer()
        {
        }
    }

    public static final class layout
    {

        public static final int aui_videoplayer = 0x7f030000;
        public static final int unityads_button_audio_toggle = 0x7f030001;
        public static final int unityads_button_pause = 0x7f030002;
        public static final int unityads_view_video_paused = 0x7f030003;
        public static final int unityads_view_video_play = 0x7f030004;

        public layout()
        {
        }
    }

    public static final class string
    {

        public static final int app_name = 0x7f04000a;
        public static final int unityads_buffering_text = 0x7f040000;
        public static final int unityads_default_video_length_text = 0x7f040001;
        public static final int unityads_lib_name = 0x7f040002;
        public static final int unityads_mute_character = 0x7f040003;
        public static final int unityads_skip_video_prefix = 0x7f040004;
        public static final int unityads_skip_video_suffix = 0x7f040005;
        public static final int unityads_skip_video_text = 0x7f040006;
        public static final int unityads_tap_to_continue = 0x7f040007;
        public static final int unityads_video_end_prefix = 0x7f040008;
        public static final int unityads_video_end_suffix = 0x7f040009;

        public string()
        {
        }
    }

    public static final class style
    {

        public static final int UnityThemeSelector = 0x7f060000;

        public style()
        {
        }
    }


    public R()
    {
    }
}
