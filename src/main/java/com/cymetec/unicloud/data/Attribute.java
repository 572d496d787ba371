/*
 * Turns a list of strings into a map keyed val1, val2 and so on, keeping at most the first 20
 * items; a null or empty list gives an empty map.
 */
package com.cymetec.unicloud.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Attribute
{
    public static HashMap buildAttributes(List attrs)
    {
        HashMap<String, String> rst;
        if (attrs == null || attrs.isEmpty())
        {
            rst = new HashMap<>();
            return rst;
        }

        rst = new HashMap<>();
        Iterator itr = attrs.iterator();

        int count=1;
        while (itr.hasNext())
        {
            String name = String.format("val%d", count++);
            rst.put(name, (String) itr.next());
            // count is 21 once val20 is stored, so a 25-item list stops at val20. Each element is
            // cast to String.
            if (count > 20) break;
        }

        return rst;
    }
}
