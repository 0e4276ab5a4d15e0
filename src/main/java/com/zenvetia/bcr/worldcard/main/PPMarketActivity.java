/*
 * Runs a four-step ordering wizard. Step one collects the product count, customer name and phone,
 * an optional business number and title, and a note. Step two collects a store number beside an
 * embedded search page, step three shows a read-only summary, and step four confirms success. A
 * ViewAnimator holds all four inflated step views, and mViewIndex tracks which one is showing so
 * that initUI rebinds only that step. Entered values collect in a shared PPMarketOrder.Builder,
 * which step three turns into a PPMarketOrder; OrderTask encodes and sends that order in the
 * background, and its result decides whether the wizard advances or shows a failure dialog.
 */
package com.zenvetia.bcr.worldcard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zenvetia.bcr.worldcard.chinese.cn.lite.R;
import com.zenvetia.bcr.worldcard.utility.DateUtility;
import com.zenvetia.superstore.PPMarketOrder;
import com.zenvetia.superstore.SuperStoreUtility;

public class PPMarketActivity extends Activity{

	private static String TAG = "PPMarketActivity";
	/**
	 * The log helper writes only when this is true, so with false no debug output is produced.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog; they must stay distinct
	 * because the framework keeps one managed dialog per id.
	 */
	public static final int PP_Market_Product_Count = 1;
	public static final int PP_Market_Customer_Name_Empty = 2;
	public static final int PP_Market_Customer_Phone_Format_Error = 3;
	public static final int PP_Market_Business_Number_Format_Error = 4;
	public static final int PP_Market_Business_Title_Empty = 5;
	public static final int PP_Market_Family_Store_Number_Empty = 6;
	public static final int PP_Market_Is_Need_Business = 7;
	public static final int PP_Market_Send_Order_fail = 8;
	
	/**
	 * view animator, animating the step views
	 */
	private ViewAnimator viewAnimator;
	
	//Step 1 Views
	private View mStep1View;
	private Button mStep1NextBtn;
	private Button mProductCountBtn;
	private TextView mProductTotalPriceTextView;
	private EditText mCustomerName;
	private EditText mCustomerPhone;
	private EditText mBusinessNumberEditText;
	private EditText mBusinessNameEditText;
	private LinearLayout mBusinessNumberLayout;
	private LinearLayout mBusinessNameLayout;
	private Button mBusinessNumberBtn;
	private Button mNoteBtn;
	private EditText mNoteEditText;
	/**
	 * Choices for the product count dialog, filled once with the strings "1", "2" and "3"; the
	 * picked entry is parsed back to an int with Integer.valueOf.
	 */
	private CharSequence[] mItems;
	private CheckBox mTreatyCheckBox;
	/**
	 * Explanation popup, non-null only from the explanation tap until its confirm button dismisses
	 * it and clears this field.
	 */
	private PopupWindow mExplanationPw;
	
	//Step 2 Views
	private View mStep2View;
	private EditText mFamilyStoreNumberEditText;
	
	//Step 3 Views
	private View mStep3View;
	
	//Step 4 Views
	private View mStep4View;
		
	/**
	 * Single holder of every entered value across steps; it survives initUI calls so that rebuilt
	 * step views can be refilled from it.
	 */
	private PPMarketOrder.Builder mOrderBuilder;
	/**
	 * Built from the builder when step three is bound; step four reads it and OrderTask sends it.
	 */
	private PPMarketOrder mMarketOrder;
	
	private WebView mFamilyStoreWebView;
	/**
	 * Loading spinner for the step-two web page; created once and reused each time step two is
	 * bound.
	 */
	private ProgressDialog mLoadingPd;
	
	/**
	 * Index (0 to 3) of the step child currently shown; each showNext or showPrevious must be
	 * paired with an increment or decrement, or initUI binds the wrong step.
	 */
	private int mViewIndex = 0;
	
	/**
	 * Blocks a second OrderTask from starting while one is still in flight.
	 */
	private boolean mIsOrderSending = false;
	
	/**
	 * Kept so that onDestroy can cancel the running send and dismiss its progress dialog.
	 */
	private OrderTask mOrderTask;
	
	
	/**
	 * Inflates all four steps up front and adds them in order, so the animator's child index
	 * equals the step index that mViewIndex and initUI use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewAnimator = new ViewAnimator(this);
		mStep1View = View.inflate(this, R.layout.pp_market_step1_layout, null);
		mStep2View = View.inflate(this, R.layout.pp_market_step2_layout, null);
		mStep3View = View.inflate(this, R.layout.pp_market_step3_layout, null);
		mStep4View = View.inflate(this, R.layout.pp_market_step4_layout, null);
		TextView getPriceTextView = (TextView) mStep1View.findViewById(R.id.pp_market_product_unit_price);
		if(getPriceTextView != null){
			// The product price constant is substituted into the string resource's format
			// placeholder.
			String getText = String.format(getResources().getString(R.string.pp_market_product_unit_price),PPMarketOrder.PRICE);
			getPriceTextView.setText(getText);
		}
		TextView getTotalPriceTextView = (TextView) mStep1View.findViewById(R.id.ppmarket_product_total_price_textview);
		if(getTotalPriceTextView != null){
			String getText = String.format(getResources().getString(R.string.pp_market_unit_price),PPMarketOrder.PRICE);
			getTotalPriceTextView.setText(getText);
		}
		
		viewAnimator.addView(mStep1View);
		viewAnimator.addView(mStep2View);
		viewAnimator.addView(mStep3View);
		viewAnimator.addView(mStep4View);
		
		viewAnimator.setInAnimation(this, android.R.anim.slide_in_left);
		viewAnimator.setOutAnimation(this, android.R.anim.slide_out_right);
 		
		setContentView(viewAnimator);
		// Reset before initUI so the first binding is always step one.
		mViewIndex = 0;
		initUI();
	}
	
	/**
	 * Rebinds the current step on every resume; on first start step one is therefore bound twice,
	 * and while on step two the web page is reloaded each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initUI();
	}
	
	/**
	 * cancel(false) does not interrupt a send already in progress, but it stops onPostExecute from
	 * running, so the task's progress dialog is dismissed here instead of by the task.
	 */
	@Override
	protected void onDestroy() {
		if(mOrderTask != null){
			mOrderTask.cancel(false);
			if(mOrderTask.mPd != null && mOrderTask.mPd.isShowing()){
				mOrderTask.mPd.dismiss();
			}
			mOrderTask = null;
		}
		super.onDestroy();
		mViewIndex = 0;
	}

	/**
	 * An index outside 0 to 3 matches no case and binds nothing.
	 */
	private void initUI() {
		switch(mViewIndex){
			case 0:
				initStep1Views();
				break;
			case 1:
				initStep2Views();
				break;
			case 2:
				initStep3Views();
				break;
			case 3:
				initStep4Views();
				break;
		}
	}

	/**
	 * Binds step one; the builder and count items are created only on the first call, while
	 * listeners are reattached on every call. A field's text is restored only when the builder
	 * holds a non-empty value, so empty builder values leave the EditText as it is.
	 */
	private void initStep1Views() {
		if(mOrderBuilder == null){
			mOrderBuilder = new PPMarketOrder.Builder();
		}
		if(mItems == null){
			mItems = new CharSequence[3];
			for(int i = 0 ;i < mItems.length ;i++){
				mItems[i] = String.valueOf(i + 1);
			}
		}
		// Title banner height is one sixth of the screen width; for example, 720 px wide gives 120
		// px tall. All four steps use the same rule.
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ImageView titleBg = (ImageView) mStep1View.findViewById(R.id.pp_market_title_bg);
		titleBg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth / 6));
		
		Button step1CancelBtn = (Button) mStep1View.findViewById(R.id.ppmarket_step1_cancel);
		mStep1NextBtn = (Button) mStep1View.findViewById(R.id.ppmarket_step1_next);
		step1CancelBtn.setOnClickListener(mBtnListener);
		mStep1NextBtn.setOnClickListener(mBtnListener);
		
		mProductCountBtn = (Button) mStep1View.findViewById(R.id.ppmarket_product_count_button);
		// saveOrder later reads the count back from this button's text, so the label must always
		// hold a plain integer.
		mProductCountBtn.setText(String.valueOf(mOrderBuilder.getProductCount()));
		mProductCountBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				showDialog(PP_Market_Product_Count);
			}
		});
		
		mProductTotalPriceTextView = (TextView) mStep1View.findViewById(R.id.ppmarket_product_total_price_textview);
		
		mCustomerName = (EditText) mStep1View.findViewById(R.id.ppmarket_customer_name_editText);
		
		if(mOrderBuilder.getCustomerName() != null && mOrderBuilder.getCustomerName().length() > 0){
			mCustomerName.setText(mOrderBuilder.getCustomerName());
		}
		
		mCustomerPhone = (EditText) mStep1View.findViewById(R.id.ppmarket_customer_phone_editText);
		
		if(mOrderBuilder.getCustomerPhone() != null && mOrderBuilder.getCustomerPhone().length() > 0){
			mCustomerPhone.setText(mOrderBuilder.getCustomerPhone());
		}
		
		mBusinessNumberEditText = (EditText) mStep1View.findViewById(R.id.ppmarket_business_number_editText);
		mBusinessNameEditText = (EditText) mStep1View.findViewById(R.id.ppmarket_business_name_editText);
		
		mBusinessNumberLayout = (LinearLayout) mStep1View.findViewById(R.id.ppmarket_business_number_layout);
		if(mOrderBuilder.getBusinessNumber() != null && mOrderBuilder.getBusinessNumber().length() > 0){
			mBusinessNumberEditText.setText(mOrderBuilder.getBusinessNumber());
		}
		
		mBusinessNameLayout = (LinearLayout) mStep1View.findViewById(R.id.ppmarket_business_name_layout);
		if(mOrderBuilder.getBusinessTitle() != null && mOrderBuilder.getBusinessTitle().length() > 0){
			mBusinessNameEditText.setText(mOrderBuilder.getBusinessTitle());
		}
		
		mBusinessNumberBtn = (Button) mStep1View.findViewById(R.id.ppmarket_business_number_button);
		mBusinessNumberBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View aView) {
				showDialog(PP_Market_Is_Need_Business);
			}
		});
		
		// Must run after the two layouts and the button are looked up, because it changes their
		// visibility and label.
		updateBusinessNumberLayout();
		
		mNoteBtn = (Button) mStep1View.findViewById(R.id.ppmarket_insert_note_button);
		// The note field stays hidden until this button is tapped, and the button then hides
		// itself; mNoteEditText is assigned below, before any click can happen.
		mNoteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				mNoteBtn.setVisibility(View.GONE);
				mNoteEditText.setVisibility(View.VISIBLE);
			}
		});
		mNoteEditText = (EditText) mStep1View.findViewById(R.id.ppmarket_note_editText);
		
		// A saved note reopens the field directly; otherwise the button is shown again.
		if(mOrderBuilder.getNote() != null && mOrderBuilder.getNote().length() > 0){
			mNoteBtn.setVisibility(View.GONE);
			mNoteEditText.setVisibility(View.VISIBLE);
			mNoteEditText.setText(mOrderBuilder.getNote());
		}else{
			mNoteBtn.setVisibility(View.VISIBLE);
			mNoteEditText.setVisibility(View.GONE);
		}
		
		Button explanationBtn = (Button)mStep1View.findViewById(R.id.ppmarket_explanation_button);
		explanationBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				String data = getString(R.string.pp_market_explanation_content);
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View expView = inflater.inflate(R.layout.pp_market_expanation_layout, null);
				
				TextView contentTextView = (TextView)expView.findViewById(R.id.pp_market_explanation_content_textview);
				contentTextView.setText(data);
				Button confirmBtn = (Button)expView.findViewById(R.id.pp_market_explanation_button);
				confirmBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View aView) {
						if(mExplanationPw.isShowing()){
							mExplanationPw.dismiss();
						}
						mExplanationPw = null;
					}
				});
				// Popup is 50 px smaller than the step view in each dimension and placed at (25,
				// 50); a 720x1200 view gives a 670x1150 popup with 25 px margins left and right.
				mExplanationPw = new PopupWindow(expView, mStep1View.getWidth() - 50, mStep1View.getHeight() - 50);
				mExplanationPw.showAtLocation(mStep1View, Gravity.TOP | Gravity.LEFT, 25, 50);
			}
		});
		
		// Looked up through the activity rather than mStep1View; this works because step one is
		// part of the content view.
		mTreatyCheckBox = (CheckBox) findViewById(R.id.ppmarket_treaty_checkbox);
		mTreatyCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				mStep1NextBtn.setEnabled(checked);
				if(!checked){
					mStep1NextBtn.setTextColor(getResources().getColor(R.color.pp_market_button_text_disable_color));
				}else{
					mStep1NextBtn.setTextColor(getResources().getColor(R.color.pp_market_button_text_color));
				}
			}
		});
		
		// Next starts disabled until the agreement box is checked; its text colour changes only
		// when the box is toggled.
		mStep1NextBtn.setEnabled(mTreatyCheckBox.isChecked());
		
	}
	
	/**
	 * Binds step two: the store-number field plus a web page the user can search for the number to
	 * type in.
	 */
	private void initStep2Views() { 	
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ImageView titleBg = (ImageView) mStep2View.findViewById(R.id.pp_market_title_bg);
		titleBg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth / 6));
		
		Button step2CancelBtn = (Button) mStep2View.findViewById(R.id.ppmarket_step2_cancel);
		Button step2NextBtn = (Button) mStep2View.findViewById(R.id.ppmarket_step2_next);
		step2CancelBtn.setOnClickListener(mBtnListener);
		step2NextBtn.setOnClickListener(mBtnListener);
		
		// The two format arguments wrap part of the title in bold dark-red HTML tags, which
		// Html.fromHtml renders as styled text.
		String familyStoreTitleString = String.format(getString(R.string.pp_market_family_store_title),"<b><font color='#7E0000'>","</font></b>");
		log("familyStoreTitleString = " + familyStoreTitleString);
		TextView familyStoreNumberTitle = (TextView) mStep2View.findViewById(R.id.ppmarket_family_store_number_title);
		familyStoreNumberTitle.setText(Html.fromHtml(familyStoreTitleString));
				
		mFamilyStoreNumberEditText = (EditText) mStep2View.findViewById(R.id.ppmarket_family_store_number_editText);
		mFamilyStoreWebView = (WebView) mStep2View.findViewById(R.id.ppmarket_family_store_number_webView);
		
		if(mLoadingPd == null){
			mLoadingPd = new ProgressDialog(this);
		}
		
		mLoadingPd.setMessage(getString(R.string.pp_common_loading));
		mLoadingPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		WebSettings websettings = mFamilyStoreWebView.getSettings();
		websettings.setLoadWithOverviewMode(true);
		websettings.setUseWideViewPort(true);
		// The search page relies on the settings here: scripts on, and a wide viewport scaled to
		// fit the screen.
		websettings.setJavaScriptEnabled(true);
		
		// The spinner is shown when a page starts and dismissed when it finishes; the isShowing
		// checks avoid repeated show or dismiss calls when one load fires several start or finish
		// events.
		mFamilyStoreWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(!mLoadingPd.isShowing()){
					mLoadingPd.show();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(mLoadingPd.isShowing()){
					mLoadingPd.dismiss();
				}
			}
		});
		mFamilyStoreWebView.loadUrl("http://www.family.com.tw/mobile/wtb/shop_search.aspx ");
				
	}
	
	/**
	 * Creates the order from the builder each time step three is bound, so edits made after Modify
	 * appear in the summary. The business number, business title and note rows are hidden when
	 * their values are empty strings.
	 */
	private void initStep3Views() { 
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ImageView titleBg = (ImageView) mStep3View.findViewById(R.id.pp_market_title_bg);
		titleBg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth / 6));
		
		Button step3ModifyBtn = (Button) mStep3View.findViewById(R.id.ppmarket_step3_modify);
		Button step3NextBtn = (Button) mStep3View.findViewById(R.id.ppmarket_step3_next);
		step3ModifyBtn.setOnClickListener(mBtnListener);
		step3NextBtn.setOnClickListener(mBtnListener);
		
		TextView productName = (TextView) mStep3View.findViewById(R.id.ppmarket_order_product_name);
		TextView productCount = (TextView) mStep3View.findViewById(R.id.ppmarket_order_product_count);
		TextView totalPrice = (TextView) mStep3View.findViewById(R.id.ppmarket_order_total_price);
		TextView customerName = (TextView) mStep3View.findViewById(R.id.ppmarket_order_customer_name);
		TextView customerPhone = (TextView) mStep3View.findViewById(R.id.ppmarket_order_customer_phone);
		TextView businessNumber = (TextView) mStep3View.findViewById(R.id.ppmarket_order_business_number);
		TextView businessName = (TextView) mStep3View.findViewById(R.id.ppmarket_order_business_title);
		TextView familyStoreNumber = (TextView) mStep3View.findViewById(R.id.ppmarket_order_family_store_number);
		TextView note = (TextView) mStep3View.findViewById(R.id.ppmarket_order_note);
		
		mMarketOrder = mOrderBuilder.create();
		productName.setText(mMarketOrder.getProductName());
		productCount.setText(String.valueOf(mMarketOrder.getProductCount()));
		totalPrice.setText(String.valueOf(mMarketOrder.getProductTotalPrice()));
		customerName.setText(mMarketOrder.getCustomerName());
		customerPhone.setText(mMarketOrder.getCustomerPhone());
		familyStoreNumber.setText(mMarketOrder.getFamilyStoreNumber());
		businessNumber.setText(mMarketOrder.getBusinessNumber());
		businessName.setText(mMarketOrder.getBusinessTitle());
		note.setText(mMarketOrder.getNote());
		
		if(mMarketOrder.getBusinessNumber().length() == 0){
			mStep3View.findViewById(R.id.ppmarket_order_business_number_layout).setVisibility(View.GONE);
		}else{
			mStep3View.findViewById(R.id.ppmarket_order_business_number_layout).setVisibility(View.VISIBLE);
		}
		
		if(mMarketOrder.getBusinessTitle().length() == 0){
			mStep3View.findViewById(R.id.ppmarket_order_business_title_layout).setVisibility(View.GONE);
		}else{
			mStep3View.findViewById(R.id.ppmarket_order_business_title_layout).setVisibility(View.VISIBLE);
		}
		
		if(mMarketOrder.getNote().length() == 0){
			mStep3View.findViewById(R.id.ppmarket_order_note_layout).setVisibility(View.GONE);
		}else{
			mStep3View.findViewById(R.id.ppmarket_order_note_layout).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Reads mMarketOrder from step three; this step is reached only after OrderTask reports a
	 * successful send.
	 */
	private void initStep4Views() { 
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		ImageView titleBg = (ImageView) mStep4View.findViewById(R.id.pp_market_title_bg);
		titleBg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth / 6));
		
		TextView response = (TextView) mStep4View.findViewById(R.id.pp_finish_message_textview);
		// The count and total price fill the two placeholders of the finish message.
		response.setText(String.format(getString(R.string.pp_finish_message_1), mMarketOrder.getProductCount(),mMarketOrder.getProductTotalPrice()));
		
		Button step4FinishBtn = (Button) mStep4View.findViewById(R.id.ppmarket_step4_finish);
		step4FinishBtn.setOnClickListener(mBtnListener);
	}
	
	/**
	 * Shows or hides both business layouts together and switches the button label to match the
	 * current choice.
	 */
	private void updateBusinessNumberLayout(){
		if(mOrderBuilder.getIsNeedBusinessNumber()){
			mBusinessNumberLayout.setVisibility(View.VISIBLE);
			mBusinessNameLayout.setVisibility(View.VISIBLE);
			mBusinessNumberBtn.setText(R.string.pp_market_business_number);
		}else{
			mBusinessNumberLayout.setVisibility(View.GONE);
			mBusinessNameLayout.setVisibility(View.GONE);
			mBusinessNumberBtn.setText(R.string.pp_market_no_business_number);
		}
	}
	
	/**
	 * Copies every step-one field into the builder, including device info; the count comes from
	 * the button text, which only the count dialog or the builder sets.
	 */
	private void saveOrder(){
		mOrderBuilder.setProductName(getString(R.string.app_name));
		mOrderBuilder.setProductCount(Integer.valueOf(mProductCountBtn.getText().toString()));
		mOrderBuilder.setCustomerName(mCustomerName.getText().toString());
		mOrderBuilder.setCustomerPhone(mCustomerPhone.getText().toString());
		mOrderBuilder.setBusinessNumber(mBusinessNumberEditText.getText().toString());
		mOrderBuilder.setBusinessName(mBusinessNameEditText.getText().toString());
		mOrderBuilder.setNote(mNoteEditText.getText().toString());
		mOrderBuilder.setInfo(getADParameter());
	}
	
	
	/**
	 * Builds the device and app info string:
	 * HWV, OSType, OSV, SWV, Product
	 */
	private String getADParameter(){
		// Builds key=value pairs for model, OS type, OS version, app version and package name. The
		// app version is versionName, a dot, then the build time from DateUtility.
		String osType = "Android";
		String osVersion = Build.VERSION.RELEASE;
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appVersion = pInfo.versionName + "." + DateUtility.getBuildTime(this);
		String appName = getPackageName();
		
		// In source each separator is a Java literal that yields two backslash characters followed
		// by n, not a real line break.
		String getParameter = "HWV=" + Build.MODEL + "\\\\n";
		getParameter += "OSType=" + osType + "\\\\n";
		getParameter += "OSV=" + osVersion + "\\\\n";
		getParameter += "SWV=" + appVersion + "\\\\n";
		getParameter += "Product=" + appName;
		return getParameter;
	}
	
	/**
	 * Step two contributes only this one value to the builder.
	 */
	private void saveFamilyStoreNumber(){
		mOrderBuilder.setFamilyStoreNumber(mFamilyStoreNumberEditText.getText().toString());
	}
	
	/**
	 * showDialog calls this once per id and then reshows the cached dialog, so the listeners here
	 * read the current fields rather than values captured at creation.
	 */
	@Override
	protected Dialog onCreateDialog(int aDialogID) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(aDialogID){
			case PP_Market_Product_Count:
				{
					builder.setItems(mItems, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// which is the index into mItems; for example, which 1 gives "2", so
							// the count is 2 and the total is 2 times the unit price followed by a
							// fixed unit suffix.
							int count = Integer.valueOf(mItems[which].toString());
							mProductCountBtn.setText(String.valueOf(count));
							mOrderBuilder.setProductCount(count);
							mProductTotalPriceTextView.setText(mOrderBuilder.getProductCount() * mOrderBuilder.getProductUnitPrice() + "元");
						}
					});
					dialog = builder.create();
				}
				break;
			case PP_Market_Customer_Name_Empty:
				builder.setTitle(R.string.pp_common_warning)
					   .setMessage(R.string.pp_market_customer_name_warning)
					   .setPositiveButton(R.string.pp_common_ok, null);
				 dialog = builder.create();
				 break;
			case PP_Market_Customer_Phone_Format_Error:
				builder.setTitle(R.string.pp_common_warning)
				       .setMessage(R.string.pp_market_customer_phone_warning)
				       .setPositiveButton(R.string.pp_common_ok, null);
				 dialog = builder.create();
				 break;
			case PP_Market_Business_Number_Format_Error:
				builder.setTitle(R.string.pp_common_warning)
				       .setMessage(R.string.pp_market_business_number_warning)
				       .setPositiveButton(R.string.pp_common_ok, null);
				 dialog = builder.create();
			break;
			case PP_Market_Business_Title_Empty:
				builder.setTitle(R.string.pp_common_warning)
				       .setMessage(R.string.pp_market_business_name_warning)
				       .setPositiveButton(R.string.pp_common_ok, null);
				 dialog = builder.create();
			break;
			case PP_Market_Family_Store_Number_Empty:
				builder.setTitle(R.string.pp_common_warning)
				       .setMessage(R.string.pp_market_family_store_number_warning)
				       .setPositiveButton(R.string.pp_common_ok, null);
				 dialog = builder.create();
			break;
			case PP_Market_Is_Need_Business:
				{
					// Entry 0 means a business number is needed and entry 1 means none, so only
					// which 0 sets the flag true.
					CharSequence[] item = {getString(R.string.pp_market_business_number),getString(R.string.pp_market_no_business_number)};
					builder.setItems(item, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
						mOrderBuilder.setIsNeedBusinessNumber(which == 0?true:false);
						updateBusinessNumberLayout();
						}
					});
					dialog = builder.create();
				}
			break;
			case PP_Market_Send_Order_fail:
				builder.setTitle(R.string.pp_common_warning)
				       .setMessage(R.string.pp_order_send_fail)
				       .setPositiveButton(R.string.pp_common_ok, null);
				 dialog = builder.create();
			break;
			default:
				// Unknown ids go to the superclass implementation.
				dialog = super.onCreateDialog(aDialogID);
				break;
		}
		
		return dialog;
	}
	
	/**
	 * Shared by the cancel, next, modify and finish buttons of every step, and dispatched by view
	 * id.
	 */
	private OnClickListener mBtnListener = new OnClickListener() {
		
		@Override
		public void onClick(View aView) {
			int id = aView.getId();
			if(id == R.id.ppmarket_step3_modify){
				// Steps back one child at a time until step one, keeping mViewIndex in step with
				// the animator; from step three this means two showPrevious calls.
				while(mViewIndex > 0){
					viewAnimator.showPrevious();
					mViewIndex--;
				}
				initUI();
			}else if(id == R.id.ppmarket_step1_cancel ||
					 id == R.id.ppmarket_step2_cancel ||
					 id == R.id.ppmarket_step4_finish){
				finish();
			}else if(id == R.id.ppmarket_step1_next){
				// saveOrder runs first so that the checks read builder values. The name must be
				// non-empty, the phone at least 10 characters, and, only when needed, the business
				// number at least 8; the first failure shows its dialog and stays on step one. A
				// 9-character phone such as "091234567" is rejected.
				saveOrder();
				if(mOrderBuilder.getCustomerName() == null || mOrderBuilder.getCustomerName().length() == 0){
					showDialog(PP_Market_Customer_Name_Empty);
				}else if(mOrderBuilder.getCustomerPhone() == null || mOrderBuilder.getCustomerPhone().length() < 10){
					showDialog(PP_Market_Customer_Phone_Format_Error);
				}else if(mOrderBuilder.getIsNeedBusinessNumber() && 
						 (mOrderBuilder.getBusinessNumber() == null || mOrderBuilder.getBusinessNumber().length() < 8)){
					showDialog(PP_Market_Business_Number_Format_Error);
				}else{
					viewAnimator.showNext();
					mViewIndex++;
					initUI();
				}
			}else if(id == R.id.ppmarket_step2_next){
				saveFamilyStoreNumber();
				// The store number must be non-empty to advance to the summary.
				if(mOrderBuilder.getFamilyStoreNumber() == null || mOrderBuilder.getFamilyStoreNumber().length() == 0){
					showDialog(PP_Market_Family_Store_Number_Empty);
				}else{
					viewAnimator.showNext();
					mViewIndex++;
					initUI();
				}
			}else if(id == R.id.ppmarket_step3_next){
				// Sends the snapshot built for step three only when no send is already running.
				if(!mIsOrderSending){
					mOrderTask = new OrderTask(mMarketOrder);
					mOrderTask.execute();
				}
			}
		}
	};
	
	/**
	 * onPreExecute sets the sending flag and shows a progress dialog on the UI thread.
	 * doInBackground encodes and sends the order off the UI thread. onPostExecute dismisses the
	 * dialog, then either advances from step three to step four or shows the failure dialog.
	 */
	private class OrderTask extends AsyncTask<Void, Void, Boolean>{
		
		private PPMarketOrder mOrder;
		private ProgressDialog mPd;

		public OrderTask(PPMarketOrder aOrder){
			mOrder = aOrder;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts, so a quick second tap on Next is ignored.
			mIsOrderSending = true;
			mPd = new ProgressDialog(PPMarketActivity.this);
			mPd.setTitle(R.string.pp_common_confirm_order);
			mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPd.setMessage(getString(R.string.pp_common_waiting));
			if(!mPd.isShowing()){
				mPd.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if(mPd.isShowing()){
				mPd.dismiss();
			}
			// On success the index moves from 2 to 3, so initUI binds the finish step.
			if(aBoolean){
				viewAnimator.showNext();
				mViewIndex++;
				initUI();
			}else{
				showDialog(PP_Market_Send_Order_fail);
			}
			// Cleared after either outcome, so the user can tap Next again to retry after a
			// failure.
			mIsOrderSending = false;
		}
		
		@Override
		protected Boolean doInBackground(Void... aVoids) {
			// The order is first turned into bytes by SuperStoreUtility, then sent with its
			// send-data command; the returned boolean becomes the task result.
			byte[] encodeData = SuperStoreUtility.getEncodeData(mOrder);
			boolean result = SuperStoreUtility.executeCommand(SuperStoreUtility.Command_Send_Data, encodeData);
			log("result = " + result);
			return result;
		}
		
	}
	
	
	/**
	 * Writes to logcat under TAG only when DEBUG is true.
	 */
	private void log(String aMessage){
		if(DEBUG){
			Log.d(TAG, aMessage);
		}
	}
}
