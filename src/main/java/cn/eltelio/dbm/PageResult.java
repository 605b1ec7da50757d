/*
 * Holds one JSON-mapped page of prize results: keys cp, tp and rpl give page, page count and
 * items.
 */
package cn.eltelio.dbm;

import java.util.ArrayList;

import unnamed.JsonField;
import unnamed.PrizeInfo;

public final class PageResult {

	@JsonField(name = "cp")
	public int currentPage;

	@JsonField(name = "tp")
	public int totalPages;

	@JsonField(name = "rpl")
	public ArrayList<PrizeInfo> items;

}
