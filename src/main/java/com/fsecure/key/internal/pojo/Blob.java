package com.fsecure.key.internal.pojo;

import java.util.Map;

/**
 * The stored vault: the key salt, the encrypted {@link Info} JSON and each entry's encrypted JSON
 * under its id.
 */
public final class Blob {
    private String salt;
    private String info;
    private Map<String, String> data;
    private Object idp;
    /** Decimal string. */
    private String createdDate;

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Object getIdp() {
        return idp;
    }

    public void setIdp(Object idp) {
        this.idp = idp;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
