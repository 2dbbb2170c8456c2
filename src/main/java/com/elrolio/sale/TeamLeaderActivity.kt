/*
 * Shows the team-leader layout with the toolbar hidden and the status bar in the primary color.
 * Tapping the back image closes the screen.
 */
package com.elrolio.sale

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.elrolio.sale.base.BaseActivity

class TeamLeaderActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_team_leader)
        toolbar.visibility = View.GONE
        steepStatusBar(R.color.colorPrimary)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finishActivity() }
    }
}
