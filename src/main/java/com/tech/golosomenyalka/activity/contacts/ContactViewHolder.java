/*
 * Holds the views of one contact row and loads the contact's photo off the UI thread. loadImage
 * records the contact id as curId and hides both the photo and the initial-letter views. It then
 * either shows a cached bitmap at once or submits a loader to a fixed-size pool shared by all
 * holders. The loader reads the photo from the contacts provider, stores it (null included) in a
 * static LRU cache of 200 entries, and posts it to this holder's handler. The handler shows the
 * bitmap only while the id still equals curId, so a recycled row never shows another contact's
 * photo. A missing photo is replaced by the first letter of the name, faded in like a photo.
 */
package com.tech.golosomenyalka.activity.contacts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.golosomenyalka.R;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ContactViewHolder {
	
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static final BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Core and maximum size are both the core count and the queue is unbounded, so extra loaders
	 * wait in the queue instead of starting new threads.
	 */
	private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, blockingQueue);
	private static final int ANIMATION_LENGTH = 150;
	/**
	 * Created lazily in loadImage and shared by every holder, keyed by contact id. Entries wrap
	 * the bitmap because LruCache rejects null values; this way a contact with no photo is not
	 * queried again.
	 */
	private static LruCache<Long, BitmapHolder> mMemoryCache;
	
	public static final String ID_KEY = "id_key";
	public static final int DISPLAY_IMAGE = 0;
	
	Animator mAnimator;
	TextView name;
	TextView type;
	TextView number;
	ImageView image;
	TextView defaultImageText;
	View rootView;
	LoadImageThread mThread;
	
	/**
	 * The id of the contact currently bound to this row; replies carrying any other id are
	 * ignored.
	 */
	volatile long curId = -1;
	
	private InnerHandler handler = new InnerHandler(this);
	
	View animatedObject;
	
	private void handleDisplayImageMessage(long id, Bitmap bitmap) {
		if (id == curId) {
			setBitmap(bitmap);
		}
	}
	
	private void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			image.setVisibility(View.VISIBLE);
			defaultImageText.setVisibility(View.GONE);
			image.setImageBitmap(bitmap);
		} else {
			defaultImageText.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			String s = String.valueOf(name.getText());
			if (TextUtils.isEmpty(s)) {
				// A fixed letter is shown when the name is empty.
				s = "\u0410";
			} else {
				s = s.substring(0, 1);
			}
			defaultImageText.setText(s.toUpperCase());
		}
		fadeIn(animatedObject);
	}

	public class LoadImageThread extends Thread {
		
		long mId;
		Context mContext;
		/**
		 * Checked before the provider query and again after decoding. A cancel that arrives
		 * mid-decode still lets the decode finish, but its result is neither cached nor posted.
		 */
		boolean canceled = false;
		
		public LoadImageThread(long id, Context context) {
			this.mId = id;
			this.mContext = context;
		}
		
		public void cancel() {
			canceled = true;
		}
		
		public void run() {
			if (!canceled) {
				ContentResolver contentResolver = mContext.getContentResolver();
				Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mId);
				InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
				Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
				
				if (!canceled) {
					Message message = handler.obtainMessage();
					Bundle data = message.getData();
					// The id travels with the bitmap so handleDisplayImageMessage can compare it
					// with curId.
					data.putLong(ID_KEY, mId);
					BitmapHolder bitmapHolder = new BitmapHolder(photo);
					mMemoryCache.put(mId, bitmapHolder);
					message.what = DISPLAY_IMAGE;
					message.obj = photo;
					handler.sendMessage(message);
				}
			}
		}
	}
	
	public void loadImage(long id, Context context) {
		curId = id;
		
		// Both views stay hidden until a cached bitmap, a loaded bitmap or the letter fallback is
		// chosen, so the previous contact's image is not shown meanwhile.
		stopAnimation();
		defaultImageText.setVisibility(View.GONE);
		image.setVisibility(View.GONE);
		
		// Drops replies already queued for the previous binding; replies posted later are filtered
		// by the curId check.
		handler.removeMessages(DISPLAY_IMAGE);
		
		if (mMemoryCache == null) {
			mMemoryCache = new LruCache<Long, ContactViewHolder.BitmapHolder>(200);
		}
		
		BitmapHolder bitmapHolder = mMemoryCache.get(id);
		if (bitmapHolder != null) {//take data from cache
			setBitmap(bitmapHolder.getBitmap());
		} else {
			// the loader runs as a task on the pool, so it is never "alive" as a thread
			if (mThread != null) {
				// Removes the old loader if it is still waiting in the queue; cancel() covers the
				// case where it is already running.
				blockingQueue.remove(mThread);
				mThread.cancel();
			}
			mThread = new LoadImageThread(id, context);
			threadPool.execute(mThread);
		}
	}

	/** Cancel the View's animator if an animator is set */
	private void stopAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}
	
	private void fadeIn(View view) {
		// Any running fade is cancelled first; the view then goes from alpha 0 to 1 over 150 ms.
		stopAnimation();
		
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		fadeAnim.setDuration(ANIMATION_LENGTH);

		animatorSet.play(fadeAnim);

		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {}
		});
		
		mAnimator = animatorSet;
		mAnimator.start();
	}
	
	public ContactViewHolder(View rootView) {
		this.rootView = rootView;
		name = (TextView)rootView.findViewById(R.id.contact_name);
		type = (TextView)rootView.findViewById(R.id.type);
		number = (TextView)rootView.findViewById(R.id.number);
		image = (ImageView)rootView.findViewById(R.id.image_view);
		animatedObject = rootView.findViewById(R.id.animated_object);
		defaultImageText = (TextView)rootView.findViewById(R.id.default_image_text);
	}
	
	private static class InnerHandler extends Handler {
		
		/**
		 * A weak reference, so pending messages do not keep a discarded holder alive; messages for
		 * a collected holder are ignored.
		 */
		private final WeakReference<ContactViewHolder> weakTarget;

	    public InnerHandler(ContactViewHolder target) {
	        weakTarget = new WeakReference<ContactViewHolder>(target);
	    }
	    @Override
	    public void handleMessage(Message msg) {
	        ContactViewHolder target = weakTarget.get();
	        switch (msg.what) {
	        case DISPLAY_IMAGE:
				long id = msg.getData().getLong(ID_KEY, 0);
				if (target != null) {
					target.handleDisplayImageMessage(id, (Bitmap) msg.obj);
				}
	            break;
	        default:
	            break;
	        }
	    }
	}
	
	private class BitmapHolder {
		private Bitmap bitmap;
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		private BitmapHolder(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}
	
}
