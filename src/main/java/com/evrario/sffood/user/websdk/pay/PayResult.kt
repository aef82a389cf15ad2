package com.evrario.sffood.user.websdk.pay

/**
 * The map PayTask.payV2 answers: resultStatus ("9000" paid, "6001" cancelled, ...), result and memo.
 */
class PayResult(rawResult: Map<String, String>?) {
    /**
     * A null map leaves all three fields null.
     */
    val resultStatus: String? = rawResult?.get("resultStatus")
    val result: String? = rawResult?.get("result")
    val memo: String? = rawResult?.get("memo")

    /**
     * Example: "resultStatus={9000};memo={...};result={...}".
     */
    override fun toString() = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
