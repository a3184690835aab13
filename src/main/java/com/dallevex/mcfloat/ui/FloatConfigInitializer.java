/*
 * Fills static command tables once per process from an XML resource: each items element opens a
 * named group, and each item element after it adds a CommandItem to that group. The map is a
 * LinkedHashMap, so groupNames, its key array, lists the custom group first and then the groups in
 * document order.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.model.CommandItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FloatConfigInitializer {
    public static String[] groupNames;//xml组Key
    public static Map<String, List<CommandItem>> commandGroups = new LinkedHashMap<>();

    public static void loadCommands(Context ctx) {
        // The custom group is put before parsing, so the map is non-empty after the first call
        // even if parsing threw, and later calls return at once.
        if (!commandGroups.isEmpty()) {
            return;
        }

        commandGroups.put("自定义", new ArrayList<CommandItem>());

        XmlResourceParser parser = null;

        try {
            parser = ctx.getResources().getXml(R.xml.command_110);
            if (parser != null) {
                int events = parser.next();
                String nodeName;
                List<CommandItem> subList = null;
                while (events != XmlResourceParser.END_DOCUMENT) {
                    nodeName = parser.getName();
                    if (parser.getEventType() == XmlResourceParser.START_TAG
                            && nodeName != null && nodeName.equals("items")) {
                        String key = parser.getAttributeValue(null, "name");
                        subList = new ArrayList<>();
                        // A repeated group name replaces the earlier list but keeps its first
                        // position in the map.
                        commandGroups.put(key, subList);
                    } else if (parser.getEventType() == XmlResourceParser.START_TAG
                            && nodeName != null && nodeName.equals("item")) {  //<item/>节点的值
                        String name = parser.getAttributeValue(null, "name");
                        String desc = parser.getAttributeValue(null, "desc");
                        String value = parser.getAttributeValue(null, "commend");
                        String type = parser.getAttributeValue(null, "type");
                        String defaultValue = parser.getAttributeValue(null, "defalutValue");
                        // Every item gets an empty code; attributes absent from the element come
                        // through as null.
                        String code = "";
                        subList.add(new CommandItem(name, value, desc, type, code, defaultValue));
                    }
                    events = parser.next();
                }
            }

            // Set only after a full parse; if an exception is caught, groupNames keeps its
            // previous value.
            groupNames = commandGroups.keySet().toArray(new String[commandGroups.size()]);//xml组Key
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
