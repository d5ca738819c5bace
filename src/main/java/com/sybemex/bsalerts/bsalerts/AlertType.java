/*
 * A serializable alert type with a code, category, uuid, and subscribed and immutable flags. Its
 * title and description can be overridden by StringManager text looked up by uuid.
 */
package com.sybemex.bsalerts.bsalerts;

import java.io.Serializable;

public class AlertType implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public void setImmutable(boolean immutable) {
        this.immutable = immutable;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    private boolean immutable;
    private boolean subscribed;

    private String alertTitle;
    private String category;
    private String description;
    private String uuid;

    /**
     * StringManager's title for this uuid takes precedence; the stored alertTitle is returned only
     * when that lookup gives null.
     */
    public String getAlertTitle() {
        String title = StringManager.getInstance().getTitleForAlertTypeId(uuid);
        if(title == null) {
            return alertTitle;
        }

        return title;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Same rule as getAlertTitle: a non-null StringManager description for the uuid replaces the
     * stored one.
     */
    public String getDescription() {
        String description = StringManager.getInstance().getDescriptionForAlertTypeId(uuid);
        if(description == null) {
            return this.description;
        }

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
