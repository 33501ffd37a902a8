package com.briredor.model.coupons;

import com.briredor.api.https.util.BrireDorResultListener;
import com.briredor.api.webmodels.CouponsCollection;
import com.briredor.api.webmodels.BrireDorWebApiAccessor;
import com.briredor.api.webmodels.BrireDorWebException;
import com.briredor.model.BaseClient;

public final class CouponClient extends BaseClient {
	
	public void loadSignUpCoupons(BrireDorResultListener<CouponsCollection> theListener) {
		try {
			// A BrireDorWebException is only printed. The caller gets no return value or rethrow
			// that signals it.
			BrireDorWebApiAccessor.getSampleCoupons(theListener);
		} catch (BrireDorWebException e) {
			e.printStackTrace();
		}
	}
	
}
