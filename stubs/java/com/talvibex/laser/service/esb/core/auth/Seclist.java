/* Stand-in for the gateway host, which is not available: one security list entry (sign key, user and password, encrypt or adapter class, IP). */
package com.talvibex.laser.service.esb.core.auth;

import java.util.Date;

public class Seclist {

    private Integer seclistType;
    private Integer seclistOtype;
    private String seclistValue1;
    private String seclistValue2;
    private Integer seclistDateflag;
    private Date seclistSdate;
    private Date seclistEdate;

    public Integer getSeclistType() {
        return seclistType;
    }

    public void setSeclistType(Integer seclistType) {
        this.seclistType = seclistType;
    }

    public Integer getSeclistOtype() {
        return seclistOtype;
    }

    public void setSeclistOtype(Integer seclistOtype) {
        this.seclistOtype = seclistOtype;
    }

    public String getSeclistValue1() {
        return seclistValue1;
    }

    public void setSeclistValue1(String seclistValue1) {
        this.seclistValue1 = seclistValue1;
    }

    public String getSeclistValue2() {
        return seclistValue2;
    }

    public void setSeclistValue2(String seclistValue2) {
        this.seclistValue2 = seclistValue2;
    }

    public Integer getSeclistDateflag() {
        return seclistDateflag;
    }

    public void setSeclistDateflag(Integer seclistDateflag) {
        this.seclistDateflag = seclistDateflag;
    }

    public Date getSeclistSdate() {
        return seclistSdate;
    }

    public void setSeclistSdate(Date seclistSdate) {
        this.seclistSdate = seclistSdate;
    }

    public Date getSeclistEdate() {
        return seclistEdate;
    }

    public void setSeclistEdate(Date seclistEdate) {
        this.seclistEdate = seclistEdate;
    }
}
