/*
 * Carries a content string with its type and date, tied to an SGUID string.
 */
package com.selronex.entity.http;

public class HttpUpdateData {
    public String SGUID;
    public String Content;
    public String Type;
    public String Date;
}
