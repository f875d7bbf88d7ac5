/*
 * Builds WalletAdapter directly over a small list of DigitalOfferLight offers. It checks row
 * count, row view types, order, filtering, the text passed to fillView, and the empty-wallet row.
 * It also checks that the host activity's getListAdapter throws here. The rows adapter records
 * each fillView call, so the order of filled matches the order of getView calls.
 */
package me.actv8.core.util.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import actv8.me.example.ExampleActivity;
import me.actv8.core.classes.DigitalOfferLight;
import module.MediaPool.MediaPoolInterface;

// The wallet list of the host Activity: Actv8Activity.getListAdapter and the WalletAdapter it builds
@RunWith(RobolectricTestRunner.class)
public class WalletAdapterTest {

	/**
	 * One stock layout serves every row kind, so the tests look only at order and view types, not
	 * at layout.
	 */
	static final int LAYOUT = android.R.layout.simple_list_item_1;

	final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
	final List<String> filled = new ArrayList<String>();
	/**
	 * fillView records "title|date|promotion" for each offer row it fills. Images are ignored.
	 */
	final WalletAdapter.WalletResourceAdapter rows = new WalletAdapter.WalletResourceAdapter() {
		@Override
		public void fillView(View row, DigitalOfferLight offer, String date, String promotion) {
			filled.add(offer.getTitle() + "|" + date + "|" + promotion);
		}

		@Override
		public void setImage(View row, DigitalOfferLight offer, Bitmap image, boolean brandIcon) {
		}
	};

	/**
	 * Each offer's expiry date is "title-end", so fillView's date reads "until a-end" for offer
	 * "a".
	 */
	static DigitalOfferLight offer(String title, int status, long added) {
		DigitalOfferLight offer = new DigitalOfferLight();
		offer.setTitle(title);
		offer.setStatus(status);
		offer.setPromotionWalletAddedDate(added);
		offer.setExpiredDate(title + "-end");
		return offer;
	}

	// the arguments getListAdapter hands on (the media pool is CoreLibrary's, null here: init stopped)
	WalletAdapter adapter(List<DigitalOfferLight> offers, String filter, WalletAdapter.OrderType order) {
		return new WalletAdapter(activity, filter, LAYOUT, LAYOUT, LAYOUT, LAYOUT, rows, null, offers, null, "",
				MediaPoolInterface.ImageResource.THUMBNAIL, MediaPoolInterface.ImageResource.ICON, order, "until ",
				"no_promotion", "promo");
	}

	// the Activity's wallets come from CoreLibrary.getWalletLightInfoList: init stops early (hidden module
	// names), there is no user and the example lists no wallet, so no list reaches the adapter
	@Test
	public void listAdapterOfHostActivityGetsNoWallet() {
		// The call is expected to throw a NullPointerException, so no adapter is returned.
		assertThrows(NullPointerException.class, () -> activity.getListAdapter(activity, "", null, null, LAYOUT,
				LAYOUT, LAYOUT, LAYOUT, rows, null, MediaPoolInterface.ImageResource.THUMBNAIL,
				MediaPoolInterface.ImageResource.ICON, WalletAdapter.OrderType.NEWEST_FIRST, "until ", "no_promotion",
				"promo"));
	}

	// active offers, then expired ones, each group after its separator and in the asked order, then the last row
	@Test
	public void rowsShowOffersInOrder() {
		List<DigitalOfferLight> offers = Arrays.asList(offer("a", 0, 1), offer("b", 1, 5), offer("c", 0, 3),
				offer("d", 1, 2));
		WalletAdapter newest = adapter(offers, null, WalletAdapter.OrderType.NEWEST_FIRST);
		FrameLayout parent = new FrameLayout(activity);
		// Offers a(0,1), b(1,5), c(0,3) and d(1,2) give 7 rows. Reading the types: a type-1
		// separator, status-0 offers c and a, a type-2 separator, status-1 offers b and d, and a
		// type-3 last row.
		assertEquals(7, newest.getCount());
		assertEquals(Arrays.asList(1, 0, 0, 2, 0, 0, 3), types(newest));
		// Separator rows cannot be selected.
		assertFalse(newest.isEnabled(0));
		for (int i = 0; i < newest.getCount(); i++)
			assertTrue(newest.getView(i, null, parent) != null);
		// In newest-first order, c (added 3) comes before a (added 1), and b (5) comes before d
		// (2). Rendering every row therefore fills them in this order.
		assertEquals(Arrays.asList("c|until c-end|promo", "a|until a-end|promo", "b|until b-end|promo",
				"d|until d-end|promo"), filled);
		assertTrue(newest.getItem(1) == offers.get(2));

		WalletAdapter oldest = adapter(offers, null, WalletAdapter.OrderType.OLDEST_FIRST);
		// Oldest-first reverses each group: row 1 is a (added 1) and row 4 is d (added 2).
		assertTrue(oldest.getItem(1) == offers.get(0) && oldest.getItem(4) == offers.get(3));
		// the filter keeps the titles that hold it
		WalletAdapter filtered = adapter(offers, "B", WalletAdapter.OrderType.NEWEST_FIRST);
		// "B" matches title "b", so the match ignores case. Only the status-1 separator, b and the
		// last row remain.
		assertEquals(Arrays.asList(2, 0, 3), types(filtered));
		assertTrue(filtered.getItem(1) == offers.get(1));
	}

	@Test
	public void emptyWalletShowsNoPromotionRow() {
		// With no offers at all, the adapter shows a single type-4 row holding the no-promotion
		// text, and fillView is never called.
		WalletAdapter empty = adapter(new ArrayList<DigitalOfferLight>(), null, WalletAdapter.OrderType.NEWEST_FIRST);
		assertEquals(1, empty.getCount());
		assertEquals(4, empty.getItemViewType(0));
		assertEquals("no_promotion", ((TextView) empty.getView(0, null, new FrameLayout(activity))).getText().toString());
		assertTrue(filled.isEmpty());
	}

	/**
	 * Lists the view type of every row in position order.
	 */
	static List<Integer> types(WalletAdapter adapter) {
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++)
			types.add(adapter.getItemViewType(i));
		return types;
	}
}
