/*
 * Maps Russian city names to string ids for search, building a new HashMap on each call. The
 * second Благовещенск put replaces the same key with the same value, leaving ten entries.
 */
package ru.fentador.lib;

import java.util.HashMap;

public class Constant {

    public HashMap<String, String> getCitySearch(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Чебоксары", "20");
        hashMap.put("Абакан", "18");
        hashMap.put("Ангарск", "23");
        hashMap.put("Архангельск", "48");
        hashMap.put("Ачинск", "16");
        hashMap.put("Балаково", "378");
        hashMap.put("Барнаул", "11");
        hashMap.put("Белгород", "65");
        hashMap.put("Бийск", "17");
        hashMap.put("Благовещенск", "216");
        hashMap.put("Благовещенск", "216");
        return hashMap;
    }
}
