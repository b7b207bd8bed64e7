/*
 * Wires up the navigation menu of a host activity: it sets the app font on each menu label, draws
 * the user header from stored account data, and attaches a click handler to each menu row. init
 * must run after the activity's layout holding all these view ids is in place, because every
 * lookup goes through activity.findViewById and the result is cast and used at once. Rows that
 * send content first check connectivity and login. If the user is logged out they open the D_LR
 * dialog with this object as its listener, so a completed login comes back through a() and redraws
 * the header. updateUserInfos lets the activity redraw the header itself.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.Alerts;
import ir.tapsell.plus.LoginRequiredListener;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.zendatia.papillon.papillonchef.dialogs.D_ChiBepazam;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.zendatia.papillon.papillonchef.dialogs.D_Search;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

public class MenuInit implements LoginRequiredListener {

	/**
	 * The host activity. Every view lookup, intent and dialog in this class goes through it, so
	 * the menu views must belong to its current layout.
	 */
	Activity activity;

	MenuInit(Activity f_activity) {
		activity = f_activity;
	}

	/**
	 * Runs after a login from the D_LR dialog, so the user area shows the new account.
	 */
	@Override
	public void a() {
		refreshUserArea();
	}

	/**
	 * Entry point for the activity. The font is applied before handlers are bound. Calling it
	 * again only replaces each row's click listener with a fresh one, because setOnClickListener
	 * keeps a single listener per view.
	 */
	void init() {
		applyTypeface();
		setupMenuItems();
	}

	private void applyTypeface() {
		// One typeface instance is fetched and shared by all labels. Each cast assumes the id
		// names a TextView in the current layout.
		Typeface typeface = AppUtils.getFontTypeFace(activity);
		((TextView) activity.findViewById(R.id.tv_ContactUS))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_Settings))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_about))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_help))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_sendApp))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_comment_on_market))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_favorites))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_announcements))
				.setTypeface(typeface);

		((TextView) activity.findViewById(R.id.tv_chibepazam))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_cart))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_sendrec))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_sendfoodpic))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_sendvideo))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.menu_cats_tv))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.menu_tv_offline_search))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.tv_latestfoods))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.menu_tv_user_name))
				.setTypeface(typeface);
		((TextView) activity.findViewById(R.id.menu_tv_user_mail))
				.setTypeface(typeface);
	}

	private void setupMenuItems() {
		// The user header is drawn first. The remaining rows each touch only their own view ids,
		// so their order among themselves does not matter.
		refreshUserArea();
		setupChiBepazamItem();
		setupSendAppItem();
		setupSendFoodPicItem();
		setupSendVideoItem();
		setupCatsItem();
		setupFavoritesItem();
		setupLatestFoodsItem();
		setupMarketCommentItem();
		setupAnnouncementsItem();
		setupCartItem();
		setupOfflineSearchItem();
		setupContactItem();
		setupSettingsItem();
		setupSendRecipeItem();
		setupAboutItem();
		setupHelpItem();
	}

	private void setupHelpItem() {
		activity.findViewById(R.id.rel_help).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Hands the help page to whatever app handles a view intent for the URI.
						// Unlike the upload rows, no connectivity or login check is made here.
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://recipes.example/help/android/"));
						activity.startActivity(browserIntent);
					};
				});
	}

	private void setupAboutItem() {
		RelativeLayout relLayout = (RelativeLayout) activity
				.findViewById(R.id.rel_about);
		relLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, Ac_About.class);
				activity.startActivity(intent);
			}
		});
	}

	private void setupSendRecipeItem() {
		activity.findViewById(R.id.rel_sendrec).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// There are three outcomes here. Offline, isConnected_ShowToast shows its
						// toast and nothing else happens. Online and logged in, the recipe form
						// opens. Online and logged out, the login dialog opens with a message
						// asking the user to sign in or register.
						if (NetUtil.isConnected_ShowToast(activity)) {
							if (UserFunction.isUserLoggedIn(activity)) {
								Intent intent = new Intent(activity,
										Ac_Recipe_Send.class);
								activity.startActivity(intent);
							} else
							{
								D_LR dLR = new D_LR(
										activity,
										"برای ارسال دستور پخت باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
										MenuInit.this);


								// The transparent background lets the dialog's own layout draw its
								// shape. If the dialog has no window, it is neither styled nor
								// shown.
								if (dLR.getWindow() != null) {
									dLR.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													Color.TRANSPARENT));
									dLR.show();
								}
							}
						}
					}
				});
	}

	private void setupSettingsItem() {
		activity.findViewById(R.id.rel_Settings).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, Ac_Settings.class);
						activity.startActivity(intent);
					}
				});

	}

	private void setupContactItem() {
		activity.findViewById(R.id.rel_ContactUs).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Helper.sendFeedbackEmail(activity);
					}
				});

	}

	private void setupOfflineSearchItem() {
		ImageView imgSearch = (ImageView) activity
				.findViewById(R.id.menu_img_offline_search);

		// Tints the search drawable in code with this color, so the same resource can appear in
		// other colors elsewhere.
		int color = Color.parseColor("#e74c3c");
		Helper.setImageDrawableByColor(activity, imgSearch, R.drawable.search,
				color);


		activity.findViewById(R.id.menu_rel_offline_search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						D_Search dSeach = new D_Search(activity);
						if (dSeach.getWindow() != null) {
							dSeach.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dSeach.show();
						}
					}
				});
	}

	private void setupCartItem() {
		activity.findViewById(R.id.rel_cart).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, Ac_Cart.class);
						activity.startActivity(intent);
					}
				});
	}
	private void setupAnnouncementsItem() {
		RelativeLayout relLayout = (RelativeLayout) activity
				.findViewById(R.id.rel_announcements);
		relLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Adds a boolean extra fromMenu set to true, which Ac_Messages can read to know it
				// was launched from this menu.
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromMenu", true);
				Intent intent = new Intent(activity, Ac_Messages.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

	}
	private void setupMarketCommentItem() {
		activity.findViewById(R.id.rel_comment_on_market).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the package name and the market URL explicitly to the Market
						// helper rather than reading them from the running context.
						Market.openAppInMarketForComment(activity,
								"ir.zendatia.papillon.papillonchef",
								Market.MARKET_APP_URL);
					}
				});
	}

	private void setupLatestFoodsItem() {
		activity.findViewById(R.id.rel_latestfoods).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								Ac_RecipeList_Latest_Saved_Ones.class);
						activity.startActivity(intent);
					}
				});
	}

	private void setupCatsItem() {
		ImageView imgCats = activity.findViewById(R.id.menu_cats_img);

		int color = Color.parseColor("#29abe2");
		Helper.setImageDrawableByColor(activity, imgCats, R.drawable.allcats,
				color);

		activity.findViewById(R.id.menu_cats_rel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								Ac_Categories.class);
						// Opens the category screen with parent id "0" under the extra cpid and a
						// fixed title under cpname.
						intent.putExtra("cpid", "0");
						intent.putExtra("cpname", "دسته بندی ها");

						activity.startActivity(intent);
					}
				});
	}

	private void setupSendFoodPicItem() {
		activity.findViewById(R.id.rel_sendfoodpic).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetUtil.isConnected_ShowToast(activity)) {
							if (UserFunction.isUserLoggedIn(activity)) {
								Intent intent = new Intent(activity,
										Ac_UploadPicture.class);
								activity.startActivity(intent);
							} else {
								D_LR dLR = new D_LR(
										activity,
										"برای ارسال عکس باید وارد حساب خود شوید."
												+ "\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
										MenuInit.this);
								if (dLR.getWindow() != null) {
									dLR.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													Color.TRANSPARENT));
									dLR.show();
								}
							}
						}
					}
				});
	}

	private void setupSendVideoItem() {
		ImageView image = (ImageView) activity
				.findViewById(R.id.img_sendvideo);

		int color = Color.parseColor("#e74c3c");
		Helper.setImageDrawableByColor(activity, image,
				R.drawable.ic_menu_send_video, color);

		activity.findViewById(R.id.rel_sendvideo).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (NetUtil.isConnected_ShowToast(activity)) {
							if (UserFunction.isUserLoggedIn(activity)) {
								Intent intent = new Intent(activity,
										Ac_UploadVideo.class);
								activity.startActivity(intent);
							} else {
								D_LR dLR = new D_LR(
										activity,
										"برای ارسال ویدیو باید وارد حساب خود شوید."
												+ "\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
										MenuInit.this);
								if (dLR.getWindow() != null) {
									dLR.getWindow().setBackgroundDrawable(
											new ColorDrawable(
													Color.TRANSPARENT));
									dLR.show();
								}
							}
						}
					}
				});
	}

	private void refreshUserArea() {
		final TextView tvName = (TextView) activity
				.findViewById(R.id.menu_tv_user_name);
		TextView tvMail = (TextView) activity
				.findViewById(R.id.menu_tv_user_mail);
		ImageView img = (ImageView) activity
				.findViewById(R.id.menu_img_user_pic);

		// The stored color is a hex string without the leading hash, for example "29abe2" becomes
		// "#29abe2". If it is missing or malformed, parseColor throws, and the empty catch keeps
		// the area's current background.
		try {
			activity.findViewById(R.id.menu_user_area).setBackgroundColor(
					Color.parseColor("#"
							+ UserFunction.getUserColor(activity)));
		} catch (Exception e) {
		}

		// Logged out: the second line shows a sign up / login prompt and the picture falls back to
		// the guest drawable. Tapping the header opens the login dialog with an empty message, and
		// the dialog reports back through a().
		if (!UserFunction.isUserLoggedIn(activity)) {
			tvMail.setText("ثبت نام / ورود");
			tvName.setText(UserFunction.getUserDisplayName(activity));
			img.setImageResource(R.drawable.guestuser);

			activity.findViewById(R.id.menu_user_area_fr).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							D_LR dLR = new D_LR(activity, "", MenuInit.this);

							if (dLR.getWindow() != null) {
								dLR.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								dLR.show();
							}
						}
					});
		} else {
			String mobile = UserFunction.getUserMobile(activity);
			String eMail = UserFunction.getUserMail(activity);

			// A mobile number takes precedence over e-mail. Both are compared against the literal
			// text "null" as well as Java null. For the mobile, only the part after the first
			// semicolon is shown, so "ab;cd" shows "cd". A value with no semicolon gives indexOf
			// -1, so substring(0) shows it whole.
			if (mobile != null && !mobile.equals("null")) {
				try {
					tvMail.setText(mobile.substring(mobile.indexOf(";") + 1));
				} catch (Exception ex) {
					Logger.logSilently(ex);
					tvMail.setText("");
				}
			} else if (eMail != null && !eMail.equals("null")) {
				tvMail.setText(eMail);
			} else
				tvMail.setText("");

			tvName.setText(UserFunction.getUserDisplayName(activity));

			// Logged in: tapping the header opens Ac_UP with name, hid, pic_url and color. These
			// values are read at click time rather than when the header was drawn.
			activity.findViewById(R.id.menu_user_area_fr).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(activity, Ac_UP.class);
							intent.putExtra("name",
									UserFunction.getUserDisplayName(activity));
							intent.putExtra("hid",
									UserFunction.getUserHID(activity));
							intent.putExtra("pic_url",
									UserFunction.getUserPicUrl(activity));
							intent.putExtra("color",
									UserFunction.getUserColor(activity));

							activity.startActivity(intent);
						}
					});

			// The profile picture is loaded only for a logged-in user. The guest branch uses a
			// fixed drawable instead.
			ImageLoader.LoadMyProfileImage(activity, img);
		}

	}

	private void setupChiBepazamItem() {
		activity.findViewById(R.id.rel_chibepazam).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						D_ChiBepazam dChibepazam = new D_ChiBepazam(activity);
						if (dChibepazam.getWindow() != null) {
							dChibepazam.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							dChibepazam.show();
						}
					}
				});
	}

	/**
	 * Does the same redraw as a(), for callers outside the login-dialog path.
	 */
	public void updateUserInfos() {
		refreshUserArea();
	}

	private void setupSendAppItem() {
		activity.findViewById(R.id.rel_sendApp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a plain-text share intent carrying the market URL and shows a
						// chooser, so the user always picks the target app.
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								"سرآشپز پاپیون");
						sendIntent.putExtra(Intent.EXTRA_TEXT,
								Market.MARKET_APP_URL);
						activity.startActivity(Intent.createChooser(sendIntent,
								"به اشتراک گذاری"));
					}
				});
	}
	private void setupFavoritesItem() {
		activity.findViewById(R.id.rel_favorites).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// This check uses isConnected, so no toast is shown. Online, a logged-out
						// user gets Ac_RecipeList_Liked for a result and a logged-in user gets
						// Ac_LikedOnes. Offline, every user gets Ac_RecipeList_Liked for a result,
						// and a logged-in user sees an alert first. Results come back to the host
						// activity's onActivityResult under RequestCode_FOODFAVED_AndMenuUpdate.
						if (NetUtil.isConnected(activity)) {
							if (!UserFunction.isUserLoggedIn(activity)) {
								Intent intent = new Intent(activity,
										Ac_RecipeList_Liked.class);
								activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
							} else {
								Intent intent = new Intent(activity,
										Ac_LikedOnes.class);
								activity.startActivity(intent);
							}
						} else {
							if (UserFunction.isUserLoggedIn(activity))
								Alerts.show(activity,
										"نمایش موارد ذخیره شده");
							Intent intent = new Intent(activity,
									Ac_RecipeList_Liked.class);
							activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
						}
					}
				});
	}
}
