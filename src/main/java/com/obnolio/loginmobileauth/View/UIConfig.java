/*
 * Immutable appearance settings in which only smsOn, privacyState and logoHidden come from the
 * Builder; every other field is a fixed final value read through its getter. An empty Builder
 * gives all three as false. Colors are 0xAARRGGBB ints with alpha ff, so each is fully opaque, and
 * the background image, clause names and clause URLs are null.
 */
package com.obnolio.loginmobileauth.View;

/**
 * Look of the login pages (this app's page and the China Mobile one). Offsets are in dp; an
 * element with a *_B offset other than 0 is anchored at the bottom (the privacy line: when its
 * top offset is 0). Images are drawable names.
 */
public class UIConfig {
    private final String authBGImgPath = null;
    private final boolean authNavTransparent = false;
    private final String checkedImgPath = "umcsdk_check_image";
    private final String uncheckedImgPath = "umcsdk_uncheck_image";
    /**
     * clauseColor has the same value as navColor and switchAccTextColor, 0xff0085d0.
     */
    private final int clauseBaseColor = 0xff666666;
    private final int clauseColor = 0xff0085d0;
    /**
     * clauseName, clauseNameTwo and the ToCMCC pair are four separate fields; all four are null
     * here, and so are both URLs.
     */
    private final String clauseName = null;
    private final String clauseNameTwo = null;
    private final String clauseNameToCMCC = null;
    private final String clauseNameTwoToCMCC = null;
    private final String clauseUrl = null;
    private final String clauseUrlTwo = null;
    /**
     * One drawable name, umcsdk_login_btn_bg, backs the one-key button, the SMS login button and
     * the SMS code image.
     */
    private final String logBtnBackgroundPath = "umcsdk_login_btn_bg";
    private final String logBtnText = "本机号码一键登录";
    private final int logBtnTextColor = 0xffffffff;
    /**
     * logBtnOffsetY_B is 0, so under the offset rule the button sits 300 dp from the top.
     */
    private final int logBtnOffsetY = 300;
    private final int logBtnOffsetY_B = 0;
    private final String logoImgPath = "umcsdk_mobile_logo";
    private final int logoWidth = 70;
    private final int logoHeight = 70;
    /**
     * The default top offsets stack downward: logo at 126 dp (70 dp tall, so its bottom is at
     * 196), number field at 210, switch-account text at 250, slogan at 270 and login button at
     * 300, each with a bottom offset of 0.
     */
    private final int logoOffsetY = 126;
    private final int logoOffsetY_B = 0;
    /**
     * Set by the Builder; false unless setLogoHidden(true) was called before build().
     */
    private final boolean logoHidden;
    private final int navColor = 0xff0085d0;
    private final String navText = "一键登录";
    private final int navTextColor = 0xffffffff;
    private final String navReturnImgPath = "umcsdk_return_bg";
    private final int numberColor = 0xff333333;
    private final int numberSize = 18;
    private final int numFieldOffsetY = 210;
    private final int numFieldOffsetY_B = 0;
    private final int privacyOffsetY = 0;
    private final int privacyOffsetY_B = 40;
    /**
     * Set by the Builder; false unless setPrivacyState(true) was called.
     */
    private final boolean privacyState;
    private final int sloganTextColor = 0xff999999;
    private final int sloganOffsetY = 270;
    private final int sloganOffsetY_B = 0;
    /**
     * Set by the Builder; false unless setSmsOn(true) was called.
     */
    private final boolean smsOn;
    private final String smsLogBtnText = "登录";
    private final String smsLogBtnImgPath = "umcsdk_login_btn_bg";
    private final int smsLogBtnTextColor = 0xffffffff;
    private final String smsNavText = "短信验证码登录";
    private final String smsCodeImgPath = "umcsdk_login_btn_bg";
    /**
     * authNavTransparent is also false, so by default neither nav bar is transparent.
     */
    private final boolean smsNavTransparent = false;
    private final int smsCodeBtnTextColor = 0xffffffff;
    private final int switchAccTextColor = 0xff0085d0;
    private final int switchAccOffsetY = 250;
    /**
     * A fixed false, unlike logoHidden, so no Builder option can hide the switch-account text.
     */
    private final boolean switchAccHidden = false;

    /**
     * Copies the three flags out of the Builder and keeps no reference to it, so later Builder
     * calls do not change a config that is already built.
     */
    private UIConfig(Builder builder) {
        smsOn = builder.smsOn;
        privacyState = builder.privacyState;
        logoHidden = builder.logoHidden;
    }

    public String getAuthBGImgPath() {
        return authBGImgPath;
    }

    public boolean getAuthNavTransparent() {
        return authNavTransparent;
    }

    public String getCheckedImgPath() {
        return checkedImgPath;
    }

    public String getUncheckedImgPath() {
        return uncheckedImgPath;
    }

    public int getClauseBaseColor() {
        return clauseBaseColor;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public String getClauseName() {
        return clauseName;
    }

    public String getClauseNameTwo() {
        return clauseNameTwo;
    }

    public String getClauseNameToCMCC() {
        return clauseNameToCMCC;
    }

    public String getClauseNameTwoToCMCC() {
        return clauseNameTwoToCMCC;
    }

    public String getClauseUrl() {
        return clauseUrl;
    }

    public String getClauseUrlTwo() {
        return clauseUrlTwo;
    }

    public String getLogBtnBackgroundPath() {
        return logBtnBackgroundPath;
    }

    public String getLogBtnText() {
        return logBtnText;
    }

    public int getLogBtnTextColor() {
        return logBtnTextColor;
    }

    public int getLogBtnOffsetY() {
        return logBtnOffsetY;
    }

    public int getLogBtnOffsetY_B() {
        return logBtnOffsetY_B;
    }

    public String getLogoImgPath() {
        return logoImgPath;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoOffsetY() {
        return logoOffsetY;
    }

    public int getLogoOffsetY_B() {
        return logoOffsetY_B;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    public int getNavColor() {
        return navColor;
    }

    public String getNavText() {
        return navText;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public String getNavReturnImgPath() {
        return navReturnImgPath;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public int getNumberSize() {
        return numberSize;
    }

    public int getNumFieldOffsetY() {
        return numFieldOffsetY;
    }

    public int getNumFieldOffsetY_B() {
        return numFieldOffsetY_B;
    }

    public int getPrivacyOffsetY() {
        return privacyOffsetY;
    }

    public int getPrivacyOffsetY_B() {
        return privacyOffsetY_B;
    }

    public boolean getPrivacyState() {
        return privacyState;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    public int getSloganOffsetY() {
        return sloganOffsetY;
    }

    public int getSloganOffsetY_B() {
        return sloganOffsetY_B;
    }

    public boolean getSmsOn() {
        return smsOn;
    }

    public String getSmsLogBtnText() {
        return smsLogBtnText;
    }

    public String getSmsLogBtnImgPath() {
        return smsLogBtnImgPath;
    }

    public int getSmsLogBtnTextColor() {
        return smsLogBtnTextColor;
    }

    public String getSmsNavText() {
        return smsNavText;
    }

    public String getSmsCodeImgPath() {
        return smsCodeImgPath;
    }

    public boolean getSmsNavTransparent() {
        return smsNavTransparent;
    }

    public int getSmsCodeBtnTextColor() {
        return smsCodeBtnTextColor;
    }

    public int getSwitchAccTextColor() {
        return switchAccTextColor;
    }

    public int getSwitchAccOffsetY() {
        return switchAccOffsetY;
    }

    public boolean isSwitchAccHidden() {
        return switchAccHidden;
    }

    /**
     * Each setter returns this so calls can be chained. Each build() makes a new UIConfig from the
     * flags as they are at that moment, so one Builder can produce several configs.
     */
    public static class Builder {
        private boolean smsOn;
        private boolean privacyState;
        private boolean logoHidden;

        public Builder setSmsOn(boolean smsOn) {
            this.smsOn = smsOn;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        public UIConfig build() {
            return new UIConfig(this);
        }
    }
}
