/*
 * Holds settings read from the server: five boolean switches, a forward message, a callback
 * interval, a version number, and a uas host and port. A new instance starts from fixed defaults.
 * parseFromJson then reads each key from a JSONObject and falls back to the default when a key is
 * missing. The interval and port setters clamp or reset out-of-range values, so callers of the
 * getters always see bounded numbers.
 */
package com.teltenix;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig
{
    /**
     * Each switch starts false, and parseFromJson resets it to false whenever its key is absent.
     */
    private boolean alipayEnabled;
    private boolean ctcEnabled;
    private boolean unicomEnabled;
    private boolean cmccEnabled;
    private boolean weixinEnabled;
    private String forwardMsg;
    /**
     * Always within 5 to 60 because of setCallbackInterval; the constructor's 30 lies inside that
     * range.
     */
    private int callbackInterval;
    /**
     * There is no setter; only parseFromJson changes this, and only when the JSON has a version
     * key.
     */
    private int version;
    private String uas;
    /**
     * Defaults to 5060, the same value setUasPort falls back to for rejected input.
     */
    private int uasPort;
    
    public ServerConfig()
    {
        this.alipayEnabled = false;
        this.ctcEnabled = false;
        this.unicomEnabled = false;
        this.cmccEnabled = false;
        this.weixinEnabled = false;
        this.forwardMsg = null;
        this.callbackInterval = 30;
        version = 0;
        uas = null;
        uasPort = 5060;
    }
    
    /**
     * Accepts 1 to 65534 only, because 0xFFFF itself is excluded. For example, 0, -1 and 65535 all
     * become 5060, while 8080 is kept.
     */
    public void setUasPort(int port)
    {
        if(port > 0 && port < 0xFFFF)
        {
            uasPort = port;
        }
        else
        {
            this.uasPort = 5060;
        }
    }
    
    /**
     * Does nothing with the context, so every field keeps its current value.
     */
    public void init(Context context)
    {
        
    }
    
    public void setForwardMsg(String forwardMsg)
    {
        this.forwardMsg = forwardMsg;
    }

    /**
     * Each key is checked with has first, so a missing key resets that field instead of failing. A
     * key present with the wrong type throws JSONException, which stops parsing. Fields set
     * earlier keep their new values and later fields stay as they were.
     */
    public void parseFromJson(JSONObject json)
    {
        try
        {
            if(json.has("alipay"))
            {
                this.setAlipayEnabled(json.getBoolean("alipay"));
            }
            else
            {
                this.setAlipayEnabled(false);
            }

            if(json.has("cmcc"))
            {
                this.setCmccEnabled(json.getBoolean("cmcc"));
            }
            else
            {
                this.setCmccEnabled(false);
            }

            if(json.has("ctc"))
            {
                this.setCtcEnabled(json.getBoolean("ctc"));
            }
            else
            {
                this.setCtcEnabled(false);
            }

            if(json.has("unicom"))
            {
                this.setUnicomEnabled(json.getBoolean("unicom"));
            }
            else
            {
                this.setUnicomEnabled(false);
            }

            if(json.has("weixin"))
            {
                this.setWeixinEnabled(json.getBoolean("weixin"));
            }
            else
            {
                this.setWeixinEnabled(false);
            }
            
            if(json.has("forward_msg"))
            {
                this.setForwardMsg(json.getString("forward_msg"));
            }
            else
            {
                this.setForwardMsg(null);
            }
            
            if(json.has("callback_interval"))
            {
                // Goes through the clamping setter, so a server value of 2 is stored as 5 and 90
                // is stored as 60.
                this.setCallbackInterval(json.getInt("callback_interval"));
            }
            else
            {
                this.setCallbackInterval(30);
            }
            
            // Unlike the other keys, a missing version keeps the previous value instead of
            // resetting it.
            if(json.has("version"))
            {
                version = json.getInt("version");
            }
            
            if(json.has("uas"))
            {
                this.setUas(json.getString("uas"));
            }
            else
            {
                this.setUas(null);
            }
            
            if(json.has("uas_port"))
            {
                // Routed through setUasPort, so a port such as 70000 becomes 5060.
                this.setUasPort(json.getInt("uas_port"));
            }
            else
            {
                this.setUasPort(5060);
            }
        } 
        catch(JSONException e)
        {
            // The error is only printed; the caller gets no sign that parsing stopped part way.
            e.printStackTrace();
        }
    }

    public void setCtcEnabled(boolean ctcEnabled)
    {
        this.ctcEnabled = ctcEnabled;
    }

    public boolean isCtcEnabled()
    {
        return ctcEnabled;
    }

    /**
     * Clamps into 5 to 60: 3 becomes 5, 45 stays 45, and 100 becomes 60.
     */
    public void setCallbackInterval(int callbackInterval)
    {
        if(callbackInterval < 5)
        {
            callbackInterval = 5;
        }
        else if(callbackInterval > 60)
        {
            callbackInterval = 60;
        }
        
        this.callbackInterval = callbackInterval;
    }

    public void setUas(String uas)
    {
        this.uas = uas;
    }

    public void setUnicomEnabled(boolean unicomEnabled)
    {
        this.unicomEnabled = unicomEnabled;
    }

    public boolean isUnicomEnabled()
    {
        return unicomEnabled;
    }

    public void setCmccEnabled(boolean cmccEnabled)
    {
        this.cmccEnabled = cmccEnabled;
    }

    public boolean isCmccEnabled()
    {
        return cmccEnabled;
    }

    public void setAlipayEnabled(boolean alipayEnabled)
    {
        this.alipayEnabled = alipayEnabled;
    }

    public boolean isAlipayEnabled()
    {
        return alipayEnabled;
    }

    public void setWeixinEnabled(boolean weixinEnabled)
    {
        this.weixinEnabled = weixinEnabled;
    }

    public boolean isWeixinEnabled()
    {
        return weixinEnabled;
    }

    public String getForwardMsg()
    {
        return forwardMsg;
    }

    public String getUas()
    {
        return uas;
    }

    public int getUasPort()
    {
        return uasPort;
    }

    public int getCallbackInterval()
    {
        return callbackInterval;
    }

    public int getVersion()
    {
        return version;
    }
}
