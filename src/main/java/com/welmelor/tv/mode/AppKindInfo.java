/*
 * Plain data holder. The twelve-argument constructor stores each value as given and the getters
 * return the same references. Only the LocalAdapter and the two lists have setters, so every other
 * field stays as constructed, or stays null, 0 or false when the empty constructor is used.
 * toString joins every field under its name.
 */
package com.welmelor.tv.mode;

import android.view.View;

import java.util.List;
import java.util.Map;

public class AppKindInfo
{
    private IntAndInt titleIco;

    private IntAndInt titleDesc;

    private IntAndInt titleCount;

    private IntAndInt titleAllCount;

    private int maxCount;

    private boolean hasAdd;

    private View view;

    private String shortcutHead;

    private LocalAdapter localAdapter;
    
    private IntAndInt gridView;

    private List<String> list;

    private List<Map<String, Object>> mapList;

    /**
     * Leaves every field at its default of null, 0 or false; afterwards only the adapter and the
     * two lists can be filled in.
     */
    public AppKindInfo()
    {

    }

    public AppKindInfo(IntAndInt titleIco, IntAndInt titleDesc, IntAndInt titleCount, IntAndInt titleAllCount, int maxCount,
            boolean hasAdd, View view, String shortcutHead, LocalAdapter localAdapter,IntAndInt gridView, List<String> list,
            List<Map<String, Object>> mapList)
    {
        // The assignments keep the caller's objects rather than copies, so later changes to the
        // passed lists or view show through this object.
        super();
        this.titleIco = titleIco;
        this.titleDesc = titleDesc;
        this.titleCount = titleCount;
        this.titleAllCount = titleAllCount;
        this.maxCount = maxCount;
        this.hasAdd = hasAdd;
        this.view = view;
        this.shortcutHead = shortcutHead;
        this.localAdapter = localAdapter;
        this.gridView = gridView;
        this.list = list;
        this.mapList = mapList;
    }

    /**
     * The getter's name differs from the field titleIco, but both refer to the same value.
     */
    public IntAndInt getTitleIcon()
    {
        return titleIco;
    }

    public IntAndInt getTitleDesc()
    {
        return titleDesc;
    }

    public IntAndInt getTitleCount()
    {
        return titleCount;
    }

    public IntAndInt getTitleAllCount()
    {
        return titleAllCount;
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public boolean hasAdd()
    {
        return hasAdd;
    }

    public View getView()
    {
        return view;
    }

    public String getShortcutHead()
    {
        return shortcutHead;
    }

    public LocalAdapter getLocalAdapter()
    {
        return localAdapter;
    }

    public void setLocalAdapter(LocalAdapter localAdapter)
    {
        this.localAdapter = localAdapter;
    }

    public IntAndInt getGridView()
    {
        return gridView;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's contents.
     */
    public List<String> getList()
    {
        return list;
    }

    public void setList(List<String> list)
    {
        this.list = list;
    }

    public List<Map<String, Object>> getMapList()
    {
        return mapList;
    }

    public void setMapList(List<Map<String, Object>> mapList)
    {
        this.mapList = mapList;
    }

    @Override
    public String toString()
    {
        // Each field is appended through its own toString, and a null field appears as "null".
        return " titleIco." + titleIco + " titleDesc." + titleDesc + " titleCount." + titleCount + " titleAllCount." + titleAllCount
                + " maxCount." + maxCount + " hasAdd." + hasAdd + " view." + view + " shortcutHead." + shortcutHead
                + " localAdapter." + localAdapter + " gridView." + gridView + " list." + list + " mapList." + mapList;
    }
}
