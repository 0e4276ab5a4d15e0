package com.zenvetia.imageprocess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.chinese.lite.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.ByteArrayOutputStream;

/**
 * Crop and enhance of a card image. The picture (first entry of the ImageProcessPref list) is
 * shown; it can be turned a quarter at a time, and the card's edges (found by the enhancement
 * engine) and a light correction can be applied. Done writes the result to the second entry and
 * answers RESULT_OK with JUDGE_CODE_ID 0; a picture that cannot be read or written answers
 * JUDGE_CODE_ID 1. Cancel answers RESULT_CANCELED.
 */
public class ImageProcessMain extends Activity {

	private static final int PROCESS_CROP = 1;
	private static final int PROCESS_LIGHT = 2;

	private ImageProcessPref mPref;
	private byte[] mJpeg;
	private int mRotation = 0;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.imageprocess_main);

		mPref = (ImageProcessPref) getIntent().getSerializableExtra("ImageProcessPref");
		if (mPref != null && mPref.mImageList != null && mPref.mImageList.size() >= 2) {
			mJpeg = FileUtil.readBytesFromFile(mPref.mImageList.get(0));
		}
		if (mJpeg == null || mJpeg.length == 0) {
			answer(1);
			return;
		}

		mImageView = (ImageView) findViewById(R.id.imageView_ImageProcess);
		showImage();

		findViewById(R.id.button_ImageProcessRotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRotation = (mRotation + 90) % 360;
				showImage();
			}
		});
		findViewById(R.id.button_ImageProcessCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.button_ImageProcessDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int process = 0;
				if (((CheckBox) findViewById(R.id.checkBox_ImageProcessCrop)).isChecked()) {
					process |= PROCESS_CROP;
				}
				if (((CheckBox) findViewById(R.id.checkBox_ImageProcessLight)).isChecked()) {
					process |= PROCESS_LIGHT;
				}
				answer(save(process) ? 0 : 1);
			}
		});
	}

	private void showImage() {
		Bitmap bitmap = turned();
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	/** The picture turned by mRotation, or null when it cannot be read. */
	private Bitmap turned() {
		Bitmap bitmap = BitmapFactory.decodeByteArray(mJpeg, 0, mJpeg.length);
		if (bitmap == null || mRotation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(mRotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Writes the turned picture, cut to the card's edges and lit as asked, to the target file. */
	private boolean save(int aProcess) {
		byte[] jpeg = mJpeg;
		if (mRotation != 0) {
			Bitmap bitmap = turned();
			if (bitmap == null) {
				return false;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			jpeg = out.toByteArray();
		}
		int[] corners = new int[8];
		for (int i = 0; i < corners.length; i++) {
			corners[i] = -1;
		}
		if ((aProcess & PROCESS_CROP) != 0 && JNISDK_ENHANCE.HoughTrans_Color(jpeg, 1, corners) < 0) {
			return false;
		}
		String target = mPref.mImageList.get(1);
		return JNISDK_ENHANCE.AutoImageProcess(jpeg, 1, aProcess, corners, "".getBytes(), target.getBytes(), 1) >= 0
				&& FileUtil.isFileExists(target);
	}

	private void answer(int aJudgeCode) {
		Intent intent = new Intent();
		intent.putExtra("JUDGE_CODE_ID", aJudgeCode);
		setResult(RESULT_OK, intent);
		finish();
	}
}
