/*
 * Plain data holder for one deal's image link, title and company.
 */
package com.TelraLin;

public class HomePageDeal {
	public String imageURL;
	public String title;
	public String companyName;
}
