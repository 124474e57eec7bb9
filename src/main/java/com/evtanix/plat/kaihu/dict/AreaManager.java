package com.evtanix.plat.kaihu.dict;

import com.evtanix.plat.kaihu.model.Dict;
import com.evtanix.plat.kaihu.util.IdCardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The area tree the area picker walks: provinces, then the cities of a province, then the
 * districts of a city, each a Dict (key = area code, value = name). The provinces are the region
 * table of IdCardUtil, the only level of the tree the app holds: below a province the lists are
 * empty, which ends the pick there.
 */
public class AreaManager {
    private static AreaManager instance;

    private final List<Dict> provinces = new ArrayList<>();

    private AreaManager() {
        for (String code : IdCardUtil.regionCodes) {
            provinces.add(new Dict(code, IdCardUtil.regionNames.get(code)));
        }
    }

    public static synchronized AreaManager getInstance() {
        if (instance == null) {
            instance = new AreaManager();
        }
        return instance;
    }

    public List<Dict> getProvinces() {
        return Collections.unmodifiableList(provinces);
    }

    public List<Dict> getCities(String provinceCode) {
        return below(provinceCode);
    }

    public List<Dict> getDistricts(String cityCode) {
        return below(cityCode);
    }

    /**
     * The code of the province an address names ("北京市" or "北京"); null when none matches.
     */
    public String getProvinceCode(String name) {
        return findCode(provinces, name);
    }

    /** Null: no city level is held (see the class comment). */
    public String getCityCode(String name) {
        return null;
    }

    /** Null: no district level is held. */
    public String getDistrictCode(String name) {
        return null;
    }

    private static String findCode(List<Dict> areas, String name) {
        if (name != null) {
            for (Dict area : areas) {
                if (area.getValue() != null && name.startsWith(area.getValue())) {
                    return area.getKey();
                }
            }
        }
        return null;
    }

    private List<Dict> below(String code) {
        return Collections.emptyList();
    }
}
