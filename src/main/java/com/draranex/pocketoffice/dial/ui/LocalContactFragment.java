/*
 * Builds a selectable list of device contacts, sorted and grouped by the uppercase first pinyin
 * letter of each display name, with a letter side bar for jumping and pinned section headers.
 * onCreate fills in the context and photo loader if the constructor did not, then initData loads
 * and sorts the contacts into the adapter. onViewCreated then wires the side bar, list and
 * listeners, so the adapter must exist before initViews runs. Selection state lives in
 * selectedPhones, which the host can replace with setSelectedPhones and cap with setSelectionFull.
 * Tapping a row toggles its phone in that list and reports the change to the host handler as a
 * message with what 1, while any touch on the list sends a message with what 4.
 */
package com.draranex.pocketoffice.dial.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.domain.ContactInfo;
import com.draranex.pocketoffice.dial.domain.FiveStringHolder;
import com.draranex.pocketoffice.dial.widget.ContactComparator;
import com.draranex.pocketoffice.dial.widget.SideBar;
import com.draranex.pocketoffice.tools.ContactCallLogManager;
import com.draranex.pocketoffice.tools.contacts.ContactUtils;
import com.draranex.pocketoffice.tools.contacts.PhotoLoader;
import com.draranex.pocketoffice.tools.contacts.ViewHolders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment listing device contacts grouped by the first pinyin letter of each name. The
 * two-argument constructor supplies the context, handler and photo loader. The no-argument one
 * leaves the handler null; onCreate takes the activity as context and its photo loader.
 */
@SuppressLint("ValidFragment")
public class LocalContactFragment extends Fragment {
    /**
     * Pinyin-sorted items; setItems copies the same entries into the adapter's own list.
     */
    private List<FiveStringHolder> contacts;
    private SideBar sideBar;
    private TextView dialogView;
    private HeadListView listView;
    public ContactListAdapter contactAdapter;
    private ContactComparator pinyinComparator;

    private Context context;
    private PhotoLoader imageLoader;
    /**
     * Chosen phone numbers, matched with PhoneNumberUtils.compare rather than equals, so
     * differently formatted forms of one number can match. Either initData or setSelectedPhones
     * creates the list, whichever runs first, so phones set before onCreate are kept.
     */
    private List<String> selectedPhones;
    /**
     * When true, onItemClick refuses new selections but still allows removals.
     */
    private boolean selectionFull;
    /**
     * Receives the selection and touch messages; the no-argument constructor leaves it null.
     */
    private Handler handler;

    private DialMeetingSelectFragmentActivity parentActivity;

    public LocalContactFragment() {
    }

    private void initData() {
        if (selectedPhones == null) {
            selectedPhones = new ArrayList<>();
        }
        pinyinComparator = new ContactComparator();
        parentActivity = new DialMeetingSelectFragmentActivity();
        contactAdapter = new ContactListAdapter();
        // Sorting after conversion keeps each letter's items contiguous. getPositionForSection
        // returns the first match and getView shows a header only there, so both rely on this
        // order.
        contacts = toContactItems(ContactCallLogManager.getSortedContacts());
        Collections.sort(contacts, pinyinComparator);
        contactAdapter.setItems(contacts);
    }


    /**
     * Linear scan over selectedPhones that stops at the first number PhoneNumberUtils.compare
     * treats as equal.
     */
    private boolean containsPhone(String phone) {
        phone.replaceAll(" ", "");
        boolean hasPhone = false;
        for (String s : selectedPhones) {
            if (PhoneNumberUtils.compare(phone, s)) {
                hasPhone = true;
                break;
            }
        }
        return hasPhone;
    }

    /**
     * Removes every matching entry, not just the first, through the iterator so the list can
     * shrink during the loop.
     */
    private void removePhone(String phone) {
        for (Iterator<String> it = selectedPhones.iterator(); it.hasNext(); ) {
            if (PhoneNumberUtils.compare(phone, it.next())) {
                it.remove();
            }
        }
    }

    /**
     * Maps each ContactInfo into a holder: first is the display name, second the section letter,
     * third the phone, fourth the contact id and fifth the raw id.
     */
    private List<FiveStringHolder> toContactItems(List<ContactInfo> sortedContacts) {
        final List<FiveStringHolder> items = new ArrayList<FiveStringHolder>();
        for (ContactInfo s : sortedContacts) {
            FiveStringHolder item = new FiveStringHolder();
            item.setFirst(s.getDisplayName());
            item.setThird(s.getFixPhoneNumber());
            item.setFourth(s.getContactId());
            item.setFifth(s.getRawId());
            // Takes the first character of the pinyin form in upper case. A pinyin starting with
            // "z" gives section "Z", and one starting with a digit such as "3" fails the [A-Z]
            // test below and gets "#".
            String username = ContactUtils.toPinyin(s.getDisplayName()).substring(0, 1).toUpperCase();
            if (username.toUpperCase().matches("[A-Z]")) {
                item.setSecond(username.toUpperCase());
            } else {
                item.setSecond("#");
            }
            items.add(item);
        }
        return items;
    }

    private View rootView;

    /**
     * 为指定类别中列表项数据进行适配
     */
    class ContactListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SectionIndexer, HeadListView.PinnedHeaderAdapter {
        /**
         * The adapter's own copy of the entries; setItems replaces its contents, not the
         * reference.
         */
        List<FiveStringHolder> items = new ArrayList<FiveStringHolder>();

        /**
         * Returns 0 for position 0 or any index outside the list, 2 when the row's letter differs
         * from the previous row's, and 1 otherwise. For sections A, A, B, position 1 gives 1 and
         * position 2 gives 2.
         */
        @Override
        public int getPinnedHeaderState(int position) {
            if (position > 0 && position < getCount()) {
                int section = getSectionForPosition(position);
                int previousSection = getSectionForPosition(position - 1);
                if (section != previousSection) {
                    return 2;
                }
                return 1;
            }
            return 0;
        }

        /**
         * Writes the section letter of the item just before the given position into the header's
         * catalog view.
         */
        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            FiveStringHolder object = position == 0 ? null : items.get(position - 1);
            //set header text as first char in name
            TextView headerTextView = (TextView) header.findViewById(R.id.catalog);
            headerTextView.setText(object.getSecond());
        }

        /**
         * Does not call notifyDataSetChanged; initData calls it before the list gets the adapter.
         */
        public void setItems(List<FiveStringHolder> newItems) {
            items.clear();
            items.addAll(newItems);
        }

        @Override
        public int getCount() {
            System.out.println("------ null list.size()" + items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Section is a character code. The method returns the index of the first item whose letter
         * has that code, or -1 if none does. For sections A, A, B, section 'B' (66) returns 2.
         */
        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = items.get(i).getSecond();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section number is the char code of the item's letter, for example 'A' gives 65
            // and '#' gives 35.
            return items.get(position).getSecond().charAt(0);
        }

        @Override
        public Object[] getSections() {
            // No section array is exposed; lookups go through character codes instead.
            return null;
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag and inflates only when no
         * view is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolders.SelectableHolder holder;
            if (convertView == null) {
                holder = new ViewHolders.SelectableHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.select_contact_type_item, null);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_contact_nickname);
                holder.nameText = (TextView) convertView.findViewById(R.id.catalog);
                holder.detailText = (TextView) convertView.findViewById(R.id.tv_contact_phone);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_contacts_select);
                holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout_city_section);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_contacts_select);
                holder.avatarImage = (ImageView) convertView.findViewById(R.id.img_head);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders.SelectableHolder) convertView.getTag();
            }

            // The checkbox is recomputed on every bind from selectedPhones, because a recycled row
            // still shows the state of the contact it held before.
            FiveStringHolder item = (FiveStringHolder) getItem(position);
            // 设置自动打勾
            if (containsPhone(item.getThird())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Shows the letter header only on the first row of its section; for sections A, A, B,
            // rows 0 and 2 show it.
            if (position == getPositionForSection(getSectionForPosition(position))) {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.getSecond());
            } else {
                holder.contentLayout.setVisibility(View.GONE);
            }
            //set contact real name
            holder.subtitleText.setText(items.get(position).getFirst());
            //set contact phone number
            holder.detailText.setText(items.get(position).getThird());
            //get contact portrait
            imageLoader.loadPhoto(holder.avatarImage,
                    items.get(position).getThird());
            return convertView;
        }

        /**
         * 点击列表项时切换该联系人的选中状态并通知宿主
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewHolders.SelectableHolder holder = (ViewHolders.SelectableHolder) view.getTag();
            // Message what 1 carries a bundle whose "method" key ("add" or "remove") and "domain"
            // key (the ContactInfo) tell the host what changed.
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.what = 1;
            CheckBox cb = holder.checkBox;
            FiveStringHolder item = (FiveStringHolder) getItem(position);
            if (item != null) {
                // Rebuilds a ContactInfo from the holder fields in constructor order: contact id,
                // raw id, name, phone, then "" and 1.
                ContactInfo contact = new ContactInfo(item.getFourth(), item.getFifth(), item.getFirst(), item.getThird(), "", 1);
                data.putSerializable("domain", contact);
                //已经被选中
                if (cb.isChecked()) {
                    // Phones are stored and removed with spaces stripped.
                    removePhone(contact.getPhoneNumber().replace(" ", ""));
                    data.putString("method", "remove");
                } else {
                    // A full selection shows a toast and returns before the checkbox, the list or
                    // the handler change.
                    if (selectionFull) {
                        Toast.makeText(context, "选择人数已达到上限", Toast.LENGTH_LONG).show();
                        return;
                    }
                    selectedPhones.add(contact.getPhoneNumber().replace(" ", ""));
                    data.putString("method", "add");
                }
                // Flips the checkbox only after selectedPhones is updated, so the row matches the
                // stored selection.
                cb.setChecked(cb.isChecked() ? false : true);
                data.putSerializable("domain", contact);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }

        /**
         * Keeps the pinned header in step with the first visible row while the list scrolls.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof HeadListView) {
                ((HeadListView) view).updatePinnedHeader(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    /**
     * Needs rootView from onCreateView and contactAdapter from initData.
     */
    private void initViews() {
        // 检索右边的字母提示控件
        sideBar = (SideBar) rootView.findViewById(R.id.side_bar);
        dialogView = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogView);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // The touched letter's char code is used as a section. A result of -1 means no contact
            // has that letter, so the list does not move.
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

        // 查找ListView
        listView = (HeadListView) rootView.findViewById(R.id.lv_content);

        // 设置ListView空布局
        listView.setEmptyView(rootView.findViewById(R.id.ll_empty_view_no_data));
        TextView tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty_view_no_data_hint);
        tvEmpty.setText("未能获取本地联系人的原因可能是：\n1、本地联系人数据为空；\n2、未授权本应用获取联系人的权限；");

        // 加载数据至ListView中
        listView.setAdapter(contactAdapter);
        // The adapter also handles item clicks, toggling selection as shown above.
        listView.setOnItemClickListener(contactAdapter);
        // Every touch sends what 4 with method "conmand" and an empty domain. Returning false lets
        // the list still scroll and deliver clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Bundle msgBundle = new Bundle();
                msgBundle.putString("method", "conmand");
                msgBundle.putSerializable("domain", "");
                Message msg = new Message();
                msg.setData(msgBundle);
                msg.what = 4;
                handler.sendMessage(msg);
                return false;
            }
        });
    }

    /**
     * Loads the photo loader at once because the context is already known.
     */
    public LocalContactFragment(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        imageLoader = PhotoLoader.getInstance(this.context);
    }


    /**
     * Copies the caller's phones into this fragment's own list and keeps no reference to the
     * caller's list; any earlier selection is replaced.
     */
    public void setSelectedPhones(List<String> selectedPhones2) {
        if (selectedPhones == null) {
            selectedPhones = new ArrayList<>();
        }
        selectedPhones.clear();
        selectedPhones.addAll(selectedPhones2);
    }

    public void setSelectionFull(boolean selectionFull) {
        this.selectionFull = selectionFull;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is null only after the no-argument constructor. In that case the activity
        // supplies it along with its photo loader.
        if (null == context) {
            context = getActivity();
            imageLoader = PhotoLoader.getInstance(context);
        }
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_local_contact__layout, container, false);
        return rootView;
    }

    /**
     * Runs after onCreateView, so rootView is set before initViews looks up its views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
}
