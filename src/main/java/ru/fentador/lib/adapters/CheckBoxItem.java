/*
 * Row model for a checkable list: an integer key, a label and an optional extra string; rows start
 * clickable and unchecked.
 */
package ru.fentador.lib.adapters;

public class CheckBoxItem {
    public Integer value;
    public String name;
    public String valueItem;
    public boolean isItemClick = true;
    public boolean isChecked = false;
}
