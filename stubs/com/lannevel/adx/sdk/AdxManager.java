// Stand-in for the maker's ADX SDK setting manager, not the maker's code.
package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the union SDK's questions about a slot from the ad setting AdTool parsed.
 */
public class AdxManager {
    private final AdSetting setting;

    AdxManager(AdSetting setting) {
        this.setting = setting;
    }

    private AdSetting.Data.As findSlot(String slotId) {
        if (setting == null || setting.data == null || setting.data.as == null) {
            return null;
        }
        for (AdSetting.Data.As as : setting.data.as) {
            if (String.valueOf(as.id).equals(slotId)) {
                return as;
            }
        }
        return null;
    }

    /** The slot's waterfall entries (a copy), null when the slot or its waterfall is unknown. */
    public List<AdSetting.Data.As.Wf.So> getWfSoList(long slotId) {
        AdSetting.Data.As as = findSlot(String.valueOf(slotId));
        return as == null || as.wf == null || as.wf.so == null ? null : new ArrayList<>(as.wf.so);
    }

    /** The slot's bidding entries, null when the slot or its waterfall is unknown. */
    public List<AdSetting.Data.As.Wf.Bso> getBsoList(long slotId) {
        AdSetting.Data.As as = findSlot(String.valueOf(slotId));
        return as == null || as.wf == null ? null : as.wf.bso;
    }

    /** A fresh copy of the slot's backup sdk ids each call, null when the slot is unknown. */
    public List<String> getFullScreenBackupSdkList(String slotId) {
        AdSetting.Data.As as = findSlot(slotId);
        return as == null || as.backup == null ? null : new ArrayList<>(as.backup);
    }

    /** The unit id for the sdk among the slot's units that have no type. */
    public String getAdUnitId(long slotId, String sdk) {
        return getAdUnitId(slotId, sdk, null);
    }

    /** The unit id for the sdk and type (null: no type), null when the setting has none. */
    public String getAdUnitId(long slotId, String sdk, String type) {
        AdSetting.Data.As as = findSlot(String.valueOf(slotId));
        if (as == null || as.units == null) {
            return null;
        }
        for (AdSetting.Data.As.Unit unit : as.units) {
            if (sdk.equals(unit.sdk) && (type == null ? unit.type == null : type.equals(unit.type))) {
                return unit.si;
            }
        }
        return null;
    }
}
