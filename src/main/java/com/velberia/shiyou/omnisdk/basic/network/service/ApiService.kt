package com.velberia.shiyou.omnisdk.basic.network.service

import k5.h0_2
import k5.z_2
import l7.t_2
import n7.d_2
import n7.e_2
import n7.f_2
import n7.l_2
import n7.o_2
import n7.q_2
import n7.r_2
import n7.u_2
import n7.w_2
import n7.y_2

interface ApiService {
    @f_2
    suspend fun get(
        @y_2 fullUrl: String
    ): t_2<h0_2>

    @f_2
    suspend fun get(
        @y_2 fullUrl: String,
        @u_2 params: Map<String, @JvmSuppressWildcards Any>
    ): t_2<h0_2>

    @e_2
    @o_2
    suspend fun post(
        @y_2 fullUrl: String,
        @d_2 params: Map<String, @JvmSuppressWildcards Any>
    ): t_2<h0_2>

    @w_2
    @f_2
    suspend fun fetchImage(
        @y_2 imageUrl: String
    ): t_2<h0_2>

    @l_2
    @o_2
    suspend fun upload(
        @y_2 fullUrl: String,
        @r_2 params: Map<String, @JvmSuppressWildcards Any>
    ): t_2<h0_2>

    @l_2
    @o_2
    suspend fun uploadFile(
        @y_2 fullUrl: String,
        @q_2 parts: List<z_2.c_2>,
        @r_2 params: Map<String, @JvmSuppressWildcards Any>
    ): t_2<h0_2>
}
