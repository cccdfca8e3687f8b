package com.meldavik.golftimes.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalredex.lib.util.StreamUtil;
import com.meldavik.golftimes.R;
import com.meldavik.golftimes.app.Tracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A fragment that presents a slide-show (using paging support) of tutorial
 * information over a snapshot of the current screen.
 */
public class TutorialFragment extends DialogFragment {

	private static final String TAG = "TutorialFragment";

	private static String ARG_CRITERIA_POSITION = "criteriaPosition";
	private static String ARG_DATE_POSITION = "datePosition";
	private static String ARG_SORT_POSITION = "sortPosition";

	/**
	 * The three rectangles are screen coordinates including the status bar; onActivityCreated
	 * shifts them up by its height before drawing.
	 */
	public static TutorialFragment newInstance(RectF criteria, RectF date, RectF sort) {
		TutorialFragment f = new TutorialFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_CRITERIA_POSITION, criteria);
		args.putParcelable(ARG_DATE_POSITION, date);
		args.putParcelable(ARG_SORT_POSITION, sort);
		f.setArguments(args);
		return f;
	}

	private ViewPager viewPager;
	private ImageView[] pageIndicatorViews;
	private int currentPage;

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			updatePageIndicatorViews();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomTransparentDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tutorial, null);
		initPageIndicatorViews(view);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(pageChangeListener);
		View closeLink = view.findViewById(R.id.tutorialCloseLink);
		closeLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	/**
	 * Uses the view positions sent in the arguments bundle to assemble the
	 * tutorial images and stores their file paths in the view pager adapter
	 * for later display and subsequent deletion.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		Bundle arguments = getArguments();
		// Copies of the rectangles in the arguments bundle, since they are offset below; a rebuild
		// after recreation reads the values as they were given.
		RectF criteriaPosition = new RectF((RectF) arguments.getParcelable(ARG_CRITERIA_POSITION));
		RectF datePosition = new RectF((RectF) arguments.getParcelable(ARG_DATE_POSITION));
		RectF sortPosition = new RectF((RectF) arguments.getParcelable(ARG_SORT_POSITION));

		// Get bitmap image of current app window.
		View rootView = activity.getWindow().getDecorView();
		// The drawing cache must stay enabled until every page is drawn, since the captured bitmap
		// is owned by the cache; it is turned off only after the pages are written.
		rootView.setDrawingCacheEnabled(true);
		Bitmap screen = rootView.getDrawingCache();

		// Adjust app window current image and view positions to cancel out the
		// status bar.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			int statusBarHeight = getResources().getDimensionPixelSize(resId);
			// Example: a 1920 pixel tall capture with a 75 pixel status bar becomes 1845 pixels
			// tall, starting at row 75, so view positions must be shifted by the same 75.
			Bitmap offsetScreen = Bitmap.createBitmap(screen, 0, statusBarHeight, screen.getWidth(), screen.getHeight() - statusBarHeight, null, true);
			// The cache bitmap is recycled here once the cropped copy exists, and the later
			// recycle then releases the cropped copy instead.
			screen.recycle();
			screen = offsetScreen;
			criteriaPosition.offset(0f, -statusBarHeight);
			datePosition.offset(0f, -statusBarHeight);
			sortPosition.offset(0f, -statusBarHeight);
		}

		// Create tutorial image files.
		String[] imagePaths = new String[4];
		imagePaths[0] = createTutorialImageFile(null, screen, new TutorialIntroBuilder(activity));
		imagePaths[1] = createTutorialImageFile(criteriaPosition, screen, new TutorialCriteriaBuilder(activity));
		imagePaths[2] = createTutorialImageFile(datePosition, screen, new TutorialDateBuilder(activity));
		imagePaths[3] = createTutorialImageFile(sortPosition, screen, new TutorialSortBuilder(activity));

		// Release memory and resources used by bitmaps.
		screen.recycle();
		rootView.setDrawingCacheEnabled(false);

		// Add new pages of tutorial images to view pager adapter.
		viewPager.setAdapter(new TutorialPagerAdapter(getActivity(), imagePaths));
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker.trackScreen("Tutorial");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Temporary image files live only as long as the view; they are deleted here so the cache
		// directory does not collect one set per showing.
		TutorialPagerAdapter adapter = (TutorialPagerAdapter) viewPager.getAdapter();
		if (adapter != null) {
			// A failed write left a null path, with no file to delete.
			for (String path : adapter.imagePaths) {
				boolean deleted = path == null || new File(path).delete();
				if (!deleted) {
					Log.i(TAG, "Failed to delete tutorial image file: " + path);
				}
			}
		}
		viewPager.setAdapter(null);
		viewPager = null;
	}

	/**
	 * Overlays the clipped view contents in the given position rectangle and
	 * adds a tutorial message and graphic to allow the user to more easily
	 * understand the selected element. The generated image is stored in a file
	 * as a PNG to later be retrieved and displayed as a page in the tutorial.
	 * 
	 * @param position rectangle of the clipped view element (left, top, right
	 *            and bottom), or null if the page highlights no element.
	 * @return the image file path, or null if writing the file failed.
	 */
	private String createTutorialImageFile(RectF position, Bitmap originalScreen, TutorialBuilder builder) {
		Bitmap destScreen = Bitmap.createBitmap(originalScreen.getWidth(), originalScreen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(destScreen);

		// build the tutorial image (or page).
		builder.build(canvas, position, originalScreen);

		// Save the image to a file and recycle the bitmap memory immediately.
		OutputStream os = null;
		String imagePath = null;
		try {
			// The suffix has no leading dot, so files end in "png" rather than ".png"; decoding
			// does not depend on the name.
			File f = File.createTempFile("tutorial_", "png", getActivity().getCacheDir());
			os = new BufferedOutputStream(new FileOutputStream(f));
			destScreen.compress(Bitmap.CompressFormat.PNG, 100, os);
			imagePath = f.getPath();
		} catch (Exception e) {
			Log.w(TAG, "Failed to write tutorial image file", e);
		} finally {
			StreamUtil.close(os);
			// Recycling right after compression keeps only one full-screen ARGB bitmap alive at a
			// time besides the capture.
			destScreen.recycle();
		}
		return imagePath;
	}

	private void initPageIndicatorViews(View view) {
		pageIndicatorViews = new ImageView[] {
				(ImageView) view.findViewById(R.id.indicator0),
				(ImageView) view.findViewById(R.id.indicator1),
				(ImageView) view.findViewById(R.id.indicator2),
				(ImageView) view.findViewById(R.id.indicator3) };
		// Reset so the first indicator is lit before the pager reports any selection.
		currentPage = 0;
		updatePageIndicatorViews();
	}

	private void updatePageIndicatorViews() {
		for (int i = 0; i < pageIndicatorViews.length; i++) {
			ImageView iv = pageIndicatorViews[i];
			if (i == currentPage) {
				iv.setImageResource(R.drawable.page_indicator_on);
			} else {
				iv.setImageResource(R.drawable.page_indicator_off);
			}
		}
	}

	/* --------------------------------------------------------------------- */
	/* Inner Classes */
	/* --------------------------------------------------------------------- */

	/**
	 * Tutorial page builder base.
	 */
	private static abstract class TutorialBuilder {
		protected Context context;
		protected float density;
		protected Paint arrowPaint;
		protected TextPaint textPaint;

		protected TutorialBuilder(Context context) {
			this.context = context;
			density = context.getResources().getDisplayMetrics().density;
			// Create the pencil to draw the arrow lines.
			arrowPaint = new Paint();
			arrowPaint.setAntiAlias(true);
			arrowPaint.setStyle(Paint.Style.STROKE);
			arrowPaint.setStrokeWidth(2.0f);
			arrowPaint.setColor(Color.WHITE);
			// Create the pen to write the instructions.
			textPaint = new TextPaint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(16.0f * density);
		}

		protected abstract void build(Canvas canvas, RectF position, Bitmap originalScreen);

		/**
		 * SRC_IN keeps the screenshot only where the path was already painted, so everything
		 * outside the highlight stays transparent over the dim dialog.
		 */
		protected void drawPathOfBitmap(Canvas canvas, Path path, Bitmap image) {
			// Fill the path, then blend the screen capture image into the
			// filled area only.
			Paint bg = new Paint();
			bg.setAntiAlias(true);
			canvas.drawPath(path, bg);
			PorterDuffXfermode blendMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
			bg.setXfermode(blendMode);
			canvas.drawBitmap(image, 0, 0, bg);
		}

		protected void drawTextLayout(Canvas canvas, StaticLayout textLayout, float left, float top) {
			// Save and restore keep the translation from leaking into later drawing on the same
			// canvas.
			canvas.save();
			canvas.translate(left, top);
			textLayout.draw(canvas);
			canvas.restore();
		}

	}

	private static class TutorialIntroBuilder extends TutorialBuilder {

		private TutorialIntroBuilder(Context context) {
			super(context);
		}

		@Override
		public void build(Canvas canvas, RectF position, Bitmap originalScreen) {
			// Text wraps at 70% of the width and is centred by offsetting half of the unused
			// width.
			int maxWidth = (int) (canvas.getWidth() * .7f);

			// Draw the welcome message.
			TextPaint largePaint = new TextPaint(textPaint);
			largePaint.setTextSize(20f * density);
			String welcome = context.getString(R.string.tutorialIntroWelcome);
			StaticLayout welcomeText = new StaticLayout(welcome, largePaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			float left = (canvas.getWidth() - welcomeText.getWidth()) / 2f;
			float top = canvas.getHeight() * .25f;
			drawTextLayout(canvas, welcomeText, left, top);

			// Draw the rest of the message.
			String help = context.getString(R.string.tutorialIntroHelp);
			StaticLayout helpText = new StaticLayout(help, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			left = (canvas.getWidth() - helpText.getWidth()) / 2f;
			top = canvas.getHeight() * .5f;
			drawTextLayout(canvas, helpText, left, top);
		}
	}

	private static class TutorialCriteriaBuilder extends TutorialBuilder {

		private TutorialCriteriaBuilder(Context context) {
			super(context);
		}

		@Override
		public void build(Canvas canvas, RectF position, Bitmap originalScreen) {
			// Draw an oval around the criteria element and blend with the
			// screen capture image.
			Path circle = new Path();
			// This page needs a non-null position; only the intro page is given null.
			circle.addOval(position, Path.Direction.CW);
			drawPathOfBitmap(canvas, circle, originalScreen);

			// Draw the arrow.
			float verticalCenter = position.centerY();
			float startX = canvas.getWidth() / 2f;
			// The arrow tail starts 80dp below the element and the text sits 10dp below that tail.
			float startY = position.bottom + 80f * density;
			// The head stops 3dp short of the oval's left edge so the line does not touch the
			// highlight.
			float endX = position.left - 3f * density;
			float indentSize = 6f * density;
			Path arrow = new Path();
			arrow.moveTo(startX, startY);
			arrow.quadTo(startX, verticalCenter, endX, verticalCenter);
			// V-bracket head
			arrow.moveTo(endX - indentSize, verticalCenter - indentSize);
			arrow.lineTo(endX, verticalCenter);
			arrow.lineTo(endX - indentSize, verticalCenter + indentSize);
			canvas.drawPath(arrow, arrowPaint);

			// Draw the text below the start (tail/bend) of the arrow.
			String instruction = context.getString(R.string.tutorialCriteriaHelp);
			int maxWidth = (int) (canvas.getWidth() * .7f);
			StaticLayout text = new StaticLayout(instruction, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			float left = (canvas.getWidth() - text.getWidth()) / 2f;
			float top = startY + 10f * density;
			drawTextLayout(canvas, text, left, top);
		}
	}

	private static class TutorialDateBuilder extends TutorialBuilder {

		private TutorialDateBuilder(Context context) {
			super(context);
		}

		@Override
		public void build(Canvas canvas, RectF position, Bitmap originalScreen) {
			// Draw the highlight rectangle.
			float padding = 5f * density;
			// The highlight spans the full width with 5dp padding above and below the date
			// element.
			RectF region = new RectF(0, position.top - padding, canvas.getWidth(), position.bottom + padding);
			Path dateHighlight = new Path();
			dateHighlight.addRoundRect(region, 5f * density, 5f * density, Path.Direction.CW);
			drawPathOfBitmap(canvas, dateHighlight, originalScreen);

			// Draw the text.
			String message = context.getString(R.string.tutorialDateHelp);
			int maxWidth = (int) (canvas.getWidth() * .3f);
			StaticLayout text = new StaticLayout(message, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			float left = canvas.getWidth() / 2f;
			float top = region.bottom + 65f * density;
			drawTextLayout(canvas, text, left, top);

			// Draw the arrow.
			float centerX = region.centerX();
			float arrowEnd = region.bottom + 3f * density;
			// The arrow starts at the vertical middle of the text block, so its length depends on
			// how many lines the message wraps to.
			float arrowStart = top + (text.getHeight() / 2f);
			float arrowHeight = arrowStart - arrowEnd;
			float indentSize = 6f * density;
			float bendY = arrowEnd + .3f * arrowHeight;
			Path arrow = new Path();
			// Start beside the text and curve up to just below the highlight.
			arrow.moveTo(left - 10f * density, arrowStart);
			// The multipliers bend the curve slightly left and below the bend point before it
			// turns up into the head.
			arrow.quadTo(centerX * .92f, bendY * 1.1f, centerX, bendY);
			arrow.quadTo(centerX * 1.02f, bendY * .95f, centerX, arrowEnd);
			// V-bracket head
			arrow.moveTo(centerX - indentSize, arrowEnd + indentSize);
			arrow.lineTo(centerX, arrowEnd);
			arrow.lineTo(centerX + indentSize, arrowEnd + indentSize);
			canvas.drawPath(arrow, arrowPaint);
		}

	}

	private static class TutorialSortBuilder extends TutorialBuilder {

		private TutorialSortBuilder(Context context) {
			super(context);
		}

		@Override
		public void build(Canvas canvas, RectF position, Bitmap originalScreen) {
			// Draw a padded rounded rectangle around the sort element and
			// blend with the screen capture image.
			float bump = 8f * density;
			// Right edge is right plus left, mirroring the element's left margin so the rounded
			// box extends equally past it on the right.
			RectF region = new RectF(0, position.top - bump, position.right + position.left, position.bottom + bump);
			Path sortHighlight = new Path();
			sortHighlight.addRoundRect(region, 5f * density, 5f * density, Path.Direction.CW);
			drawPathOfBitmap(canvas, sortHighlight, originalScreen);

			// Draw the text.
			float centerX = region.centerX();
			String message = context.getString(R.string.tutorialSortHelp);
			int maxWidth = (int) (canvas.getWidth() * .5f);
			StaticLayout text = new StaticLayout(message, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
			// Text starts 10dp right of the arrow's vertical line, 50dp below the highlight.
			float left = centerX + 10f * density;
			float top = region.bottom + 50f * density;
			drawTextLayout(canvas, text, left, top);

			// Draw the arrow.
			float arrowEnd = region.bottom + 3f * density;
			float arrowStart = top + (text.getHeight() / 2f);
			float indentSize = 6f * density;
			Path arrow = new Path();
			arrow.moveTo(centerX, arrowStart);
			arrow.lineTo(centerX, arrowEnd);
			// V-bracket head
			arrow.moveTo(centerX - indentSize, arrowEnd + indentSize);
			arrow.lineTo(centerX, arrowEnd);
			arrow.lineTo(centerX + indentSize, arrowEnd + indentSize);
			canvas.drawPath(arrow, arrowPaint);
		}

	}

	private static class TutorialPagerAdapter extends PagerAdapter {

		private String[] imagePaths;
		private Context context;

		public TutorialPagerAdapter(Context context, String[] imagePaths) {
			this.context = context;
			this.imagePaths = imagePaths;
		}

		@Override
		public int getCount() {
			return imagePaths.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView iv = new ImageView(context);
			final String imagePath = imagePaths[position];

			// A null path means the page image was never written, so the page is shown empty.
			if (imagePath != null) {
				new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... params) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						// The decode runs off the main thread; the view may already be removed by
						// the time the result is set.
						return BitmapFactory.decodeFile(imagePath);
					}

					@Override
					protected void onPostExecute(Bitmap screen) {
						iv.setImageBitmap(screen);
					}
				}.execute();
			} else {
				iv.setImageBitmap(null);
			}

			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Explicitly release bitmap memory and resources.
			ImageView iv = (ImageView) object;
			Drawable d = iv.getDrawable();
			// Recycling is safe here only because each bitmap was decoded for this one ImageView
			// and is not shared.
			if (d != null && (d instanceof BitmapDrawable)) {
				Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			container.removeView(iv);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the ImageView itself, so instantiateItem must return the same
			// view it added.
			return view == object;
		}

	}

}
