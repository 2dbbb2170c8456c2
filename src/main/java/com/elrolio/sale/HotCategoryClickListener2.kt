package com.elrolio.sale

import android.view.View
import com.elrolio.sale.bean.Banner
import com.elrolio.sale.bean.Home
import org.jetbrains.anko.support.v4.startActivity

/**
 * Opens the category at index 1. lastTwo must have at least two entries before a click.
 */
class HotCategoryClickListener2(private val lastTwo: List<Home.DataBean.MODULECATEGORYBean>, private val fragment : HomeChildFragment) : View.OnClickListener {
    override fun onClick(it: View?) {
        this.fragment.startActivity<TopActivity>("banner" to Banner(this.lastTwo[1].cid.toString(), null, this.lastTwo[1].cname),"isHot" to 1); this.fragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }
}
