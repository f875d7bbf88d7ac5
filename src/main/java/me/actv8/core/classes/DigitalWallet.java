/*
 * Holds the offers of one wallet type for a User, plus a wallet time, in two public lists.
 * User.setDigitalWallet may swap these lists for the lists it already handed out. WalletListener
 * is how CoreLibrary reports a changed wallet's offers and their count.
 */
package me.actv8.core.classes;

import java.util.ArrayList;
import java.util.List;

public class DigitalWallet {

	public interface WalletListener {
		void onWalletChanged(String source, int size, List<DigitalOffer> walletModification);
	}

	public List<DigitalOffer> offers = new ArrayList<DigitalOffer>();
	public List<DigitalOfferLight> offersLight = new ArrayList<DigitalOfferLight>();

	private final String walletType;
	private final User user;
	private long walletTime;

	public DigitalWallet(String walletType, User user) {
		this.walletType = walletType;
		this.user = user;
	}

	public String getWalletType() {
		return walletType;
	}

	public long getWalletTime() {
		return walletTime;
	}

	public void setWalletTime(long walletTime) {
		this.walletTime = walletTime;
	}
}
