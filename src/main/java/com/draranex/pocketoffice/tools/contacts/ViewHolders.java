/*
 * Groups plain holder classes whose public fields keep references to the views of one list row;
 * none has behavior, so whatever fills and reads the fields decides their meaning.
 */
package com.draranex.pocketoffice.tools.contacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 各列表项的 ViewHolder 集合
 */
public class ViewHolders {
    /**
     * Row split into top, middle and bottom RelativeLayouts under a LinearLayout root, with
     * separate icon, avatar and badge images plus action, extra and detail areas.
     */
    public static class ContactHolder {
        public LinearLayout rootLayout;
        public RelativeLayout topLayout;
        public ImageView iconImage;
        public TextView titleText;
        public ImageView avatarImage;
        public RelativeLayout middleLayout;
        public ImageView badgeImage;
        public TextView subtitleText;
        public RelativeLayout bottomLayout;
        public RelativeLayout actionLayout;
        public RelativeLayout extraLayout;
        public TextView footerText;
        public RelativeLayout detailLayout;
    }

    /**
     * Selectable row: a checkbox beside an avatar and a name and detail text pair inside
     * contentLayout, all under rowLayout.
     */
    public static class ItemHolder {
        public RelativeLayout rowLayout;
        public CheckBox checkBox;
        public ImageView avatarImage;
        public LinearLayout contentLayout;
        public TextView nameText;
        public TextView detailText;
    }

    /**
     * Like ItemHolder without a row layout, plus a subtitle text and a LinearLayout content area;
     * declared final, unlike the other holders.
     */
    public static final class SelectableHolder {
        public LinearLayout contentLayout;
        public ImageView avatarImage;
        public TextView nameText;
        public TextView subtitleText;
        public TextView detailText;
        public CheckBox checkBox;
    }

    /**
     * Fullest text row, with title, name, relation, location, number, call-log count and last-time
     * texts; moreIconLayout is typed as a plain View, so any view kind can fill it.
     */
    public static class InfoHolder {
        public TextView titleText;
        public TextView nameText;
        public CheckBox checkBox;
        public ImageView flagStateImage;
        public TextView lastTimeText;
        public TextView relationText;
        public TextView callLogNumText;
        public TextView locationText;
        public TextView numberText;
        public View moreIconLayout;
        public TextView allNameText;
    }

    /**
     * Carries both a CheckBox and a separate checkImage, alongside a trailing arrow image.
     */
    public static class StaffHolder {
        public RelativeLayout contentLayout;
        public CheckBox checkBox;
        public ImageView checkImage;
        public TextView nameView;
        public ImageView flagView;
        public TextView locationView;
        public TextView relationView;
        public TextView callLogCountView;
        public TextView numberView;
        public ImageView arrowView;
    }

    public static class CardHolder {
        public ImageView iconImage;
        public TextView titleText;
        public TextView subtitleText;
        public TextView valueText;
    }

    public static class HeaderHolder {
        public TextView titleText;
        public TextView subtitleText;
        public TextView countText;
    }
}
