/*
 * Vault entry as Gson maps it to and from the per-entry JSON in a blob, with identity resting on
 * the id alone. The encrypted field is transient, so Gson never writes or reads it, and it lives
 * only in memory beside the parsed fields. Deletion is a flag in del, not removal: deleted entries
 * stay in the vault and are counted apart from live ones.
 */
package com.fsecure.key.internal.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One vault entry. The JSON names are the ones AppSession.parseEntry reads. Entries are equal
 * when their ids are.
 */
public final class Entry {
    /**
     * The only field that equals and hashCode look at.
     */
    private String id;
    /** The encrypted JSON this entry was read from; null once it needs encrypting again. */
    private transient String encrypted;
    private String service;
    private String url;
    /**
     * Written as autofillAndroid, so the JSON name differs from the Java name.
     */
    @SerializedName("autofillAndroid")
    private String appId;
    /**
     * Written as autofilliOS.
     */
    @SerializedName("autofilliOS")
    private String iOSId;
    private String username;
    private String password;
    private String notes;
    private String color;
    private String style;
    /**
     * Revision as a string. In the session test the higher rev wins a merge: local "5" beats
     * remote "3", and remote "2" beats local "1".
     */
    private String rev;
    private String creditNumber;
    private String creditCvv;
    private String creditExpiry;
    /**
     * Written as type.
     */
    @SerializedName("type")
    private int cardType;
    /** 0 = not a favourite. */
    private long favorite;
    private String del;
    /**
     * Gson writes this as a JSON array of string-to-string objects.
     */
    private ArrayList<HashMap<String, String>> passwordList;
    private String createdDate;
    private String modifiedDate;
    private String passwordModifiedDate;

    /** Deleted entries carry a non-empty "del" other than "0". */
    public boolean isDeleted() {
        // Example: "1" gives true, while null, "" and "0" give false. The null check comes first
        // so that isEmpty never runs on null.
        return del != null && !del.isEmpty() && !del.equals("0");
    }

    @Override
    public boolean equals(Object o) {
        // Matches on id only, so two copies of one entry at different revs are equal; when this id
        // is null the result is false.
        return o instanceof Entry && id != null && id.equals(((Entry) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, with 0 for null, so entries act as HashMap or
        // HashSet keys by id.
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
        this.encrypted = encrypted;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setiOSId(String iOSId) {
        this.iOSId = iOSId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public void setCreditNumber(String creditNumber) {
        this.creditNumber = creditNumber;
    }

    public void setCreditCvv(String creditCvv) {
        this.creditCvv = creditCvv;
    }

    public void setCreditExpiry(String creditExpiry) {
        this.creditExpiry = creditExpiry;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public long getFavorite() {
        return favorite;
    }

    public void setFavorite(long favorite) {
        this.favorite = favorite;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public void setPasswordList(ArrayList<HashMap<String, String>> passwordList) {
        this.passwordList = passwordList;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getPasswordModifiedDate() {
        return passwordModifiedDate;
    }

    public void setPasswordModifiedDate(String passwordModifiedDate) {
        this.passwordModifiedDate = passwordModifiedDate;
    }
}
