/*
 * Drives board I/O through sysfs files: each setter turns its arguments into a file path and a
 * decimal string for nativeWriteGpio, and each getter returns the int from nativeReadGpio.
 * Friendly pin names IN-1, IN-2, IN-3, OUT-1 and OUT-2 map to fixed folders under
 * /sys/class/gpio_sw/, and any other name is upper-cased and used as the folder. Inside a folder,
 * data holds the level, pull takes the value passed to SetGpioIrqInput, and cfg holds the mode.
 * WiegandCfg writes the Wiegand mode, remembers the Context and restarts a uevent observer that
 * rebroadcasts card data through that Context.
 */
package android.os;

import android.content.Context;
import android.content.Intent;

public class Gpio {
	/**
	 * Private constructor, so every member is used statically.
	 */
	private Gpio() {}
	public static final String TAG = "GPIO";
	/**
	 * Root for per-pin folders; composePinPath appends the pin name, and the callers then add a
	 * file suffix, e.g. GPIO5B3 plus the data suffix gives /sys/class/gpio_sw/GPIO5B3/data.
	 */
	private static final String mPathstr = "/sys/class/gpio_sw/";
	private static final String mDataName = "/data";
	private static final String mPullName = "/pull";
	private static final String mMulSelName = "/cfg";
	/**
	 * Takes a full file path and a decimal string; every setter below returns this int unchanged,
	 * apart from SetGpioIrqInput, which returns only the second of its two writes.
	 */
	private static native int nativeWriteGpio(String path, String value);
	/**
	 * Returns the file's content as an int, which the getters pass straight back to the caller.
	 */
	private static native int nativeReadGpio(String path);
	/**
	 * 监听韦根中断
	 */
	public static void MyObserverStart() {
		// Matches uevents containing "Wiegand="; stopping first keeps one registration however
		// often WiegandCfg is called, so one card is one broadcast.
		myObserver.stopObserving();
		myObserver.startObserving("Wiegand=");
	}
	/**
	 * Written only by WiegandCfg and only when it is given a non-null context, so a later call
	 * with null keeps the earlier one; onUEvent reads it, and while it is still null each card
	 * event is dropped.
	 */
	public static Context wmContext;
	public static String[] wcard;
	/**
	 * Built when the class loads but receives nothing until MyObserverStart calls startObserving.
	 */
	public static UEventObserver myObserver = new UEventObserver()
    {
        public void onUEvent(android.os.UEventObserver.UEvent uevent)
        {
        	// Events without a Wiegand key give null and are ignored; otherwise the raw value
        	// becomes the string extra "key" of a com.android.wiegand.data broadcast.
        	String myev = uevent.get("Wiegand");
            if(myev != null) {
            	// Any exception while building or sending the broadcast is caught and dropped, so
            	// it never propagates out of onUEvent.
            	try {
            		if(wmContext != null){
            			Intent intent = new Intent("com.android.wiegand.data");
            			intent.putExtra("key",myev);
            			wmContext.sendBroadcast(intent);
            		}
            	 } catch (Exception e) {
                }
            }
        }
    };
    /**
     * 配置韦根模式
     * @param wmode 26：写入1,34：写入2,其他：写入0
     * @param context
     * @return
     */
    public static int WiegandCfg(int wmode, Context context) {
    	int ret = 0;
    	int wcfg = 0;
    	if(context != null) {
    		wmContext = context;
    	}
    	// Because wcfg starts at 0, every mode other than 26 or 34 writes "0"; e.g. wmode 37
    	// writes "0", wmode 34 writes "2".
    	if(wmode == 26) {
    		wcfg = 1;
    	} else if(wmode == 34) {
    		wcfg = 2;
    	} else if(wmode == 0) {
    		wcfg = 0;
    	}
    	String dataPath = "/sys/class/wiegand/wiegand" + "/wiegand";
    	ret = nativeWriteGpio(dataPath, Integer.toString(wcfg));
    	try{
    		// Pauses 40 ms between the mode write and the observer restart; an interrupt during
    		// the pause is swallowed and the method goes on.
    		Thread.currentThread().sleep(40);
    	} catch (Exception e) {
      }
    	// The observer is restarted whatever the write returned; the caller only gets the write
    	// result in ret.
    	MyObserverStart();
    	return ret;
    }
    /**
     * 继电器控制
     * @param OnOff 1写入0,其他写入1
     * @return
     */
    public static int RelayOnOff(int OnOff) {
    	int ret = 0;
    	int wnum = 0;
    	// Logic is inverted: 1 writes "0", while 0 and every other value write "1", so
    	// RelayOnOff(5) acts like RelayOnOff(0).
    	if(OnOff == 1) {
    		wnum = 0;
    	} else if(OnOff == 0){
    		wnum = 1;
    	} else {
    		wnum = 1;
    	}
    	String dataPath = "/sys/class/wiegand/wiegand" + "/relay";
    	ret = nativeWriteGpio(dataPath, Integer.toString(wnum));
    	return ret;
    }
    /**
     * 写入hm节点
     * @param OnOff 1写入1,其他写入0
     * @return
     */
    public static int SetHm(int OnOff) {
    	// Only exactly 1 writes "1"; any other value, including negatives, writes "0".
    	String dev = "/sys/class/param/jld_param" + "/hm";
    	int val = 0;
    	if(OnOff == 1) {
    		val = 1;
    	} else {
    		val = 0;
    	}
    	return nativeWriteGpio(dev, Integer.toString(val));
    }
    
    /**
     * Same rule as SetHm (only 1 writes "1", all else "0"), applied to the wb node.
     */
    public static int SetWb(int OnOff) {
    	String dev = "/sys/class/param/jld_param" + "/wb";
    	int val = 0;
    	if(OnOff == 1) {
    		val = 1;
    	} else {
    		val = 0;
    	}
    	return nativeWriteGpio(dev, Integer.toString(val));

    }
    /**
     * 配置GPIO管脚为中断输入
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @param irq_type 写入pull节点的中断类型
     * @return
     */
    public static int SetGpioIrqInput(String gpio_name, int irq_type) {
        String MulSelPath = null;
        String pullPath = null;
        // cfg receives 2 here, while SetGpioInput writes 0 and SetGpioOutput writes 1.
        int val = 2;

        // Pin table shared by the methods below: IN-1 is GPIO5B3, IN-2 is GPIO5B2, IN-3 is
        // GPIO5C3, OUT-1 is GPIO5B4, OUT-2 is GPIO5B5; any other name is passed to composePinPath
        // as is.
        if ("IN-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B3") + mMulSelName;
            pullPath = composePinPath("GPIO5B3") + mPullName;
        } else if ("IN-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B2") + mMulSelName;
            pullPath = composePinPath("GPIO5B2") + mPullName;
        } else if ("IN-3".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5C3") + mMulSelName;
            pullPath = composePinPath("GPIO5C3") + mPullName;
        }else if ("OUT-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B4") + mMulSelName;
            pullPath = composePinPath("GPIO5B4") + mPullName;
        }else if ("OUT-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B5") + mMulSelName;
            pullPath = composePinPath("GPIO5B5") + mPullName;
        }else {
            MulSelPath = composePinPath(gpio_name) + mMulSelName;
            pullPath = composePinPath(gpio_name) + mPullName;
        }
        if (MulSelPath != null && pullPath != null) {
        	// The pull file is written before cfg and its result is discarded, so a failed pull
        	// write is not visible in the return value.
        	nativeWriteGpio(pullPath, Integer.toString(irq_type));
            return nativeWriteGpio(MulSelPath, Integer.toString(val));
        }
    	return 999;
    }
    
    /**
     * 配置GPIO为输入
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @return
     */
    public static int SetGpioInput(String gpio_name) {
        String MulSelPath = null;
        // 0 goes to cfg, the value GetGpioCfgValue's doc lists for input.
        int val = 0;

        if ("IN-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B3") + mMulSelName;
        } else if ("IN-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B2") + mMulSelName;
        } else if ("IN-3".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5C3") + mMulSelName;
        }else if ("OUT-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B4") + mMulSelName;
        } else if ("OUT-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B5") + mMulSelName;
        } else {
            MulSelPath = composePinPath(gpio_name) + mMulSelName;
        }

        if (MulSelPath != null) {
            return nativeWriteGpio(MulSelPath, Integer.toString(val));
        }
    	return 999;
    }
    
    /**
     * 配置GPIO为输出
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @return
     */
    public static int SetGpioOutput(String gpio_name) {
        String MulSelPath = null;
        // 1 goes to cfg, the value GetGpioCfgValue's doc lists for output.
        int val = 1;

        if ("IN-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B3") + mMulSelName;
        } else if ("IN-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B2") + mMulSelName;
        } else if ("IN-3".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5C3") + mMulSelName;
        }else if ("OUT-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B4") + mMulSelName;
        } else if ("OUT-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B5") + mMulSelName;
        } else {
            MulSelPath = composePinPath(gpio_name) + mMulSelName;
        }

        if (MulSelPath != null) {
            return nativeWriteGpio(MulSelPath, Integer.toString(val));
        }
    	return 999;
    }
    
    /**
     * 配置GPIO输出高电平
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @return
     */
    	public static int SetGpioOutputHigh(String gpio_name) {
        String dataPath = null;
        // Only the data file is written; the mode stays whatever cfg already holds, so
        // SetGpioOutput has to have been called for the level to be driven as an output.
        int val = 1;
        if ("IN-1".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5B3") + mDataName;
        } else if ("IN-2".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5B2") + mDataName;
        } else if ("IN-3".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5C3") + mDataName;
        } else if ("OUT-1".equals(gpio_name)) {
            dataPath = composePinPath("GPIO5B4") + mDataName;
        } else if ("OUT-2".equals(gpio_name)) {
            dataPath = composePinPath("GPIO5B5") + mDataName;
        } else {
            dataPath = composePinPath(gpio_name) + mDataName;
        }
        if (dataPath != null) {
            return  nativeWriteGpio(dataPath, Integer.toString(val));
        }

        return 999;
    }
    
    /**
     * 配置GPIO输出低电平
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @return
     */
    public static int SetGpioOutputLow(String gpio_name) {
        String dataPath = null;
        // Writes "0" to data, the counterpart of SetGpioOutputHigh; cfg is not touched.
        int val = 0;
        if ("IN-1".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5B3") + mDataName;
        } else if ("IN-2".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5B2") + mDataName;
        } else if ("IN-3".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5C3") + mDataName;
        } else if ("OUT-1".equals(gpio_name)) {
            dataPath = composePinPath("GPIO5B4") + mDataName;
        } else if ("OUT-2".equals(gpio_name)) {
            dataPath = composePinPath("GPIO5B5") + mDataName;
        } else {
            dataPath = composePinPath(gpio_name) + mDataName;
        }
        if (dataPath != null) {
            return  nativeWriteGpio(dataPath, Integer.toString(val));
        }
        return 999;
    }
    /**
     * 获取GPIO数据
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @return
     */
    public static int GetGpioDataValue(String gpio_name) {
        String dataPath = null;

        if ("IN-1".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5B3") + mDataName;
        } else if ("IN-2".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5B2") + mDataName;
        } else if ("IN-3".equals(gpio_name)) {
                dataPath = composePinPath("GPIO5C3") + mDataName;
        } else if ("OUT-1".equals(gpio_name)) {
            dataPath = composePinPath("GPIO5B4") + mDataName;
        } else if ("OUT-2".equals(gpio_name)) {
            dataPath = composePinPath("GPIO5B5") + mDataName;
        } else {
            dataPath = composePinPath(gpio_name) + mDataName;
        }
        if (dataPath != null) {
            // For an output pin this reads back the level last written to data.
            return  nativeReadGpio(dataPath);
        }
    	return 999;
    }
    /**
     * 获取GPIO配置
     * @param gpio_name 输入：IN-1/IN-2/IN-3  输出：OUT-1/OUT-2
     * @return  0：输入  1：输出
     */
    public static int GetGpioCfgValue(String gpio_name) {
        String MulSelPath = null;

        if ("IN-1".equals(gpio_name)) {
                MulSelPath = composePinPath("GPIO5B3") + mMulSelName;
        } else if ("IN-2".equals(gpio_name)) {
                MulSelPath = composePinPath("GPIO5B2") + mMulSelName;
        } else if ("IN-3".equals(gpio_name)) {
                MulSelPath = composePinPath("GPIO5C3") + mMulSelName;
        } else if ("OUT-1".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B4") + mMulSelName;
        } else if ("OUT-2".equals(gpio_name)) {
            MulSelPath = composePinPath("GPIO5B5") + mMulSelName;
        } else {
            MulSelPath = composePinPath(gpio_name) + mMulSelName;
        }
        if (MulSelPath != null) {
            // The read can also be 2 after SetGpioIrqInput, besides the 0 and 1 listed in the doc
            // above.
            return  nativeReadGpio(MulSelPath);
        }
    	return 999;
    }


    /**
     * Takes a raw folder name with no friendly-name table, so "IN-1" goes to
     * /sys/class/gpio_sw/IN-1/data; "buzzer" is routed to the pull file of GPIO4D5 instead of a
     * data file.
     */
    public static int writeGpio(String group, int value) {
        String dataPath = composePinPath(group) + mDataName;
        if ("buzzer".equals(group)) {
        	return nativeWriteGpio(mPathstr
                    + "GPIO4D5" + mPullName, Integer.toString(value));
        }
        else {
        	return nativeWriteGpio(dataPath, Integer.toString(value));
        }
    }
    

    /**
     * Mirrors writeGpio: "buzzer" reads GPIO4D5's pull file, any other name reads that folder's
     * data file.
     */
    public static int readGpio(String group) {
        String dataPath = composePinPath(group) + mDataName;
        if ("buzzer".equals(group)) {
        	return nativeReadGpio(mPathstr
                    + "GPIO4D5" + mPullName);
        } else {
        	return nativeReadGpio(dataPath); 
        }
    }


    /**
     * Writes any value to the raw folder's cfg, with no friendly-name table and no limit to 0, 1
     * or 2.
     */
    public static int setMulSel(String group, int value) {
        String dataPath = composePinPath(group) + mMulSelName;
        return nativeWriteGpio(dataPath, Integer.toString(value));
    }

    /**
     * Raw counterpart of GetGpioCfgValue, without the friendly-name table.
     */
    public static int getMulSel(String group) {
        String dataPath =  composePinPath(group) + mMulSelName;
        return nativeReadGpio(dataPath);
    }

    /**
     * The name is appended upper-cased, so "gpio5b3" and "GPIO5B3" both give
     * /sys/class/gpio_sw/GPIO5B3; a null name gives the folder NULL.
     */
    private static String composePinPath(String group) {
        // 将字母部分转换成大写
        String suffix = String.valueOf(group).toUpperCase();
        // mPathstr already ends with a slash, so the name is joined without adding one.
        return mPathstr.concat(suffix);
    }
}
