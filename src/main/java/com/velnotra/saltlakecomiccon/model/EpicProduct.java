/*
 * Copies one product record from a parsed map into public fields, one key per field. The casts are
 * direct, so a missing "attached" or "timeSlot" key throws on unboxing, and timeSlot must arrive
 * as a Double.
 */
package com.velnotra.saltlakecomiccon.model;

import java.util.Map;

public class EpicProduct {

    public String id;
    public String itemTitle;
    public String barCode;
    public String partnerAdmissionCode;
    public String itemProductType;
    public String clientEmail;
    public boolean attached;
    public String imageURL;
    public String startTime;
    public int timeSlot;
    public String groupStartTime;

    public EpicProduct(Map<String, Object> map) {
        this.id = (String) map.get("id");
        this.itemTitle = (String) map.get("itemTitle");
        this.barCode = (String) map.get("barCode");
        this.partnerAdmissionCode = (String) map.get("partnerAdmissionCode");
        this.itemProductType = (String) map.get("itemProductType");
        this.clientEmail = (String) map.get("clientEmail");
        this.attached = (boolean) map.get("attached");
        this.imageURL = (String) map.get("imageURL");
        // These two keys are snake_case, while the other keys are camelCase.
        this.startTime = (String) map.get("start_time");
        // The Double is truncated toward zero: 3.0 gives 3, and 3.7 also gives 3.
        this.timeSlot = (int) ((double)(map.get("timeSlot")));
        this.groupStartTime = (String) map.get("group_start_time");

    }

}
