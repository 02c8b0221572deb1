/*
 * Holds fixed URL constants for the bill payment API, the transaction pages, the payment success
 * page and the return page.
 */
package com.fendalio.libtravel.utils

public object WebUrl {
    public const val BASE_URL = "https://lr.instantbillspay.com/api/bill/payment"
    public const val TRANSACTION_URL = "https://lr.instantbillspay.com/transaction/"
    public const val PAYMENT_SUCCESS_URL = "https://lr.instantbillspay.com/transaction/success?success=True"
    public const val RETURN_URL = "https://www.app-vendor.example/"

}
