package com.evtanix.plat.kaihu.dict;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.model.Dict;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The area tree the area picker walks: provinces, then the cities of a province, then the
 * districts of a city, each a Dict (key = 6-digit area code, value = name). The tree is read from
 * the asset area.csv, one "code,name" line an area: a code ending in 0000 is a province, one
 * ending in 00 a city of the province with its first two digits, any other a district of the city
 * with its first four. An area with nothing below it ends the pick there.
 */
public class AreaManager {
    private static AreaManager instance;

    private final List<Dict> provinces = new ArrayList<>();

    private final Map<String, List<Dict>> children = new HashMap<>();

    private AreaManager() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                KaihuApp.getAppContext().getAssets().open("area.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                String code = line.substring(0, comma);
                Dict area = new Dict(code, line.substring(comma + 1));
                if (code.endsWith("0000")) {
                    provinces.add(area);
                } else if (code.endsWith("00")) {
                    add(code.substring(0, 2) + "0000", area);
                } else {
                    add(code.substring(0, 4) + "00", area);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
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

    /** The code of the city a province's address names; null when none matches. */
    public String getCityCode(String provinceCode, String name) {
        return findCode(getCities(provinceCode), name);
    }

    /** The code of the district a city's address names; null when none matches. */
    public String getDistrictCode(String cityCode, String name) {
        return findCode(getDistricts(cityCode), name);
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

    private void add(String parentCode, Dict area) {
        List<Dict> list = children.get(parentCode);
        if (list == null) {
            list = new ArrayList<>();
            children.put(parentCode, list);
        }
        list.add(area);
    }

    private List<Dict> below(String code) {
        List<Dict> list = children.get(code);
        return list == null ? Collections.<Dict>emptyList() : Collections.unmodifiableList(list);
    }
}
