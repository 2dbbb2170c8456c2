/*
 * Groups income figures: total_income is a String while every other total is an Int, and three
 * nested beans each repeat the same four counters.
 */
package com.elrolio.sale.bean

class Profit {

    var total_income: String? =null
    var total_settlement: Int=0
    var total_unsettlement: Int=0
    var date_settlement: Int=0
    var date_income: Int=0
    /**
     * Each nested bean stays null unless set, so check it before reading its counters.
     */
    var my_incomes: MyIncomesBean? =null
    var first_incomes: FirstIncomesBean? =null
    var second_incomes: SecondIncomesBean? =null

    class MyIncomesBean {

        var order_numbers: Int=0
        var settlement_numbers: Int=0
        var income_amount: Int=0
        var settlement_amount: Int=0
    }

    class FirstIncomesBean {

        var order_numbers: Int=0
        var settlement_numbers: Int=0
        var income_amount: Int=0
        var settlement_amount: Int=0
    }

    class SecondIncomesBean {

        var order_numbers: Int=0
        var settlement_numbers: Int=0
        var income_amount: Int=0
        var settlement_amount: Int=0
    }
}
