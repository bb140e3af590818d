/*
 * Runs one floating popup: an overlay window holding a contact image that can be dragged, tapped
 * open or tapped closed. While opened, a full-width answer panel lists the popup's notifications
 * with reply, call and delete buttons. setState does the window work for the OPENED and MINIMIZED
 * states and tells the listeners. Positions come from QuickAnswerSettingsHelper by the popup's
 * index in QuickAnswerPopupFactory, which also moves all popups together. Window calls run on the
 * main thread, and once deleted the popup ignores further state changes.
 */
package com.peldabex.quickanswer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldabex.R;
import com.peldabex.notification.datasource.dataobjects.DownloadApk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One floating popup per phone number: the round contact image in an overlay window and, while
 * the popup is opened, the answer panel in a second window below the row of images.
 */
public class QuickAnswerPopup {

	/**
	 * 8 dp; at density 2.0 getPadding gives 16 pixels, at 1.5 it gives 12.
	 */
	private static final int PADDING_DP = 8;

	private final Context context;
	private final WindowManager windowManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<IQuickAnswerPopupListener> listeners = new ArrayList<IQuickAnswerPopupListener>();
	/**
	 * Holds both received and sent messages; the panel lists them in the order they were added.
	 */
	private final List<NotifyInfo> notifyInfoList = new ArrayList<NotifyInfo>();
	private ContactInfo contactInfo;
	/**
	 * Starts MINIMIZED; showPopup sets FLYING_TO_OPEN before the popup opens.
	 */
	private QuickAnswerPopupStates state = QuickAnswerPopupStates.MINIMIZED;
	/**
	 * Set by deletePopupWithAnimation; afterwards setState and the posted open both return at
	 * once.
	 */
	private boolean deleted = false;

	private ImageView imageView;
	private WindowManager.LayoutParams imageParams;
	private View answerView;
	private LinearLayout messagesView;
	private EditText replyView;
	/**
	 * Tracks whether answerView is attached, so it is added once and removed only when attached,
	 * since WindowManager.removeView throws for a view it does not hold.
	 */
	private boolean answerShown = false;

	public QuickAnswerPopup(Context context) {
		// The application context is kept because the windows are overlays that live apart from
		// any activity.
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static int getPadding(Context context) {
		return (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
	 */
	private static int getWindowType() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public List<NotifyInfo> getNotifyInfoList() {
		return notifyInfoList;
	}

	public void addListener(IQuickAnswerPopupListener listener) {
		listeners.add(listener);
	}

	public QuickAnswerPopupStates getState() {
		return state;
	}

	/**
	 * A new notification joins the list and the popup flies open; it counts as opened while
	 * flying, and is opened (telling the listeners) once the fly is over.
	 */
	public void showPopup(NotifyInfo notifyInfo) {
		notifyInfoList.add(notifyInfo);
		// Only the first notification creates the image window, and setContactInfo must come
		// before it because createImageWindow reads the photo; later notifications only join the
		// list.
		if (imageView == null) {
			createImageWindow();
		}
		// Does nothing until the panel has been opened once.
		refreshMessages();
		state = QuickAnswerPopupStates.FLYING_TO_OPEN;
		// Posting keeps FLYING_TO_OPEN until the main thread finishes its current work; a popup
		// deleted meanwhile stays closed.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!deleted) {
					setState(QuickAnswerPopupStates.OPENED);
				}
			}
		});
	}

	/**
	 * OPENED lines all popups up at their default places and shows this one's answer panel.
	 * MINIMIZED shows the image only; it goes back to its saved place unless another popup is open.
	 */
	public void setState(QuickAnswerPopupStates newState) {
		if (deleted) {
			return;
		}
		state = newState;
		if (newState == QuickAnswerPopupStates.OPENED) {
			// All popups move to their default places first, because the panel's position is
			// measured from the default row.
			QuickAnswerPopupFactory.flyToDefaultPosition();
			openPopupAnswer();
			// Listeners are iterated over a copy, so the list can change during a callback without
			// a ConcurrentModificationException.
			for (IQuickAnswerPopupListener listener : new ArrayList<IQuickAnswerPopupListener>(listeners)) {
				listener.opened(this);
			}
		} else if (newState == QuickAnswerPopupStates.MINIMIZED) {
			// Read before the panel is closed, so closed is sent only when a panel was shown;
			// minimizing a popup whose panel never opened tells nobody.
			boolean wasShown = answerShown;
			closePopupAnswer();
			// While another popup is still opened, this one keeps its place in the default row.
			if (!QuickAnswerPopupFactory.isOpened()) {
				flyToCurrentPosition();
			}
			if (wasShown) {
				for (IQuickAnswerPopupListener listener : new ArrayList<IQuickAnswerPopupListener>(listeners)) {
					listener.closed(this);
				}
			}
		}
	}

	public void minimizeIfNessessary() {
		if (state != QuickAnswerPopupStates.MINIMIZED) {
			setState(QuickAnswerPopupStates.MINIMIZED);
		}
	}

	/**
	 * A tap on an opened popup: every popup flies back to its saved place, minimized.
	 */
	public void performOpenedClick() {
		QuickAnswerPopupFactory.flyToCurrentPosition();
	}

	public void flyToDefaultPosition() {
		int position = QuickAnswerPopupFactory.getQuickAnswerPopupPosition(this);
		// A negative index means the factory does not hold this popup, so it stays where it is.
		if (position < 0) {
			return;
		}
		moveTo(QuickAnswerSettingsHelper.getDefaultPositionX(context, position),
				QuickAnswerSettingsHelper.getDefaultPositionY(context, position));
	}

	/**
	 * Flies to the saved place; a popup flying to minimize is minimized when it arrives.
	 */
	public void flyToCurrentPosition() {
		int position = QuickAnswerPopupFactory.getQuickAnswerPopupPosition(this);
		if (position >= 0) {
			moveTo(QuickAnswerSettingsHelper.loadLastX(context, position),
					QuickAnswerSettingsHelper.loadLastY(context, position));
		}
		// Example: a popup in FLYING_TO_MINIMIZE reaches its saved place here, then setState
		// closes its panel and tells the listeners.
		if (state == QuickAnswerPopupStates.FLYING_TO_MINIMIZE) {
			setState(QuickAnswerPopupStates.MINIMIZED);
		}
	}

	private void moveTo(int x, int y) {
		// There is no window to move before the first notification or after deletion.
		if (imageView == null) {
			return;
		}
		imageParams.x = x;
		imageParams.y = y;
		windowManager.updateViewLayout(imageView, imageParams);
	}

	/**
	 * Removes both windows; the popup takes no further part.
	 */
	public void deletePopupWithAnimation() {
		// Set first, so an open already posted to the handler finds the popup deleted.
		deleted = true;
		closePopupAnswer();
		if (imageView != null) {
			windowManager.removeView(imageView);
			imageView = null;
		}
	}

	private void createImageWindow() {
		imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.quick_answer_image, null);
		Bitmap photo = contactInfo.getPhoto();
		imageView.setImageBitmap(photo != null ? photo : QuickAnswerPopupFactory.getContactDefaultImage(context));
		// FLAG_NOT_FOCUSABLE leaves key input to the windows underneath; the image only takes
		// touches.
		imageParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				getWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		imageParams.gravity = Gravity.TOP | Gravity.LEFT;
		// A popup the factory does not list takes the saved place of index 0.
		int position = Math.max(0, QuickAnswerPopupFactory.getQuickAnswerPopupPosition(this));
		imageParams.x = QuickAnswerSettingsHelper.loadLastX(context, position);
		imageParams.y = QuickAnswerSettingsHelper.loadLastY(context, position);
		imageView.setOnTouchListener(new ImageTouchListener());
		windowManager.addView(imageView, imageParams);
	}

	/**
	 * Shows the answer panel below the row of images, with the popup's messages.
	 */
	public void openPopupAnswer() {
		if (answerView == null) {
			answerView = LayoutInflater.from(context).inflate(R.layout.quick_answer_panel, null);
			messagesView = (LinearLayout) answerView.findViewById(R.id.quick_answer_messages);
			replyView = (EditText) answerView.findViewById(R.id.quick_answer_reply);
			// The first notification's type fixes the panel's layout; later messages of another
			// type do not change it.
			if (notifyInfoList.get(0).type == NotifyInfoType.APP_INSTALLED) {
				// an installed app's popup has no number to answer or call
				((View) replyView.getParent()).setVisibility(View.GONE);
				answerView.findViewById(R.id.quick_answer_call).setVisibility(View.GONE);
			}
			((TextView) answerView.findViewById(R.id.quick_answer_name)).setText(contactInfo.getName());
			answerView.findViewById(R.id.quick_answer_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendReply();
				}
			});
			answerView.findViewById(R.id.quick_answer_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					voiceCall();
				}
			});
			answerView.findViewById(R.id.quick_answer_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delete();
				}
			});
		}
		refreshMessages();
		// FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach windows behind it; unlike the
		// image window this one is focusable, so the reply field can take the keyboard.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				getWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// Example: with a default Y of 40 px for index 0 and a 120 px default image, the panel's
		// top is at 40 * 2 + 120 = 200 px, one margin below the row.
		params.y = QuickAnswerSettingsHelper.getDefaultPositionY(context, 0) * 2
				+ QuickAnswerPopupFactory.getContactDefaultImage(context).getHeight();
		// Opening again reuses the attached view and only updates its layout.
		if (answerShown) {
			windowManager.updateViewLayout(answerView, params);
		} else {
			windowManager.addView(answerView, params);
			answerShown = true;
		}
	}

	private void closePopupAnswer() {
		if (answerShown) {
			windowManager.removeView(answerView);
			answerShown = false;
		}
	}

	private void refreshMessages() {
		if (messagesView == null) {
			return;
		}
		// Rows are rebuilt from scratch in list order on every refresh.
		messagesView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (NotifyInfo info : notifyInfoList) {
			View row = inflater.inflate(R.layout.quick_answer_message, messagesView, false);
			((TextView) row.findViewById(R.id.quick_answer_message_body)).setText(info.body);
			((TextView) row.findViewById(R.id.quick_answer_message_date)).setText(info.getFormattedDate(context));
			// An outgoing reply is right-aligned in the outgoing bubble; the cast needs the row
			// layout's root to be a LinearLayout.
			if (info.type == NotifyInfoType.SMS_OUTGOING) {
				((LinearLayout) row).setGravity(Gravity.RIGHT);
				row.setBackgroundResource(R.drawable.quick_answer_bubble_out);
			}
			if (info.type == NotifyInfoType.APP_INSTALLED) {
				final DownloadApk downloadApk = info.downloadApk;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openInstalledApp(downloadApk);
					}
				});
			}
			messagesView.addView(row);
		}
	}

	private void sendReply() {
		String body = replyView.getText().toString().trim();
		// A blank or whitespace-only reply is not sent.
		if (body.length() == 0) {
			return;
		}
		SmsMonitor.sendSms(context, contactInfo.getPhone(), body);
		NotifyInfo info = new NotifyInfo();
		info.phone = contactInfo.getPhone();
		info.body = body;
		info.type = NotifyInfoType.SMS_OUTGOING;
		info.time = new Date().getTime();
		// The sent text joins the list as SMS_OUTGOING, so it shows at once as an outgoing bubble.
		notifyInfoList.add(info);
		replyView.setText("");
		refreshMessages();
	}

	/**
	 * A tap on an installed app's message opens that app; its popup is then removed.
	 */
	private void openInstalledApp(DownloadApk downloadApk) {
		// getLaunchIntentForPackage returns null for a package with no launcher activity; then
		// nothing opens, but the popup is still removed.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(downloadApk.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		QuickAnswerPopupFactory.deleteByDownloadApkId(downloadApk.getId());
	}

	/**
	 * JokeMonitor turns this broadcast into Presets with the number, ready to call.
	 */
	private void voiceCall() {
		Intent intent = new Intent("com.peldabex.JOKE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("com.peldabex.extra.phone", contactInfo.getPhone());
		intent.putExtra("com.peldabex.extra.quick_answer.click", true);
		context.sendBroadcast(intent);
		// Then every popup flies back to its saved place.
		performOpenedClick();
	}

	private void delete() {
		deletePopupWithAnimation();
		for (IQuickAnswerPopupListener listener : new ArrayList<IQuickAnswerPopupListener>(listeners)) {
			listener.deleted(this);
		}
		// Only when no other popup is still opened do the rest fly back to their saved places.
		if (!QuickAnswerPopupFactory.isOpened()) {
			QuickAnswerPopupFactory.flyToCurrentPosition();
		}
	}

	/**
	 * A tap opens a minimized popup and minimizes an opened one; dragging moves a minimized popup
	 * and saves the place it is dropped at.
	 */
	private class ImageTouchListener implements View.OnTouchListener {
		/**
		 * Raw screen coordinates of the finger at ACTION_DOWN, with the window position at that
		 * moment in startX and startY; a move places the window at the start plus the finger's
		 * offset.
		 */
		private float downX;
		private float downY;
		private int startX;
		private int startY;
		private boolean dragging;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					startX = imageParams.x;
					startY = imageParams.y;
					dragging = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - downX);
					int dy = (int) (event.getRawY() - downY);
					// A minimized popup starts dragging only after the finger passes the touch
					// slop on either axis, and then follows every move. Example: with a 16 px slop
					// a 10 px move does nothing and 20 px starts the drag.
					int slop = ViewConfiguration.get(context).getScaledTouchSlop();
					if (state == QuickAnswerPopupStates.MINIMIZED
							&& (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop)) {
						dragging = true;
						moveTo(startX + dx, startY + dy);
					}
					return true;
				case MotionEvent.ACTION_UP:
					// Only a drag saves the place, under the popup's index; a touch without a drag
					// acts as a tap instead.
					if (dragging) {
						int position = QuickAnswerPopupFactory.getQuickAnswerPopupPosition(QuickAnswerPopup.this);
						QuickAnswerSettingsHelper.saveLastX(imageParams.x, position, context);
						QuickAnswerSettingsHelper.saveLastY(imageParams.y, position, context);
					} else if (state == QuickAnswerPopupStates.OPENED) {
						performOpenedClick();
					} else if (state == QuickAnswerPopupStates.MINIMIZED) {
						setState(QuickAnswerPopupStates.OPENED);
					}
					return true;
			}
			// Other actions, such as ACTION_CANCEL, are not consumed and leave dragging as it was.
			return false;
		}
	}
}
