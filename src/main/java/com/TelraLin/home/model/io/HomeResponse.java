/*
 * Gson root of a home response: a list of sections plus paging Meta.
 */
package com.TelraLin.home.model.io;

import com.TelraLin.home.model.Meta;

import java.util.List;

public class HomeResponse extends BaseResponse {

    public List<com.TelraLin.home.model.Object> objects;

    public Meta meta;
}
