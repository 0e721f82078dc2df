/*
 * Stores login details, help-version markers, feature flags, timestamps and keyword sets in the
 * SharedPreferences returned by Configuration.getSharedSetting(context). Most values are also kept
 * in a static field: a getter reads preferences only while that field is still empty, false or
 * zero, and a saver sets the field and then commits the same value to disk. Because the cache
 * fields are static, every LoginHelp instance in the process shares them, so a value saved through
 * one instance is returned by all others without another read. The JSON array, the XH flag and the
 * two string sets skip the cache and go to preferences on every call.
 */
package com.youdao.control.config;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A cache counts as "not loaded" when it is null or empty (strings), false (booleans) or 0
 * (numbers), so a stored false or 0 is read from disk on every call, while true or a non-zero
 * value stays cached for the life of the process.
 */
public class LoginHelp {
    /**
     * Kept per instance, unlike the static caches, and used only to look up the preferences file
     * on each access.
     */
    private Context context;
    private static String token;
    private static String pubKey;
    private static String pubVersion4Help;
    private static String pubVersion4HelpNet;
    private static boolean pubVersion4HelpBoo;
    private static String realName;
    private static int writeLoginCount;
    private static String passWorld;
    private static String mobile;
    private static String headPic;
    private static String theLogo;
    private static String carId;
    private static String bluetooth;
    private static String iMei;
    private static String mtyp;
    private static boolean isLogin;
    private static String isBleLogin;
    private static String loginName;
    private static boolean isZdQdValue;
    private static boolean isZdKmValue;
    private static boolean isTheFrontApp;
    private static boolean isLoginSuccessApp;
    private static long theBackRunTime;
    private static long theGsmTime;
    private static int counts;
    private static boolean isBhValue;
    private static boolean isSoundValue;
    private static boolean isGcSmValue;
    public static final String ykName = "游客";

    public LoginHelp(Context context) {
        this.context = context;
    }

    /**
     * Login state comes only from whether a non-empty token is stored; the token is not checked in
     * any other way. The static isLogin is overwritten on every call, so its earlier value never
     * affects the result.
     */
    public boolean isLogin() {
        if (TextUtils.isEmpty(getToken())) {
            isLogin = false;
        } else {
            isLogin = true;
        }
        return isLogin;
    }

    private SharedPreferences getSettings() {
        return Configuration.getSharedSetting(context);
    }

    //token
    public String getToken() {
        // A null or empty cache triggers a read, and the default null means a device with no saved
        // token returns null, which isLogin treats as logged out.
        if (TextUtils.isEmpty(token)) {
            token = getSettings().getString("IS_FINAL_TOKEN", null);
        }
        return token;
    }

    public void saveToken(String tokennew) {
        token = tokennew;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_TOKEN", tokennew);
        // commit writes synchronously before returning, so the saved token is on disk by the time
        // saveToken returns.
        edit.commit();
    }

    //密码
    public String getPassWord() {
        if (TextUtils.isEmpty(passWorld)) {
            // Unlike the token, the password falls back to "" when no entry exists.
            passWorld = getSettings().getString("IS_FINAL_PassWorld", "");
        }
        return passWorld;
    }

    public void savePassWord(String pasWord) {
        passWorld = pasWord;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_PassWorld", passWorld);
        edit.commit();
    }

    //真实姓名
    public String getRealName() {
        if (TextUtils.isEmpty(realName)) {
            realName = getSettings().getString("IS_FINAL_REALNAME", "");
        }
        return realName;
    }

    public void saveRealName(String rName) {
        realName = rName;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_REALNAME", rName);
        edit.commit();
    }

    //保存当前登陆手机号码
    public String getTel() {
        if (TextUtils.isEmpty(mobile)) {
            // Returns null when no phone number was ever saved, so callers must handle null as
            // well as a real number.
            mobile = getSettings().getString("IS_FINAL_TEL", null);
        }
        return mobile;
    }

    public void saveTel(String mTel) {
        mobile = mTel;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_TEL", mTel);
        edit.commit();
    }

    public int getWriteLoginCount() {
        // A stored count of 0 cannot be told apart from "never loaded", so while the count is 0
        // every call reads preferences again.
        if (writeLoginCount == 0) {
            writeLoginCount = getSettings().getInt("IS_FINAL_WRITELOGINCOUNT", 0);
        }
        return writeLoginCount;
    }

    public void saveWriteLoginCount(int writeLoginCount_) {
        writeLoginCount = writeLoginCount_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putInt("IS_FINAL_WRITELOGINCOUNT", writeLoginCount);
        edit.commit();
    }

    //头像
    public String getAvatar() {
        if (TextUtils.isEmpty(headPic)) {
            // Avatar, public key, help versions, logo, IMEI, type and login name all use null as
            // their default, so each getter returns null until something is saved.
            headPic = getSettings().getString("IS_FINAL_AVATAR", null);
        }
        return headPic;
    }

    public void saveAvatar(String avatar) {
        headPic = avatar;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_AVATAR", avatar);
        edit.commit();
    }

    //公钥
    public String getPubKey() {
        if (TextUtils.isEmpty(pubKey)) {
            pubKey = getSettings().getString("IS_FINAL_PUBKEY", null);
        }
        return pubKey;
    }

    public void savePubKey(String pubKey_) {
        pubKey = pubKey_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_PUBKEY", pubKey);
        edit.commit();
    }

    //帮助版本,本地
    public String getPubVersion4Help() {
        // The local help version and the network help version below live under separate keys, so
        // comparing the two needs both savers to have been called.
        if (TextUtils.isEmpty(pubVersion4Help)) {
            pubVersion4Help = getSettings().getString("IS_FINAL_PUBVERSION4HELP", null);
        }
        return pubVersion4Help;
    }

    public void savePubVersion4Help(String pubVersion4Help_) {
        pubVersion4Help = pubVersion4Help_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_PUBVERSION4HELP", pubVersion4Help);
        edit.commit();
    }

    //帮助版本，网络最新版本
    public String getPubVersion4HelpNet() {
        if (TextUtils.isEmpty(pubVersion4HelpNet)) {
            pubVersion4HelpNet = getSettings().getString("IS_FINAL_PUBVERSION4HELPNET", null);
        }
        return pubVersion4HelpNet;
    }

    public void savePubVersion4HelpNet(String pubVersion4HelpNet_) {
        pubVersion4HelpNet = pubVersion4HelpNet_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_PUBVERSION4HELPNET", pubVersion4HelpNet);
        edit.commit();
    }

    //帮助版本标记
    public boolean getPubVersion4HelpBoo() {
        // Once this flag is true it stays cached and is never re-read; saving false afterwards
        // updates both the cache and the disk, so the two stay in step.
        if (pubVersion4HelpBoo == false) {
            pubVersion4HelpBoo = getSettings().getBoolean("IS_FINAL_PUBVERSION4HELPBOO", false);
        }
        return pubVersion4HelpBoo;
    }

    public void savePubVersion4HelpBoo(boolean pubVersion4HelpBoo_) {
        pubVersion4HelpBoo = pubVersion4HelpBoo_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_PUBVERSION4HELPBOO", pubVersion4HelpBoo);
        edit.commit();
    }

    //保存当前Logo
    public String getLogo() {
        if (TextUtils.isEmpty(theLogo)) {
            theLogo = getSettings().getString("IS_FINAL_Logo", null);
        }
        return theLogo;
    }

    public void saveLogo(String logo) {
        theLogo = logo;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_Logo", logo);
        edit.commit();
    }

    public String getBlueTooth() {
        if (TextUtils.isEmpty(bluetooth)) {
            // Falls back to "c" when nothing is saved, so this getter does not return null for a
            // missing entry.
            bluetooth = getSettings().getString("Is_Final_BlueTooth", "c");
        }
        return bluetooth;
    }

    public void saveBlueTooth(String bluetooth_) {
        bluetooth = bluetooth_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("Is_Final_BlueTooth", bluetooth);
        edit.commit();
    }

    public String getIMEI() {
        if (TextUtils.isEmpty(iMei)) {
            iMei = getSettings().getString("Is_Final_IMEI", null);
        }
        return iMei;
    }

    public void setImei(String imei) {
        iMei = imei;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("Is_Final_IMEI", iMei);
        edit.commit();
    }

    public String getIsBleLogin() {
        if (TextUtils.isEmpty(isBleLogin)) {
            // The default "N" is used when no entry exists, and only the raw value is cached.
            isBleLogin = getSettings().getString("Is_Final_ISBLELOGIN", "N");
        }
        // The returned value always carries a "-1" suffix: a missing entry gives "N-1", a stored
        // "Y" gives "Y-1". Passing this result back into setIsBleLogin would store "N-1", and the
        // next read would give "N-1-1".
        return isBleLogin + "-1";
    }

    public void setIsBleLogin(String isBleLogin_) {
        isBleLogin = isBleLogin_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("Is_Final_ISBLELOGIN", isBleLogin);
        edit.commit();
    }

    //保存当前类型
    public String getMyType() {
        if (TextUtils.isEmpty(mtyp)) {
            mtyp = getSettings().getString("IS_FINAL_MYTYPE", null);
        }
        return mtyp;
    }

    public void saveMyType(String mTy) {
        mtyp = mTy;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_MYTYPE", mTy);
        edit.commit();
    }

    public String getLoginName() {
        if (TextUtils.isEmpty(loginName)) {
            loginName = getSettings().getString("IS_FINAL_LOGINNAME", null);
        }
        return loginName;
    }

    public void saveLoginName(String loName) {
        loginName = loName;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_LOGINNAME", loginName);
        edit.commit();
    }

    public String getCarId() {
        if (TextUtils.isEmpty(carId)) {
            // Returns "N" instead of null when no car id has been saved.
            carId = getSettings().getString("IS_FINAL_CARID", "N");
        }
        return carId;
    }

    public void saveCarId(String carId_) {
        carId = carId_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_CARID", carId);
        edit.commit();
    }

    public boolean getBhValue() {
        if (isBhValue == false) {
            isBhValue = getSettings().getBoolean("IS_FINAL_SENDBH", false);
        }
        return isBhValue;
    }

    public void saveBhValue(boolean isBhValue_) {
        isBhValue = isBhValue_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SENDBH", isBhValue);
        edit.commit();
    }

    public boolean getZDKMValue() {
        if (isZdKmValue == false) {
            isZdKmValue = getSettings().getBoolean("IS_FINAL_SENDZDKM", false);
        }
        return isZdKmValue;
    }

    public void saveZDKMValue(boolean isZdKmValue_) {
        isZdKmValue = isZdKmValue_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SENDZDKM", isZdKmValue);
        edit.commit();
    }

    public boolean getZDQDValue() {
        if (isZdQdValue == false) {
            isZdQdValue = getSettings().getBoolean("IS_FINAL_SENDZDQD", false);
        }
        return isZdQdValue;
    }

    public void saveZDQDValue(boolean isZdQdValue_) {
        isZdQdValue = isZdQdValue_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SENDZDQD", isZdQdValue);
        edit.commit();
    }

    public boolean getGcSmValue() {
        if (isGcSmValue == false) {
            isGcSmValue = getSettings().getBoolean("IS_FINAL_SENDGCSM", false);
        }
        return isGcSmValue;
    }

    public void saveGcSmValue(boolean isGcSmValue_) {
        isGcSmValue = isGcSmValue_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SENDGCSM", isGcSmValue);
        edit.commit();
    }

    public boolean getSoundValue() {
        if (isSoundValue == false) {
            isSoundValue = getSettings().getBoolean("IS_FINAL_SENDSOUND", false);
        }
        return isSoundValue;
    }

    public void saveSoundValue(boolean soundv_) {
        isSoundValue = soundv_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_SENDSOUND", isSoundValue);
        edit.commit();
    }

    //获取程序当前是前台挂后台
    public boolean getBackApp() {
        // Reads and writes the IS_FINAL_HOMEBACK key through the isTheFrontApp cache; it follows
        // the same false-means-unloaded rule as the other flags.
        if (isTheFrontApp == false) {
            isTheFrontApp = getSettings().getBoolean("IS_FINAL_HOMEBACK", false);
        }
        return isTheFrontApp;
    }

    public void saveBackApp(boolean homeback_) {
        isTheFrontApp = homeback_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_HOMEBACK", isTheFrontApp);
        edit.commit();
    }
    //保存是否可用JSON字符串数组
    public void saveApkEnalbleArray(String jsonArray) {
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putString("IS_FINAL_ISARRAYJSON", jsonArray);
        edit.commit();
    }

    //获取是否可用JSON字符串数组
    public String getApkEnalbleArray() {
        // Gives "" when nothing is stored, so a caller parsing the result must allow for empty
        // text.
        String jsonArray = getSettings().getString("IS_FINAL_ISARRAYJSON", "");
        return jsonArray;
    }


    public boolean getLoginSuccessApp() {
        if (isLoginSuccessApp == false) {
            isLoginSuccessApp = getSettings().getBoolean("IS_FINAL_LOGINSUCCESS", false);
        }
        return isLoginSuccessApp;
    }

    public void saveLoginSuccessApp(boolean homeback_) {
        isLoginSuccessApp = homeback_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putBoolean("IS_FINAL_LOGINSUCCESS", isLoginSuccessApp);
        edit.commit();
    }

    //保存程序当前后台时刻
    public long getRunTime() {
        // The stored time is a long; 0 both means "not saved" and triggers a reload on every call.
        if (theBackRunTime == 0) {
            theBackRunTime = getSettings().getLong("IS_FINAL_BACKRUNTIME", 0);
        }
        return theBackRunTime;
    }

    public void saveRunTime(long theBackRunTime_) {
        theBackRunTime = theBackRunTime_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putLong("IS_FINAL_BACKRUNTIME", theBackRunTime);
        edit.commit();
    }

    //保存GSM时刻
    public long getGsmTime() {
        // Same rule as getRunTime: a GSM time of 0 is never cached and is re-read each time.
        if (theGsmTime == 0) {
            theGsmTime = getSettings().getLong("IS_FINAL_GSMRUNTIME", 0);
        }
        return theGsmTime;
    }

    public void saveGsmTime(long theGsmTime_) {
        theGsmTime = theGsmTime_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putLong("IS_FINAL_GSMRUNTIME", theGsmTime);
        edit.commit();
    }

    public int getIsCounts() {
        // Same zero-means-unloaded rule as getWriteLoginCount, using its own key.
        if (counts == 0) {
            counts = getSettings().getInt("IS_FINAL_ISCOUNTS", 0);
        }
        return counts;
    }

    public void saveIsCounts(int counts_) {
        counts = counts_;
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        edit.putInt("IS_FINAL_ISCOUNTS", counts);
        edit.commit();
    }

    //最多保留三个关键字：已满时保留前两个，再加入新的
    @SuppressLint({"NewApi", "CommitPrefEdits"})
    public void addValueSet(String keyValue) {
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        // The set returned by getStringSet must not be modified in place, so a new HashSet copy is
        // built before any change is made to it.
        Set<String> set = new HashSet<String>(getValueSet());
        // With three or more entries, two existing keywords are kept and the new one is added.
        // HashSet order is by hash, not by age, so the two survivors are not necessarily the
        // oldest or newest. Example: {a,b,c} plus d gives two of a, b, c together with d.
        if (set.size() >= 3) {
            String str1 = "";
            String str2 = "";
            // next() is called in every branch, so the loop walks the whole set. An empty-string
            // keyword in a slot is replaced by the next element, because the slot still reads as
            // empty.
            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                if (TextUtils.isEmpty(str1)) {
                    str1 = it.next();
                } else if (TextUtils.isEmpty(str2)) {
                    str2 = it.next();
                } else {
                    it.next();
                }
            }
            // After clear(), at most three entries remain. If keyValue matches one of the two kept
            // words, the result holds only two entries: {a,b,c} plus a, with a and b kept, gives
            // {a,b}.
            set.clear();
            set.add(str1);
            set.add(str2);
            set.add(keyValue);
        } else {
            // Below three entries the keyword is simply added; adding one that is already present
            // leaves the set unchanged, but it is still committed.
            set.add(keyValue);
        }
        edit.putStringSet("IS_FINAL_KEYWORDS", set);
        edit.commit();
    }

    @SuppressLint({"NewApi", "CommitPrefEdits"})
    public void clearValueSet() {
        SharedPreferences settings = getSettings();
        Editor edit = settings.edit();
        Set<String> set = new HashSet<String>();
        edit.putStringSet("IS_FINAL_KEYWORDS", set);
        edit.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getValueSet() {
        // Returns the preference's own set rather than a copy, so callers must not modify it;
        // addValueSet copies it before changing anything. When the key is missing, a fresh empty
        // set is returned.
        Set<String> set = getSettings().getStringSet("IS_FINAL_KEYWORDS", new HashSet<String>());
        return set;
    }


    /**
     * Not cached, so a false written through saveIsTheXhBhValue is seen immediately on the next
     * call, unlike the cached flags above.
     */
    public boolean getIsTheXhBhValue() {
        return getSettings().getBoolean("IS_FINAL_XHBH", false);
    }

    public void saveIsTheXhBhValue(boolean isTheXhBh) {
        Editor edit = getSettings().edit();
        edit.putBoolean("IS_FINAL_XHBH", isTheXhBh);
        edit.commit();
    }

    public Set<String> getHashSetLocName() {
        // Wraps the stored set in a new HashSet, so callers get their own copy; setHashSetLocName
        // and removeHashSetLocName depend on this to edit the copy and then write it back.
        return new HashSet<String>(getSettings().getStringSet("IS_FINAL_LOCNAME", new HashSet<String>()));
    }

    public void setHashSetLocName(String locName) {
        Set<String> set = getHashSetLocName();
        // Set semantics make adding an existing location name a no-op, but the set is still
        // written and committed.
        set.add(locName);
        getSettings().edit().putStringSet("IS_FINAL_LOCNAME", set).commit();
    }

    public void removeHashSetLocName(String locName) {
        Set<String> set = getHashSetLocName();
        // Removing a name that is not present changes nothing, and the unchanged set is still
        // committed.
        set.remove(locName);
        getSettings().edit().putStringSet("IS_FINAL_LOCNAME", set).commit();
    }

}
