/*
 * Builds a flat row list from the offers. buildRows filters by title, splits by status, sorts both
 * groups by the date each offer was added to the wallet, and inserts separator, last-item or
 * empty-list rows as Integer type codes. getView inflates the app's layouts per row type, hands
 * offer rows to the WalletResourceAdapter, and asks the media pool for each thumbnail and brand
 * icon. The offers list is read again on every notifyDataSetChanged, so a caller changes that list
 * and then notifies.
 */
package me.actv8.core.util.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.actv8.core.classes.DigitalOfferLight;

import module.MediaPool.MediaPoolInterface;
import module.MediaPool.impl.Resource;

// ListView adapter over a wallet's offers: active offers, then expired ones (status != 0), each group after its separator row
public class WalletAdapter extends BaseAdapter {

	// the app fills an offer row inflated from layout_id
	public interface WalletResourceAdapter {
		void fillView(View row, DigitalOfferLight offer, String date, String promotion);

		void setImage(View row, DigitalOfferLight offer, Bitmap image, boolean brandIcon);
	}

	// order of the offers by the date they were added to the wallet
	public enum OrderType {
		NEWEST_FIRST, OLDEST_FIRST
	}

	/**
	 * The row type codes double as getItemViewType values, so they must stay within 0 to
	 * getViewTypeCount() minus 1, here 0 to 4.
	 */
	private static final int TYPE_OFFER = 0;
	private static final int TYPE_SEPARATOR_ACTIVE = 1;
	private static final int TYPE_SEPARATOR_EXPIRED = 2;
	private static final int TYPE_LAST_ITEM = 3;
	private static final int TYPE_NO_PROMOTION = 4;

	private final Context context;
	private final LayoutInflater inflater;
	private final String filterConstraint;
	private final int layout_id;
	private final int layout_lastItemid;
	private final int layoutSeparatorActive;
	private final int layoutSeparatorExpired;
	private final WalletResourceAdapter resAdapter;
	private final MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool;
	/**
	 * The caller's own list; it is only read, in buildRows.
	 */
	private final List<DigitalOfferLight> offers;
	private final MediaPoolInterface.ImageResource thumbnailSize;
	private final MediaPoolInterface.ImageResource brandIconSize;
	private final OrderType sortOrder;
	private final String date_prefix;
	private final String no_promotion;
	private final String promotion;

	// an offer (DigitalOfferLight) or the type of another row (Integer)
	private final List<Object> rows = new ArrayList<Object>();

	public WalletAdapter(Context context, String filterConstraint, int layout_id, int layout_lastItemid,
			int layoutSeparatorActive, int layoutSeparatorExpired, WalletResourceAdapter resAdapter,
			MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool, List<DigitalOfferLight> offers,
			String category, String source, MediaPoolInterface.ImageResource thumbnailSize,
			MediaPoolInterface.ImageResource brandIconSize, OrderType sortOrder, String date_prefix,
			String no_promotion, String promotion) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.filterConstraint = filterConstraint;
		this.layout_id = layout_id;
		this.layout_lastItemid = layout_lastItemid;
		this.layoutSeparatorActive = layoutSeparatorActive;
		this.layoutSeparatorExpired = layoutSeparatorExpired;
		this.resAdapter = resAdapter;
		this.mediaPool = mediaPool;
		this.offers = offers;
		this.thumbnailSize = thumbnailSize;
		this.brandIconSize = brandIconSize;
		this.sortOrder = sortOrder;
		this.date_prefix = date_prefix;
		this.no_promotion = no_promotion;
		this.promotion = promotion;
		// Rows are built once here from the list as it stands; later changes to the list show only
		// after notifyDataSetChanged.
		buildRows();
	}

	private void buildRows() {
		rows.clear();
		List<DigitalOfferLight> active = new ArrayList<DigitalOfferLight>();
		List<DigitalOfferLight> expired = new ArrayList<DigitalOfferLight>();
		for (DigitalOfferLight offer : offers) {
			// The filter is a case-insensitive substring match on the title: "Pizza" keeps "Free
			// pizza". A null or empty constraint keeps every offer, and while a filter is set, an
			// offer with no title is dropped.
			if (filterConstraint != null && !filterConstraint.isEmpty()
					&& (offer.getTitle() == null
					|| !offer.getTitle().toLowerCase().contains(filterConstraint.toLowerCase())))
				continue;
			// Any nonzero status, negative ones included, puts an offer in the expired group.
			if (offer.getStatus() != 0)
				expired.add(offer);
			else
				active.add(offer);
		}
		Comparator<DigitalOfferLight> order = new Comparator<DigitalOfferLight>() {
			@Override
			public int compare(DigitalOfferLight first, DigitalOfferLight second) {
				int oldestFirst = Long.compare(first.getPromotionWalletAddedDate(),
						second.getPromotionWalletAddedDate());
				// Negating flips the order for NEWEST_FIRST: dates 5 and 9 compare as -1 under
				// OLDEST_FIRST and as 1 under NEWEST_FIRST, so the offer added at 9 comes first.
				// Equal dates keep their list order, since Collections.sort is stable.
				return sortOrder == OrderType.OLDEST_FIRST ? oldestFirst : -oldestFirst;
			}
		};
		Collections.sort(active, order);
		Collections.sort(expired, order);

		// When the filter leaves nothing, the list is a single no-promotion row, with no
		// separators and no last-item row.
		if (active.isEmpty() && expired.isEmpty()) {
			rows.add(TYPE_NO_PROMOTION);
			return;
		}
		if (!active.isEmpty()) {
			rows.add(TYPE_SEPARATOR_ACTIVE);
			rows.addAll(active);
		}
		if (!expired.isEmpty()) {
			rows.add(TYPE_SEPARATOR_EXPIRED);
			rows.addAll(expired);
		}
		// The last-item row closes every non-empty list: 2 active and 1 expired offer make 6 rows
		// (separator, 2 offers, separator, 1 offer, last item).
		rows.add(TYPE_LAST_ITEM);
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before the super call, so the ListView reads the new count and rows
		// when it refreshes.
		buildRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per row code, TYPE_OFFER through TYPE_NO_PROMOTION, so a convertView
		// always comes from a row of the same type.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = rows.get(position);
		return item instanceof Integer ? (Integer) item : TYPE_OFFER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only offer rows can be clicked or selected; separators, the last item and the
		// no-promotion row cannot.
		return getItemViewType(position) == TYPE_OFFER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_NO_PROMOTION) {
			// The no-promotion row is a plain TextView built in code, not from a layout; a
			// recycled one only gets its text set again.
			TextView text = convertView != null ? (TextView) convertView : new TextView(context);
			text.setText(no_promotion);
			return text;
		}
		if (type != TYPE_OFFER) {
			// Separator and last-item rows carry no data, so a recycled view is returned
			// unchanged.
			if (convertView != null)
				return convertView;
			int layout = type == TYPE_SEPARATOR_ACTIVE ? layoutSeparatorActive
					: type == TYPE_SEPARATOR_EXPIRED ? layoutSeparatorExpired : layout_lastItemid;
			return inflater.inflate(layout, parent, false);
		}

		DigitalOfferLight offer = (DigitalOfferLight) rows.get(position);
		View row = convertView != null ? convertView : inflater.inflate(layout_id, parent, false);
		// The tag records which offer the row now shows; loadImage's callback checks it before
		// setting an image.
		row.setTag(offer);
		// The date text is date_prefix followed by the expired date string; a null date is
		// appended as the text "null".
		resAdapter.fillView(row, offer, date_prefix + offer.getExpiredDate(), promotion);
		loadImage(row, offer, offer.getThumbnailUrl(), thumbnailSize, false);
		loadImage(row, offer, offer.getFromImg(), brandIconSize, true);
		return row;
	}

	private void loadImage(final View row, final DigitalOfferLight offer, String url,
			MediaPoolInterface.ImageResource size, final boolean brandIcon) {
		// An offer without this url gets no load request and no setImage call.
		if (url == null)
			return;
		// The callback captures this row and this offer, and drops the image unless the row's tag
		// is still this same offer object, compared by identity.
		mediaPool.getImage(url, size, new MediaPoolInterface.MediaPoolCallbackInterface() {
			@Override
			public void onResourceReady(Resource resource) {
				// the row may show another offer by now
				if (row.getTag() == offer)
					resAdapter.setImage(row, offer, resource.getResource(), brandIcon);
			}
		});
	}
}
