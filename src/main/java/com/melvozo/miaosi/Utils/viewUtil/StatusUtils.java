/*
 * Maps an integer order status code to its display text.
 */
package com.melvozo.miaosi.Utils.viewUtil;

public class StatusUtils {

	
	/**
	 * Codes -1 through 9 each have a label; any other value falls through the switch, so null is
	 * returned.
	 */
	public static String getOrderStatus(int orderStatus){
		String satausDescrib = null;
		switch (orderStatus) {
		case -1:
			satausDescrib="未知";
			break;
		case 0:
			satausDescrib="待付款";
			break;
		case 1:
			satausDescrib="待发货";
			break;
		case 2:
			satausDescrib="待确认收货";
			break;
		case 3:
			satausDescrib="订单完成";
			break;
		case 4:
			satausDescrib="退款申请";
			break;
		case 5:
			satausDescrib="退款中";
			break;
		case 6:
			satausDescrib="退货申请";
			break;
		case 7:
			satausDescrib="退货中";
			break;
		case 8:
			satausDescrib="仲裁中";
			break;
		case 9:
			satausDescrib="订单关闭";
			break;
		}
		return satausDescrib;
	}
}
