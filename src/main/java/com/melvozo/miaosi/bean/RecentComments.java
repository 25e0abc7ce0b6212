package com.melvozo.miaosi.bean;

/**
 * Goods 里最近的评论；界面不读它的内容
 */
public class RecentComments {
}
