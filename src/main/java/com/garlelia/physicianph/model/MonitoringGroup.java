package com.garlelia.physicianph.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Builds a list of items one at a time. Each item is a UserSession filled in through its login,
 * password and token setters.
 */
public final class MonitoringGroup implements Serializable {

    private String groupCode;
    private String groupName;
    private String groupNote;
    private UserSession currentItem;
    private final ArrayList items = new ArrayList();

    public MonitoringGroup() {
    }

    public final String getGroupName() {
        return groupName;
    }

    public final void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public final ArrayList getItems() {
        return items;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Adds the current item even when it is null, for example when commitItem is called twice in a
     * row. The next add call then starts a fresh item.
     */
    public final void commitItem() {

        UserSession item = currentItem;
        items.add(item);
        currentItem = null;
    }

    public final void setGroupNote(String groupNote) {
        this.groupNote = groupNote;
    }

    public final void startItem() {
        currentItem = new UserSession();
    }

    public final void addItemCode(String itemCode) {
        ensureCurrentItem().setLogin(itemCode);
    }

    public final void addItemName(String itemName) {
        UserSession item = ensureCurrentItem();
        item.setPassword(itemName);
    }

    public final void addItemValue(String itemValue) {
        ensureCurrentItem().setToken(itemValue);
    }

    /**
     * Lets the add methods work without startItem having been called first.
     */
    private UserSession ensureCurrentItem() {
        if (currentItem == null) {
            currentItem = new UserSession();
        }
        return currentItem;
    }

}
