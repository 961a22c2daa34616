/*
 * Sells VIP plans: it loads the plan list from VipApi, shows one selectable row per plan, creates
 * an order for the checked plan and pays it through the Alipay SDK. After onCreate fills the list,
 * pay sends the chosen plan to createOrder. The returned order parameters go to startAlipay, which
 * runs the payment off the main thread and posts the result to paymentHandler. A result status of
 * "9000" leads to paymentSuccess, which asks the server about the stored orderId before closing
 * the screen.
 */
package com.ralvalor.android.app.ridejoy.activity.pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.ralvalor.android.app.ridejoy.R
import com.ralvalor.android.app.ridejoy.order.Product
import com.ralvalor.android.app.ridejoy.util.AccountManager
import com.ralvalor.android.app.ridejoy.util.CommonUtil
import com.ralvalor.android.app.ridejoy.util.alipay.AlipayAuthResult
import com.ralvalor.android.app.ridejoy.util.alipay.AlipayResult
import com.ralvalor.android.app.ridejoy.util.net.user.VipApi
import com.ralvalor.android.app.ridejoy.view.base.RjCheckImageButton
import com.ralvalor.android.app.ridejoy.view.dialog.LoadingDialog
import org.json.JSONException

class RjPayVipActivity : AppCompatActivity() {

    private var wechatCheckButton: RjCheckImageButton? = null
    private var alipayCheckButton: RjCheckImageButton? = null
    private var orderId: String? = null

    /**
     * Parallel lists, filled in the same loop: the button at index i belongs to the plan at index
     * i, which is how pay maps a checked button back to its plan.
     */
    private val feeItems = ArrayList<Product>()
    private val feeCheckButtons = ArrayList<RjCheckImageButton>()

    /**
     * Keeps the plan buttons single-choice by unchecking every other button; the clicked button's
     * own state is left unchanged.
     */
    private fun onFeeButtonClicked(view: RjCheckImageButton) {
        for (btn in feeCheckButtons) {
            if (view == btn) continue
            btn.checked = false
        }
    }

    fun back(v: View) {
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay_vip)

        val title = findViewById<TextView>(R.id.rj_navigation_title_label)
        title.text = "立即购买"

        val container = findViewById<LinearLayout>(R.id.pay_fee_container)

        wechatCheckButton = findViewById<RjCheckImageButton>(R.id.wechat_check)

        alipayCheckButton = findViewById<RjCheckImageButton>(R.id.alipay_check)
        alipayCheckButton?.checked = true

        // The lambda given to the dialog finishes the activity, so the screen does not stay open
        // without its plan list.
        val progress = LoadingDialog(this) {
            finish()
        }
        progress.show()

        VipApi.INSTANCE.fetchVipProList({

            feeItems.clear()
            feeItems.addAll(it)
            // Cleared together with feeItems so the indexes of the two lists stay aligned.
            feeCheckButtons.clear()

            for (item in it) {
                val itemView = LayoutInflater.from(this).inflate(R.layout.layout_pay_fee_item, container, false)

                val checkButton = itemView.findViewById<RjCheckImageButton>(R.id.pay_fee_check_button)
                checkButton.clickBlock = {
                    onFeeButtonClicked(it)
                }
                feeCheckButtons.add(checkButton)

                container.addView(itemView)

                val label = itemView.findViewById<TextView>(R.id.pay_fee_title)
                label.text = item.name

                val price = itemView.findViewById<TextView>(R.id.pay_fee_price)
                price.text = CommonUtil.doubleToString(item.discountPrice) + "元"
            }

            // Preselects the last plan. This needs at least one plan, because last() throws
            // NoSuchElementException on an empty list.
            feeCheckButtons.last().checked = true

            progress.dismissDelayed()

        }, {
            progress.dismissDelayed()
            val message = it.message
            if (message != null) {
                CommonUtil.showToast(this, message)
            }
        })
    }

    @Throws(JSONException::class)
    fun pay(v: View) {
        // With no plans fetched there is nothing to order.
        if (feeItems.isEmpty()) return

        val progress = LoadingDialog(this) {

        }
        progress.show()

        // Falls back to the first plan when no button is checked. With three plans and the third
        // one checked, the loop stops at i = 2.
        var selectedIndex = 0
        for (i in 0..(feeCheckButtons.size - 1)) {
            val button = feeCheckButtons[i]
            if (button.checked) {
                selectedIndex = i
                break
            }
        }

        VipApi.INSTANCE.createOrder(feeItems[selectedIndex], { orderId, payParams ->
            progress.hide()
            // Kept in the field so paymentSuccess can query this order after Alipay returns.
            this@RjPayVipActivity.orderId = orderId
            startAlipay(payParams)
        }, {
            progress.hide()
            val message = it.message
            if (message != null) {
                CommonUtil.showToast(this, message)
            }
        })
    }

    // 支付宝支付

    private fun startAlipay(payParams: String) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // map is handed back as a what = 1 message.
        val runnable = Runnable {
            val task = PayTask(this@RjPayVipActivity)
            val orderInfo = task.payV2(payParams, true)
            val msg = Message()
            msg.what = 1
            msg.obj = orderInfo
            paymentHandler.sendMessage(msg)
        }

        val payThread = Thread(runnable)
        payThread.start()
    }

    /**
     * The Handler is created without a Looper while the activity is being constructed, so it binds
     * to the main thread and its callbacks can update the UI.
     */
    @SuppressLint("HandlerLeak")
    private val paymentHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                1 -> {
                    @Suppress("UNCHECKED_CAST")
                    val result = AlipayResult(msg.obj as Map<String, String>)
                    result.parse()
                    if (TextUtils.equals(result.getResultStatus(), "9000")) {
                        paymentSuccess()
                    } else {
                        CommonUtil.showToast(this@RjPayVipActivity, "支付失败")
                    }
                }
                // Handles authorization results, which carry a result code as well as a status.
                // startAlipay only sends what = 1.
                2 -> {
                    @Suppress("UNCHECKED_CAST")
                    val result = AlipayAuthResult(msg.obj as Map<String, String>, true)
                    val resultStatus = result.getResultStatus()
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result.getResultCode(), "200")) {
                        CommonUtil.showToast(
                                this@RjPayVipActivity, "授权成功\n" + String.format("authCode:%s", result.getAuthCode()))
                    } else {
                        // 其他状态值则为授权失败
                        CommonUtil.showToast(
                                this@RjPayVipActivity, "授权失败" + String.format("authCode:%s", result.getAuthCode()))
                    }
                }
                else -> {
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false
        }
    })

    private fun paymentSuccess() {
        // Without an order id from createOrder there is no order to confirm, so nothing happens.
        val orderId = orderId ?: return

        val progress = LoadingDialog(this) {
        }
        progress.show()

        VipApi.INSTANCE.fetchOrderInfo(orderId, {
            progress.hide()
            // Only a payStatus of 0 refreshes the account and closes the screen. Any other status
            // just dismisses the dialog and leaves the user on this page.
            if (it.payStatus == 0) {
                CommonUtil.showToast(this, "支付成功")
                AccountManager.instance.fetchUserInfo(this)
                finish()
            }
        }, {
            progress.hide()
            val message = it.message
            if (message != null) {
                CommonUtil.showToast(this, message)
            }
        })
    }

    companion object

}
