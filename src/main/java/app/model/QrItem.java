/*
 * Holds one QR from the account's list; getLabel hands back the name and getCode the id, both null
 * until set.
 */
package app.model;

/**
 * One entry of the account's QR list: the QR's id and its name.
 */
public class QrItem {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return name;
    }

    public String getCode() {
        return id;
    }
}
