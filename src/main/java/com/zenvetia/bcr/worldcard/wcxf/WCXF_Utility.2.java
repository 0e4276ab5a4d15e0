package com.zenvetia.bcr.worldcard.wcxf;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.utility.CommonUtility;
import com.zenvetia.bcr.worldcard.utility.PreferenceInfo;

public class WCXF_Utility {

	static public boolean haveOverMaxFieldNumberByType(Context aContext, int aType) {
		int max = 0;
		int getFiledType = 0;
		// Map the requested field action to the field type it counts and the limit for that type
		switch (aType) {
		case 5051:
		case 5063:
			max = 4;
			getFiledType = 1;
			break;
		case 5052:
		case 5064:
			max = 6;
			getFiledType = 5;
			break;
		case 5053:
		case 5065:
			max = 6;
			getFiledType = 2;
			break;
		case 5054:
		case 5066:
			max = 6;
			getFiledType = 3;
			break;
		case 5055:
		case 5056:
		case 5058:
			max = 16;
			getFiledType = 6;
			break;
		case 5059:
			max = 6;
			getFiledType = 7;
			break;
		case 5061:
			max = 6;
			getFiledType = 8;
			break;
		case 5070:
			max = 10;
			getFiledType = 9;
			break;
		case 5071:
		case 5072:
			max = 6;
			getFiledType = 4;
			break;
		// An unmapped type leaves max at 0, so the count check always returns true for it.
		default:
			break;
		}
		int number = 0;
		WCXF_CardModel ptrCardModel = CommonUtility.getCardModel(aContext);
		if (ptrCardModel != null) {
			int nFieldSize = ptrCardModel.mWCCardField.size();
			for (int i = 0; i < nFieldSize; i += 1) {
				WCCardField ptrFieldInfo = ptrCardModel.mWCCardField.get(i);
				if ((ptrFieldInfo != null) && (ptrFieldInfo.mFieldType == getFiledType)) {
					number += 1;
				}
			}
		}
		// The limit counts every field of the mapped type in the current card model. A null model
		// counts as zero fields.
		if (number >= max) {
			return true;
		}

		return false;
	}

	static public Bitmap getFakeCard(Context aContext, LayoutInflater aInflater, WCXF_CardModel aCardModel) {
		// Inflated without a parent, so the root's layout params are ignored and its size comes
		// only from the exact measure in getBitmapFromView.
		ViewGroup fakeCard = (ViewGroup) aInflater.inflate(R.layout.fake_card, null);
		ImageView fakeThumbnail = (ImageView) fakeCard.findViewById(R.id.fake_card_thumbnail);
		TextView fakeCompany = (TextView) fakeCard.findViewById(R.id.fake_card_company);
		TextView fakeAddress = (TextView) fakeCard.findViewById(R.id.fake_card_address1);
		TextView fakeMobile = (TextView) fakeCard.findViewById(R.id.fake_card_mobile);
		TextView fakePhone = (TextView) fakeCard.findViewById(R.id.fake_card_phone);
		TextView fakeEmail = (TextView) fakeCard.findViewById(R.id.fake_card_email);
		TextView fakeWebsite = (TextView) fakeCard.findViewById(R.id.fake_card_website);
		TextView fakeName = (TextView) fakeCard.findViewById(R.id.fake_card_name);
		TextView fakeDepartment = (TextView) fakeCard.findViewById(R.id.fake_card_department);
		TextView fakeJobTitle = (TextView) fakeCard.findViewById(R.id.fake_card_job_title);
		// Setup photo
		if (aCardModel != null && aCardModel.mWCCardInfo.mPhotoImage != null) {
			Bitmap pic = WCXF_Utility.getResizedPic(aContext, aCardModel, 5000, R.drawable.cu_default_id_photo);
			fakeThumbnail.setImageBitmap(pic);

		}
		String getDisplayName = "";
		String getPhoneFax = "";
		String getPhone = "";
		String getWeb = "";
		String getEmail = "";
		String getAddressString = "";
		String getOtherPhone = "";
		boolean hasName = false;
		boolean hasEmail = false;
		boolean hasWeb = false;
		boolean hasPhoneFax = false;
		boolean hasPhone = false;
		boolean hasAddress = false;
		String getOrgID = "";
		for (WCCardField ptrField : aCardModel.mWCCardField) {
			if (ptrField.mFieldType == 1) {
				// The first main name field wins. Until one appears, each non-main name overwrites
				// the displayed text, so the last non-main name is shown when there is no main
				// name.
				if (hasName == false && ptrField.mIsMain) {
					hasName = true;
					String getTmpName = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
					getDisplayName = getTmpName;
					fakeName.setText(getDisplayName);
				} else {
					if (getDisplayName.length() == 0) {
						String getTmpName = WCXF_Utility.getCombinedName3(ptrField.mData2, ptrField.mData3, ptrField.mData4, PreferenceInfo.getInstance().getIndexByName(aContext), PreferenceInfo.getInstance().getIndexByEastName(aContext));
						fakeName.setText(getTmpName);
					}
				}
			} else if (ptrField.mFieldType == 2) {
				// A main organisation field always replaces the group id. A non-main one only
				// fills an empty id. Company, department and title are then taken from the fields
				// sharing that id.
				if (ptrField.mIsMain) {
					getOrgID = ptrField.mData11;
				} else {
					if (getOrgID.length() == 0) {
						getOrgID = ptrField.mData11;
					}
				}
			} else if (ptrField.mFieldType == 4) {
				if (ptrField.mIsMain) {
					getOrgID = ptrField.mData11;
				} else {
					if (getOrgID.length() == 0) {
						getOrgID = ptrField.mData11;
					}
				}
			} else if (ptrField.mFieldType == 5) {
				if (ptrField.mIsMain) {
					getOrgID = ptrField.mData11;
				} else {
					if (getOrgID.length() == 0) {
						getOrgID = ptrField.mData11;
					}
				}
			} else if (ptrField.mFieldType == 7) {
				if (hasEmail == false && ptrField.mFieldSubtype == 701) {
					getEmail = ptrField.mFieldValue;
					fakeEmail.setText(ptrField.mFieldValue);
					hasEmail = true;
				} else {
					if (getEmail.length() == 0) {
						fakeEmail.setText(ptrField.mFieldValue);
					}
				}
			} else if (ptrField.mFieldType == 8) {
				if (hasWeb == false && ptrField.mFieldSubtype == 802) {
					getWeb = ptrField.mFieldValue;
					fakeWebsite.setText(ptrField.mFieldValue);
					hasWeb = true;
				} else {
					if (getWeb.length() == 0) {
						fakeWebsite.setText(ptrField.mFieldValue);
					}
				}
			} else if (ptrField.mFieldType == 6) {
				if (fakeMobile.length() == 0 && ptrField.mFieldSubtype == 603) {
					fakeMobile.setText(ptrField.mFieldValue);
				}
				else if (ptrField.mFieldSubtype == 608 || ptrField.mFieldSubtype == 607) {
					// Subtype 607 takes the fax slot for good. 608 is used only while the slot is
					// still empty.
					if (hasPhoneFax == false && getPhoneFax.length() == 0 && ptrField.mFieldSubtype == 608) {
						getPhoneFax = "Fax: " + ptrField.mFieldValue;
					}
					else if (hasPhoneFax == false && ptrField.mFieldSubtype == 607) {
						getPhoneFax = "Fax: " + ptrField.mFieldValue;
						hasPhoneFax = true;
					}
				}
				else if (ptrField.mFieldSubtype == 602 || ptrField.mFieldSubtype == 601) {
					// Subtype 601 takes the phone slot for good. 602 fills an empty slot, and any
					// later number is kept in getOtherPhone as a fallback.
					if (hasPhone == false && getPhone.length() == 0 && ptrField.mFieldSubtype == 602) {
						getPhone = "Tel: " + ptrField.mFieldValue;
					}
					else if (hasPhone == false && ptrField.mFieldSubtype == 601) {
						getPhone = "Tel: " + ptrField.mFieldValue;
						hasPhone = true;
					}
					else {
						if (getOtherPhone.length() == 0) {
							getOtherPhone = "Tel: " + ptrField.mFieldValue;
						}
					}
				}
			} else if (ptrField.mFieldType == 3) {
				short getSystemLang = WCXF_Utility.getSystemLanguage();
				int getFormat = -1;
				// The address format comes from mData8. It stays -1 when mData8 is missing or not
				// a number.
				if (ptrField.mData8 != null && ptrField.mData8.length() > 0) {
					Integer getInt = null;
					try {
						getInt = Integer.valueOf(ptrField.mData8.trim());
					} catch (NumberFormatException e) {
						// Not a number, keep the default format
					}
					if (getInt != null) {
						getFormat = getInt.intValue();
					}
				}
				if (hasAddress == false && ptrField.mFieldSubtype == 301) {
					getAddressString = WCXF_Utility.getFullAddress(ptrField.mData1, ptrField.mData2, ptrField.mData3, ptrField.mData4, "", ptrField.mData6, getFormat, -1, getSystemLang, false);
					hasAddress = true;
				} else {
					if (getAddressString.length() == 0) {
						getAddressString = WCXF_Utility.getFullAddress(ptrField.mData1, ptrField.mData2, ptrField.mData3, ptrField.mData4, "", ptrField.mData6, getFormat, -1, getSystemLang, false);
					}
				}
			}
		}

		// Without a phone, fall back to the first extra number, which may itself be empty.
		if (getPhone.length() == 0) {
			getPhone = getOtherPhone;
			hasPhone = true;
		}
		if (hasPhone == true || hasPhoneFax == true) {
			String getDisplayPhone = "";
			if (hasPhone) {
				getDisplayPhone += getPhone;
				if (hasPhoneFax) {
					getDisplayPhone += "  ";
				}
			}
			if (hasPhoneFax) {
				getDisplayPhone += getPhoneFax;
			}
			// Show phone number
			fakePhone.setText(getDisplayPhone);
		}
		if (getAddressString != null && getAddressString.length() > 0) {
			fakeAddress.setText(getAddressString);
		}
		if (getOrgID.length() > 0) {
			for (WCCardField ptrField : aCardModel.mWCCardField) {
				if ((ptrField.mFieldType == 2) && (getOrgID.equals(ptrField.mData11))) {
					fakeCompany.setText(ptrField.mFieldValue);
				} else if ((ptrField.mFieldType == 4) && (getOrgID.equals(ptrField.mData11))) {
					fakeDepartment.setText(ptrField.mFieldValue);
				} else if ((ptrField.mFieldType == 5) && (getOrgID.equals(ptrField.mData11))) {
					fakeJobTitle.setText(ptrField.mFieldValue);
				}
			}
		}

		return WCXF_Utility.getBitmapFromView(fakeCard, 480, 320);
	}

	private static Bitmap getResizedPic(Context aContext, WCXF_CardModel aCardModel, int aImageSize, int aDefaultImageResource) {
		Bitmap result;
		if (aCardModel.mWCCardInfo.mPhotoImage == null) {
			result = BitmapFactory.decodeResource(aContext.getResources(), aDefaultImageResource);
		} else {
			BitmapFactory.Options option = getCompusteSizeOptions(aCardModel.mWCCardInfo.mPhotoImage);
			int width = option.outWidth;
			int height = option.outHeight;

			// Example with aImageSize 5000 and a 400x300 photo: area 120000 gives d = 24 and
			// sqrt(d) ≈ 4.9, so the target is 81x61. The loop below halves 400x300 to 200x150 and
			// then to 100x75, ending with scale 3, and the matrix then stretches the decoded
			// bitmap to exactly 81x61.
			if (width * height > aImageSize) {
				int scaledWidth = width;
				int scaledHeight = height;
				float d = (width * height) / (float) aImageSize;
				if (d > 1) {
					scaledWidth = (int) ((float) scaledWidth / Math.sqrt(d));
					scaledHeight = (int) ((float) scaledHeight / Math.sqrt(d));
				}

				int scale = 1;
				while (true) {
					// Stop halving before either side would drop below its target, so the
					// subsampled decode is never smaller than the final size.
					if (width / 2 < scaledWidth || height / 2 < scaledHeight) {
						break;
					}
					width /= 2;
					height /= 2;
					scale++;
				}

				BitmapFactory.Options option1 = new BitmapFactory.Options();
				option1.inSampleSize = scale;
				Bitmap originalBitmap = BitmapFactory.decodeByteArray(aCardModel.mWCCardInfo.mPhotoImage, 0, aCardModel.mWCCardInfo.mPhotoImage.length, option1);
				if (originalBitmap != null) {
					Matrix scaleMatrix = new Matrix();
					// The ratios use the decoded size, not the halved width and height, because
					// the decoder may not subsample by exactly the requested factor.
					float scaleWidthRatio = (float) scaledWidth / (float) originalBitmap.getWidth();
					float scaleHeightRatio = (float) scaledHeight / (float) originalBitmap.getHeight();
					scaleMatrix.postScale(scaleWidthRatio, scaleHeightRatio);
					Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), scaleMatrix, true);
					result = resizedBitmap;
				} else {
					result = BitmapFactory.decodeResource(aContext.getResources(), aDefaultImageResource);
				}
			} else {
				// Photos already within the pixel budget are decoded at full size. Undecodable
				// data falls back to the default image, the same as in the scaled branch.
				result = BitmapFactory.decodeByteArray(aCardModel.mWCCardInfo.mPhotoImage, 0, aCardModel.mWCCardInfo.mPhotoImage.length);
				if (result == null) {
					result = BitmapFactory.decodeResource(aContext.getResources(), aDefaultImageResource);
				}
			}
		}
		return result;
	}

	private static BitmapFactory.Options getCompusteSizeOptions(byte[] aJpegData) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixels are
		// allocated and the decode returns null.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(aJpegData, 0, aJpegData.length, option);
		return option;
	}

	private static Bitmap getBitmapFromView(View aView, int aWidth, int aHeight) {
		// Measure for resolution
		int widthSpec = View.MeasureSpec.makeMeasureSpec(aWidth, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(aHeight, View.MeasureSpec.EXACTLY);
		// The view is never attached to a window, so it must be measured and laid out by hand.
		// Without this its size is zero and nothing is drawn.
		aView.measure(widthSpec, heightSpec);
		aView.layout(0, 0, aWidth, aHeight);
		// RGB_565 has no alpha and uses 2 bytes per pixel, so 480x320 takes 307200 bytes.
		Bitmap getBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.RGB_565);
		// Draw view on canvas
		Canvas getCanvas = new Canvas(getBitmap);
		aView.draw(getCanvas);
		return getBitmap;
	}
}
