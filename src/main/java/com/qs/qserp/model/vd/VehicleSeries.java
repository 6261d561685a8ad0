/*
 * Top-level holder for the manufacturer list, with a Jackson root name; the getter replaces a null
 * list with an empty one.
 */
package com.qs.qserp.model.vd;

import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;

@JsonRootName("factoryitems")
public class VehicleSeries {

    public ArrayList<VehicleFactoryItem> factoryitems = new ArrayList<>();

    public ArrayList<VehicleFactoryItem> getFactoryitems() {
        if(factoryitems == null){
            factoryitems = new ArrayList<>();
        }
        return factoryitems;
    }
}
