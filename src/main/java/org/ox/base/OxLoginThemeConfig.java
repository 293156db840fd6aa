/*
 * A mutable holder of appearance settings for a login authorization screen. It covers window mode,
 * nav bar, logo, number, login button, checkbox, up to two clause links with their joining words,
 * slogan and background. Each field starts with a default that only its setter replaces, and
 * getters return the stored value unchanged. Five single-argument color setters also raise a
 * matching isSet flag, so a reader such as LoginDialog can tell a caller-chosen color from the
 * default. No setter validates its input.
 */
package org.ox.base;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

public class OxLoginThemeConfig {

    /**
     * Values meant for setAuthWindowModel; the setter stores any int, so numbers other than these
     * two pass through unchanged.
     */
    public static final int WINDOW_MODEL_ACTIVITY = 0;
    public static final int WINDOW_MODEL_DIALOG = 1;

    /**
     * Default connective and prompt strings for the clause text, returned as-is by their getters
     * until a setter replaces them, null included.
     */
    private String clauseTextAgree = "同意";
    private String clauseTextAnd = "以及";
    private String clauseTextOr = "和";
    private String clauseTextPrompt = ",请仔细阅读";

    private boolean privacyState = false;//协议勾选状态 默认不勾选

    /**
     * These flags are set to true only by the single-argument setters of these five colors and
     * never go back to false; clause colors have no such flag.
     */
    private boolean isSetNavColor = false;
    private boolean isSetNavTextColor = false;
    private boolean isSetNumberColor = false;
    private boolean isSetSloganTextColor = false;
    private boolean isSetLoginBtnTextColor = false;

    private int authWindowModel = WINDOW_MODEL_ACTIVITY;

    private int navColor = Color.WHITE; //导航栏背景颜色，默认白色
    private String navText = "登录";
    private int navTextColor = Color.BLACK;//导航栏标题颜色
    /**
     * Every resource id field starts at -1 and stays there until its setter runs, so readers can
     * detect that no drawable was supplied.
     */
    private int navReturnImgResId = -1; //左上带返回按钮

    private int logoImgResId = -1; //logo图标id
    private int numberColor = Color.BLACK; //手机号颜色

    private String loginBtnText = "本机号码一键登录";//登录按钮文字
    private int loginBtnTextColor = Color.WHITE;//登录按钮文字颜色
    private int loginBtnBackgroundResId = -1; //登录按钮资源
    private int checkBoxButtonResId = -1; //勾选框资源

    /**
     * Both clauses default to null; the name and URL setters are independent, so a clause can end
     * up with a name and no URL or the reverse.
     */
    private String clauseName = null;//条款一名称
    private String clauseUrl = null;//条款一URL
    private String clauseNameTwo = null;//条款二名称
    private String clauseUrlTwo = null;//条款二URL
    /**
     * Parsed once per instance from #AARRGGBB hex strings, both fully opaque.
     */
    private int clauseBaseColor = Color.parseColor("#ffa3a4a9");//条款基础文字颜色
    private int clauseColor = Color.parseColor("#ff3a84ff");//条款文字颜色

    private int sloganTextColor = Color.parseColor("#ffa3a4a9");//slogan文字颜色

    private int authBackgroundResId = -1;//授权页背景资源

    public void setAuthWindowModel(int authWindowModel) {
        this.authWindowModel = authWindowModel;
    }

    public void setNavText(String navText) {
        this.navText = navText;
    }

    public void setLoginBtnText(String loginBtnText) {
        this.loginBtnText = loginBtnText;
    }

    public void setClauseName(String clauseName) {
        this.clauseName = clauseName;
    }

    public void setClauseUrl(String clauseUrl) {
        this.clauseUrl = clauseUrl;
    }

    public void setClauseNameTwo(String clauseNameTwo) {
        this.clauseNameTwo = clauseNameTwo;
    }

    public void setClauseUrlTwo(String clauseUrlTwo) {
        this.clauseUrlTwo = clauseUrlTwo;
    }

    public void setPrivacyState(boolean privacyState) {
        this.privacyState = privacyState;
    }

    /**
     * LoginDialog applies getNavColor to its title bar only when this flag is set, otherwise it
     * keeps white.
     */
    public void setNavColor(@ColorInt int navColor) {
        this.navColor = navColor;
        this.isSetNavColor = true;
    }

    /**
     * LoginDialog applies this color to both its title and close text only once this flag is set,
     * otherwise both stay black.
     */
    public void setNavTextColor(@ColorInt int navTextColor) {
        this.navTextColor = navTextColor;
        this.isSetNavTextColor = true;
    }

    public void setNavReturnImgResId(@DrawableRes int navReturnImgResId) {
        this.navReturnImgResId = navReturnImgResId;
    }

    public void setLogoImgResId(@DrawableRes int logoImgResId) {
        this.logoImgResId = logoImgResId;
    }

    /**
     * A later call replaces the color, but the flag stays true either way.
     */
    public void setNumberColor(@ColorInt int numberColor) {
        this.numberColor = numberColor;
        this.isSetNumberColor = true;
    }

    public void setLoginBtnTextColor(@ColorInt int loginBtnTextColor) {
        this.loginBtnTextColor = loginBtnTextColor;
        this.isSetLoginBtnTextColor = true;
    }

    public void setLoginBtnBackgroundResId(@DrawableRes int loginBtnBackgroundResId) {
        this.loginBtnBackgroundResId = loginBtnBackgroundResId;
    }

    public void setCheckBoxButtonResId(@DrawableRes int checkBoxButtonResId) {
        this.checkBoxButtonResId = checkBoxButtonResId;
    }

    /**
     * Unlike the nav, nav text, number, slogan and login button text colors, clause colors raise
     * no isSet flag, so a reader can't tell them from the defaults.
     */
    public void setClauseBaseColor(@ColorInt int clauseBaseColor) {
        this.clauseBaseColor = clauseBaseColor;
    }

    public void setClauseColor(@ColorInt int clauseColor) {
        this.clauseColor = clauseColor;
    }

    public void setClauseTextAgree(String clauseTextAgree) {
        this.clauseTextAgree = clauseTextAgree;
    }

    public void setClauseTextAnd(String clauseTextAnd) {
        this.clauseTextAnd = clauseTextAnd;
    }

    public void setClauseTextOr(String clauseTextOr) {
        this.clauseTextOr = clauseTextOr;
    }

    public void setClauseTextPrompt(String clauseTextPrompt) {
        this.clauseTextPrompt = clauseTextPrompt;
    }

    public void setSloganTextColor(@ColorInt int sloganTextColor) {
        this.sloganTextColor = sloganTextColor;
        this.isSetSloganTextColor = true;
    }

    public void setAuthBackgroundResId(@DrawableRes int authBackgroundResId) {
        this.authBackgroundResId = authBackgroundResId;
    }

    /**
     * Writes the same two fields as setClauseName and setClauseUrl, so whichever call runs last
     * wins.
     */
    public void setClauseOne(String clauseName, String clauseUrl) {
        this.clauseName = clauseName;
        this.clauseUrl = clauseUrl;
    }

    public void setClauseTwo(String clauseNameTwo, String clauseUrlTwo) {
        this.clauseNameTwo = clauseNameTwo;
        this.clauseUrlTwo = clauseUrlTwo;
    }

    /**
     * Overload taking the base text color first and the clause color second; it overwrites both
     * fields, again without any flag.
     */
    public void setClauseColor(@ColorInt int clauseBaseColor, @ColorInt int clauseColor) {
        this.clauseBaseColor = clauseBaseColor;
        this.clauseColor = clauseColor;
    }


    public int getAuthWindowModel() {
        return authWindowModel;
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

    public int getNavReturnImgResId() {
        return navReturnImgResId;
    }

    public int getLogoImgResId() {
        return logoImgResId;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public String getLoginBtnText() {
        return loginBtnText;
    }

    public int getLoginBtnTextColor() {
        return loginBtnTextColor;
    }

    public int getLoginBtnBackgroundResId() {
        return loginBtnBackgroundResId;
    }

    public int getCheckBoxButtonResId() {
        return checkBoxButtonResId;
    }

    public String getClauseName() {
        return clauseName;
    }

    public String getClauseUrl() {
        return clauseUrl;
    }

    public String getClauseNameTwo() {
        return clauseNameTwo;
    }

    public String getClauseUrlTwo() {
        return clauseUrlTwo;
    }

    public int getClauseBaseColor() {
        return clauseBaseColor;
    }

    public int getClauseColor() {
        return clauseColor;
    }

    public String getClauseTextAgree() {
        return clauseTextAgree;
    }

    public String getClauseTextAnd() {
        return clauseTextAnd;
    }

    public String getClauseTextOr() {
        return clauseTextOr;
    }

    public String getClauseTextPrompt() {
        return clauseTextPrompt;
    }

    public int getSloganTextColor() {
        return sloganTextColor;
    }

    public int getAuthBackgroundResId() {
        return authBackgroundResId;
    }

    public boolean isPrivacyState() {
        return privacyState;
    }

    /**
     * Read by LoginDialog.createTitleBar to decide whether to replace its white background.
     */
    public boolean isSetNavColor() {
        return isSetNavColor;
    }

    public boolean isSetNavTextColor() {
        return isSetNavTextColor;
    }

    public boolean isSetNumberColor() {
        return isSetNumberColor;
    }

    public boolean isSetSloganTextColor() {
        return isSetSloganTextColor;
    }

    public boolean isSetLoginBtnTextColor() {
        return isSetLoginBtnTextColor;
    }
}
