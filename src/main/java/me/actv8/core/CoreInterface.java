/*
 * Callback types the library uses toward the host: the init result with optional error codes, each
 * new offer with its catch status, and whether an Activity is the main one.
 */
package me.actv8.core;

import me.actv8.core.classes.DigitalOffer;

import module.session.SessionInterface;

public interface CoreInterface {

	enum InitState {
		INITIALIZED, FAILED
	}

	interface OnInitListener {
		void onInitDone(InitState state, SessionInterface.ErrorCode... errorCode);
	}

	interface OfferListener {
		void onNewOffer(DigitalOffer newOffer, SessionInterface.CatchItemStatus status);
	}

	interface ActivityInfo {
		boolean isMainActivity();
	}
}
