/*
 * Carries a type string and a date string, both tied to an SGUID string.
 */
package com.selronex.entity.http;

public class HttpDataDate {
    public String SGUID;
    public String Type;
    public String Date;
}
