/*
 * Keeps one process-wide Google Play Billing client in step with a Room table of subscription rows
 * and a remote subscription server, and exposes the result through LiveData. The init block starts
 * a single collector on the table, builds and connects the client and asks the server for the
 * user's subscription. Server and Google answers are merged into new row lists and written to the
 * table, and the collector then posts the subscribed flag. A purchase runs from buyProduct, which
 * stores the SKU and listener, to onPurchasesUpdated, which saves the pending row, verifies the
 * token with the server and reports to the listener on the main thread. The in-memory
 * subscriptions list mirrors the last table emission and is shared by the merge and save paths;
 * initialize must run before getInstance.
 */
package com.tp.inappbilling.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.JsonObject
import com.tp.inappbilling.R
import com.tp.inappbilling.billing.BillingResultKt.isSuccess
import com.tp.inappbilling.model.ApiResponse
import com.tp.inappbilling.model.PurchaseInfo
import com.tp.inappbilling.model.ResponseStatus
import com.tp.inappbilling.model.SubscriptionRequest
import com.tp.inappbilling.prefs.UserSession
import com.tp.inappbilling.repository.SubscriptionRepository
import com.tp.inappbilling.room.BillingDatabase
import com.tp.inappbilling.ui.IAPActivity
import com.tp.inappbilling.ui.ViewIAPInfoActivity
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import timber.log.Timber

/**
 * Registered as the client's PurchasesUpdatedListener in initBillingClient, so Play results for
 * every launched billing flow arrive in onPurchasesUpdated on this instance.
 */
internal class BillingManager(
    val app: Application,
    val appId: String,
    val appName: String
) :
    PurchasesUpdatedListener {
    companion object {
        /**
         * Set once by initialize and never cleared in this class.
         */
        private var instance: BillingManager? = null

        @JvmStatic
        fun getInstance(): BillingManager {
            // Throws a plain Exception when initialize has not run yet.
            return instance
                ?: throw Exception("BillingManager has not initialized yet")
        }

        @JvmStatic
        fun initialize(app: Application, appId: String, appName: String): Boolean {
            if (instance == null) {
                instance = BillingManager(app, appId, appName)
                return true
            }
            return false
        }
    }

    /**
     * Database, network and billing work is launched on this scope, off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default + CoroutineName("BillingInApp"))
    /**
     * Assigned in initBillingClient, which the init block calls; checkSubscriptionReady still
     * checks isInitialized before using it.
     */
    private lateinit var billingClient: BillingClient
    /**
     * SKU of the flow that buyProduct last launched successfully; onPurchasesUpdated ignores
     * updates while it is null and resets it after handling one.
     */
    private var pendingSku: String? = null
    /**
     * Set only when a flow launches; after clearBuyListener, purchase results are no longer
     * reported to anyone.
     */
    private var buyListener: BuyResultListener? = null

    /**
     * Filled from the "email" field of an error body when the server answers 523 and Google still
     * lists purchases; openIapPage posts it instead of opening the purchase screen.
     */
    private var userEmail: String? = null
    private val localRepository: SubscriptionRepository = SubscriptionRepository.getInstance(app)
    /**
     * SKU to details map, replaced whole by each successful querySkuDetails; buyProduct and
     * checkSubscriptionReady read it.
     */
    val skuDetailsLiveData = MutableLiveData<HashMap<String, SkuDetails>>()
    /**
     * Posted by the table collector: true only when the first non-pending row is active.
     */
    private val hasSubscriptionLiveData = MutableLiveData<Boolean>()
    /**
     * Replaced on every table emission; updateSubscriptionsWithPurchase changes its items in place
     * before savePurchaseToLocal writes them back.
     */
    private var subscriptions = mutableListOf<PurchaseInfo>()
    /**
     * Non-null once listenDataFromDatabase has launched its collector; nothing here resets it.
     */
    private var databaseListener: Job? = null

    /**
     * updateSubscribedState posts to this only while its value is not true, so once it is true it
     * is not posted again here.
     */
    val isSubscribedLiveData = MutableLiveData<Boolean>()

    /**
     * Same object as hasSubscriptionLiveData; the collector posts through this getter.
     */
    val subscribedLiveData: MutableLiveData<Boolean>
        get() = hasSubscriptionLiveData

    /**
     * One-shot events for login and purchase outcomes, posted from background coroutines.
     */
    private val loginStateLiveData: SingleLiveEvent<UiState> = SingleLiveEvent()

    val loginState: SingleLiveEvent<UiState>
        get() = loginStateLiveData
    /**
     * Posted by setAccount and by the fallback branches of loginServer.
     */
    val accountLiveData = MutableLiveData<GoogleSignInAccount>()

    /**
     * The last signed-in account is posted first; then initBillingClient starts the collector,
     * connects the client and requests the server state.
     */
    init {
        setAccount(GoogleSignIn.getLastSignedInAccount(app))
        initBillingClient()
    }

    private fun getBillingDatabase(): BillingDatabase {
        return BillingDatabase.provider.getDatabase(app.applicationContext)
    }

    /**
     * connectBillingClient stops its setup when the connected client reports no subscription
     * support.
     */
    private fun checkSubscriptionSupport(): Boolean {
        val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return isSuccess(responseCode)
    }

    private fun listenDataFromDatabase() {
        // One listener for the instance: a reconnect through initBillingClient starts no second one.
        if (databaseListener != null) return
        databaseListener = scope.launch {
            // Each list the DAO flow emits is handled in full before the next one, since collect
            // suspends while verification runs.
            val itemFlow = getBillingDatabase().subscriptionDao().observeAll()
            itemFlow.catch { Timber.e(it) }.collect { list ->
                // The rows are kept for the merges and savePurchaseToLocal.
                subscriptions = list.toMutableList()
                val validSubscriptions = mutableListOf<PurchaseInfo>()
                // Pending items are verified with the server first; the others count as valid.
                list.forEach { item ->
                    if (item.pending) {
                        val resVerify =
                            withContext(Dispatchers.Default) {
                                verifySubscription(item.sku, item.purchaseToken)
                            }
                        when (resVerify.status) {
                            ResponseStatus.SUCCESS -> {
                                // The server's row is merged with the local pending rows and
                                // written back to the table.
                                updateSubscriptionsFromNetwork(resVerify.data!!)
                            }
                            ResponseStatus.ERROR -> {
                                // Every error is logged with its code first; codes other than 516
                                // and 522 leave the row pending, so it is verified again on a
                                // later emission.
                                FirebaseEventLogger.getInstance()
                                    ?.logAckFailure(resVerify.code)
                                when (resVerify.code) {
                                    516 -> {
                                        // A 516 answer removes the row by its id.
                                        getBillingDatabase().subscriptionDao()
                                            .deleteById(item.id)
                                    }
                                    522 -> {
                                        // The server already holds this purchase: the row is
                                        // rewritten as acknowledged and no longer pending, so it
                                        // is not verified again.
                                        item.acknowledged = true
                                        item.pending = false
                                        getBillingDatabase().subscriptionDao().insert(item)
                                    }
                                }
                            }
                        }
                    } else {
                        validSubscriptions.add(item)
                    }
                }
                // Only the first valid row decides: rows [pending A, inactive B, active C] give
                // valid [B, C] and so false; an empty table also gives false.
                val hasSubscription = validSubscriptions.firstOrNull()?.active == true
                subscribedLiveData.postValue(hasSubscription)
                // The same flag is stored in UserSession.
                UserSession.getInstance(app).setSubscribed(hasSubscription)
            }
        }
    }

    /**
     * buyProduct calls onStart on the caller's thread after the flow launches, or onFailure if it
     * does not; processPendingSku calls onFailure or onSuccess on the main thread.
     */
    interface BuyResultListener {
        fun onStart()
        fun onFailure(responseCode: Int, message: String?)
        fun onSuccess()
    }

    /**
     * Returns a new list with the server's row first, then each local pending row for a different
     * SKU; non-pending rows are dropped. Example: remote A, local [pending A, pending B, active C]
     * gives [A, pending B].
     */
    private fun mergeSubscriptions(
        current: MutableList<PurchaseInfo>?,
        remoteSubscription: PurchaseInfo
    ): MutableList<PurchaseInfo> {
        val remoteSubscriptions = mutableListOf<PurchaseInfo>()
        remoteSubscriptions.add(remoteSubscription)
        current?.forEach { localItem ->
            if (localItem.pending &&
                remoteSubscription.sku != localItem.sku
            ) {
                remoteSubscriptions.add(localItem)
            }
        }
        return remoteSubscriptions
    }

    /**
     * Acknowledged Google purchases become active rows keyed by their first SKU; unacknowledged
     * ones are ignored. Local rows are kept only when active with a non-zero expiredTime still in
     * the future.
     */
    private fun mergePurchases(
        current: MutableList<PurchaseInfo>,
        purchases: List<Purchase>
    ): MutableList<PurchaseInfo> {
        val remoteSubscriptions = mutableListOf<PurchaseInfo>()
        if (purchases.isEmpty()) {
            // Without Google purchases only active, unexpired local subscriptions are kept.
            current.forEach { local ->
                if (local.active && local.expiredTime != 0L && local.expiredTime > System.currentTimeMillis()) {
                    remoteSubscriptions.add(local)
                }
            }
        } else {
            val googlePurchaseList = mutableListOf<PurchaseInfo>()
            purchases.forEach { item: Purchase ->
                if (item.isAcknowledged) {
                    googlePurchaseList.add(
                        PurchaseInfo(
                            sku = item.skus[0],
                            active = true,
                            purchaseToken = item.purchaseToken,
                            acknowledged = true
                        )
                    )
                }
            }
            // Local rows are added once per acknowledged Google purchase of another SKU, and
            // Google rows go last: Google [A, B] with local active unexpired C gives [C, C, A, B].
            // If no purchase is acknowledged the result is empty.
            googlePurchaseList.forEach { itemGp ->
                current.forEach { localItem ->
                    if (itemGp.sku != localItem.sku && localItem.active && localItem.expiredTime != 0L && localItem.expiredTime > System.currentTimeMillis()) remoteSubscriptions.add(
                        localItem
                    )
                }
            }
            remoteSubscriptions.addAll(googlePurchaseList)
        }
        return remoteSubscriptions
    }

    /**
     * The whole in-memory list is written back only when a pending flag changed; the write is
     * launched, so processPendingSku goes on to verification without waiting for it.
     */
    private fun savePurchaseToLocal(purchase: Purchase) {
        if (updateSubscriptionsWithPurchase(purchase)) {
            scope.launch {
                getBillingDatabase().subscriptionDao().updateAll(subscriptions)
            }
        }
    }

    /**
     * A non-null account clears userEmail, which stops openIapPage from posting the email event;
     * null keeps the stored email.
     */
    private fun setAccount(newAccount: GoogleSignInAccount?) {
        accountLiveData.postValue(newAccount)
        if (newAccount != null) {
            userEmail = null
        }
    }

    /**
     * Posts true when the subscription flag has any value, true or false, and the client is ready.
     * It reads value, which a postValue from a background thread changes only after the main
     * thread runs it.
     */
    private fun updateSubscribedState() {
        if (isSubscribedLiveData.value != true) {
            isSubscribedLiveData.postValue(
                hasSubscriptionLiveData.value != null && billingClient.isReady
            )
        }
    }

    /**
     * Rows whose SKU equals the purchase's first SKU become pending with the new token; every
     * other row becomes non-pending. Tokens are written only when the flag flips, and no row is
     * added for an unknown SKU. Example: [A not pending, B pending] with purchase A gives A
     * pending with the new token, B not pending, and returns true.
     */
    private fun updateSubscriptionsWithPurchase(purchase: Purchase): Boolean {
        var updated = false
        subscriptions.forEach { item ->
            var purchaseToken = item.purchaseToken
            val acknowledged = item.sku == purchase.skus[0]
            if (acknowledged) {
                purchaseToken = purchase.purchaseToken
            }
            if (item.pending != acknowledged) {
                item.pending = acknowledged
                item.purchaseToken = purchaseToken
                updated = true
            }
        }
        return updated
    }

    /**
     * pendingSku is cleared only after processPendingSku, including its server verification, has
     * finished.
     */
    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
        scope.launch {
            if (pendingSku != null) {
                processPendingSku(pendingSku!!, p0, p1)
                pendingSku = null
            }
        }
    }

    /**
     * The merge is computed at once from the current in-memory list; only the table write is
     * launched.
     */
    fun updateSubscriptionsFromGoogle(googlePurchases: List<Purchase>) {
        val mergeResult = mergePurchases(subscriptions, googlePurchases)
        scope.launch {
            getBillingDatabase().subscriptionDao().updateAll(mergeResult)
        }
    }

    /**
     * The merge uses the in-memory list as it stands at call time; the write is launched.
     */
    fun updateSubscriptionsFromNetwork(remoteSubscription: PurchaseInfo) {
        val mergeResult = mergeSubscriptions(subscriptions, remoteSubscription)
        scope.launch {
            getBillingDatabase().subscriptionDao().updateAll(mergeResult)
        }
    }

    /**
     * Needs details loaded by querySkuDetails: an SKU missing from the map returns
     * ITEM_UNAVAILABLE with no listener call. Otherwise the client's response code is returned,
     * after storing the listener and SKU on success or calling onFailure on failure.
     */
    fun buyProduct(activity: Activity, sku: String, onBuyResultListener: BuyResultListener): Int {
        val skuDetails = skuDetailsLiveData.value?.get(sku)
        if (skuDetails != null) {
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            val responseCode = billingClient.launchBillingFlow(activity, flowParams)
            if (isSuccess(responseCode)) {
                buyListener = onBuyResultListener
                buyListener!!.onStart()
                pendingSku = sku
            } else {
                onBuyResultListener.onFailure(responseCode.responseCode, "")
                FirebaseEventLogger.getInstance()
                    ?.logBuyFailure(responseCode.responseCode)
            }
            return responseCode.responseCode
        }
        return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
    }

    /**
     * Sends a cancel request with empty token and SKU fields; on success the server's row gets
     * status "3" before being merged. Both callbacks run on the main thread.
     */
    fun cancelSubscription(onSuccess: () -> Unit, onError: () -> Unit) {
        scope.launch {
            // planId is empty when the application does not implement ProductInfoSource.
            val planId = (app as? ProductInfoSource)?.getDisplayName() ?: ""
            val request = SubscriptionRequest(
                planId,
                appId,
                DeviceInfo.getAndroidId(app.applicationContext),
                "",
                app.packageName,
                "",
                GoogleSignIn.getLastSignedInAccount(app)?.idToken
            )
            val res = localRepository.cancelSubscription(planId, request)

            if (res.status == ResponseStatus.SUCCESS) {
                res.data!!.status = "3"
                updateSubscriptionsFromNetwork(res.data!!)
                CoroutineScope(Dispatchers.Main).launch {
                    onSuccess()
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    onError()
                }
            }
        }
    }

    /**
     * True only when the client is initialized and ready and SKU details are loaded. When ready
     * without details it starts querySkuDetails for the configured SKUs and returns false, so a
     * later call can succeed once the query posts.
     */
    fun checkSubscriptionReady(): Boolean {
        if (::billingClient.isInitialized && billingClient.isReady) {
            if (skuDetailsLiveData.value != null && skuDetailsLiveData.value!!.size > 0) {
                return true
            } else {
                querySkuDetails(BillingConfig.INSTANCE.skus.toMutableList())
            }
        } else {
            return false
        }
        return false
    }

    private fun clearUserSubscription() {
        scope.launch {
            getBillingDatabase().subscriptionDao().deleteAll()
        }
    }

    /**
     * On successful setup with subscription support it logs the current subscription purchases and
     * loads SKU details. A disconnect is only logged; a new connection starts only when
     * initBillingClient is called again.
     */
    private fun connectBillingClient() {
        Timber.d("Connect billing client")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                if (isSuccess(p0) && billingClient.isReady) {
                    Timber.d("Connect success")
                    if (!checkSubscriptionSupport()) {
                        return
                    }
                    scope.launch {
                        val result =
                            billingClient.queryPurchasesAsync(
                                BillingClient.SkuType.SUBS
                            )
                        result.purchasesList.forEach { purchase: Purchase ->
                            Timber.d("Purchase: ${purchase.originalJson}")
                        }
                    }
                    // querySkuDetails launches its own coroutine, so it can finish before the
                    // purchase log query.
                    querySkuDetails(BillingConfig.INSTANCE.skus.toMutableList())
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("Disconnected")
                FirebaseEventLogger.getInstance()?.logConnectFailure()
            }
        })
    }

    /**
     * On success with a non-null list a new map keyed by sku is posted; any failure keeps the
     * previous map.
     */
    fun querySkuDetails(skuList: MutableList<String>) {
        scope.launch {
            val params =
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
            val result = withContext(Dispatchers.Default) {
                billingClient.querySkuDetails(params.build())
            }
            if (isSuccess(result.billingResult)) {
                val skuDetailsList = result.skuDetailsList
                if (skuDetailsList != null) {
                    val map = HashMap<String, SkuDetails>()
                    for (skuDetail in skuDetailsList) {
                        map[skuDetail.sku] = skuDetail
                    }
                    skuDetailsLiveData.postValue(map)
                }
            }
        }
    }


    /**
     * The idToken is null when no account is signed in; the SKU is passed as given and may be
     * null.
     */
    private suspend fun verifySubscription(
        sku: String?,
        purchaseToken: String
    ): ApiResponse<PurchaseInfo> {
        val planId = (app as? ProductInfoSource)?.getDisplayName() ?: ""
        return localRepository.verifySubscription(
            planId, SubscriptionRequest(
                planId,
                appId,
                DeviceInfo.getAndroidId(app.applicationContext),
                purchaseToken,
                app.packageName,
                sku,
                GoogleSignIn.getLastSignedInAccount(app)?.idToken
            )
        )
    }

    fun clearBuyListener() {
        buyListener = null
    }

    /**
     * Returns true only when it starts the purchase screen. If billing is not ready it shows a
     * toast; a subscribed user gets the info screen only when requestAutoBuy is set, and every
     * subscribed case returns false.
     */
    fun openIapPage(context: Context, requestAutoBuy: Boolean, isClickBtn: Boolean): Boolean {
        if (!checkSubscriptionReady()) {
            Toast.makeText(context, "Google Billing is currently not available", Toast.LENGTH_LONG).show()
            return false
        }
        if (!isSubscribed()) {
            // With no account posted and an email stored from a 523 answer, the email event is
            // posted instead of opening the screen.
            if ((accountLiveData.value == null && !userEmail.isNullOrEmpty()) && !userEmail.isNullOrEmpty()) {
                loginStateLiveData.postValue(UiState.EmailAddress(userEmail!!))
                return false
            }

            // The sale-off countdown starts only for openings that are not auto-buy and while the
            // session flag is true; processPendingSku clears that flag after a purchase.
            if (!requestAutoBuy) {
                if (UserSession.getInstance(context).getShowSaleOff() == true){
                    SaleOffUtils.startSaleOffCountdown(context)
                }
            }
            val intent = IAPActivity.createIntent(context, requestAutoBuy,isClickBtn)
            context.startActivity(intent)
            return true
        } else {
            if (requestAutoBuy) {
                val intent = ViewIAPInfoActivity.createIntent(context)
                context.startActivity(intent)
            }
        }
        return false
    }

    /**
     * Requests the server state again, then posts a null account; userEmail is kept.
     */
    fun reset() {
        loadUserSubscription()
        setAccount(null)
    }

    /**
     * Can be called again to rebuild or reconnect the client; listenDataFromDatabase ignores
     * repeated calls.
     */
    fun initBillingClient() {
        listenDataFromDatabase()

        // The client is (re)created when missing or closed.
        if (!::billingClient.isInitialized || billingClient.connectionState == 3) {
            val builder = BillingClient.newBuilder(app.applicationContext)
            builder.setListener(this)
            builder.enablePendingPurchases()
            billingClient = builder.build()
        }

        // Runs before the connection completes, so its Google fallback returns false until the
        // client is ready and SKU details are loaded.
        loadUserSubscription()
        if (!billingClient.isReady) {
            // Connects only when neither connecting (1) nor connected (2), so a call during a
            // connection in progress starts no second one.
            if (billingClient.connectionState != 2 && billingClient.connectionState != 1) {
                connectBillingClient()
            }
        }
    }


    /**
     * Returns the first row of getAll, or null for an empty table.
     */
    suspend fun getLastedSubscription(): PurchaseInfo? {
        val lastSubscription = getBillingDatabase().subscriptionDao().getAll().firstOrNull()
        return lastSubscription
    }

    /**
     * False until the collector's first posted value has reached the main thread.
     */
    fun isSubscribed(): Boolean = hasSubscriptionLiveData.value == true


    /**
     * Returns false without a query when checkSubscriptionReady is false, which also requires SKU
     * details. A successful query writes the merged list and returns true even when Google lists
     * no purchases.
     */
    private suspend fun loadSubscriptionFromGoogle(): Boolean {
        if (!checkSubscriptionReady()) {
            return false
        }
        val result = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        if (isSuccess(result.billingResult)) {
            updateSubscriptionsFromGoogle(result.purchasesList)
            return true
        }
        return false
    }

    /**
     * Records the load time, then asks the server; on failure Google is tried, and the error code
     * is handled only when that fallback did not run or failed. updateSubscribedState runs at the
     * end in both cases.
     */
    fun loadUserSubscription() {
        Timber.d("IAPFirebase ${Thread.currentThread().stackTrace[3].methodName} ${Thread.currentThread().stackTrace[4].methodName}")
        UserSession.getInstance(app).setLastLoadTime(System.currentTimeMillis())
        scope.launch {
            val planId = (app as? ProductInfoSource)?.getDisplayName() ?: ""
            val idToken = GoogleSignIn.getLastSignedInAccount(app)?.idToken
            val response = withContext(Dispatchers.Default) {
                localRepository
                    .fetchUserSubscription(planId, appId, DeviceInfo.getAndroidId(app.applicationContext), app.packageName, idToken)
            }
            if (response.status == ResponseStatus.SUCCESS) {
                updateSubscriptionsFromNetwork(response.data!!)
            } else {
                Timber.e("Load User vip error code ${response.code}")
                // Since any successful Google query returns true, the codes below are handled only
                // when billing is not ready, SKU details are missing or the query fails.
                val subscribed = loadSubscriptionFromGoogle()
                if (!subscribed) {
                    when (response.code) {
                        517 -> {
                            clearUserSubscription()
                        }

                        521, 513 -> {
                            loginStateLiveData.postValue(UiState.Done())
                        }

                        512 -> {
                            clearUserSubscription()
                            loginStateLiveData.postValue(UiState.Initial())
                        }

                        // Rows and account are cleared; the server's email is stored and posted
                        // only when Google still lists subscription purchases and the error body
                        // is a JSON object with an "email" field.
                        523 -> {
                            clearUserSubscription()
                            setAccount(null)
                            val result = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                            if (result.purchasesList.isNotEmpty()) {
                                val data = response.dataError
                                if (data is JsonObject) {
                                    if (data.has("email")) {
                                        val email = data.get("email")
                                        userEmail = email.asString
                                        Timber.e("Error email ${userEmail.toString()}")
                                        loginStateLiveData.postValue(UiState.EmailAddress(userEmail!!))
                                    }
                                }
                            }
                        }

                        else -> {

                        }
                    }
                }
            }
            updateSubscribedState()
        }
    }

    /**
     * Blocks the calling thread until the login request and any Google fallback finish;
     * runBlocking throws InterruptedException if that thread is interrupted.
     */
    @Throws(InterruptedException::class)
    fun loginServer() {
        runBlocking {
            val planId = (app as? ProductInfoSource)?.getDisplayName() ?: ""
            val account = GoogleSignIn.getLastSignedInAccount(app)
            // Returns without any request when there is no account or its idToken is null or empty.
            if (account == null || account.idToken == null || account.idToken!!.isEmpty()) return@runBlocking
            userEmail = null
            val response = withContext(Dispatchers.Default) {
                SubscriptionRepository.getInstance(app).login(planId, appId, DeviceInfo.getAndroidId(app), account.idToken!!, app.packageName)
            }
            // setAccount clears userEmail before the server's row is merged.
            if (response.status == ResponseStatus.SUCCESS) {
                setAccount(account)
                updateSubscriptionsFromNetwork(response.data!!)
            } else {
                Timber.e("Login failed code ${response.code} ${response.message}")
                // A successful Google fallback posts the signed-in account and skips the code
                // handling.
                val subscribed = loadSubscriptionFromGoogle()
                if (subscribed) {
                    accountLiveData.postValue(GoogleSignIn.getLastSignedInAccount(app))
                } else {
                    when (response.code) {
                        517, 516, 514 -> {
                            accountLiveData.postValue(GoogleSignIn.getLastSignedInAccount(app))
                            clearUserSubscription()
                        }

                        512 -> {
                            accountLiveData.postValue(GoogleSignIn.getLastSignedInAccount(app))
                            clearUserSubscription()
                            loginStateLiveData.postValue(UiState.Initial())
                        }

                        523 -> {
                            clearUserSubscription()
                            setAccount(null)
                            val result = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                            if (result.purchasesList.isNotEmpty()) {
                                val data = response.dataError
                                if (data is JsonObject) {
                                    if (data.has("email")) {
                                        val email = data.get("email")
                                        userEmail = email.asString
                                        Timber.e("Error email ${userEmail.toString()}")
                                        loginStateLiveData.postValue(UiState.EmailAddress(userEmail!!))
                                    }
                                }
                            }
                        }

                        else -> {
                            // Any other code is posted as a failure carrying the server message.
                            loginStateLiveData.postValue(UiState.Failed(Throwable(response.message)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Both a failed result and a missing purchase report -1 with the same message. Otherwise the
     * pending row is saved, the sale-off flag cleared and the token verified with the server.
     */
    private suspend fun processPendingSku(
        sku: String, billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (!isSuccess(billingResult) || purchases == null) {
            withContext(Dispatchers.Main) {
                buyListener?.onFailure(-1, "Purchase not update in google client")
            }
            return
        }
        // Only purchases whose first SKU matches and that are not yet acknowledged count; the
        // first match is used.
        val purchase = purchases.firstOrNull { it.skus[0] == sku && !it.isAcknowledged }
        if (purchase == null) {
            withContext(Dispatchers.Main) {
                buyListener?.onFailure(-1, "Purchase not update in google client")
            }
            return
        }

        Timber.d("PurchaseToken received")

        savePurchaseToLocal(purchase)

        UserSession.getInstance(app).setShowSaleOff(
            false
        )

        val response = withContext(Dispatchers.Default) {
            verifySubscription(
                purchase.skus[0],
                purchase.purchaseToken
            )
        }

        // On success the row is merged, the listener and a thank-you toast run on the main thread,
        // and a Progress event follows when no account is posted.
        if (response.status == ResponseStatus.SUCCESS) {
            updateSubscriptionsFromNetwork(response.data!!)
            withContext(Dispatchers.Main) {
                buyListener?.onSuccess()
                val thankMessage = String.format(app.getString(R.string.success_subscribe_msg), appName)
                Toast.makeText(app, thankMessage, Toast.LENGTH_LONG).show()
            }
            if (accountLiveData.value == null) {
                loginStateLiveData.postValue(UiState.Progress())
            }
        } else {
            // Every failure is logged; only ERROR status gets code handling: 521 and 513 clear the
            // rows and post Done, any other code posts Cancelled. The buy listener gets no call on
            // this path.
            FirebaseEventLogger.getInstance()
                ?.logAckFailure(response.code)
            if (response.status == ResponseStatus.ERROR) {
                Timber.e("Login failed code ${response.code} ${response.message}")
                when (response.code) {
                    521, 513 -> {
                        clearUserSubscription()
                        loginStateLiveData.postValue(UiState.Done())
                    }
                    else -> {
                        loginStateLiveData.postValue(UiState.Cancelled())
                    }
                }
            }
        }
    }

}
