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

    public static class ItemHolder {
        public RelativeLayout rowLayout;
        public CheckBox checkBox;
        public ImageView avatarImage;
        public LinearLayout contentLayout;
        public TextView nameText;
        public TextView detailText;
    }

    public static final class SelectableHolder {
        public LinearLayout contentLayout;
        public ImageView avatarImage;
        public TextView nameText;
        public TextView subtitleText;
        public TextView detailText;
        public CheckBox checkBox;
    }

    public static class InfoHolder {
        public TextView labelText;
        public TextView valueText;
        public CheckBox checkBox;
        public ImageView imageView;
        public TextView emailText;
        public TextView statusText;
        public TextView noteText;
        public TextView addressText;
        public TextView phoneText;
        public View dividerView;
        public TextView hintText;
    }

    public static class StaffHolder {
        public RelativeLayout rowLayout;
        public CheckBox checkBox;
        public ImageView avatarImage;
        public TextView nameText;
        public ImageView statusImage;
        public TextView titleText;
        public TextView departmentText;
        public TextView emailText;
        public TextView phoneText;
        public ImageView arrowImage;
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
