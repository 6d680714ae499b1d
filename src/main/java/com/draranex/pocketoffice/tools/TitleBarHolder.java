/*
 * Wraps the title bar of an activity. The constructor looks up its views inside
 * R.id.im_header_layout once, and chainable setters then configure them. Each setter returns this,
 * so calls can be strung together, as in new
 * TitleBarHolder(a).setTitle("Inbox").setBackButton(null, null, l). When the header layout is
 * absent, every view field stays null, and the setters that null-check their view then do nothing.
 */
package com.draranex.pocketoffice.tools;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranex.pocketoffice.R;
import com.draranex.pocketoffice.dial.widget.MySelectTextView;

public class TitleBarHolder {

	private Activity activity;
	private View headerLayout;
	private Button backButton;
	private ImageButton ivBackButton;
	private ImageButton infoButton;
	private TextView titleView;
	private TextView countView;
	private ImageView presenceImage;
	private LinearLayout contactNameLayout;
	private MySelectTextView titleInfoButton;
	private ImageView titleInfoImage;

	/**
	 * findViewById searches the activity's current content, so construct this only after
	 * setContentView.
	 */
	public TitleBarHolder(Activity activity) {
		this.activity = activity;
		this.headerLayout = activity.findViewById(R.id.im_header_layout);
		if (headerLayout!=null) {
			// Lookups are scoped to the header layout, so views elsewhere in the activity with the
			// same ids are not matched.
			this.backButton = (Button) headerLayout.findViewById(R.id.btn_back);
			this.ivBackButton = (ImageButton) headerLayout.findViewById(R.id.ivb_back);
			this.infoButton = (ImageButton) headerLayout.findViewById(R.id.ivb_info);
			this.titleView = (TextView) headerLayout.findViewById(R.id.tv_title);
			this.countView = (TextView) headerLayout.findViewById(R.id.tv_count);
			this.presenceImage = (ImageView) headerLayout.findViewById(R.id.contact_presence_img);
			this.contactNameLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_contact_name);
			this.titleInfoButton = (MySelectTextView) headerLayout.findViewById(R.id.btn_title_info);
			this.titleInfoImage = (ImageView) headerLayout.findViewById(R.id.img_btn_title_info);
		}
	}

	public TextView getCountView() {
		return countView;
	}

	/**
	 * visibility takes a View constant such as VISIBLE or GONE. The image is always replaced, but
	 * a null listener keeps whatever listener was set before.
	 */
	public TitleBarHolder setTitleInfoImage(int visibility, int imageRes, View.OnClickListener onClickListener) {
		if (titleInfoImage!=null) {
			titleInfoImage.setVisibility(visibility);
			titleInfoImage.setImageResource(imageRes);
			if (onClickListener!=null) {
				titleInfoImage.setOnClickListener(onClickListener);
			}
		}
		return this;
	}

	/**
	 * A null text keeps the current label; only visibility is forced.
	 */
	public TitleBarHolder setTitleInfoText(int visibility, String text, View.OnClickListener onClickListener) {
		if (titleInfoButton!=null) {
			titleInfoButton.setVisibility(visibility);
			if (text!=null) {
				titleInfoButton.setText(text);
			}
			if (onClickListener!=null) {
				titleInfoButton.setOnClickListener(onClickListener);
			}
		}
		return this;
	}

	/**
	 * The drawable is resolved through the activity's resources; a null imageRes only makes the
	 * current image visible.
	 */
	public TitleBarHolder setPresenceImage(Integer imageRes) {
		presenceImage.setVisibility(View.VISIBLE);
		if (presenceImage!=null && imageRes!=null) {
			presenceImage.setImageDrawable(activity.getResources().getDrawable(imageRes));
		}
		return this;
	}

	/**
	 * The layout becomes clickable even when no listener is passed.
	 */
	public TitleBarHolder setContactNameClick(Integer visibility, View.OnClickListener onClickListener) {
		if (contactNameLayout!=null) {
			contactNameLayout.setClickable(true);
			contactNameLayout.setVisibility(visibility);
			if (onClickListener!=null) {
				contactNameLayout.setOnClickListener(onClickListener);
			}
		}
		return this;
	}
	
	/**
	 * Always shows the button. Null background or image ids leave the existing ones in place, and
	 * a null listener keeps the previous one.
	 */
	public TitleBarHolder setInfoButton(Integer imageRes, Integer bgRes, View.OnClickListener onClickListener) {
		infoButton.setVisibility(View.VISIBLE);
		if (bgRes!=null) {
			infoButton.setBackgroundResource(bgRes);
		}
		if (imageRes!=null) {
			infoButton.setImageDrawable(activity.getResources().getDrawable(imageRes));
		}
		if (onClickListener!=null) {
			infoButton.setOnClickListener(onClickListener);
		}
		return this;
	}

	/**
	 * The title view becomes visible even when title is null, showing its previous text.
	 */
	public TitleBarHolder setTitle(String title) {
		if (titleView!=null) {
			titleView.setVisibility(View.VISIBLE);
			if (title!=null) {
				titleView.setText(title);
			}
		}
		return this;
	}
	
	public void setTitleInfoVisibility(int visibility) {
		if (titleInfoButton!=null) {
			titleInfoButton.setVisibility(visibility);
		}
	}
	
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * Configures the ImageButton back control; null arguments keep its current background, image
	 * and listener.
	 */
	public TitleBarHolder setBackButton(Integer imageRes, Integer bgRes, View.OnClickListener onClickListener) {
		ivBackButton.setVisibility(View.VISIBLE);
		if (bgRes!=null) {
			ivBackButton.setBackgroundResource(bgRes);
		}
		if (imageRes!=null) {
			ivBackButton.setImageDrawable(activity.getResources().getDrawable(imageRes));
		}
		if (onClickListener!=null) {
			ivBackButton.setOnClickListener(onClickListener);
		}
		return this;
	}

	public void setTitleInfoImageRes(Integer imageRes) {
		if (titleInfoImage!=null) {
			titleInfoImage.setImageResource(imageRes);
		}
	}
	
	public ImageButton getInfoButton() {
		return infoButton;
	}

	public ImageView getPresenceImage() {
		return presenceImage;
	}

	public View getHeaderLayout() {
		return headerLayout;
	}

	public TitleBarHolder showCount() {
		countView.setVisibility(View.VISIBLE);
		return this;
	}
}
