package com.talvonia.android.edo.util;

public class StringMatcher
{
    // true when value starts with keyword, ignoring case (section index of the contact list)
    public static boolean match(String value, String keyword)
    {
        return value != null && keyword != null && value.toUpperCase().startsWith(keyword.toUpperCase());
    }
}
