/*
 * Holds the user's account state. It loads and saves that state in the "AccountProfile" shared
 * preferences and fills it from a JSONObject. loadFromPreferences restores the stored fields and,
 * when no usable phone number is stored, falls back to TelephonyManager's line number.
 * parseFromJson marks the account logged in and clears the pending flag.
 */
package com.teltenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount
{
    /** 用户Id */
    private int userId;

    /** 手机号码 */
    private String telephone;
    
    /** 密码 */
    private String password;

    /** 用户余额 */
    private double amount;

    /** 可用时长 */
    private int duration;
    
    /** 到期日期 */
    private String expired;

    /** 显示主叫号码 */
    private boolean showCaller;

    /** 主叫号码显示设置是否有效 */
    private boolean callerEnable;

    /**
     * Set true by parseFromJson and restored from preferences; MorningReminderTask reads it
     * through isHasLogin.
     */
    private boolean hasLogin;

    /**
     * The constructor sets this to 1, loadFromPreferences overwrites the stored value with 1, and
     * there is no setter.
     */
    private int callMode;

    /**
     * Cleared by parseFromJson and never saved, so every new instance starts with it false.
     */
    private boolean pending;
    
    public UserAccount()
    {
        super();
        // -1 means no user id yet; parseFromJson replaces it from the uid key.
        userId = -1;
        telephone = "";
        password = "";
        amount = 0.0;
        duration = 0;
        expired = "";
        showCaller = false;
        callerEnable = false;
        hasLogin = false;
        pending = false;
        callMode = 1;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public void setAmount(double _amount)
    {
        amount = _amount;
    }

    public void setUserId(int _userId)
    {
        userId = _userId;
    }

    public void loadFromPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("AccountProfile", 
                Context.MODE_PRIVATE);
        // A missing key yields null here, unlike the constructor's empty strings, so telephone and
        // password can be null after loading.
        telephone = preferences.getString("MyTelephone", null);
        password = preferences.getString("MyPassword", null);
        hasLogin = preferences.getBoolean("HasLogin", false);

        showCaller = preferences.getBoolean("ShowCaller", true);
        callerEnable = preferences.getBoolean("CallerEnable", false);
        // Stored as a float, so a double such as 12.34 comes back with float precision only.
        amount = preferences.getFloat("Amount", 0);
        expired = preferences.getString("Expired", "");
        duration = preferences.getInt("Duration", 0);
        callMode = preferences.getInt("CallMode", 0);
        
        // Replaces whatever CallMode value was read on the line above.
        callMode = 1;

        // A null telephone or one shorter than 3 characters counts as missing. The device number
        // is used only if it is longer than 3 characters.
        if(null == telephone || telephone.length() < 3)
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager.getLine1Number();
            if(null != number && number.length() > 3)
            {
                if(number.startsWith("+86"))
                {
                    // For example, +8612345678901 becomes 12345678901.
                    number = number.substring(3);
                }
                telephone = number;
            }
        }
    }

    public void setTelephone(String _telephone)
    {
        telephone = _telephone;
    }

    public void parseFromJson(JSONObject json) throws JSONException
    {
        // uid is read without a has check, so JSON without it throws before any field changes.
        setUserId(json.getInt("uid"));

        if(json.has("amount"))
        {
            this.setAmount(json.getDouble("amount"));
        }
        else
        {
            // A missing amount or duration becomes -1, which differs from the zero defaults used
            // by the constructor and by preferences.
            this.setAmount(-1);
        }
        
        if(json.has("duration"))
        {
            this.setDuration(json.getInt("duration"));
        }
        else
        {
            this.setDuration(-1);
        }

        if(json.has("expired"))
        {
            this.setExpired(json.getString("expired"));
        }
        else
        {
            this.expired = "";
        }

        if(json.has("enable_show"))
        {
            this.callerEnable = json.getBoolean("enable_show");
        }
        else
        {
            this.callerEnable = false;
        }

        // Set last, so a JSONException on an earlier key leaves hasLogin and pending unchanged.
        this.setPending(false);
        this.hasLogin = true;
    }

    public void setPending(boolean pending)
    {
        this.pending = pending;
    }

    public String getPassword()
    {
        return password;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Writes every stored field except CallMode, which loadFromPreferences overrides anyway.
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void saveToPreferences(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("AccountProfile", 
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MyTelephone", telephone);
        editor.putString("MyPassword", password);

        editor.putBoolean("CallerEnable", callerEnable);
        editor.putBoolean("ShowCaller", showCaller);
        editor.putBoolean("HasLogin", hasLogin);
        
        editor.putFloat("Amount", (float)this.amount);
        editor.putString("Expired", this.expired);
        editor.putInt("Duration",  this.duration);
        editor.commit();
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setShowCaller(boolean showCaller)
    {
        this.showCaller = showCaller;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setExpired(String expired)
    {
        this.expired = expired;
    }

    public int getDuration()
    {
        return duration;
    }

    public boolean isPending()
    {
        return pending;
    }

    public String getExpired()
    {
        return expired;
    }

    public boolean isShowCaller()
    {
        return showCaller;
    }
    
    public boolean isCallerEnable()
    {
        return callerEnable;
    }

    public int getCallMode()
    {
        return callMode;
    }

    public boolean isHasLogin()
    {
        return hasLogin;
    }
}
