package pl.talrerix.videooftheday;

public final class R {
    public static final class attr {
        public static final int buttonBarButtonStyle=0x7f010001;
        public static final int buttonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ico_mediathek=0x7f020001;
    }
    public static final class id {
        public static final int current_picture=0x7f080003;
        public static final int flash_bottom_bar=0x7f080005;
        public static final int picture_date=0x7f080004;
        public static final int picture_title_link=0x7f080006;
        public static final int video_frame_layout=0x7f080000;
        public static final int video_layout=0x7f080001;
        public static final int video_view=0x7f080002;
    }
    public static final class layout {
        public static final int activity_video_fullscreen=0x7f030000;
        public static final int activity_video_load=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int current_picture=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int FullscreenTheme=0x7f070002;
        public static final int ButtonBar=0x7f070003;
        public static final int ButtonBarButton=0x7f070004;
    }
    public static final class styleable {
        /** Attributes that can be used with a ButtonBarContainerTheme.
           @see #ButtonBarContainerTheme_buttonBarButtonStyle
           @see #ButtonBarContainerTheme_buttonBarStyle
         */
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link pl.talrerix.videooftheday.R.attr#buttonBarButtonStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.

          @attr name pl.talrerix.videooftheday:buttonBarButtonStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
        /**
          <p>This symbol is the offset where the {@link pl.talrerix.videooftheday.R.attr#buttonBarStyle}
          attribute's value can be found in the {@link #ButtonBarContainerTheme} array.

          @attr name pl.talrerix.videooftheday:buttonBarStyle
        */
        public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
    };
}
