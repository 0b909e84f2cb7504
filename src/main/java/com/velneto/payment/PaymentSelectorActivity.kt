/*
 * Lists the payment brands in a ListView through BrandAdapter. The lists are filled by a
 * PaymentCallback that a TaskRunnable runs on a worker thread. A tap is handled by
 * ItemClickListener with the requested viewType. A result from the launched screen is passed up to
 * this activity's caller, and leaving with back sets its own result code.
 */
package com.velneto.payment

import task.TaskRunnable

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity

import java.util.ArrayList

import app.payment.ItemClickListener
import app.payment.PaymentCallback
import app.payment.PaymentSession
import app.payment.ViewType
import app.ui2.BrandAdapter

import model.CardInfo

class PaymentSelectorActivity : AppCompatActivity() {
    /**
     * These are shared with BrandAdapter, so entries added later by the background task are what
     * the list shows.
     */
    val paymentMethods = ArrayList<String>()
    val brands = ArrayList<String>()
    var adapter: BrandAdapter? = null
    var paymentData = CardInfo()

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_payment_select)
        actionBar?.hide()
        Log.d("VERSIONE --->", "SDK Examplepay Android versione 1.9.2")
        val session = intent.getSerializableExtra("resultExecutePaymentCallback") as PaymentSession?
        val viewTypeExtra = intent.getSerializableExtra("viewType") as ViewType?
        adapter = BrandAdapter(this, this, paymentMethods, brands)
        findViewById<ListView>(R.id.list_view).adapter = adapter
        val paymentTask = PaymentCallback(this, 1)
        Thread(TaskRunnable(paymentTask, 26)).start()
        findViewById<ListView>(R.id.list_view).onItemClickListener = ItemClickListener(this, viewTypeExtra, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only results for request 901 that were not cancelled are forwarded, and this screen then
        // closes. A cancelled result keeps the selector open.
        if (requestCode == 901 && resultCode != RESULT_CANCELED) {
            setResult(resultCode, intent)
            finish()
        }
    }

    override fun onDestroy() {
        // The adapter's slideshow timer is cancelled so it stops running after the activity is
        // destroyed.
        adapter?.slideshowTimer?.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives this code.
        setResult(904)
        super.onBackPressed()
    }
}
