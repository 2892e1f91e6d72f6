/*
 * Lets the user pick phone contacts to invite and shows how much they would gain. Contacts come
 * from SortCursorLoader, and the adapter reads rows from the SortEntry list taken from the
 * returned SortCursor, not from the cursor itself. Each tap toggles an entry's mchoose flag, adds
 * or removes its number in chooseContactsNum, and adjusts gain by myPrice; the flag and the list
 * have to change together. Submit opens a dialog whose button starts an SMS app, addressed to
 * every chosen number and carrying the invite code. The adapter's section index feeds the list's
 * fast scroll.
 */
package com.talvonia.android.edo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talvonia.android.edo.R;
import com.talvonia.android.edo.loader.SortCursor;
import com.talvonia.android.edo.loader.SortCursorLoader;
import com.talvonia.android.edo.ui.widget.IndexableListView;
import com.talvonia.android.edo.util.ListUtils;
import com.talvonia.android.edo.util.ScreenUtils;
import com.talvonia.android.edo.util.StringMatcher;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.act_invite_contacts)
public class InviteContacts extends SwipeBackBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Running total starting at 0. It rises by myPrice on each selection and falls by myPrice on
     * each deselection.
     */
    private int gain;

    @Extra("my_price") int myPrice;
    /**
     * Inserted twice into the SMS template.
     */
    @Extra("invite_code") String myCode;

    @StringRes(R.string.guest_gain)String guestGain;
    @ViewById(R.id.lv_invite_contacts) IndexableListView mListView;
    @ViewById(R.id.tv_invite_guest_gain) TextView tvGain;

    /**
     * Replaced with a fresh list on each load. Its positions are the ones used by the adapter and
     * by onItemClick.
     */
    private ArrayList<SortCursor.SortEntry> mSortList = new ArrayList<>();
    /**
     * Numbers currently chosen, in the order they were picked. This becomes the recipient list of
     * the SMS.
     */
    private ArrayList<String> chooseContactsNum = new ArrayList<>();
    private ContactsCursorAdapter mAdapter;

    public static final String TAG = InviteContacts.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar(R.string.sel_contact);
    }

    @AfterViews
    void initViews() {
        // Starts with no cursor. getCount comes from mSortList, so the list stays empty until the
        // first load finishes.
        mAdapter = new ContactsCursorAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mListView.setFastScrollEnabled(true);
        // Loader id 0. Results arrive in onLoadFinished below.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @ItemClick(R.id.lv_invite_contacts)
    void onItemClick(int position){
        SortCursor.SortEntry se = mSortList.get(position);
        // On deselect, the price is subtracted first and then the first matching number is
        // removed. The flag is cleared only when a match is found.
        if(se.mchoose) {
            gain -= myPrice;
            for(Iterator<String> it = chooseContactsNum.iterator(); it.hasNext();) {
                if(it.next().equals(se.mNum)) {
                    it.remove();
                    se.mchoose= false;
                    break;
                }
            }
        }else {
            chooseContactsNum.add(se.mNum);
            se.mchoose = true;
            gain += myPrice;
        }
        mAdapter.notifyDataSetChanged();
        // Example: with myPrice 5 and three contacts chosen, 15 is formatted into guestGain.
        tvGain.setText(String.format(guestGain, gain));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_submit) {
            doPostSubmit();
        }
        return super.onOptionsItemSelected(item);
    }

    private Dialog smsDialog;

    private void
    doPostSubmit() {
        // With nothing chosen, no dialog opens. The prompt replaces the gain text instead.
        if(chooseContactsNum.isEmpty()){
            tvGain.setText("请选择推荐人~");
        }

        else {
            // The dialog is built once and reused. Its button reads chooseContactsNum at click
            // time, so later selection changes are included. The message text is fixed when the
            // dialog is first built.
            if(smsDialog == null){
                smsDialog = new Dialog(InviteContacts.this, R.style.MyDialog);
                smsDialog.setContentView(R.layout.dialog_sms);
                Window dialogWindow = smsDialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Example: on a screen 1080 px wide, the dialog is 972 px wide.
                lp.width = (int) (ScreenUtils.screenWidth(this) * 0.9);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);

                TextView smsText = (TextView) smsDialog.findViewById(R.id.tv_invite_sms);
                final String smsContent = String.format(getString(R.string.invite_sms_content), myCode, myCode);
                smsText.setText(smsContent);
                smsDialog.findViewById(R.id.btn_send_invite_sms).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsDialog.dismiss();
                        StringBuilder numbers = new StringBuilder("");
                        for (String number : chooseContactsNum) {
                            numbers.append(number).append(";");
                        }
                        // Drops the trailing separator. For example, "111" and "222" build
                        // "111;222;", which becomes "111;222".
                        String number  = numbers.substring(0, numbers.length() - 1);
                        Uri uri=Uri.parse("smsto:" + number);
                        // ACTION_SENDTO with an smsto: URI hands the recipients to an SMS app. The
                        // sms_body extra prefills the message text.
                        Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
                        intent.putExtra("sms_body", smsContent);
                        startActivity(intent);
                        // This screen closes right after the SMS intent is started.
                        scrollToFinishActivity();
                    }
                });
            }
            smsDialog.show();
        }
}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order is passed, so every phone row is requested.
        // Ordering is left to SortCursorLoader.
        return new SortCursorLoader(this,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (null != data) {
            mAdapter.swapCursor(data);
            // The cast relies on SortCursorLoader delivering a SortCursor.
            SortCursor mSortCursor = (SortCursor) mAdapter.getCursor();
            // Replaces the list that the adapter and the click handler index into.
            mSortList = mSortCursor.GetContactsArray();
            // a new cursor keeps the numbers already chosen marked
            for (SortCursor.SortEntry se : mSortList) {
                se.mchoose = chooseContactsNum.contains(se.mNum);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both lists when the screen is destroyed.
        mSortList.clear();
        chooseContactsNum.clear();
    }

    /**
     * getView is overridden and builds each row from mSortList by position, so rows reflect the
     * SortEntry fields rather than the cursor's columns.
     */
    private class ContactsCursorAdapter extends CursorAdapter implements SectionIndexer {

        private LayoutInflater inflater;

        /**
         * Index 0 is "#", followed by A to Z, giving 27 sections.
         */
        private final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public ContactsCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor, true);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public SortCursor.SortEntry getItem(int position) {
            return mSortList.get(position);
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(mSortList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the recycled row and its cached ViewHolder, so findViewById runs only when a
            // row is first inflated.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_contacts_list, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.iv_sel_contact);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_contant_name);
                holder.tvNumber = (TextView)convertView.findViewById(R.id.tv_contant_number);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder)convertView.getTag();
            }
            final SortCursor.SortEntry se = getItem(position);
            holder.tvName.setText(se.mName);
            holder.tvNumber.setText(se.mNum);
            // The check icon mirrors mchoose, which is why onItemClick calls notifyDataSetChanged
            // after each toggle.
            if(se.mchoose){
                holder.imageView.setImageResource(R.drawable.apptheme_btn_check_on_holo_light);
            }else {
                holder.imageView.setImageResource(R.drawable.apptheme_btn_check_off_holo_light);
            }
            return convertView;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.item_contacts_list, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

        }

        @Override
        public Object[] getSections() {
            // Splits mSections into 27 one-character strings, in the same order as the indexes
            // used below.
            String[] sections = new String[mSections.length()];
            for (int i = 0; i < sections.length; i++)
                sections[i] = String.valueOf(mSections.charAt(i));
            return sections;
        }

        // Section 0 ("#") matches entries starting with a digit
        @Override
        public int getPositionForSection(int sectionIndex) {
            // Starts at the requested section and scans every entry for one whose uppercased first
            // mFirstSpell character matches by StringMatcher.match. If there is none, it steps
            // back one section at a time. For example, touching "C" with no C names but some B
            // names jumps to the first B entry. If nothing matches, it returns position 0.
            for (int i = sectionIndex; i >= 0; i--) {
                for (int j = 0, size = getCount(); j < size; j++) {
                    if (0 == i) {
                        for (int k = 0; k <= 9; k++) {
                            if (StringMatcher.match(
                                    String.valueOf(getItem(j).mFirstSpell.charAt(0))
                                            .toUpperCase(), String.valueOf(k)))
                                return j;
                        }
                    } else {
                        if (StringMatcher.match(
                                String.valueOf(getItem(j).mFirstSpell.charAt(0))
                                        .toUpperCase(),
                                String.valueOf(mSections.charAt(i))))
                            return j;
                    }
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Always reports section 0 for every position.
            return 0;
        }
    }

    /**
     * Caches the three row views so rebinding skips the view lookups.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView tvName;
        TextView tvNumber;
    }
}
