/*
 * Parses a province, city and branch tree of sales departments. initizlize walks "resultList":
 * each Province parses its "list" of cities, and each City parses its "list" of branches. Only
 * cities with branches, and provinces with such cities, are kept, alongside parallel name lists.
 * Province and City are inner classes, so City writes the outer departmentSize counter and
 * defBranch directly while it parses. defBranch ends as the last branch whose number matches
 * "qs_default_branch", or as the only branch when exactly one was counted.
 */
package com.evtanix.plat.kaihu.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesDepartmentWrap implements JsonSerializable {

    /**
     * provices and proviceNames stay in step, so index i of both describes the same province; the
     * same holds for cities and branches.
     */
    private List<Province> provices;
    private List<String> proviceNames;
    private SalesDepartment  defBranch;
    private String defBranchNo;

    public SalesDepartment getDefBranch() {
        return defBranch;
    }

    /**
     * Total branch entries counted across all cities during parsing; City.initizlize increments
     * it.
     */
    private int departmentSize;

    public List<String> getProviceNames() {
        return proviceNames;
    }

    public List<Province> getProvices() {
        return provices;
    }

    /**
     * The lists are created once here, so each initizlize call appends to them rather than
     * replacing them.
     */
    public SalesDepartmentWrap(){
        provices = new ArrayList<Province>();
        proviceNames = new ArrayList<String>();
    }

    @Override
    public void initizlize(JSONObject jData) throws JSONException {
        if(jData != null){
            JSONArray jList = jData.optJSONArray("resultList");
            // Read before the loop so that City.initizlize can compare each branch number against
            // it while parsing.
            defBranchNo = jData.optString("qs_default_branch");
            if(jList != null && jList.length() !=0){
                for(int i= 0, size = jList.length(); i < size ; i++){
                    JSONObject jobj = jList.optJSONObject(i);
                    Province province = new Province();
                    province.initizlize(jobj);
                    if(province.notEmpty()){
                        provices.add(province);
                        proviceNames.add(province.provinceName);
                    }
                }
                // A single branch becomes the default even if its number differs from defBranchNo.
                // The chained get(0) reaches it because its city and province both pass notEmpty;
                // the try catches any failure of that chain.
                if(departmentSize == 1){
                    try{
                        defBranch =  provices.get(0).getCitys().get(0).getBranchs().get(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public class Province implements JsonSerializable{

        private String provinceName;
        private List<City> citys = new ArrayList<City>();
        private List<String> cityNames = new ArrayList<String>();
        public List<String> getCityNames() {
            return cityNames;
        }

        public List<City> getCitys() {
            return citys;
        }

        public String getProvinceName() {
            return provinceName;
        }

        @Override
        public void initizlize(JSONObject jData) throws JSONException {
                provinceName = jData.optString("province");
                // Cities sit under the key "list", as branches do inside each city.
                JSONArray jList = jData.optJSONArray("list");
                if(jList != null && jList.length() != 0){
                    for(int i = 0, listSize = jList.length(); i < listSize; i++){
                        JSONObject cityObj = jList.optJSONObject(i);
                        // The city gets the province name so it can stamp it on each of its
                        // branches.
                        City city = new City(provinceName);
                        city.initizlize(cityObj);
                        if(city.notEmpty()){
                            citys.add(city);
                            cityNames.add(city.cityName);
                        }
                    }
                }
        }

        /**
         * True when at least one city that has branches was kept.
         */
        public boolean notEmpty(){
            return cityNames != null && cityNames.size() != 0;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return null;
        }
    }

    public class City implements JsonSerializable{

        private String cityName;
        private String proviceName;
        private List<SalesDepartment> branchs = new ArrayList<SalesDepartment>();
        private List<String> branchNames = new ArrayList<String>();

        public List<String> getBranchNames() {
            return branchNames;
        }

        public List<SalesDepartment> getBranchs() {
            return branchs;
        }

        public String getCityName() {
            return cityName;
        }

        City(String provice){
            proviceName = provice;
        }

        @Override
        public void initizlize(JSONObject jData) throws JSONException {
            cityName = jData.optString("city");
            JSONArray jDepartList = jData.optJSONArray("list");
            if(jDepartList != null && jDepartList.length() != 0){
                for(int i = 0, departSize = jDepartList.length(); i < departSize; i++){
                    // Incremented before the entry is parsed, so every array slot counts toward
                    // the total.
                    departmentSize++;
                    JSONObject depObj = jDepartList.optJSONObject(i);
                    SalesDepartment department = new SalesDepartment();
                    department.initizlize(depObj);
                    // Replaces any city and province read from the branch JSON with the names of
                    // the enclosing city and province.
                    department.setBranchCity(cityName);
                    department.setBranchProvince(proviceName);
                    // Later matches overwrite earlier ones, so the last branch with that number
                    // becomes defBranch.
                    if(department.getBranchNo().equals(defBranchNo)){
                        defBranch = department;
                    }
                    branchs.add(department);
                    branchNames.add(department.getBranchName());
                }
            }
        }

        /**
         * Every parsed branch is added, so this is true whenever the city's "list" array was
         * non-empty.
         */
        public boolean notEmpty(){
            return branchNames != null && branchNames.size() != 0;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return null;
        }
    }

}
