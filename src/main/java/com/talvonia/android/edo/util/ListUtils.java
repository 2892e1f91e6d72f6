package com.talvonia.android.edo.util;

import java.util.List;

public class ListUtils
{
    public static <V> int getSize(List<V> list)
    {
        return list == null ? 0 : list.size();
    }

    public static <V> boolean isEmpty(List<V> list)
    {
        return list == null || list.isEmpty();
    }

    // the last item, or def when the list is empty
    public static <V> V getLast(List<V> list, V def)
    {
        return isEmpty(list) ? def : list.get(list.size() - 1);
    }
}
