/*
 * Stands in for the China Mobile one-key sign-in SDK (com.cmic.sso.sdk): the look of its login
 * page. The stand-in page uses the title, number and login button settings; the others are kept
 * under their setter's name (without "set").
 */
package com.cmic.sso.sdk;

import java.util.HashMap;
import java.util.Map;

public class AuthThemeConfig {
    private final Map<String, Object> values;

    private AuthThemeConfig(Map<String, Object> values) {
        this.values = values;
    }

    /** The value set under a setter's name without "set" (e.g. "NavText"), or the default. */
    public Object get(String name, Object defaultValue) {
        Object value = values.get(name);
        return value == null ? defaultValue : value;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAuthNavTransparent(boolean value) {
            values.put("AuthNavTransparent", value);
            return this;
        }

        public Builder setNavColor(int value) {
            values.put("NavColor", value);
            return this;
        }

        public Builder setNavText(String value) {
            values.put("NavText", value);
            return this;
        }

        public Builder setNavTextColor(int value) {
            values.put("NavTextColor", value);
            return this;
        }

        public Builder setNavReturnImgPath(String value) {
            values.put("NavReturnImgPath", value);
            return this;
        }

        public Builder setLogoImgPath(String value) {
            values.put("LogoImgPath", value);
            return this;
        }

        public Builder setLogoWidthDip(int value) {
            values.put("LogoWidthDip", value);
            return this;
        }

        public Builder setLogoHeightDip(int value) {
            values.put("LogoHeightDip", value);
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            values.put("LogoHidden", value);
            return this;
        }

        public Builder setNumberColor(int value) {
            values.put("NumberColor", value);
            return this;
        }

        public Builder setSwitchAccTextColor(int value) {
            values.put("SwitchAccTextColor", value);
            return this;
        }

        public Builder setNumberSize(int value) {
            values.put("NumberSize", value);
            return this;
        }

        public Builder setLogBtnText(String value) {
            values.put("LogBtnText", value);
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            values.put("LogBtnTextColor", value);
            return this;
        }

        public Builder setLogBtnImgPath(String value) {
            values.put("LogBtnImgPath", value);
            return this;
        }

        public Builder setAuthBGImgPath(String value) {
            values.put("AuthBGImgPath", value);
            return this;
        }

        public Builder setClauseOne(String name, String url) {
            values.put("ClauseOne", new Object[]{name, url});
            return this;
        }

        public Builder setClauseTwo(String name, String url) {
            values.put("ClauseTwo", new Object[]{name, url});
            return this;
        }

        public Builder setClauseColor(int baseColor, int color) {
            values.put("ClauseColor", new Object[]{baseColor, color});
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            values.put("UncheckedImgPath", value);
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            values.put("CheckedImgPath", value);
            return this;
        }

        public Builder setSloganTextColor(int value) {
            values.put("SloganTextColor", value);
            return this;
        }

        public Builder setLogoOffsetY(int value) {
            values.put("LogoOffsetY", value);
            return this;
        }

        public Builder setLogoOffsetY_B(int value) {
            values.put("LogoOffsetY_B", value);
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            values.put("NumFieldOffsetY", value);
            return this;
        }

        public Builder setNumFieldOffsetY_B(int value) {
            values.put("NumFieldOffsetY_B", value);
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            values.put("SloganOffsetY", value);
            return this;
        }

        public Builder setSloganOffsetY_B(int value) {
            values.put("SloganOffsetY_B", value);
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            values.put("LogBtnOffsetY", value);
            return this;
        }

        public Builder setLogBtnOffsetY_B(int value) {
            values.put("LogBtnOffsetY_B", value);
            return this;
        }

        public Builder setSwitchOffsetY(int value) {
            values.put("SwitchOffsetY", value);
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            values.put("PrivacyOffsetY", value);
            return this;
        }

        public Builder setPrivacyOffsetY_B(int value) {
            values.put("PrivacyOffsetY_B", value);
            return this;
        }

        public Builder setSmsLogBtnText(String value) {
            values.put("SmsLogBtnText", value);
            return this;
        }

        public Builder setSmsLogBtnImgPath(String value) {
            values.put("SmsLogBtnImgPath", value);
            return this;
        }

        public Builder setSmsLogBtnTextColor(int value) {
            values.put("SmsLogBtnTextColor", value);
            return this;
        }

        public Builder setSmsNavText(String value) {
            values.put("SmsNavText", value);
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            values.put("PrivacyState", value);
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            values.put("SwitchAccHidden", value);
            return this;
        }

        public Builder setSmsCodeImgPath(String value) {
            values.put("SmsCodeImgPath", value);
            return this;
        }

        public Builder setSmsNavTransparent(boolean value) {
            values.put("SmsNavTransparent", value);
            return this;
        }

        public Builder setSmsCodeBtnTextColor(int value) {
            values.put("SmsCodeBtnTextColor", value);
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(new HashMap<>(values));
        }
    }
}
