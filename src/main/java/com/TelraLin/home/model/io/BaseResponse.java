/*
 * Empty supertype shared by HomeResponse and SectionItemsResponse; it declares no fields.
 */
package com.TelraLin.home.model.io;

public class BaseResponse {

}
