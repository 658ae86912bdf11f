/*
 * Typed getters and setters over the same "pixArt" SharedPreferences file that AppRater uses, with
 * one fixed key per value. Each setter opens its own editor and commits with apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after sees the new value. Getters return 0, "" or false for keys that were never written.
 * The "rate_review" and "rta_opt_out" keys are shared with AppRater, so reads here reflect its
 * prompt and opt-out state.
 */
package com.talritro.pixart.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * This handle is obtained once in the constructor, and every accessor reads or writes through
     * it.
     */
    SharedPreferences prefs;
    public PrefsStore(Context context){
        prefs = context.getSharedPreferences("pixArt", Context.MODE_PRIVATE);
    }

    /**
     * The value is stored under "frame", and getFrame reads the same key, returning 0 if it is
     * unset.
     */
    public void setFrame(int frame) {
        this.prefs.edit().putInt("frame", frame).apply();
    }

    public void setMillis(long millis) {
        this.prefs.edit().putLong("millis", millis).apply();
    }

    public void setFrameColour(String frameColour) {
        this.prefs.edit().putString("frame_colour",frameColour).apply();
    }

    public void setStorage(boolean storage) {
        this.prefs.edit().putBoolean("storage",storage).apply();
    }

    /**
     * This returns false until setActivityClear stores true.
     */
    public boolean isActivityClear() {
        return this.prefs.getBoolean("activity_clear",false);
    }

    public void setFrmBack(int frmBack) {
        this.prefs.edit().putInt("frm_back",frmBack).apply();
    }

    public void setLocalUri(String localUri) {
        this.prefs.edit().putString("local_uri",localUri).apply();
    }

    public void setCamera(boolean camera) {
        this.prefs.edit().putBoolean("camera",camera).apply();
    }

    /**
     * This is true only after AppRater has shown its dialog since the last AppRater.recordLaunch,
     * because recordLaunch resets the key to false on each launch.
     */
    public boolean isRateReview() {
        return this.prefs.getBoolean("rate_review",false);
    }

    public void setSmiley(int smiley) {
        this.prefs.edit().putInt("smiley",smiley).apply();
    }

    public void setPipCategories(String categories) {
        this.prefs.edit().putString("pip_categories",categories).apply();
    }

    public void setActivityClear(boolean flag) {
        this.prefs.edit().putBoolean("activity_clear",flag).apply();
    }

    /**
     * AppRater writes this key after a positive rating and reads it on each recordLaunch.
     */
    public boolean isRtaOptOut() {
        return this.prefs.getBoolean("rta_opt_out",false);
    }

    public void setPipSelFrame(int frame) {
        this.prefs.edit().putInt("pip_sel_frame",frame).apply();
    }

    public void setJArray(String s) {
        this.prefs.edit().putString("jArray",s).apply();
    }

    /**
     * Writing true stops AppRater prompts only from the next recordLaunch onward, because AppRater
     * caches the flag in a static field that is loaded there.
     */
    public void setRtaOptOut(boolean flag) {
        this.prefs.edit().putBoolean("rta_opt_out",flag).apply();
    }

    public boolean isChangePip() {
        return this.prefs.getBoolean("change_pip",false);
    }

    public void setPipSelBack(int back) {
        this.prefs.edit().putInt("pip_sel_back",back).apply();
    }

    public void setNId(String nId) {
        this.prefs.edit().putString("nId", nId).apply();
    }

    public void setChangePip(boolean flag) {
        this.prefs.edit().putBoolean("change_pip", flag).apply();
    }

    /**
     * This returns false until setChPe stores true under "ch_pe".
     */
    public boolean isChPe() {
        return this.prefs.getBoolean("ch_pe", false);
    }

    public int getFrame() {
        return this.prefs.getInt("frame",0);
    }

    public void setPipSelFore(int fore) {
        this.prefs.edit().putInt("pip_sel_fore",fore).apply();
    }

    public void setBId(String bId) {
        this.prefs.edit().putString("bId",bId).apply();
    }

    public void setChPe(boolean flag) {
        this.prefs.edit().putBoolean("ch_pe",flag).apply();
    }

    public int getFrmBack() {
        return this.prefs.getInt("frm_back",0);
    }

    public void setMargin(int margin) {
        this.prefs.edit().putInt("margin",margin).apply();
    }

    public void setBmrId(String bmrId) {
        this.prefs.edit().putString("bmrId",bmrId).apply();
    }

    /**
     * When no colour was stored, callers get an empty string rather than null.
     */
    public String getFrameColour() {
        return this.prefs.getString("frame_colour", "");
    }

    /**
     * The key "SelectedImage" is case-sensitive, so getSelectedImage has to use exactly this
     * spelling to read it back.
     */
    public void setSelectedImage(int index) {
        this.prefs.edit().putInt("SelectedImage", index).apply();
    }

    public void setIId(String iId) {
        this.prefs.edit().putString("iId", iId).apply();
    }

    public String getLocalUri() {
        return this.prefs.getString("local_uri","");
    }

    public void setColour(int colour) {
        this.prefs.edit().putInt("COLOUR", colour).apply();
    }

    public int getMargin() {
        return this.prefs.getInt("margin", 0);
    }

    /**
     * The int parameter is stored under "TEXT", and getText reads it back with a default of 0.
     */
    public void setText(int font) {
        this.prefs.edit().putInt("TEXT", font).apply();
    }

    public int getSelectedImage() {
        return this.prefs.getInt("SelectedImage", 0);
    }

    public int getText() {
        return this.prefs.getInt("TEXT", 0);
    }

    public String getJArray() {
        return this.prefs.getString("jArray","");
    }

    /**
     * This returns 0 when unset, which callers cannot tell apart from a stored value of 0.
     */
    public long getMillis() {
        return this.prefs.getLong("millis", 0);
    }

    public String getNId() {
        return this.prefs.getString("nId", "");
    }

    public String getBId() {
        return this.prefs.getString("bId","");
    }

    public String getBmrId() {
        return this.prefs.getString("bmrId","");
    }

    public String getIId() {
        return this.prefs.getString("iId", "");
    }

    public void setImageCount(int count) {
        this.prefs.edit().putInt("image_count", count).apply();
    }

    /**
     * This defaults to 0 when no count has been saved through setImageCount.
     */
    public int getImageCount() {
        return this.prefs.getInt("image_count", 0);
    }

    /**
     * The filter and effect setters write separate keys, so storing one leaves the other
     * unchanged.
     */
    public void setSelectedFilter(int filter) {
        this.prefs.edit().putInt("selected_filter", filter).apply();
    }

    public void setSelectedEffect(int effect) {
        this.prefs.edit().putInt("selected_effect", effect).apply();
    }
}
