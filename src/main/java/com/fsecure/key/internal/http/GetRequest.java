package com.fsecure.key.internal.http;

public final class GetRequest {
    String user;
    String dev;
    String plat;
    /** The revision the device has, so the server can answer "unchanged" without the data. */
    String have;
    String ver;
    String operator;

    public void setUser(String user) {
        this.user = user;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public void setHave(String have) {
        this.have = have;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
