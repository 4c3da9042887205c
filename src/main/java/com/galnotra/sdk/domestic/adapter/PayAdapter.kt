/*
 * The channel list is taken once, at construction, and a leading part of it is shown. The choice
 * is kept as a row position, and a click redraws the old and new rows so that only one radio
 * button stays checked. The listener is called from the constructor, so it must be ready before
 * the adapter is built.
 */
package com.galnotra.sdk.domestic.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.galnotra.sdk.common.constant.PayType
import com.galnotra.sdk.lilith_payment_domestic.R
import com.galnotra.sdk.payment.tpp.TppServiceFactory

/**
 * The payment page's channels, one choice a row: the first two until loadAll shows the rest.
 * The first is chosen at the start; each choice is told to the listener.
 */
class PayAdapter(private val context: Context, private val listener: OnPayTypeSelectListener) :
    RecyclerView.Adapter<PayAdapter.Holder>() {

    fun interface OnPayTypeSelectListener {
        fun onSelect(payType: PayType)
    }

    class Holder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    private val allTypes = TppServiceFactory.getInstance().getAvailablePayTypes()
    /**
     * With three channels this shows two rows until loadAll; with one or none it shows that many,
     * and loadAll adds nothing.
     */
    private var shownTypes = allTypes.take(2)
    /**
     * This is the position of the checked row, and it starts at 0 even when no row exists to
     * check.
     */
    private var selected = 0

    init {
        // Nothing is reported when no channel is available.
        shownTypes.firstOrNull()?.let { listener.onSelect(it) }
    }

    fun loadAll() {
        shownTypes = allTypes
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(RadioButton(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val type = shownTypes[position]
        holder.button.text = when (type) {
            PayType.TYPE_WECHAT -> context.getString(R.string.lilith_sdk_domestic_wechat_pay_name)
            PayType.TYPE_ALI -> context.getString(R.string.lilith_sdk_ali_name)
            else -> type.name
        }
        holder.button.isChecked = position == selected
        holder.button.setOnClickListener {
            val previous = selected
            // This reads the holder's current position rather than the bound one; for example,
            // clicking row 1 while row 0 is checked redraws rows 0 and 1.
            selected = holder.bindingAdapterPosition
            notifyItemChanged(previous)
            notifyItemChanged(selected)
            // The type was captured at bind time, so the listener gets the channel that the row
            // showed when it was bound.
            listener.onSelect(type)
        }
    }

    override fun getItemCount() = shownTypes.size
}
