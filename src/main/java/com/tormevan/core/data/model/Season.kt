/*
 * A season tied to a post by postId; title and sortable may be null.
 */
package com.tormevan.core.data.model

import com.google.gson.annotations.SerializedName

data class Season(
    val id: Int = 0,
    @SerializedName("post_id")  val postId: Int = 0,
    val title: String? = null,
    val sortable: Int? = null
)
