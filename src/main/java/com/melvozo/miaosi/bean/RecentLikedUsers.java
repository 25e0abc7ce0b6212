package com.melvozo.miaosi.bean;

/**
 * Goods 里最近收藏的用户；界面不读它的内容
 */
public class RecentLikedUsers {
}
