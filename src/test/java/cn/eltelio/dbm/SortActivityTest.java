package cn.eltelio.dbm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import testsupport.Capture;
import unnamed.HomeData;
import unnamed.JsonParser;
import unnamed.ProductItem;
import unnamed.SortInfo;

public class SortActivityTest extends DbmTestBase {

	/** The categories of the home data, as the home's category button sends them (extra "sort", JSON). */
	private static SortInfo[] homeSorts() {
		Capture<HomeData> home = new Capture<HomeData>(HomeData.class);
		ServerApi.fetchDbmShopIndex(home);
		return home.get().sorts;
	}

	/** Taps a grid's first cart button; the fly-to-cart animation writes the cart when it ends. */
	private static ProductItem addFirstToCart(View grid) {
		// Lets the grid lay out its children, since getChildAt(0) is null before layout.
		run(100);
		View button = ((android.view.ViewGroup) grid).getChildAt(0).findViewById(R.id.shopping);
		button.performClick();
		// The fly-to-cart animation writes the cart only when it ends, so it needs this long to
		// run.
		run(1000);
		// The cart button's tag carries the product it adds.
		return (ProductItem) button.getTag(R.id.shopping);
	}

	@Test
	public void categoriesOpenACategorysListOrASearch() {
		// The home sends the categories as a JSON string; SortListActivity takes a single SortInfo
		// as a Serializable.
		SortActivity a = open(SortActivity.class, intent(SortActivity.class).putExtra("sort", new JsonParser().toJson(homeSorts())));
		assertEquals("全部商品", text(a, R.id.all_name));
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// List row 0 opens 数码, the same category as homeSorts()[1] in the next test.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("数码", ((SortInfo) started(SortListActivity.class).getSerializableExtra("sort")).name);

		EditText search = (EditText) a.findViewById(R.id.search);
		search.setText("耳机");
		// The keyboard's search action starts the search with the typed word.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("耳机", started(SearchActivity.class).getStringExtra("wrod"));
	}

	@Test
	public void categoryListShowsItsProductsAndAddsOneToTheCart() {
		SortListActivity a = open(SortListActivity.class, intent(SortListActivity.class).putExtra("sort", homeSorts()[1]));
		await(() -> a.adapter.getCount() > 0, "the category's products");
		assertEquals("数码", text(a, R.id.title));
		assertEquals(3, a.adapter.getCount()); // products 2, 4, 5
		ProductItem added = addFirstToCart(a.gridView);
		assertEquals(2, added.id);
		assertEquals(1, ShoppingDbHelper.getInstance().findByPid(2).count);
	}

	@Test
	public void searchListsTheMatchingProductsAndAddsOneToTheCart() {
		SearchActivity a = open(SearchActivity.class, intent(SearchActivity.class).putExtra("wrod", "耳机"));
		await(() -> a.adapter.getCount() > 0, "the search results");
		assertEquals(1, a.adapter.getCount());
		assertEquals("蓝牙耳机", a.adapter.getItem(0).name);
		ProductItem added = addFirstToCart(a.gridView);
		assertEquals(5, added.id);
		assertEquals(1, ShoppingDbHelper.getInstance().findByPid(5).count);
	}
}
