/*
 * Shows the steps passed in as TextViews as a numbered list inside a dialog, and lets the user
 * pick a step to attach a picture to. onCreate sizes the window, styles the title and hides the
 * send icon and loading view, then binds PicsAdapter over the same list. Each row's image opens
 * Ac_UploadPicture with the recipe id, the name and the step, but only for a logged-in user;
 * anyone else gets a D_LR dialog instead.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.Ac_UploadPicture;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.ArrayList;

public class D_StepPics_Edit extends Dialog {

	public Activity activity;
	Typeface typeface;

	/**
	 * Gives both the row count and the step text, and is read again at click time, so the text
	 * sent is whatever the TextView holds when tapped.
	 */
	private ArrayList<TextView> textViews;
	private String hid, name;

	public D_StepPics_Edit(Activity activity, String id, ArrayList<TextView> textViews, String name) {
		super(activity);
		this.activity = activity;
		this.textViews = textViews;
		this.hid = id;
		this.name = name;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.d_spics);
		Resources res = activity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// Portrait takes 95% of the screen width. If the scaled width is larger than the scaled
		// height it drops to 55%, e.g. 1920x1080 gives 1824 > 1026, so the width becomes 1056. The
		// height is only used for this test.
		int width = (int) (dm.widthPixels * .95);
		int height = (int) (dm.heightPixels * .95);
		if (width > height) {
			width = (int) (dm.widthPixels * .55);
		}
		if (getWindow() != null)
			getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		typeface = AppUtils.getFontTypeFace(activity);
		TextView title = findViewById(R.id.tv_title);
		title.setTypeface(typeface);
		title.setText("ارسال تصویر مراحل تهیه");
		TextView send = findViewById(R.id.tv_exp_send);
		send.setTypeface(typeface, Typeface.BOLD);
		send.setVisibility(View.VISIBLE);

		View image_send = findViewById(R.id.img_send);
		// The list comes from local data, so the send icon and the loading view below are hidden
		// rather than driven by a request.
		image_send.setVisibility(View.GONE);

		ListView listView = findViewById(R.id.listview_comments);
		PicsAdapter adapter = new PicsAdapter();
		listView.setAdapter(adapter);
		View loading = findViewById(R.id.ll_loading);
		loading.setVisibility(View.GONE);

	}

	/* Custom list view adapter */
	private class PicsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		PicsAdapter() {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return textViews.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder kept in the view tag, which saves the findViewById
			// lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.b_steps_withimgs, parent, false);
				holder = new ViewHolder();
				holder.text = convertView.findViewById(R.id.tv_step);
				holder.image = convertView.findViewById(R.id.img_steps);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			// The listener is attached again on every bind, so a recycled row captures its current
			// position and not the one it was first inflated for.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserFunction.isUserLoggedIn(activity)) {
						Intent upload_i = new Intent(activity, Ac_UploadPicture.class);
						upload_i.putExtra("hid", hid);
						upload_i.putExtra("name", name);
						// The step number is 1-based to match the row label.
						upload_i.putExtra("stepnum", position + 1);
						upload_i.putExtra("step", textViews.get(position).getText().toString());
						activity.startActivity(upload_i);
					} else {
						D_LR cdd = new D_LR(activity, "برای ارسال تصاویر مراحل تهیه باید وارد حساب خود شوید.\n" +
								"اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
						// The dialog is shown only when it has a window, after that window's
						// background has been made transparent.
						if (cdd.getWindow() != null) {
							cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							cdd.show();
						}
					}
				}
			});
			// Position 0 with text "Mix" renders as the formatted "1" followed by " - Mix".
			holder.text.setText(NumberFormatter.format(position + 1) + " - " + textViews.get(position).getText());
			holder.text.setTypeface(typeface);
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView image;
		}
	}
}
