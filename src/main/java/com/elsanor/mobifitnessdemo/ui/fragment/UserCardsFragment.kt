/*
 * Lists the user's cards, title above number, from each state the presenter sends. Tapping a row
 * hands the position, the adapter and this fragment to ShowCardBarcode. The adapter lives as long
 * as the fragment; each new state only points it at new items.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.os.Bundle
import android.view.*
import android.widget.*
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.mvp.presenter.impl.UserCardsPresenter
import com.elsanor.mobifitnessdemo.mvp.presenter.impl.UserCardsView
import com.elsanor.mobifitnessdemo.mvp.viewstate.UserCardsViewState
import com.elsanor.mobifitnessdemo.ui.common.DesignMvpFragment

class UserCardsFragment : DesignMvpFragment<UserCardsView, UserCardsPresenter>(), UserCardsView {

    override val componentName: String = "user_cards"

    override fun getCanvasLayoutId(variant: String): Int = R.layout.component_user_cards

    private val adapter = Adapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view.findViewById<ListView>(R.id.userCardsList)) {
            adapter = this@UserCardsFragment.adapter
            // A new ShowCardBarcode is built for each tap and called with the tapped position.
            setOnItemClickListener { _, _, position, _ -> ShowCardBarcode(this@UserCardsFragment.adapter, this@UserCardsFragment)(position) }
        }
    }

    override fun onDataLoaded(state: UserCardsViewState) {
        // The list is replaced, not merged, and notifyDataSetChanged makes the ListView redraw
        // from it.
        adapter.items = state.items
        adapter.notifyDataSetChanged()
    }

    class Adapter : BaseAdapter() {
        /**
         * Holds only UserCardsViewState.Item values. getView casts each one, so any other value
         * put here throws there.
         */
        var items: List<Any> = emptyList()

        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        /**
         * Row ids are positions, so they do not stay stable across updates.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when the list offers one; otherwise it inflates the platform's
            // two-line layout.
            val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            val item = items[position] as UserCardsViewState.Item
            view.findViewById<TextView>(android.R.id.text1).text = item.title
            view.findViewById<TextView>(android.R.id.text2).text = item.cardNumber
            return view
        }
    }
}
