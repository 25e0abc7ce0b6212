/*
 * Event holding a Goods reference exactly as given, so the sender and receivers share the same
 * object.
 */
package com.melvozo.miaosi.eventbean;

import com.melvozo.miaosi.bean.Goods;

/**
 * 把详情页取到的作品交给详情内容页
 */
public class DetailToDetailContent {
	private Goods goods;

	public DetailToDetailContent(Goods goods) {
		this.goods = goods;
	}

	public Goods getGoods() {
		return goods;
	}
}
