/*
 * Draws its image as a circle: each draw turns the drawable into a bitmap, scales it to cover the
 * view, paints it through a bitmap shader as a filled circle, then strokes an optional ring using
 * the border_width and border_color attributes read once in the constructor.
 */
package com.pelvano.weipillow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvano.weipillow.R;

/**
 * 圆形图片, 可带边框(border_width, border_color)
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ring width in pixels, 0 when the attribute is absent; it also shrinks the image circle by
	 * the same amount.
	 */
	private int borderWidth;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth(), height = getHeight();
		// Nothing is drawn before layout gives the view a size or while no image is set.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables that are not bitmaps are rendered into a new ARGB bitmap at their
			// intrinsic size, at least 1x1 because colour drawables report -1.
			bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
			drawable.draw(c);
		}
		float radius = Math.min(width, height) / 2f;
		// 图片按短边缩放到视图中央
		float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Centre crop: the larger ratio makes the bitmap cover both sides; e.g. a 200x100 bitmap
		// in a 100x100 view scales by max(0.5, 1.0) = 1.0, stays 200 wide and shifts left by (100
		// - 200) / 2 = -50.
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			// The ring's centre line sits half a border inside the edge, so the stroke fills
			// exactly the band between the image circle and the view edge.
			canvas.drawCircle(width / 2f, height / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}
}
