/*
 * Central list of backend endpoint URLs, plus a few fixed strings used for payment, image sizing
 * and local storage. Each endpoint is HOST followed by a path, so every request helper reads its
 * target from here. Changing HOST moves all of them at once.
 */
package com.melvozo.miaosi.Utils;

import android.os.Environment;

/**
 * Addresses of the backend and a few fixed values. Every URL is built on HOST, which the
 * system property "miaosi.host" can point at another server.
 */
public class AppConstant {

	/**
	 * Read once, when the class is first loaded, so setting the property later has no effect. The
	 * default ends with "/", which is why every path below is appended without a leading slash.
	 */
	public static final String HOST = System.getProperty("miaosi.host",
			"http://127.0.0.1:8089/");

	/* 账号 */
	public static final String REGISTER_CODE = HOST + "user/register/code";
	/**
	 * Account endpoints. LoginActivity posts LOGIN a JSON body holding mobile and password.
	 */
	public static final String REGISTER = HOST + "user/register";
	public static final String LOGIN = HOST + "user/login";
	public static final String BindPhone = HOST + "user/bindPhone";
	public static final String UPDATE = HOST + "user/update";
	public static final String UserBriefInfo = HOST + "user/brief";

	/* 设计师与分类 */
	public static final String GET_StarDesigner_List = HOST + "designer/star";
	public static final String GET_Designer_List = HOST + "designer/list";
	public static final String UsedCatalogList = HOST + "catalog/used";

	/* 作品 */
	public static final String ALL_WORKS = HOST + "item/all";
	/**
	 * Work listing and detail endpoints, each a separate path under item/. The like, unlike and
	 * liked endpoints sit beside them.
	 */
	public static final String GET_WORKS = HOST + "item/byDesigner";
	public static final String LISTBYCATALOG = HOST + "item/byCatalog";
	public static final String DETAIL = HOST + "item/detail";
	public static final String LIKE = HOST + "item/like";
	public static final String CANCEL_LIKE = HOST + "item/unlike";
	public static final String COLLENT = HOST + "item/liked";

	/* 评论 */
	public static final String GET_COMMENTS = HOST + "comment/list";
	public static final String COMMENT = HOST + "comment/add";

	/* 收货地址 */
	public static final String RECEIVEADDRESS = HOST + "address/list";
	/**
	 * Address endpoints for list, add, update and delete, each under address/.
	 */
	public static final String RECEIVEADDRESS_ADD = HOST + "address/add";
	public static final String RECEIVEADDRESS_UPDATE = HOST + "address/update";
	public static final String RECEIVEADDRESS_DEL = HOST + "address/delete";

	/* 订单 */
	public static final String ADD_ORDER = HOST + "order/add";
	/**
	 * Order endpoints covering the whole life of an order: creation, payment link, listing,
	 * detail, cancellation, receipt confirmation, and refund and return requests.
	 */
	public static final String PAYURL_ORDER = HOST + "order/payUrl";
	public static final String LIST_ORDER = HOST + "order/list";
	public static final String DETAIL_ORDER = HOST + "order/detail";
	public static final String CANCEL_ORDER = HOST + "order/cancel";
	public static final String CONFIRMRECEIVED_ORDER = HOST + "order/confirmReceived";
	public static final String REFUNDAPPLY_ORDER = HOST + "order/refundApply";
	public static final String RETURNGOODS_ORDER = HOST + "order/returnApply";

	/* 定制需求 */
	public static final String ADD_Demand = HOST + "demand/add";
	/**
	 * Demand endpoints: adding a custom request and listing existing ones.
	 */
	public static final String LIST_NEED = HOST + "demand/list";

	/* 图片上传 */
	public static final String UPLOAD_IMAGE = HOST + "image/upload";

	/* 拼图 */
	public static final String ALL_PUZZLES = HOST + "puzzle/all";
	/**
	 * Puzzle endpoints split into the user's own puzzles, puzzles by another user, detail, and
	 * adding. The catalog endpoints list item catalogs and resource catalogs and fetch the
	 * contents of one catalog.
	 */
	public static final String MY_PUZZLES = HOST + "puzzle/mine";
	public static final String GETPUZZLES = HOST + "puzzle/byUser";
	public static final String PUZZLE_DETAIL = HOST + "puzzle/detail";
	public static final String ADDPuzzle = HOST + "puzzle/add";
	public static final String GET_CATALOGS = HOST + "puzzle/itemCatalogs";
	public static final String getAllPuzzleCatalogs = HOST + "puzzle/resourceCatalogs";
	public static final String GET_CATALOGID = HOST + "puzzle/itemsByCatalog";
	public static final String GETPUZZLERESOURCESBYCATALOGID = HOST + "puzzle/resourcesByCatalog";

	/** 拼图分享链接的前缀，后接拼图 id */
	public static final String JIGSAW = HOST + "jigsaw/";

	/** 支付页结束时跳转的地址中含有这一段 */
	public static final String BACK_STR = "pay/back";

	/** 作品图片地址后加的尺寸后缀 */
	public static final String IMG_jpg = "@500w_500h.jpg";

	/** 本地图片的存放目录（以分隔符结尾） */
	public static final String ImgPath = Environment.getExternalStorageDirectory() + "/muse/";
}
