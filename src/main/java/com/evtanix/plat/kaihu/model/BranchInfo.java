package com.evtanix.plat.kaihu.model;

/**
 * A sales branch (SalesDepartment) under the names the branch page uses: id and code are the
 * branch number.
 */
public class BranchInfo extends SalesDepartment {

    public String getId() {
        return getBranchNo();
    }

    public String getCode() {
        return getBranchNo();
    }

    public String getName() {
        return getBranchName();
    }

    public String getAddress() {
        return getBranchAddress();
    }
}
