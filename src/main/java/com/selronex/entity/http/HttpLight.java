package com.selronex.entity.http;

import java.util.List;

/**
 * lightItem and lightAssem are non-static inner classes, tied to an enclosing HttpLight.
 */
public class HttpLight {
    public List<lightItem> Base;
    public List<lightAssem> Assembly;

    //字段说明
    //Code:的0-6有效。
    // 0打左转向灯，1打右转向灯，
    // 2示宽灯，3近光灯，
    // 4远光灯，5危险报警灯，
    //6前雾灯
    public class lightItem {
        public String Title;
        public String Code;
        //0代表 减分 1代表 开灯 2代表打火
        public String Action;
        public String Deduct;
        public String Description;
    }

    public class lightAssem {
        public String Index;
        public String Value;
    }
}
