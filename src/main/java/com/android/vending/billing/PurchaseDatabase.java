/*
 * Keeps purchase orders and per-product counts in a local SQLite database with two tables: a
 * history table keyed by order id and a purchased table keyed by product id. updatePurchase writes
 * or overwrites one order, recounts that product's history rows in the PURCHASED or REFUNDED
 * state, and stores the count in the purchased table, removing the product's row when the count is
 * zero. getPurchaseState reads back a stored state ordinal for a product, and
 * queryAllPurchasedItems lists the stored counts. Both tables are created together by the inner
 * helper when the database is first opened.
 */
package com.android.vending.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.vending.billing.Consts.PurchaseState;

public class PurchaseDatabase
{
	private static final String TAG = "PurchaseDatabase";

	private static final String DATABASE_NAME = "namcoworks_purchase.db";         
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_HISTORY_TABLE_NAME = "namcoworks_history";
	private static final String PURCHASED_ITEMS_TABLE_NAME = "namcoworks_purchased";

	private static final String[] HISTORY_COLUMNS = new String[]{"_id", "productId", "state", "purchaseTime", "developerPayload" };
	/**
	 * Queries pass HISTORY_COLUMNS as the projection, so cursor indices follow this order, not the
	 * CREATE TABLE order: 0 is the order id in _id, 1 productId, 2 state.
	 */
	static final String HISTORY_ORDER_ID_COL = HISTORY_COLUMNS[0];
	static final String HISTORY_PRODUCT_ID_COL = HISTORY_COLUMNS[1];
	static final String HISTORY_STATE_COL = HISTORY_COLUMNS[2];
	static final String HISTORY_PURCHASE_TIME_COL = HISTORY_COLUMNS[3];
	static final String HISTORY_DEVELOPER_PAYLOAD_COL = HISTORY_COLUMNS[4];

	private static final String[] PURCHASED_COLUMNS = new String[]{"_id", "quantity" };
	public static final String PURCHASED_PRODUCT_ID_COL = PURCHASED_COLUMNS[0];
	public static final String PURCHASED_QUANTITY_COL = PURCHASED_COLUMNS[1];

	private DatabaseHelper mDatabaseHelper;
	private SQLiteDatabase mDb;

	public PurchaseDatabase(Context context)
	{
		super();
		// An exception from getWritableDatabase is caught and ignored, leaving mDb null.
		mDatabaseHelper = new DatabaseHelper(context);
		try
		{
			mDb = mDatabaseHelper.getWritableDatabase();
		}
		catch(Exception e){}
	}

	public void close()
	{
		Log.d(TAG, "close()");
		mDatabaseHelper.close();
	}

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override public void onCreate(SQLiteDatabase db)
		{
			createPurchaseTable(db);
		}

		@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Both tables are dropped and rebuilt only when newVersion differs from
			// DATABASE_VERSION, discarding every stored row.
			if (newVersion != DATABASE_VERSION)
			{
				Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
				db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_HISTORY_TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
				createPurchaseTable(db);
			}
		}

		private void createPurchaseTable(SQLiteDatabase db)
		{
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + "(" +
				HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, " +
				HISTORY_STATE_COL + " INTEGER, " +
				HISTORY_PRODUCT_ID_COL + " TEXT, " +
				HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, " +
				HISTORY_PURCHASE_TIME_COL + " INTEGER)");

			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" +
				PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, " +
				PURCHASED_QUANTITY_COL + " INTEGER)");
		}
	}

	private void insertOrder(String orderId, String productId, PurchaseState purchaseState,
		long purchaseTime, String developerPayload)
	{
		Log.d(TAG, "insertOrder() in PURCHASE_HISTORY_TABLE_NAME: orderId = " + orderId
			+ ", productId = " + productId + ", state = " + purchaseState);
		ContentValues values = new ContentValues();
		values.put(HISTORY_ORDER_ID_COL, orderId);
		values.put(HISTORY_PRODUCT_ID_COL, productId);
		values.put(HISTORY_STATE_COL, purchaseState.ordinal());
		values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
		values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
		// replace keys on the order id, so a new state for the same order overwrites its row
		// instead of adding one; the state is stored as its ordinal.
		mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null, values);
	}

	private void updatePurchasedItem(String productId, int quantity)
	{
		Log.d(TAG, "updatePurchasedItem() in PURCHASED_ITEMS_TABLE_NAME: productId = " +
			productId + ", quantity = " + quantity);
		// A zero count deletes the product's row instead of storing 0, so such products are absent
		// from queryAllPurchasedItems.
		if (quantity == 0)
		{
			mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?",
				new String[]{productId});
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put(PURCHASED_PRODUCT_ID_COL, productId);
			values.put(PURCHASED_QUANTITY_COL, quantity);
			mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
		}
	}

	/**
	 * Synchronized so one call's insert and recount cannot interleave with another call on the
	 * same instance.
	 */
	public synchronized int updatePurchase(String orderId, String productId,
		PurchaseState purchaseState, long purchaseTime, String developerPayload)
	{
		Log.d(TAG, "updatePurchase() in PURCHASE_HISTORY_TABLE_NAME: orderId = "
			+ orderId + ", productId = " + productId + ", purchaseState = " + purchaseState);

		insertOrder(orderId, productId, purchaseState, purchaseTime, developerPayload);
		Cursor cursor = mDb.query(PURCHASE_HISTORY_TABLE_NAME, HISTORY_COLUMNS,
			HISTORY_PRODUCT_ID_COL + "=?", new String[]{productId}, null, null, null, null);
    int quantity = 0;
    // With no cursor the purchased table is left unchanged and 0 is returned.
    if (cursor == null)
    {
		Log.d(TAG, "updatePurchase(): cursor == null");
		quantity = 0;
    }
    else
    {
      try
      {
        // E.g. three history rows for the product, two PURCHASED and one in another state, give a
        // quantity of 2.
        while (cursor.moveToNext())
        {
          int stateIndex = cursor.getInt(2);
          PurchaseState state = PurchaseState.valueOf(stateIndex);
          Log.d(TAG, "updatePurchase(): stateIndex = " + stateIndex + ", state = " + state);
          if (state == PurchaseState.PURCHASED || state == PurchaseState.REFUNDED)
          {
            quantity++;
          }
        }

        updatePurchasedItem(productId, quantity);
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
		Log.d(TAG, "updatePurchase(): return quantity = " + quantity);
    }

		return(quantity);
	}

	/**
	 * The caller gets the open cursor and must close it.
	 */
	public Cursor queryAllPurchasedItems()
	{
		return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS, null, null, null, null, null);
	}

	public int getPurchaseState(String productId)
	{
		Log.d(TAG, "getPurchaseState() : productId = " + productId);
		// Stays -1 when the product has no history rows or the query returns null.
		int productState = -1;
		Cursor cursor = mDb.query(PURCHASE_HISTORY_TABLE_NAME, HISTORY_COLUMNS,
			HISTORY_PRODUCT_ID_COL + "=?", new String[]{productId}, null, null, null, null);

    if (cursor == null)
    {
		Log.d(TAG, "getPurchaseState(): cursor == null");
		productState = -1;
    }
    else
    {
      try
      {
        // With no ORDER BY, the result is the state ordinal of whichever matching row SQLite
        // returns last; orderIdIndex holds productId from column 1.
        while (cursor.moveToNext())
        {
          productState = cursor.getInt(2);
          String orderIdIndex = cursor.getString(1);
          Log.d(TAG, "getPurchaseState(): while : productState = " + productState + ", orderIdIndex = " + orderIdIndex);
		  PurchaseState state = PurchaseState.valueOf(productState);
		  Log.d(TAG, "updatePurchase():  state = " + state);
        }
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
		Log.d(TAG, "getPurchaseState(): return productState = " + productState);
    }

		return(productState);

	}
}
