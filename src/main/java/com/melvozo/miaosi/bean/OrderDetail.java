/*
 * Read-only view of one order as sent by the server: the item, amounts, seller, delivery address,
 * shipment, and any refund or return request. The error field comes from BaseEntity.
 */
package com.melvozo.miaosi.bean;

import java.util.List;

/**
 * 订单详情。时间为秒数，没有申请退款 / 退货时对应的时间为 0。
 */
public class OrderDetail extends BaseEntity {
	private String orderId;
	private String orderNum;
	/**
	 * Status code as received. Its values are not interpreted in this class.
	 */
	private int status;
	private String title;
	private int itemId;
	private String itemImg;
	/**
	 * Prices and totals stay doubles as received, and nothing here rounds or sums them.
	 */
	private double itemPrice;
	private int itemNum;
	private double postage;
	private double totalAmount;
	private int sellerUid;
	private String sellerNickName;
	private String addressName;
	private String addressMobile;
	private String addressProvince;
	private String addressCity;
	private String addressArea;
	private String addressDetail;
	private String shipmentCompany;
	private String shipmentTrackingNo;
	/**
	 * ctime, refundApplyTime and returnApplyTime are in seconds, so multiply by 1000 before
	 * building a java.util.Date.
	 */
	private long ctime;
	private long refundApplyTime;
	private String refundReason;
	private long returnApplyTime;
	private String returnReason;
	/**
	 * Photos attached to a return request. Each entry wraps one image string.
	 */
	private List<ReturnImage> returnImages;

	/**
	 * 退货时上传的一张图片
	 */
	public static class ReturnImage {
		private String image;

		public String getImage() {
			return image;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getItemId() {
		return itemId;
	}

	public String getItemImg() {
		return itemImg;
	}

	public double getItemPrice() {
		return itemPrice;
	}

	public int getItemNum() {
		return itemNum;
	}

	public double getPostage() {
		return postage;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public int getSellerUid() {
		return sellerUid;
	}

	public String getSellerNickName() {
		return sellerNickName;
	}

	public String getAddressName() {
		return addressName;
	}

	public String getAdderssMobile() {
		return addressMobile;
	}

	public String getAddressProvince() {
		return addressProvince;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public String getAddressArea() {
		return addressArea;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getShipmentCompany() {
		return shipmentCompany;
	}

	public String getShipmentTrackingNo() {
		return shipmentTrackingNo;
	}

	public long getCtime() {
		return ctime;
	}

	public long getRefundApplyTime() {
		return refundApplyTime;
	}

	public String getRefundReason() {
		return refundReason;
	}

	public long getReturnApplyTime() {
		return returnApplyTime;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public List<ReturnImage> getReturnImages() {
		return returnImages;
	}
}
