/*
 * Runs a data sync as a chain of server steps, stores each result in the local Realm database and
 * shows progress while it works. onCreate calls getSyncCheck, which asks the server which steps
 * are due, fills syncList with their names and calls updateNext. updateNext picks the next pending
 * step in its own fixed order, and each step's success callback removes its name and calls
 * updateNext again, so only one step is in flight at a time. SyncStatus rows keyed by the user id
 * and by each step name keep times, the language and the last saved page, which lets later runs
 * ask only for changes and resume paged downloads. When no step is left, the user row is marked
 * complete, checkDelete tidies the database and the activity finishes with RESULT_OK; any failure
 * goes through syncError, which shows a dialog and closes the activity.
 */
package com.aldatix.main.activity

import dialogs.DialogManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.android.volley.Response
import com.aldatix.EdafApplication
import com.aldatix.base.BaseActivity
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.ApiManager
import com.aldatix.managers.ConnectivityUtils
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.TaskManager
import com.aldatix.models.Campaign
import com.aldatix.models.Category
import com.aldatix.models.CrossReference
import com.aldatix.models.Customer
import com.aldatix.models.DepositReference
import com.aldatix.models.Item
import com.aldatix.models.LastPrice
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.Prices
import com.aldatix.models.SalesHeader
import com.aldatix.models.SalesLine
import com.aldatix.models.SyncStatus
import com.aldatix.models.TodayHeader
import com.aldatix.models.Translation
import com.aldatix.models.UnitOfMeasure
import com.aldatix.models.UserWithoutAccount
import com.aldatix.shared.utils.AppUtils
import com.aldatix.shared.utils.KotlinUtils
import com.aldatix.start.NewLoginActivity
import databinding.ActivitySyncBinding
import databinding.LoadingItemBinding
import io.realm.Realm
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class SyncActivity : BaseActivity() {
	private lateinit var binding: ActivitySyncBinding
	/**
	 * Language read in onCreate and compared with each SyncStatus row, so a changed language makes
	 * lastSyncTimeBySyncId return 0 and forces full downloads.
	 */
	private var selectedLanguage = ""
	/**
	 * Set only when the sync animation asset exists; finishWithDelay uses it to keep the screen up
	 * for at least three seconds.
	 */
	private var startTime: Date? = null

	/**
	 * Names of steps still to run. Filled by getSyncCheck; each step removes its own name when
	 * done, and updateNext reads it in its own priority order, not in list order.
	 */
	private val syncList = arrayListOf<String>()
	/**
	 * Step count fixed once after the check response; it is the base for the percentages computed
	 * in updateNext.
	 */
	private var syncListSize = 0
	/**
	 * Number of updateNext calls so far, so the first step started gets 1.
	 */
	private var counter = 0
	/**
	 * Overall percentage per step name, written by updateNext just before it starts that step, so
	 * the !! reads inside a step hold when updateNext started it; paged steps reuse the same value
	 * for every page.
	 */
	private var processList = hashMapOf<String, Int>()

	/**
	 * Title view of the newest progress row; assigned only when updateLoadingText adds a row, so
	 * the first call must carry a title other than the initial currentMessage.
	 */
	private lateinit var tvLoadingMessage: TextView

	/**
	 * Spinner images of all rows added so far; each new row turns every earlier one into a check
	 * mark.
	 */
	var images = arrayListOf<AppCompatImageView>()

	/**
	 * Both are set together with startTime in onCreate, so they are non-null whenever
	 * finishWithDelay takes its delayed path.
	 */
	private var timeHandler: Handler? = null
	private var executeAfterTimePassed: Runnable? = null

	/**
	 * Error listener passed to every request in this activity.
	 */
	var conErrorListener = Response.ErrorListener {
		if (ConnectivityUtils.isConnected(applicationContext)) {
			try {
				// A 401 clears the task and reopens login flagged as unauthorized; any other failure
				// (also one without a networkResponse) ends the sync with its error.
				if (it.networkResponse?.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					val intent = Intent(this, NewLoginActivity::class.java)
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
					intent.putExtra("UNAUTHORIZED", true)
					startActivity(intent)
				} else syncError(null)
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		} else {
			// Offline failures show a localized dialog, and confirming it closes the activity
			// before the completion branch of updateNext is reached.
			_dialogManager.showDialog(LocalizedStrings.text("Error"), LocalizedStrings.text("NotConnectedToInternetError"), LocalizedStrings.text("OK"), true, false, object : DialogManager.DialogButtonListener {
				override fun onConfirm() {
					super.onConfirm()
					finish()
				}
			})
		}
	}


	/**
	 * Runs once every step has finished: one background transaction tidies the downloaded data,
	 * then the success callback loads strings and finishes; a failed transaction reaches syncError
	 * with its message.
	 */
	private fun checkDelete() {
		realm.executeTransactionAsync({
			val itemList = it.where(Item::class.java).findAll()

			val unitOfMeasureList = it.where(UnitOfMeasure::class.java).findAll()

			val salesHeaderList = it.where(SalesHeader::class.java).findAll()

			val categoryList = it.where(Category::class.java).findAll()

			val customerList = Customer.getCustomers(it)

			// delete invalid units of measure
			for (unitOfMeasure in unitOfMeasureList) {
				if (unitOfMeasure.code.isNullOrEmpty()) {
					unitOfMeasure.deleteFromRealm()
				}
			}

			// Items flagged by syncDeletedItems or lacking a base unit code are removed with their
			// dependent rows; every other item is refreshed in place.
			for (item in itemList) {
				if (item.isDeleted || item.baseUnitOfMeasure.isEmpty()) {
					deleteItem(item, it)
				} else {
					// Reset first so the flag reflects only the current customer: for a
					// non-customer login it turns true when a LastPrice row links this item to
					// AppUtils.getCustomer().
					item.soldToCustomer = false
					if (!AppUtils.isCustomerLogin()) {
						val lastPrice =
							it.where(LastPrice::class.java).equalTo("customerId", AppUtils.getCustomer().id).equalTo("itemId", item.id).findFirst()
						if (lastPrice != null) {
							item.soldToCustomer = true
						}
					}

					// Unit objects are resolved again on each run; an item with either one
					// unresolved is deleted rather than kept.
					item.objSalesunitOfMeasure = item.salesUnitOfMeasureForUpdate
					item.objBaseUnitOfMeasure = item.baseUnitOfMeasureForUpdate

					if (item.objSalesunitOfMeasure == null || item.objBaseUnitOfMeasure == null) {
						deleteItem(item, it)
					} else {
						// Search fields are built here only when missing; syncItems rebuilds them
						// on its last page.
						if (item.search.isNullOrEmpty() || item.searchDescriptionDiacritic.isNullOrEmpty()) {
							item.setSearch()
						}
					}
					it.copyToRealmOrUpdate(item)
				}
			}

			// Runs after the item loop, so headers whose only lines were just removed by
			// deleteItem are dropped in the same transaction.
			for (salesHeader in salesHeaderList) {
				if (salesHeader.lines.size <= 0) {
					salesHeader.deleteFromRealm()
				}
			}

			// A category with items is shown; one with no items and no subcategories is hidden;
			// one with no items but with subcategories keeps its current flag.
			for (category in categoryList) {
				if (category.getItemsCount(it) == 0L) {
					if (category.getSubCategorySize(it) == 0) {
						category.isHidden = true
					}
				} else {
					category.isHidden = false
				}
			}

			// Customers without a search value get one; a failure on one customer is logged and
			// the loop goes on with the next.
			for (customer in customerList) {
				if (customer.search == null) {
					try {
						customer.setSearch()
					} catch (ex: Throwable) {
						ex.printStackTrace()
					}
				}
			}
			KotlinUtils.checkCampaignLineAccordingOrderDate(it)

		}, {

			// Success callback on the calling thread: strings are reloaded from the updated
			// database; a pending user id makes runAfterSync run before finishing, otherwise the
			// activity finishes directly. Errors from either TaskManager wrapper go to syncError.
			TaskManager.runOrReport({
				TaskManager.launch({
					LocalizedStrings.load(realm)
					val userId = AppUtils.getPendingUserId()
					if (!userId.isNullOrEmpty()) {
						utils.runAfterSync(realm, userId) {
							finishWithDelay(this)
						}
					} else {
						finishWithDelay(this)
					}

				}, { message -> syncError(message) })
			}, { message -> syncError(message) })

		}, {
			syncError(it.localizedMessage)
		})

	}

	/**
	 * Removes an item with the rows that match its id: its sales lines, its barcodes and, when it
	 * carries a deposit, the sales lines of each deposit item. The item itself is deleted last,
	 * after every query that matches on its id.
	 */
	private fun deleteItem(item: Item, bgRealm: Realm) {
		bgRealm.where(SalesLine::class.java).equalTo("item.id", item.id).findAll().deleteAllFromRealm()
		bgRealm.where(CrossReference::class.java).equalTo("itemId", item.id).findAll().deleteAllFromRealm()
		if (item.hasDeposit) {
			val deposits = bgRealm.where(DepositReference::class.java).equalTo("item.id", item.id).findAll()
			for (i in deposits.indices) {
				val depositReference = deposits[i]
				if (depositReference.deopositItem != null) {
					bgRealm.where(SalesLine::class.java).equalTo("item.id", depositReference.deopositItem!!.id).findAll().deleteAllFromRealm()

				}
			}
		}
		item.deleteFromRealm()
	}

	/**
	 * Starts the chain: makes sure a SyncStatus row exists for the user, then asks the server
	 * which steps are due since that user's last completed sync.
	 */
	private fun getSyncCheck() {
		val responseListener = Response.Listener<JSONObject> {

			try {
				if (checkResponse(it)) {
					// The body is an array of step names. A name updateNext does not know is never
					// started and never holds back its final branch, but it does count in
					// syncListSize.
					val body = it.getJSONArray("responseBody")
					for (i in 0 until body.length()) {
						syncList.add(body.getString(i))
					}

					// Multi-user accounts get the usersWithoutAccount step added here.
					if (AppUtils.getUser().isMultiUserAccount) {
						syncList.add("usersWithoutAccount")
					}

					// startDate is stamped only when it is 0; updateNext's last branch resets it
					// to 0, so a nonzero value is the start time of a run that did not complete,
					// and that time is kept.
					realm.executeTransaction({ bgRealm ->
						val syncStatus = bgRealm.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst()
						if (syncStatus != null) {
							if (syncStatus.startDate == 0L) {
								syncStatus.startDate = System.currentTimeMillis() / 1000
							}
						}
					})

					Log.d("SYNC_DEBUG", syncList.toString())
					// Added after the server list and last in updateNext's order, so it runs after
					// every data step.
					syncList.add("checkAutoPrintDocuments")
					syncListSize = syncList.size
					updateNext()
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		// First run for this user: the row is written in a synchronous transaction before the
		// request, so lastSyncTimeBySyncId and every later step can read it.
		val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst()
		if (syncStatus == null) {
			resetLastSyncDate()
			val temp = SyncStatus(AppUtils.getUser().id, 0, System.currentTimeMillis() / 1000, 0, selectedLanguage)
			realm.executeTransaction({
				it.copyToRealmOrUpdate(temp)
			})
		} else {
			if (syncStatus.syncId != AppUtils.getUser().id) {
				resetLastSyncDate()
			}
		}

		// The user row's completed time is sent; it is 0 when the stored language differs from the
		// selected one.
		ApiManager.get("Sync/check?lastSyncDate=" + lastSyncTimeBySyncId(AppUtils.getUser().id), responseListener, conErrorListener)

	}

	/**
	 * Returns the stored page of a step, or 1 when the step has no row. Paged steps store the
	 * number of the last page they saved, so a resumed run requests that page again before moving
	 * on.
	 */
	private fun lastPageBySyncId(syncId: String): Int {
		val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", syncId).findFirst()
		return syncStatus?.page ?: 1
	}

	/**
	 * Timestamp sent as lastSyncDate for a step. A row saved in another language yields 0, which
	 * asks for everything. With no row yet, the step is seeded from the user row's completedDate
	 * and that value is returned; with neither row, 0.
	 */
	private fun lastSyncTimeBySyncId(syncId: String): Long {
		val stepStatus = realm.where(SyncStatus::class.java).equalTo("syncId", syncId).findFirst()
		if (stepStatus != null) {
			return if (stepStatus.language == selectedLanguage) stepStatus.completedDate else 0L
		} else {
			val temp = realm.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst()
			if (temp != null) {
				val syncStatus = SyncStatus(syncId, temp.completedDate, 0, 0, selectedLanguage)
				realm.executeTransaction({
					it.copyToRealmOrUpdate(syncStatus)
				})
				return temp.completedDate
			}
		}
		return 0
	}

	/**
	 * Replaces all campaigns in one background transaction, so an empty array leaves none. The
	 * success callback follows the pattern of most steps: record completion, remove the step name,
	 * then call updateNext; transaction errors reach syncError.
	 */
	private fun syncCampaigns() {
		updateLoadingText(LocalizedStrings.text("GettingCampaigns"), percent = processList["campaigns"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				// When checkResponse returns false it has already shown the error dialog, and the
				// chain stops here.
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")

					realm.executeTransactionAsync({
						it.where(Campaign::class.java).findAll().deleteAllFromRealm()
						it.createOrUpdateAllFromJson(Campaign::class.java, body)
					}, {
						syncCompletedBySyncId("campaigns")
						syncList.remove("campaigns")
						updateNext()
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("campaigns", responseListener, conErrorListener)
	}

	/**
	 * Same full replacement as syncCampaigns, filtered by the app code and the selected language.
	 */
	private fun syncCategories() {
		updateLoadingText(LocalizedStrings.text("GettingCategories"), percent = processList["categories"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")

					realm.executeTransactionAsync({
						it.where(Category::class.java).findAll().deleteAllFromRealm()
						it.createOrUpdateAllFromJson(Category::class.java, body)
					}, {
						syncCompletedBySyncId("categories")
						syncList.remove("categories")
						updateNext()

					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("categories?appCode=" + AppUtils.getAppCode() + "&language=" + selectedLanguage, responseListener, conErrorListener)
	}

	/**
	 * Writes a fresh row for the step id with page 0, putting the user row's startDate in the
	 * constructor position that lastSyncTimeBySyncId fills with completedDate. The user row must
	 * exist, which getSyncCheck ensures; this is a synchronous transaction on the UI realm.
	 */
	private fun syncCompletedBySyncId(id: String) {
		var temp = realm.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst() as SyncStatus
		var syncStatus = SyncStatus(id, temp.startDate, 0, 0, EdafApplication.getSelectedLanguage())

		realm.beginTransaction()
		realm.copyToRealmOrUpdate(syncStatus)
		realm.commitTransaction()
	}

	/**
	 * Rebuilds barcodes from scratch. An entry is kept only with a non-empty barcode and a stored,
	 * non-deleted item, so items must already be saved; updateNext runs items before
	 * crossReferences.
	 */
	private fun syncCrossReferences() {
		updateLoadingText(LocalizedStrings.text("GettingItemCrossReferences"), percent = processList["crossReferences"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")
					realm.executeTransactionAsync({ bgRealm ->
						bgRealm.where(CrossReference::class.java).findAll().deleteAllFromRealm()
						for (i in 0 until body.length()) {
							val ci = body.getJSONObject(i)
							val barcode = ci.getString("barcode")
							val unitOfMeasureCode = ci.getString("unitOfMeasureCode")
							val itmId = ci.getString("itemId")

							val item = bgRealm.where(Item::class.java).equalTo("id", itmId).equalTo("isDeleted", false).findFirst()
							if (barcode != "" && item != null) {
								val crossReference = CrossReference(item, unitOfMeasureCode)
								crossReference.barcode = barcode
								bgRealm.insert(crossReference)
							}
						}
					}, {
						syncCompletedBySyncId("crossReferences")
						syncList.remove("crossReferences")
						updateNext()

					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("crossreferences", responseListener, conErrorListener)
	}

	/**
	 * Downloads customers 500 per page since the step's last sync time. page is the page to
	 * request; the progress row is added only on page 1, later pages update it.
	 */
	@SuppressLint("SetTextI18n")
	private fun syncCustomers(page: Int) {
		if (page == 1) {
			updateLoadingText(LocalizedStrings.text("GettingCustomers"), percent = processList["customers"]!!)
		}
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONObject("responseBody")
					val hasNext = body.getBoolean("hasNextPage")
					val pageCount = body.getInt("pageCount") + 1
					val pageNumber = body.getInt("pageNumber")
					val customers = body.getJSONArray("customers")
					realm.executeTransactionAsync({ bgRealm ->
						bgRealm.createOrUpdateAllFromJson(Customer::class.java, customers)
					}, {
						// After a page is saved its number is stored so an interrupted run resumes
						// there, and the next page is requested from this callback, keeping
						// requests strictly one at a time.
						if (hasNext) {
							realm.executeTransaction({
								val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", "customers").findFirst()
								if (syncStatus != null) {
									syncStatus.page = pageNumber
								}
							})
							// Example: page 2 with a total of 5 makes updateLoadingText show 2 *
							// 100 / 5 = 40 after the title.
							updateLoadingText(LocalizedStrings.text("GettingCustomers"), pageCount, page, percent = processList["customers"]!!)
							syncCustomers(pageNumber + 1)
						} else {
							// processed equal to total gives 100, which updateLoadingText shows as
							// the plain title.
							updateLoadingText(LocalizedStrings.text("GettingCustomers"), pageCount, pageCount, percent = processList["customers"]!!)
							syncCompletedBySyncId("customers")
							syncList.remove("customers")
							updateNext()
						}
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}
		ApiManager.get("customers?pageNumber=" + page + "&pageSize=500&lastSyncDate=" + lastSyncTimeBySyncId("customers"), responseListener, conErrorListener)
	}

	/**
	 * Only flags items as deleted; checkDelete removes them and their dependent rows at the end of
	 * the sync. Ids with no stored item are skipped.
	 */
	private fun syncDeletedItems() {
		updateLoadingText(LocalizedStrings.text("GettingItems"), percent = processList["deletedItems"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")
					realm.executeTransactionAsync({
						for (i in 0 until body.length()) {
							val item = it.where(Item::class.java).equalTo("id", body.getString(i)).findFirst()
							if (item != null) {
								item.isDeleted = true
								it.copyToRealmOrUpdate(item)
							}
						}
					}, {
						syncCompletedBySyncId("deletedItems")
						syncList.remove("deletedItems")
						updateNext()

					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("items/deleted?lastSyncDate=" + lastSyncTimeBySyncId("deletedItems"), responseListener, conErrorListener)
	}

	/**
	 * Replaces all deposit references. An entry is kept only when its deposit item, item and unit
	 * of measure all exist locally; quantities arrive as integers and are stored as doubles.
	 */
	private fun syncDepositReferences() {
		updateLoadingText(LocalizedStrings.text("GettingItemDepositReferences"), percent = processList["depositReferences"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")
					realm.executeTransactionAsync({ bgRealm ->
						bgRealm.where(DepositReference::class.java).findAll().deleteAllFromRealm()
						for (i in 0 until body.length()) {
							val ci = body.getJSONObject(i)
							val depositItem = bgRealm.where(Item::class.java).equalTo("id", ci.getString("depositItemId")).findFirst()
							val item = bgRealm.where(Item::class.java).equalTo("id", ci.getString("itemId")).findFirst()
							val unitOfMeasure = bgRealm.where(UnitOfMeasure::class.java).equalTo("id", ci.getString("unitOfMeasureId")).findFirst()
							if (depositItem != null && item != null && unitOfMeasure != null) {
								val depositReference = DepositReference()
								depositReference.UnitOfMeasure = unitOfMeasure
								depositReference.item = item
								depositReference.deopositItem = depositItem
								depositReference.id = ci.getString("id")
								depositReference.unitOfMeasureCode = ci.getString("unitOfMeasureCode")
								depositReference.itemId = ci.getString("itemId")
								depositReference.depositItemId = ci.getString("depositItemId")
								depositReference.unitOfMeasureId = ci.getString("unitOfMeasureId")
								depositReference.depositQuantity = ci.getInt("depositQuantity").toDouble()
								depositReference.quantity = ci.getInt("quantity").toDouble()
								bgRealm.copyToRealmOrUpdate(depositReference)
							}
						}
					}, {
						syncCompletedBySyncId("depositReferences")
						syncList.remove("depositReferences")
						updateNext()

					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}
		ApiManager.get("depositreferences", responseListener, conErrorListener)
	}

	/**
	 * Common failure exit for the steps, the error listener and checkResponse. A write transaction
	 * left open on the UI realm is committed first, so the realm is not left inside a transaction
	 * when the activity closes. A null message falls back to AppUtils.defaultError, and confirming
	 * the dialog finishes the activity.
	 */
	fun syncError(message: String?) {
		if (realm.isInTransaction()) {
			realm.commitTransaction()
		}
		val errorMessage = message ?: AppUtils.defaultError
		_dialogManager.showDialog(LocalizedStrings.text("Error"), errorMessage, LocalizedStrings.text("OK"), true, false, object : DialogManager.DialogButtonListener {
			override fun onConfirm() {
				super.onConfirm()
				finish()
			}
		})
	}

	/**
	 * Updates only the stock status and quantity of items already stored, 50 per page; ids without
	 * a stored item are ignored.
	 */
	private fun syncInventory(page: Int) {
		if (page == 1) {
			updateLoadingText(LocalizedStrings.text("GettingInventory"), percent = processList["inventory"]!!)
		}

		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONObject("responseBody")
					val hasNext = body.getBoolean("hasNextPage")
					val pageCount = body.getInt("pageCount")
					val pageNumber = body.getInt("pageNumber")
					val itemList = body.getJSONArray("items")
					realm.executeTransactionAsync({ bgRealm ->
						for (i in 0 until itemList.length()) {
							val itemObj = itemList.get(i) as JSONObject
							val item = bgRealm.where(Item::class.java).equalTo("id", itemObj.getString("id")).findFirst()
							if (item != null) {
								item.inventoryStatus = itemObj.getInt("inventoryStatus")
								item.inventoryQuantity = itemObj.getInt("inventoryQuantity").toDouble()
								bgRealm.copyToRealmOrUpdate(item)
							}
						}
					}, {
						if (hasNext) {
							realm.executeTransaction({
								val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", "inventory").findFirst()
								if (syncStatus != null) {
									syncStatus.page = pageNumber
								}
							})
							updateLoadingText(LocalizedStrings.text("GettingInventory"), pageCount, page, percent = processList["inventory"]!!)
							syncInventory(pageNumber + 1)
						} else {
							updateLoadingText(LocalizedStrings.text("GettingInventory"), pageCount, pageCount, percent = processList["inventory"]!!)
							syncCompletedBySyncId("inventory")
							syncList.remove("inventory")
							updateNext()
						}
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("items/inventory?pageNumber=" + page + "&pageSize=50&lastSyncDate=" + lastSyncTimeBySyncId("inventory"), responseListener, conErrorListener)
	}

	/**
	 * Downloads changed items 1000 per page, leaving out deleted ones; page comes from
	 * lastPageBySyncId, which gives 0 after wipeSalesPrices.
	 */
	@SuppressLint("SetTextI18n")
	private fun syncItems(page: Int) {
		// The 0 check matches the page that wipeSalesPrices and a completed step store.
		// lastPageBySyncId returns 1 when there is no row.
		if (page == 0) {
			updateLoadingText(LocalizedStrings.text("GettingItems"), percent = 0)
		}

		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONObject("responseBody")
					val hasNext = body.getBoolean("hasNextPage")
					val pageCount = body.getInt("pageCount")
					val pageNumber = body.getInt("pageNumber")
					val itemList = body.getJSONArray("items")
					realm.executeTransactionAsync({ bgRealm ->
						bgRealm.createOrUpdateAllFromJson(Item::class.java, itemList)
					}, {
						if (hasNext) {
							realm.executeTransaction({
								val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", "items").findFirst()
								if (syncStatus != null) {
									syncStatus.page = pageNumber
								}
							})
							updateLoadingText(LocalizedStrings.text("GettingItems"), pageCount, page, percent = processList["items"]!!)
							syncItems(pageNumber + 1)
						} else {
							// On the last page, search fields are rebuilt for the items from
							// Item.getItemsQuery(realm, true) in a synchronous transaction before
							// the step is marked complete.
							realm.executeTransaction({
								val itemList = Item.getItemsQuery(realm, true).findAll()
								if (itemList != null) {
									for (item in itemList) {
										item.setSearch()
									}
								}
							})
							updateLoadingText(LocalizedStrings.text("GettingItems"), pageCount, pageCount, percent = processList["items"]!!)
							syncCompletedBySyncId("items")
							syncList.remove("items")
							updateNext()
						}
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}
		ApiManager.get("items?pageNumber=" + page + "&pageSize=1000&lastSyncDate=" + lastSyncTimeBySyncId("items") + "&excludeDeletedItems=true", responseListener, conErrorListener)
	}

	/**
	 * Downloads last prices 10000 per page. When the itemLastPriceType setting is 0 no request is
	 * sent: the step is dropped without a completion row and the chain moves on.
	 */
	@SuppressLint("SetTextI18n")
	private fun syncLastPrices(page: Int) {
		if (page == 1) {
			updateLoadingText(LocalizedStrings.text("GettingLastPrices"), percent = processList["lastPrices"]!!)
		}
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONObject("responseBody")
					val hasNext = body.getBoolean("hasNextPage")
					val pageCount = body.getInt("pageCount")
					val pageNumber = body.getInt("pageNumber")
					val prices = body.getJSONArray("prices")

					realm.executeTransactionAsync({ bgRealm ->
						bgRealm.createOrUpdateAllFromJson(LastPrice::class.java, prices)
					}, {
						if (hasNext) {
							realm.executeTransaction({
								val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", "lastPrices").findFirst()
								if (syncStatus != null) {
									syncStatus.page = pageNumber
								}
							})
							updateLoadingText(LocalizedStrings.text("GettingLastPrices"), pageCount, page, percent = processList["lastPrices"]!!)
							syncLastPrices(pageNumber + 1)
						} else {
							updateLoadingText(LocalizedStrings.text("GettingLastPrices"), pageCount, pageCount, percent = processList["lastPrices"]!!)
							syncCompletedBySyncId("lastPrices")
							syncList.remove("lastPrices")
							updateNext()
						}
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}
		if (AppUtils.getSettings().itemLastPriceType != 0) {
			ApiManager.get("items/lastprices?pageNumber=" + page + "&pageSize=10000&lastSyncDate=" + lastSyncTimeBySyncId("lastPrices"), responseListener, conErrorListener)
		} else {
			syncList.remove("lastPrices")
			updateNext()
		}
	}

	/**
	 * Mirrors the server's like list: every item is set to not liked, then the listed ids to
	 * liked, in one transaction, so an empty list clears every like.
	 */
	private fun syncLikedItems() {
		updateLoadingText(LocalizedStrings.text("GettingUserLikedItems"), percent = processList["userLikedItems"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")
					var idList = arrayOfNulls<String>(body.length())
					for (i in 0 until body.length()) {
						idList[i] = body.getString(i)
					}

					realm.executeTransactionAsync({ bgRealm ->
						// Reset like/dislike in the local database.

						bgRealm.where(Item::class.java).findAll().setBoolean("isLiked", false)
						bgRealm.where(Item::class.java).`in`("id", idList).findAll().setBoolean("isLiked", true)
					}, {
						syncCompletedBySyncId("userLikedItems")
						syncList.remove("userLikedItems")
						updateNext()
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}
		ApiManager.get("items/likes", responseListener, conErrorListener)
	}

	/**
	 * Downloads pre-order campaign headers 100 per page. The transaction for page 1 deletes all
	 * headers and lines before inserting, so a run that starts at page 1 replaces the whole set,
	 * while later pages add to it.
	 */
	private fun syncPreOrderCampaigns(page: Int) {
		if (page == 1) {
			updateLoadingText(LocalizedStrings.text("GettingCampaigns"), percent = processList["preorderCampaigns"]!!)
		}

		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONObject("responseBody")
					val headers = body.getJSONArray("preOrderCampaignHeaders")
					val pageCount = body.getInt("pageCount")
					val pageNumber = body.getInt("pageNumber")
					val hasNextPage = body.getBoolean("hasNextPage")
					realm.executeTransactionAsync({ bgRealm ->
						if (pageNumber == 1) {
							bgRealm.where(PreOrderCampaignHeader::class.java).findAll().deleteAllFromRealm()
							bgRealm.where(PreOrderCampaignLine::class.java).findAll().deleteAllFromRealm()
						}
						bgRealm.createOrUpdateAllFromJson(PreOrderCampaignHeader::class.java, headers)
					}, {

						if (hasNextPage) {
							realm.executeTransaction({
								val syncStatus = realm.where(SyncStatus::class.java).equalTo("syncId", "preorderCampaigns").findFirst()
								if (syncStatus != null) {
									syncStatus.page = pageNumber
								}
							})
							updateLoadingText(LocalizedStrings.text("GettingCampaigns"), pageCount, page, percent = processList["preorderCampaigns"]!!)
							syncPreOrderCampaigns(page + 1)
						} else {
							updateLoadingText(LocalizedStrings.text("GettingCampaigns"), pageCount, pageCount, percent = processList["preorderCampaigns"]!!)
							syncCompletedBySyncId("preorderCampaigns")
							syncList.remove("preorderCampaigns")
							updateNext()
						}
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}
		ApiManager.get("preorders?pageNumber=" + page + "&pageSize=100", responseListener, conErrorListener)
	}

	/**
	 * Replaces all TodayHeader rows. The request sends no lastSyncDate and the step writes no
	 * completion row.
	 */
	private fun syncTodayHeaders() {
		updateLoadingText(LocalizedStrings.text("GettingCampaigns"), percent = processList["todayHeaders"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")

					realm.executeTransactionAsync({
						it.where(TodayHeader::class.java).findAll().deleteAllFromRealm()
						it.createOrUpdateAllFromJson(TodayHeader::class.java, body)
					}, {
						syncList.remove("todayHeaders")
						updateNext()

					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("images/todayHeaders", responseListener, conErrorListener)
	}

	/**
	 * Upserts translations from the response without deleting stored rows first.
	 */
	private fun syncTranslations() {
		updateLoadingText(LocalizedStrings.text("GettingTranslations"), percent = processList["translations"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")

					realm.executeTransactionAsync({
						it.createOrUpdateAllFromJson(Translation::class.java, body)
					}, {
						syncCompletedBySyncId("translations")
						syncList.remove("translations")
						updateNext()

					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("translations", responseListener, conErrorListener)
	}

	/**
	 * Replaces all UserWithoutAccount rows with what parseFromJson builds from the whole response
	 * array; no completion row is written.
	 */
	private fun syncUsersWithoutAccount() {
		updateLoadingText(LocalizedStrings.text("GettingUsersWithoutAccount"), percent = processList["usersWithoutAccount"]!!)
		val responseListener = Response.Listener<JSONObject> {
			try {
				if (checkResponse(it)) {
					val body = it.getJSONArray("responseBody")

					realm.executeTransactionAsync({
						val existingItems = it.where(UserWithoutAccount::class.java).findAll()
						existingItems.deleteAllFromRealm()

						val parsedItem = UserWithoutAccount.parseFromJson(body.toString())
						it.copyToRealmOrUpdate(parsedItem)
					}, {
						syncList.remove("usersWithoutAccount")
						updateNext()
					}, {
						syncError(it.localizedMessage)
					})
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
				syncError(null)
			}
		}

		ApiManager.get("Account/multiUsers", responseListener, conErrorListener)
	}

	/**
	 * Dispatcher for the chain. Each call increments counter, then starts the first pending step
	 * in the order below, which can differ from the server's order: wipeSalesPrices comes before
	 * items, and items before the steps that look items up. When no known name is left, the final
	 * branch closes the run.
	 */
	private fun updateNext() {
		counter++
		if (syncList.contains("wipeSalesPrices")) {
			// Integer math: with syncListSize 7, 100 / 7 = 14, so the third call gives 42 and the
			// seventh 98.
			processList["wipeSalesPrices"] = ((100 / syncListSize) * counter)
			wipeSalesPrices()
		} else if (syncList.contains("items")) {
			processList["items"] = ((100 / syncListSize) * counter)
			syncItems(lastPageBySyncId("items"))
		} else if (syncList.contains("categories")) {
			processList["categories"] = ((100 / syncListSize) * counter)
			syncCategories()
		} else if (syncList.contains("campaigns")) {
			processList["campaigns"] = ((100 / syncListSize) * counter)
			syncCampaigns()
		} else if (syncList.contains("preorderCampaigns")) {
			processList["preorderCampaigns"] = ((100 / syncListSize) * counter)
			syncPreOrderCampaigns(lastPageBySyncId("preorderCampaigns"))
		} else if (syncList.contains("todayHeaders")) {
			processList["todayHeaders"] = ((100 / syncListSize) * counter)
			syncTodayHeaders()
		} else if (syncList.contains("crossReferences")) {
			processList["crossReferences"] = ((100 / syncListSize) * counter)
			syncCrossReferences()
		} else if (syncList.contains("translations")) {
			processList["translations"] = ((100 / syncListSize) * counter)
			syncTranslations()
		} else if (syncList.contains("depositReferences")) {
			processList["depositReferences"] = ((100 / syncListSize) * counter)
			syncDepositReferences()
		} else if (syncList.contains("customers")) {
			processList["customers"] = ((100 / syncListSize) * counter)
			syncCustomers(lastPageBySyncId("customers"))
		} else if (syncList.contains("inventory")) {
			processList["inventory"] = ((100 / syncListSize) * counter)
			syncInventory(lastPageBySyncId("inventory"))
		} else if (syncList.contains("deletedItems")) {
			processList["deletedItems"] = ((100 / syncListSize) * counter)
			syncDeletedItems()
		} else if (syncList.contains("lastPrices")) {
			processList["lastPrices"] = ((100 / syncListSize) * counter)
			syncLastPrices(lastPageBySyncId("lastPrices"))
		} else if (syncList.contains("userLikedItems")) {
			processList["userLikedItems"] = ((100 / syncListSize) * counter)
			syncLikedItems()
		} else if (syncList.contains("usersWithoutAccount")) {
			processList["usersWithoutAccount"] = ((100 / syncListSize) * counter)
			syncUsersWithoutAccount()
		} else if (syncList.contains("checkAutoPrintDocuments")) {
			processList["checkAutoPrintDocuments"] = ((100 / syncListSize) * counter)
			checkAutoPrintDocuments()
		} else {
			// All steps done: the run's startDate becomes the user row's completedDate, so the
			// next check asks for changes since this run began; startDate goes back to 0 and the
			// language is saved, then checkDelete runs.
			realm.executeTransactionAsync({
				val syncStatus = it.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst()
				if (syncStatus != null) {
					syncStatus.completedDate = syncStatus.startDate
					syncStatus.startDate = 0
					syncStatus.language = selectedLanguage
				}
			}, {
				checkDelete()
			}, {
				syncError(it.localizedMessage)
			})
		}
	}


	/**
	 * Calls KotlinUtils.fetchDocumentListToPrint and moves on as soon as that call returns.
	 */
	private fun checkAutoPrintDocuments() {
		KotlinUtils.fetchDocumentListToPrint()
		syncList.remove("checkAutoPrintDocuments")
		updateNext()
	}

	/**
	 * Forces a full item download: adds the items step if missing, deletes every Prices row and
	 * zeroes the items row's completedDate and page, so syncItems asks from time 0 and starts at
	 * page 0. It is first in updateNext's order, so items runs right after it.
	 */
	private fun wipeSalesPrices() {
		if (!syncList.contains("items")) {
			syncList.add("items")
		}
		realm.executeTransactionAsync({

			it.where(Prices::class.java).findAll().deleteAllFromRealm()

			val syncStatus = it.where(SyncStatus::class.java).equalTo("syncId", "items").findFirst()
			if (syncStatus != null) {
				syncStatus.completedDate = 0
			}
			if (syncStatus != null) {
				syncStatus.page = 0
			}
		}, {
			syncList.remove("wipeSalesPrices")
			updateNext()
		}, {
			syncError(it.localizedMessage)
		})
	}

	/**
	 * Returns true only when the response has success true. Otherwise it shows the server message,
	 * or the default error when the response is null or lacks the fields, and returns false so the
	 * caller stops.
	 */
	override fun checkResponse(response: JSONObject?): Boolean {
		try {
			val success = response!!.getBoolean("success")
			if (success) {
				return true
			} else {
				syncError(response.getString("message"))
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
			syncError(null)
		}
		return false
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ActivitySyncBinding.inflate(layoutInflater)
		val view = binding.root
		setContentView(view)

		// The animation and the minimum display time apply only when SyncAnimation.json is in the
		// asset root; without it startTime stays null and finishWithDelay closes at once.
		assets.list("")?.find { it == "SyncAnimation.json" }?.let {
			binding.animationView.setFailureListener { }
			binding.animationView.visibility = View.VISIBLE
			binding.animationView.setAnimation(it)
			startTime = Calendar.getInstance().time
			timeHandler = Handler(Looper.getMainLooper())
			executeAfterTimePassed = Runnable {
				finish()
			}
		}

		// Consumes every touch on the overlay so the screen underneath cannot be used during the
		// sync.
		binding.touchArea.setOnTouchListener { _, _ -> true }
		// Read before getSyncCheck, since the check request already depends on it.
		selectedLanguage = EdafApplication.getSelectedLanguage()
		getSyncCheck()
	}

	/**
	 * Sets RESULT_OK and closes, keeping the animated screen up for at least 3000 ms: started 1200
	 * ms ago, finish is posted after 1800 ms; at 3000 ms or more, or with no animation, it
	 * finishes now.
	 */
	private fun finishWithDelay(activity: SyncActivity) {
		activity.setResult(Activity.RESULT_OK)
		val startTime = activity.startTime
		if (startTime != null) {
			val currentTime = Calendar.getInstance().time
			val elapsedMillis = currentTime.time - startTime.time
			if (elapsedMillis < 3000) {
				timeHandler!!.postDelayed(executeAfterTimePassed!!, 3000 - elapsedMillis)
			} else {
				activity.finish()
			}
		} else activity.finish()
	}

	/**
	 * Incoming messages are not shown during the sync, only stored through AppUtils with the value
	 * 2; a null message is stored as the text "null".
	 */
	override fun showNotification(message: String?) {
		AppUtils.putInt("openAfterNotification", 2)
		AppUtils.putString("notificationMessage", "" + message)
	}

	override fun onBackPressed() {
		// Back navigation is disabled while syncing.
	}

	/**
	 * Title of the newest row; it starts as "Sync", so the first call with any other title adds
	 * the first row.
	 */
	private var currentMessage = "Sync"

	/**
	 * Adds a progress row when the title changes, otherwise updates the current row with page
	 * progress, then sets the overall bar.
	 */
	@SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
	fun updateLoadingText(message: String, total: Int = 1, processed: Int = -1, percent: Int) {
		// Page progress: processed 3 of total 8 gives 300 / 8 = 37; the defaults (1, -1) give
		// -100, so only the plain title shows; a total of 0 is treated as 1.
		val t = (processed * 100) / (if (total == 0) 1 else total)
		if (currentMessage != message && currentMessage != "") {
			val item = LoadingItemBinding.inflate(layoutInflater)
			val itemView = item.root
			tvLoadingMessage = item.titleTextView
			images.forEach { image ->
				image.setImageResource(R.drawable.ic_check)
				image.clearAnimation()
			}

			// Find views within the inflated item view
			val imageView = itemView.findViewWithTag<View>("img") as AppCompatImageView
			item.titleTextView.text = message
			val rotateAnimation = RotateAnimation(
				0f, 360f, // From degrees to degrees
				Animation.RELATIVE_TO_SELF, 0.5f, // Pivot X
				Animation.RELATIVE_TO_SELF, 0.5f // Pivot Y
			)
			rotateAnimation.duration = 500L
			rotateAnimation.repeatCount = Animation.INFINITE
			rotateAnimation.interpolator = LinearInterpolator()

			imageView.startAnimation(rotateAnimation)

			images.add(imageView)

			binding.loadingContainer.addView(itemView)
		} else {
			// Only values strictly between 0 and 100 are appended, so a finished or not started
			// step shows just its title.
			if (t < 100 && t > 0) {
				tvLoadingMessage.text = currentMessage + " (" + AppUtils.formatNumber(t) + ")"
			} else {
				tvLoadingMessage.text = currentMessage
			}
		}

		currentMessage = message
		// Capped at 99 so the bar never shows complete before the activity finishes.
		val p = if (percent >= 100) 99 else percent

		binding.percentText.text = AppUtils.formatNumber(p)
		binding.progressBar.progress = p
		binding.progressBar.show()
	}
}
