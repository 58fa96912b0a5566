/*
 * Bundles what a share request needs; two secondary constructors fix the share type, so a link
 * share and an image share each fill only their own fields.
 */
package com.velberia.shiyou.omnisdk.api.entity

/**
 * 分享所需参数
 */
data class ShareParam(

    /**
     * 分享类型
     */
    val type: ShareType,

    /**
     * 标题
     */
    val title: String = "",

    /**
     * 详细描述
     */
    val description: String = "",

    /**
     * 需要分享的链接
     */
    val link: String = "",

    /**
     * 图片类型
     */
    val imageType: ShareImageType = ShareImageType.NO,

    /**
     * 当选择图片分享时，图片所在地址
     */
    var imageUri: String = ""

) {
    /**
     * Link share: type becomes LINK, image type NO, and image URI empty.
     */
    constructor(
        title: String,
        description: String,
        link: String
    ) : this(ShareType.LINK, title, description, link, ShareImageType.NO, "")


    /**
     * Image share: type becomes IMAGE and link empty; imageUri is the only var, so it can still
     * change afterwards.
     */
    constructor(title: String, description: String, imageType: ShareImageType, imageUri: String) :
            this(ShareType.IMAGE, title, description, "", imageType, imageUri)
}
