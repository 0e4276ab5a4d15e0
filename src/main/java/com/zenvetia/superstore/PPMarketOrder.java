/*
 * Holds one order for a single product: quantity, unit and total price, customer contact, an
 * optional business number with title, a store number, a note and a free info string. Orders are
 * built only through the nested Builder, whose setters collect values and whose create() copies
 * them into a new order and computes the total. The order itself exposes getters only, so its
 * values stay fixed after create(). SuperStoreUtility.getEncodeData reads these getters to form
 * the request sent to the server.
 */
package com.zenvetia.superstore;

// 刊登訂單類別
public class PPMarketOrder {

	// 產品資訊
    private String mProductName;
    private int mProductCount;
    private int mProductUnitPrice;
    /**
     * Not set directly; create() derives it as unit price times count, so it matches the other two
     * fields as they were at the moment of creation.
     */
    private int mProductTotalPrice;

    // 客戶資訊
    private String mCustomerName;
    private String mCustomerPhone;
    private boolean mIsNeedBusinessNumber;
    
    // 統一編號資訊
    private String mBusinessNumber;
    private String mBusinessTitle;
    
	// 全家店號
    private String mFamilyStoreNumber;

    // 備註資訊
    private String mNote;
    
    private String mInfo;

	// 產品單價
    public static int PRICE = 1590;

    // 私有化建構子
    private PPMarketOrder() {
    }

    public String getProductName() {
        return mProductName;
    }

    public int getProductCount() {
        return mProductCount;
    }

    public int getProductUnitPrice() {
        return mProductUnitPrice;
    }

	// 產品總金額
    public int getProductTotalPrice() {
        return mProductTotalPrice;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    // 是否需要統一編號
    public boolean getIsNeedBusinessNumber() {
        return mIsNeedBusinessNumber;
    }

    public String getBusinessNumber() {
        return mBusinessNumber;
    }

    public String getBusinessTitle() {
        return mBusinessTitle;
    }
    
    public String getFamilyStoreNumber() {
    	return mFamilyStoreNumber;
    }
    
    public String getNote() {
        return mNote;
    }
    
    public String getInfo() {
    	return mInfo;
    }

	// 建立刊登訂單之產生器
    public static class Builder {

        /**
         * Left null unless setProductName is called; every other string field defaults to an empty
         * string, the count to 1 and the unit price to PRICE.
         */
        private String mProductName;
        private int mProductCount = 1;
        private int mProductUnitPrice = PRICE;

        private String mCustomerName = "";
        private String mCustomerPhone = "";
        private boolean mIsNeedBusinessNumber;

        private String mBusinessNumber = "";
        private String mBusinessTitle = "";
        
        private String mNote = "";
        
        private String mFamilyStoreNumber = "";
        
        private String mInfo = "";

        /**
         * Can be called repeatedly; each call copies the current builder values into a fresh
         * order, so later setter calls do not alter orders already created. The total is unit
         * price times count in int arithmetic, e.g. 3 items at the default 1590 give 4770; a
         * product above Integer.MAX_VALUE wraps around.
         */
        public PPMarketOrder create() {
            PPMarketOrder order = new PPMarketOrder();
            order.mProductName = mProductName;
            order.mProductCount = mProductCount;
            order.mProductUnitPrice = mProductUnitPrice;
            order.mProductTotalPrice = mProductUnitPrice * mProductCount;
            order.mCustomerName = mCustomerName;
            order.mCustomerPhone = mCustomerPhone;
            order.mIsNeedBusinessNumber = mIsNeedBusinessNumber;
            order.mBusinessNumber = mBusinessNumber;
            order.mBusinessTitle = mBusinessTitle;
            order.mNote = mNote;
            order.mFamilyStoreNumber = mFamilyStoreNumber;
            order.mInfo = mInfo;
            
            return order;
        }

        public void setProductName(String aProductName) {
            mProductName = aProductName;
        }

        public void setProductCount(int aProductCount) {
            mProductCount = aProductCount;
        }

        /**
         * Overrides the PRICE default; the total is recomputed only when create() runs.
         */
        public void setProductUnitPrice(int aProductUnitPrice) {
            mProductUnitPrice = aProductUnitPrice;
        }

        public void setCustomerName(String aCustomerName) {
            mCustomerName = aCustomerName;
        }

        public void setCustomerPhone(String aCustomerPhone) {
            mCustomerPhone = aCustomerPhone;
        }

        /**
         * Only records the flag; the business number and title are kept independently and are not
         * cleared when this is false.
         */
        public void setIsNeedBusinessNumber(boolean aIsNeedBusinessNumber) {
            mIsNeedBusinessNumber = aIsNeedBusinessNumber;
        }

        public void setBusinessNumber(String aBusinessNumber) {
            mBusinessNumber = aBusinessNumber;
        }

        /**
         * Stores into the business title field, which the built order returns through
         * getBusinessTitle().
         */
        public void setBusinessName(String aBusinessName) {
            mBusinessTitle = aBusinessName;
        }

        public void setNote(String aNote) {
            mNote = aNote;
        }
        
        public void setFamilyStoreNumber(String aFamilyStoreNumber) {
        	mFamilyStoreNumber = aFamilyStoreNumber;
        }
        
        public void setInfo(String aInfo) {
        	mInfo = aInfo;
        }

        /**
         * These getters return the values collected so far, letting a caller read back its input
         * before create(); the Builder has no getter for the info string.
         */
        public String getProductName() {
        	return mProductName;
        }
        
        public int getProductUnitPrice() {
        	return mProductUnitPrice;
        }
        
        public int getProductCount() {
        	return mProductCount;
        }
        
        public String getCustomerName() {
        	return mCustomerName;
        }
        
        public String getCustomerPhone() {
        	return mCustomerPhone;
        }
        
        public boolean getIsNeedBusinessNumber() {
        	return mIsNeedBusinessNumber;
        }
        
        public String getBusinessNumber() {
        	return mBusinessNumber;
        }
        
        public String getBusinessTitle() {
        	return mBusinessTitle;
        }
        
        public String getNote() {
        	return mNote;
        }
        
        public String getFamilyStoreNumber() {
        	return mFamilyStoreNumber;
        }
    }
}
