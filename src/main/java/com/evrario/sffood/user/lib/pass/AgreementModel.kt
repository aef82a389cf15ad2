/*
 * Agreement link, name and text colour, all private to the class.
 */
package com.evrario.sffood.user.lib.pass

data class AgreementModel(
    private var agreementUrl: String = "",
    private var agreementName: String = "",
    private var agreementNameTextColor: Int = 0)
