// Stand-in for the Amazon in-app purchasing SDK's SubscriptionPeriod: when a subscription started
// and, once it has ended, when it ended (null while it runs).
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {

	private final Date mStartDate;
	private final Date mEndDate;

	public SubscriptionPeriod(Date startDate, Date endDate) {
		mStartDate = startDate;
		mEndDate = endDate;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public Date getEndDate() {
		return mEndDate;
	}
}
