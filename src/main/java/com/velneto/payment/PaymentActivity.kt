/*
 * Shows one payment screen whose layout and behaviour depend on the PaymentMethod extra: card
 * entry, a bank-service picker, a phone-number form, or no form at all for PaymentMethod.ALIPAY
 * and PaymentMethod.WECHATPAY. The listeners, watchers and worker threads set up in onCreate are
 * all given this activity, so they can read and write its public fields and call
 * updatePayButtonState or updateUiOnMainThread. Results leave through paymentSession, which
 * onCreate creates before choosing a branch, so onCallBack and showError always have a session to
 * deliver to. The companion's web view dialog is stored in alertDialog, where other code can reach
 * it.
 */
package com.velneto.payment

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayList

import kotlin.jvm.internal.Ref

import web.RedirectWebViewClient

import org.json.JSONObject

import app.payment.CardTextWatcher
import checkout.CloseClickListener
import checkout.DismissListener
import app.payment.ExecuteCallback
import app.payment.FocusValidator
import app.payment.ItemClickListener
import checkout.JsInterface
import app.payment.MultiTaskRunnable
import app.payment.PaymentClickListener
import app.payment.PaymentContext
import app.payment.PaymentMethod
import app.payment.PaymentResultHandler
import app.payment.PaymentSession
import app.payment.ServiceListCallback
import app.payment.UiTask
import app.payment.UrlLoadingWebViewClient
import app.payment.ViewType
import app.payment.BankService
import model.CardInfo
import model.CardItem
import model.Country
import app.payment2.BuyNowMethod
import app.payment2.InitiateType
import api.PayType
import app.analytics.AnalyticsTask
import app.payment.card.CardAdapter
import listener.CardSelectionListener

import json.JsonFields

class PaymentActivity : AppCompatActivity(), View.OnClickListener {
    var alertDialog: AlertDialog? = null
    var payButton: TextView? = null
    var cardBrand: String? = null
    var countryField: Spinner? = null
    var cardNumberField: EditText? = null
    var phoneField: EditText? = null
    var cvvField: EditText? = null
    var savedCardCvv: String? = null
    var expiryField: EditText? = null
    var cardLogo: ImageView? = null
    var lastCardNumber: String = ""
    var selectedService: BankService? = null
    /**
     * These three flags are combined by updatePayButtonState: the card pay button is enabled only
     * when all of them are true.
     */
    var numberValid = false
    var expiryValid = false
    var cvvValid = false
    /**
     * This gates the pay button for PaymentMethod.MYBANK in the same way.
     */
    var serviceSelected = false
    var selectedProvider: BuyNowMethod? = null
    var paymentSession: PaymentSession? = null
    var requestHandler: ExecuteCallback? = null
    var adapter: CardAdapter? = null
    var paymentType: PaymentMethod = PaymentMethod.CREDIT_CARD
    /**
     * This default is replaced in onClick by the code of the selected Country before it is put in
     * front of the phone number.
     */
    var countryCode: String = "+39"
    var viewType: ViewType = ViewType.DEFAULT
    var maxLength = 23
    /**
     * Starts as an empty CardInfo and is replaced by the "item" extra when one is present. The
     * CREDIT_CARD branch unwraps tokenizeOptions.first and second as Booleans.
     */
    var paymentData: CardInfo? = CardInfo()
    /**
     * Filled from the second value of paymentData.cards when the "item" extra is present. A
     * non-empty list switches the card screen to the saved-card list.
     */
    var cardsList: ArrayList<CardItem>? = ArrayList()
    var cardStore: CardItem? = CardItem()
    var selectedServiceId: String = ""

    companion object {
        // Shows 3-D Secure or APN content inside a web view dialog
        @JvmStatic
        fun showWebViewDialog(
            activity: PaymentActivity,
            type: String,
            content: String,
            session: PaymentSession?,
            paymentContext: PaymentContext?
        ) {
            // The dialog is inflated from R.layout.alert_webview, and type decides its title,
            // cancelability and how content is loaded. A type that matches none of the cases still
            // shows an empty dialog.
            val builder = AlertDialog.Builder(activity)
            val view = activity.layoutInflater.inflate(R.layout.alert_webview, null)
            builder.setView(view)
            val webView = view.findViewById<WebView>(R.id.wv)
            // JavaScript is enabled because the page talks back through the interface registered
            // after the dialog is shown.
            webView.settings.javaScriptEnabled = true
            webView.isVerticalScrollBarEnabled = true
            // Not cancelable by default; only "apn" makes it cancelable and gives it a close
            // button and a dismiss listener.
            builder.setCancelable(false)
            when (type) {
                "3Ds2" -> {
                    builder.setCancelable(false)
                    builder.setTitle("3D2 Secure")
                    webView.loadUrl(content)
                }
                "apn" -> {
                    builder.setNegativeButton("close", CloseClickListener.INSTANCE)
                    builder.setCancelable(true)
                    builder.setOnDismissListener(DismissListener(activity, session))
                    // Only "apn" gets RedirectWebViewClient with the payment context; every other
                    // type gets UrlLoadingWebViewClient below.
                    webView.webViewClient = RedirectWebViewClient(paymentContext, 1)
                    webView.loadUrl(content)
                }
                "3Ds" -> {
                    builder.setCancelable(false)
                    builder.setTitle("3D Secure")
                    // Here content is raw HTML, not a URL. It is base64-encoded and loaded with
                    // the "base64" encoding, so characters such as '#' or '%' in the markup are
                    // not read as URL syntax.
                    webView.loadData(Base64.encodeToString(content.toByteArray(), Base64.NO_PADDING), "text/html", "base64")
                }
            }
            if (type != "apn") webView.webViewClient = UrlLoadingWebViewClient(0)
            // Kept on the activity so that this dialog, and no other, is the one passed to the
            // JavaScript interface.
            activity.alertDialog = builder.create()
            activity.alertDialog?.show()
            // Exposed to page scripts under the name "ReactNativeWebview", bound to the session,
            // the dialog and the activity.
            webView.addJavascriptInterface(JsInterface(session, activity.alertDialog, activity), "ReactNativeWebview")
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_payment)
        actionBar?.hide()
        Log.d("VERSIONE --->", "SDK Examplepay Android versione 1.9.2")
        // The paymentType extra is required and is cast straight to PaymentMethod. viewType and
        // item are optional and keep their defaults when absent.
        paymentType = intent.getSerializableExtra("paymentType") as PaymentMethod
        if (intent.getSerializableExtra("viewType") != null)
            viewType = intent.getSerializableExtra("viewType") as ViewType
        if (intent.getSerializableExtra("item") != null)
        {
            paymentData = intent.getSerializableExtra("item") as CardInfo?
            cardsList = paymentData?.cards?.second as ArrayList<CardItem>?
        }
        // Created before the branch so that every payment type has a session for onCallBack and
        // showError.
        paymentSession = PaymentSession(this)
        when (paymentType) {
            // No form is shown for these two types. A MultiTaskRunnable carrying the matching
            // PayType runs on its own thread.
            PaymentMethod.ALIPAY, PaymentMethod.WECHATPAY -> {
                val payType = if (paymentType == PaymentMethod.ALIPAY) PayType.alipay else PayType.wechat
                val paymentContext = PaymentContext(this)
                val task = MultiTaskRunnable(3, payType, paymentContext)
                val thread  = Thread(task)
                thread.start()
            }
            PaymentMethod.MYBANK -> {
                findViewById<View>(R.id.mybank_layout).visibility = View.VISIBLE
                payButton = findViewById(R.id.mybank_pay_btn)
                (findViewById(R.id.back_step_drop) as ImageView).visibility =
                    View.VISIBLE
                (findViewById(R.id.back_step_drop) as ImageView).setOnClickListener(
                    PaymentClickListener(this, 3)
                )
                runOnUiThread(UiTask(this, 1))
                // The same list instance goes to ServiceListCallback and to ItemClickListener, so
                // the click listener sees whatever the callback puts into it.
                var services = ArrayList<BankService>()
                // The Ref.ObjectRef gives the callback a slot it can write back into; it starts as
                // null.
                val urlRef = Ref.ObjectRef<Any?>()
                urlRef.element = null
                val urlRetriever =
                    ServiceListCallback(this, services, urlRef)
                val urlRetrieverTask =
                    AnalyticsTask(5, null, InitiateType.validate, urlRetriever)
                // The service request runs on a worker thread, not the main thread.
                Thread(urlRetrieverTask).start()

                (findViewById(R.id.autoCompleteTextView) as AutoCompleteTextView).onItemClickListener =
                    ItemClickListener(this, services, 0)
                (findViewById(R.id.autoCompleteTextView) as AutoCompleteTextView).addTextChangedListener(
                    CardTextWatcher(
                        this, 0
                    )
                )
                (findViewById(R.id.mybank_pay_btn) as TextView).setOnClickListener(
                    PaymentClickListener(
                        this, 4
                    )
                )
            }
            PaymentMethod.CREDIT_CARD -> {
                findViewById<View>(R.id.cc_layout).visibility = View.VISIBLE
                cardNumberField = findViewById(R.id.numberField)
                cardLogo = findViewById(R.id.img)
                expiryField = findViewById(R.id.dateField)
                cvvField = findViewById(R.id.cvvField)
                payButton = findViewById(R.id.payButton)
                // The tokenize checkbox appears only when the first option is true and the second
                // is false.
                if ((paymentData?.tokenizeOptions?.first as Boolean?)!! &&
                    !(paymentData?.tokenizeOptions?.second as Boolean?)!!
                ) {
                    (findViewById(R.id.flag_tokenize) as CheckBox).visibility = View.VISIBLE
                }

                // When both options are true and showSavedCard is set, the label uses the first
                // non-empty value among alias, cardLabel and cardNumber. With no tokenizeInfo, or
                // none of them set, it uses checkout_savedCardLabel. For example, an empty alias
                // and cardLabel "Work card" show "Work card".
                if ((paymentData?.tokenizeOptions?.first as Boolean?)!! &&
                    (paymentData?.tokenizeOptions?.second as Boolean?)!!
                ) {
                    if (paymentData?.showSavedCard!!) {
                        // Label priority: alias, then card label, then card number, else default text
                        if (paymentData?.tokenizeInfo == null)
                        {
                            (findViewById(R.id.text_tokenize) as TextView).text =
                                resources.getString(
                                    R.string.checkout_savedCardLabel
                                )
                        }else if(paymentData?.tokenizeInfo?.alias != null && paymentData?.tokenizeInfo?.alias!!.isNotEmpty())
                        {
                            (findViewById(R.id.text_tokenize) as TextView).text =
                                paymentData?.tokenizeInfo?.alias

                        } else if(paymentData?.tokenizeInfo?.cardLabel != null && paymentData?.tokenizeInfo?.cardLabel!!.isNotEmpty())
                        {
                            (findViewById(R.id.text_tokenize) as TextView).text =
                                paymentData?.tokenizeInfo?.cardLabel

                        }
                        else if(paymentData?.tokenizeInfo?.cardNumber != null && paymentData?.tokenizeInfo?.cardNumber!!.isNotEmpty())
                        {
                            (findViewById(R.id.text_tokenize) as TextView).text =
                                paymentData?.tokenizeInfo?.cardNumber

                        }
                        else
                        {
                            (findViewById(R.id.text_tokenize) as TextView).text =
                                resources.getString(
                                    R.string.checkout_savedCardLabel
                                )
                        }

                        (findViewById(R.id.text_tokenize) as TextView).visibility =
                            View.VISIBLE
                    }
                }
                // With saved cards, the list is shown and the manual entry container is hidden;
                // newVoice gives a way back to entry.
                if (cardsList != null && cardsList?.isEmpty() == false) {

                    val cardListLayout = findViewById<LinearLayout>(
                        R.id.cardListLayout
                    )
                    cardListLayout.visibility = View.VISIBLE

                    val containerLayout = findViewById<ConstraintLayout>(
                        R.id.container_layout
                    )
                    containerLayout.visibility = View.GONE

                    findViewById<TextView>(
                        R.id.newVoice
                    ).setOnClickListener(PaymentClickListener(this, 0))

                    val layoutManager =
                        LinearLayoutManager(this)
                    val cardListView = findViewById<RecyclerView>(
                        R.id.cardList
                    )
                    cardListView.layoutManager = layoutManager

                    // adapter stays null when paymentData is null, leaving the list without an
                    // adapter.
                    adapter = paymentData?.let {
                        CardAdapter(
                            it,
                            cardsList!!,
                            CardSelectionListener(this, 25)
                        )
                    }

                    val recyclerView = findViewById<RecyclerView>(
                        R.id.cardList
                    )
                    recyclerView.adapter = adapter
                }
                // Only DEFAULT view type keeps the name and surname fields.
                if (viewType === ViewType.COMPACT || viewType === ViewType.INLINE) {
                    (findViewById(R.id.nameField) as EditText?)?.visibility = View.GONE
                    (findViewById(R.id.surnameField) as EditText?)?.visibility = View.GONE
                }
                val closeButton = findViewById<ImageView>(
                    R.id.back_step
                )
                closeButton.visibility = View.VISIBLE
                findViewById<ImageView>(
                    R.id.back_step
                ).setOnClickListener(PaymentClickListener(this, 1))
                cardNumberField?.apply {
                    addTextChangedListener(CardTextWatcher(this@PaymentActivity, 1))
                    onFocusChangeListener = FocusValidator(this@PaymentActivity, 0)
                }
                expiryField?.apply {
                    addTextChangedListener(CardTextWatcher(this@PaymentActivity, 3))
                    onFocusChangeListener = FocusValidator(this@PaymentActivity, 1)
                }
                cvvField?.addTextChangedListener(CardTextWatcher(this@PaymentActivity, 2))
                // In INLINE view the pay button is neither disabled nor wired here. In other views
                // it starts disabled until updatePayButtonState enables it.
                if (viewType != ViewType.INLINE) {
                    payButton?.isEnabled = false
                    payButton?.setOnClickListener(
                        PaymentClickListener(
                            this@PaymentActivity,
                            5
                        )
                    )
                }
            }
            PaymentMethod.SATISPAY, PaymentMethod.BANCOMATPAY -> {
                findViewById<View>(R.id.buy_now_layout).visibility = View.VISIBLE
                phoneField = findViewById(R.id.tel_number_txt)
                payButton = findViewById(R.id.satispay_btn)
                (findViewById(R.id.satispay_btn) as TextView).setOnClickListener(this)
                findViewById<ImageView>(R.id.back_step_phone).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.back_step_phone).setOnClickListener(
                    PaymentClickListener(
                        this,
                        2
                    )
                )
                if (paymentType == PaymentMethod.SATISPAY) {
                    (findViewById(R.id.satispayImg) as ImageView).setImageDrawable(resources.getDrawable(
                        R.drawable.ic_satispay_atom))
                } else {
                    (findViewById(R.id.satispayImg) as ImageView).setImageDrawable(resources.getDrawable(
                        R.drawable.ic_bancomatpay_atom))
                }
                countryField = findViewById(R.id.spinner3)
                val countries = ArrayList<Country>()
                var json: String? = null
                try {
                    // The whole country.json asset is read into one buffer and decoded with the
                    // default charset.
                    val input = assets?.open("country.json")!!
                    val buffer = ByteArray(input.available())
                    input.read(buffer)
                    input.close()
                    json = String(buffer, Charset.defaultCharset())
                } catch (ex: IOException) {
                }
                // Each entry of the "items" array becomes a Country, with its code from CODE and
                // its description from DESC.
                val reader = JSONObject(json!!)
                val jsonArray = reader.getJSONArray("items")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val country = Country()
                    country.code = ""
                    country.description = ""
                    country.code = JsonFields.readString("CODE", jsonObject)
                    country.description = JsonFields.readString("DESC", jsonObject)
                    val countryName = JsonFields.readString("COUNTRY", jsonObject)
                    countries.add(country)
                }
                val countriesAdapter = ArrayAdapter(
                    this,
                    android.R.layout.simple_spinner_dropdown_item,
                    countries as List<Country?>
                )
                countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                countryField?.adapter = countriesAdapter
            }
            else -> {}
        }
    }

    /**
     * Posts UiTask to the main thread, so worker threads can call it.
     */
    fun updateUiOnMainThread() {
        runOnUiThread(UiTask(this, 0))
    }

    // The payment is paid: the result goes back to the screen that started it.
    fun onCallBack() {
        paymentSession?.deliver(PaymentSession.RESULT_PAID, "OK")
    }

    // Shows a gateway error; closing it hands the failed result back.
    fun showError(message: String) {
        // Wrapped in runOnUiThread so it can be called from any thread. It refreshes the UI before
        // the dialog appears.
        runOnUiThread {
            updateUiOnMainThread()
            AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    paymentSession?.deliver(PaymentSession.RESULT_FAILED, message)
                }
                .show()
        }
    }

    /**
     * INLINE view is left alone here, just as onCreate leaves its pay button alone. For example, a
     * valid number and expiry with cvvValid false keeps the button disabled.
     */
    fun updatePayButtonState() {
        when (paymentType) {
            PaymentMethod.CREDIT_CARD -> {
                if (viewType == ViewType.DEFAULT || viewType == ViewType.COMPACT) {
                    payButton?.isEnabled = numberValid && expiryValid && cvvValid
                }
            }
            PaymentMethod.MYBANK -> {
                if (viewType == ViewType.DEFAULT || viewType == ViewType.COMPACT) {
                    payButton?.isEnabled = serviceSelected
                }
            }
            else -> {}
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.satispay_btn -> {
                // The phone number is the country code followed by the typed digits, so "+39" and
                // "123456" give "+39123456".
                countryCode = (countryField?.selectedItem as Country).code
                val method = if (paymentType == PaymentMethod.SATISPAY) BuyNowMethod.satispay else BuyNowMethod.bancomatpay
                selectedProvider = method
                val phoneNumber = countryCode + phoneField?.text.toString()
                val resultHandler = PaymentResultHandler(this)
                // The request runs on a worker thread, and PaymentResultHandler receives its
                // outcome.
                val task = AnalyticsTask(3, phoneNumber, method, resultHandler)
                Thread(task).start()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Besides finishing, this also removes the task from the recents list.
        finishAndRemoveTask()
    }
}
