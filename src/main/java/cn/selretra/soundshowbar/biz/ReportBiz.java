/*
 * Business-logic class for reports that only passes the context to BaseBiz and adds no behaviour
 * of its own.
 */
package cn.selretra.soundshowbar.biz;

import android.content.Context;

public class ReportBiz extends BaseBiz {

	public ReportBiz(Context mContext) {
		super(mContext);
	}

}
