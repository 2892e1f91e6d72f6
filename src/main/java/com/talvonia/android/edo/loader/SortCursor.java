/*
 * Reads every row of a contacts phone cursor into SortEntry objects holding the name, the number
 * and an initials key, then sorts those entries by that key. Only the list from GetContactsArray
 * is sorted; rows read through the wrapped cursor keep their order. getSpells builds the key by
 * mapping each character through initial, which finds a character's GB2312 code among BLOCKS.
 */
package com.talvonia.android.edo.loader;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The phone contacts, sorted by the pinyin initials of their names (digits and Latin letters
 * stand for themselves), as a list of entries.
 */
public class SortCursor extends CursorWrapper {

    /**
     * One contact row: mFirstSpell is the sort key, and the constructor leaves the mchoose
     * selection mark false.
     */
    public static class SortEntry {
        public String mName;
        public String mNum;
        public String mFirstSpell;
        public boolean mchoose;
    }

    private final ArrayList<SortEntry> entries = new ArrayList<>();

    public SortCursor(Cursor cursor) {
        super(cursor);
        // A null or empty cursor leaves entries empty. Otherwise the loop ends with the cursor
        // past its last row.
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            do {
                SortEntry se = new SortEntry();
                se.mName = cursor.getString(nameIndex);
                se.mNum = cursor.getString(numIndex);
                se.mFirstSpell = getSpells(se.mName);
                entries.add(se);
            } while (cursor.moveToNext());
        }
        Collections.sort(entries, new Comparator<SortEntry>() {
            @Override
            public int compare(SortEntry a, SortEntry b) {
                // getSpells never returns null, so compareTo cannot fail. "#" sorts ahead of
                // digits and letters because its char code is lower.
                return a.mFirstSpell.compareTo(b.mFirstSpell);
            }
        });
    }

    public ArrayList<SortEntry> GetContactsArray() {
        return entries;
    }

    /**
     * Upper-case initials of a name: "张三" gives "ZS", "Tom" gives "TOM"; "#" for no name.
     */
    static String getSpells(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            sb.append(initial(c));
        }
        return sb.toString().toUpperCase();
    }

    // First GB2312 code of each initial's block; the level-1 hanzi are ordered by pinyin there.
    private static final int[] BLOCKS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4,
            0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    private static char initial(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] b = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        // A character GB2312 cannot encode gives fewer than two bytes and is kept as it is.
        if (b.length < 2) {
            return c;
        }
        // "& 0xff" undoes Java's signed bytes, so the two bytes join into one unsigned 16-bit
        // code.
        int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
        // LETTERS has one element fewer than BLOCKS, so BLOCKS[i + 1] stays in range. A code from
        // BLOCKS[i] up to, but not including, BLOCKS[i + 1] maps to LETTERS[i].
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= BLOCKS[i] && code < BLOCKS[i + 1]) {
                return LETTERS[i];
            }
        }
        // A code below the first block, or at or above the last one, keeps the original character.
        return c;
    }
}
