/*
 * Models a two-level list: a titled set of project items, each with its own list of deduction
 * entries that hold a title, score and code as strings.
 */
package com.selronex.entity.http;

import java.util.ArrayList;

public class HttpDeduct {
    public String Title;
    public ArrayList<ProjectItem> Items;

    /**
     * This inner class is not static, so Java code can only create one through an enclosing
     * HttpDeduct instance.
     */
    public class ProjectItem {
        public String Title;
        public String Code;
        public String Name;
        public ArrayList<Deduct> Items;
    }

    public class Deduct {
        public String Title;
        public String Score;
        public String Code;
    }
}
