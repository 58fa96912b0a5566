/*
 * Holds one share request as a serializable value; the two secondary constructors fix the type,
 * LINK or IMAGE, and leave the unused fields at their defaults.
 */
package com.velberia.shiyou.omnisdk.core.entity

import java.io.Serializable

data class ShareParam(
    val type: ShareType,
    val title: String = "",
    val description: String = "",
    val link: String = "",
    val imageType: ShareImageType = ShareImageType.NO,
    var imageUri: String = ""
) : Serializable {

    /**
     * Link share: the image type is NO and imageUri stays empty.
     */
    constructor(title: String, description: String, link: String) : this(ShareType.LINK, title, description, link, ShareImageType.NO)
    /**
     * Image share: the link is left empty.
     */
    constructor(title: String, description: String, imageType: ShareImageType, imageUri: String) : this(ShareType.IMAGE, title, description, "", imageType, imageUri)
}
