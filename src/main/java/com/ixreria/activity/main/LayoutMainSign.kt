/*
 * Shows one pending signing request inside a constraint layout. It fetches the request through
 * MainViewModel, decodes its Base64 payload into XML and parses that into AuthorisationDataV2 to
 * fill the detail panel; otherwise it shows the no-request panel. A countdown to the request's
 * validTo time reloads the request when it ends, unless a cancel or accept call is still pending,
 * which signRequestWaiting tracks. Reloads come from the registration LiveData, swipe-to-refresh,
 * the reload link, the timer ending, and a successful cancel or accept. The host context must be a
 * ViewModelStoreOwner and a LifecycleOwner, and a BaseActivity for accept, since each is cast
 * directly.
 */
package com.ixreria.activity.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.stanfy.gsonxml.GsonXmlBuilder
import com.ixreria.R
import com.ixreria.activity.BaseActivity
import com.ixreria.databinding.CaLayoutMainRequestSignBinding
import com.ixreria.extensions.spanText
import com.ixreria.model.AuthorisationDataV2
import com.ixreria.model.response.GetRequestSignResponse
import com.ixreria.utils.DateUtils
import com.ixreria.utils.Toast
import com.ixreria.viewmodel.MainViewModel
import org.xmlpull.v1.XmlPullParserFactory
import java.nio.charset.Charset

class LayoutMainSign(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), View.OnClickListener {

    lateinit var binding: CaLayoutMainRequestSignBinding
    /**
     * The view model is scoped to the host context, so it is shared with anything else in that
     * host that asks for MainViewModel; the cast fails if the context is not a
     * ViewModelStoreOwner.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(context as ViewModelStoreOwner)[MainViewModel::class.java]
    }

    var countDownTimer: CountDownTimer? = null
    var getRequestSignResponse: GetRequestSignResponse? = null
    var authorisationData: AuthorisationDataV2? = null

    /**
     * True from a cancel or accept tap until that call's callback runs, so a timer that ends in
     * the meantime skips its reload.
     */
    var signRequestWaiting = false

    init {
        initView()
        initListener()
    }

    fun initView() {
        binding =
            CaLayoutMainRequestSignBinding.inflate(LayoutInflater.from(context), this, true)
        // The whole reload text is made clickable and triggers a fresh fetch.
        binding.tvReloadRequest.spanText(
            getContext().getString(R.string.ca_reload_request),
            getContext().getString(R.string.ca_reload_request),
            true,
            Color.parseColor("#2072c6")
        ) {
            getRequestSign()
        }

    }

    fun initListener() {
        // A true registration value fetches the request; false only shows the no-request panel,
        // without clearing stored data or the timer.
        mainViewModel.userRegisterLiveData.observe((context as LifecycleOwner)) {
            if (it) {
                getRequestSign()
            } else {
                binding.lnNoRequest.visibility = View.VISIBLE
                binding.lnRequestDetail.visibility = View.GONE
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            // The spinner is stopped at once rather than after the fetch finishes.
            binding.swipeRefreshLayout.isRefreshing = false
            getRequestSign()
        }

        binding.tvCancel.setOnClickListener(this)
        binding.tvSuccess.setOnClickListener(this)
    }

    fun getRequestSign() {
        // Resets to the no-request panel and drops old data and the timer before fetching. A null
        // response therefore leaves this empty state, and an old countdown cannot fire a second
        // reload.
        binding.lnNoRequest.visibility = View.VISIBLE
        binding.lnRequestDetail.visibility = View.GONE
        authorisationData = null
        getRequestSignResponse = null
        countDownTimer?.cancel()
        mainViewModel.getRequestSign {
            if (it != null) {
                getRequestSignResponse = it
                // request holds Base64 text whose bytes are read as UTF-8 XML.
                val dataByteArray = Base64.decode(it.request, Base64.DEFAULT)
                val stringRequest = String(dataByteArray, Charset.forName("UTF-8"))
                val parser = GsonXmlBuilder().setXmlParserCreator {
                    try {
                        XmlPullParserFactory.newInstance().newPullParser()
                    } catch (e: Exception) {
                        throw RuntimeException(e)
                    }
                }
                    .setSameNameLists(true)
                    .setPrimitiveArrays(true)
                    .create()
                // This local shadows the field; the field gets the parsed value only inside
                // setDataDocumentSign.
                val authorisationData = parser.fromXml(stringRequest, AuthorisationDataV2::class.java)

                setDataDocumentSign(authorisationData)
            }
        }
    }

    private fun setDataDocumentSign(authorisationData: AuthorisationDataV2) {
        binding.lnNoRequest.visibility = View.GONE
        binding.lnRequestDetail.visibility = View.VISIBLE

        this.authorisationData = authorisationData
        // Loading is only reset here when the request carries no validity period
        authorisationData.let {
            if (it.documents != null) {
                val listDocument = it.documents?.document
                // Only the first document's name is shown, and the previous text stays if the list
                // is empty or the name is blank.
                if (listDocument?.isNotEmpty() == true && !TextUtils.isEmpty(listDocument[0].name)) {
                    binding.tvDocumentName.text = listDocument[0].name
                }

            }
            if (!TextUtils.isEmpty(it.originatorID)) {
                binding.tvUserShare.text = it.originatorID
            }

            it.validityPeriod?.let { validityPeriod ->
                if (!TextUtils.isEmpty(validityPeriod.validTo)) {
                    val validTo = validityPeriod.validTo
                    // Replacing T with a space lets a value shaped like yyyy-MM-ddTHH:mm:ss match
                    // the pattern; an unparsable value gives null and the no-request panel.
                    val date = DateUtils.convertStringToDate(
                        validTo.replace("T", " "),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                    val validToMillis = date?.time ?: 0L

                    // A validTo that is now or in the past also switches back to the no-request
                    // panel, though the parsed data stays stored.
                    if (date != null && (validToMillis - System.currentTimeMillis()) > 0) {
                        startTimeCountDown(validToMillis)
                    } else {
                        binding.lnNoRequest.visibility = View.VISIBLE
                        binding.lnRequestDetail.visibility = View.GONE
                    }

                } else {
                    binding.lnNoRequest.visibility = View.VISIBLE
                    binding.lnRequestDetail.visibility = View.GONE
                }
            }
        } ?: mainViewModel.isLoading().postValue(false)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The screen is gone; its timer must not reload it later.
        countDownTimer?.cancel()
    }

    fun startTimeCountDown(totalTime: Long) {
        countDownTimer?.cancel()
        // Remaining time is measured from now; for example, a validTo 90 seconds ahead gives 90000
        // ms, ticking once per second.
        val timeCountDown: Long = totalTime - System.currentTimeMillis()
        countDownTimer = object : CountDownTimer(timeCountDown, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, padded to two digits: 65000 ms shows 65s, and 5000 ms shows
                // 05s.
                val time = millisUntilFinished / 1000
                binding.tvTimeRequest.text = String.format("%02d", time) + "s"
            }

            override fun onFinish() {
                if (!signRequestWaiting) {
                    getRequestSign()
                }
            }
        }.start()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                // Nothing happens without a transaction ID; the callback reloads and toasts
                // without checking any result.
                authorisationData?.transactionID?.let {
                    signRequestWaiting = true
                    mainViewModel.cancelRequestSign(it) {
                        signRequestWaiting = false
                        getRequestSign()
                        Toast.showToastShort(
                            context,
                            context.getString(R.string.ca_cancel_request_success)
                        )
                    }
                }
            }

            R.id.tv_success -> {
                (context as BaseActivity<*>).biometricAuth {
                    if (getRequestSignResponse != null) {
                        signRequestWaiting = true
                        callApiSignRequest(getRequestSignResponse!!)
                    }
                }

            }
        }
    }

    fun callApiSignRequest(getRequestSignResponse: GetRequestSignResponse) {
        // A missing transaction ID is sent as an empty string.
        val requestId: String = authorisationData?.transactionID ?: ""
        mainViewModel.authRequestSign(requestId, getRequestSignResponse) {
            signRequestWaiting = false
            // Only a true result reloads and toasts; otherwise the waiting flag is cleared and the
            // current view is left as it is.
            if (it == true) {
                getRequestSign()

                Toast.showToastShort(
                    context, context.getString(R.string.ca_accept_request_success)
                )
            }

        }
    }
}
