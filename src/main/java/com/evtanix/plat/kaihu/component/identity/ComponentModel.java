/*
 * Holds a named list of ComponentViewModel entries as a mutable bean; Gson maps modelName from the
 * JSON key model_name and components from the key of the same name.
 */
package com.evtanix.plat.kaihu.component.identity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComponentModel {
    /**
     * Stays null when the JSON has no components key.
     */
    private List<ComponentViewModel> components;
    @SerializedName(value = "model_name")
    private String modelName;

    public List<ComponentViewModel> getComponents() {
        return components;
    }

    public String getModelName() {
        return modelName;
    }

    public void setComponents(List<ComponentViewModel> components) {
        this.components = components;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
