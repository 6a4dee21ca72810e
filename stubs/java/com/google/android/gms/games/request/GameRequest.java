package com.google.android.gms.games.request;

/**
 * Stand-in for Play Games' GameRequest: a gift or wish sent between players, with the sender
 * game's data as bytes.
 */
public class GameRequest {
	public static final int TYPE_GIFT = 1;
	public static final int TYPE_WISH = 2;

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_ACCEPTED = 1;

	private final String mRequestId;
	private final int mType;
	private final byte[] mData;
	private final int mStatus;

	public GameRequest(String requestId, int type, byte[] data, int status) {
		mRequestId = requestId;
		mType = type;
		mData = data;
		mStatus = status;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public int getType() {
		return mType;
	}

	public byte[] getData() {
		return mData;
	}

	public int getStatus() {
		return mStatus;
	}
}
