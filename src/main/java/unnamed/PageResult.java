/*
 * One page of product items with total and current page numbers, bound to short JSON keys.
 */
package unnamed;

import java.util.ArrayList;

public final class PageResult {
	@JsonKey(name = "lpl")
	public ArrayList<ProductItem> pages;
	@JsonKey(name = "tp")
	public int totalPages;
	@JsonKey(name = "cp")
	public int currentPage;
	
	public PageResult() {
	}
}
