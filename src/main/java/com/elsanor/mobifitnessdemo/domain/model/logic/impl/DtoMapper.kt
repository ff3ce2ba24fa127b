/*
 * Maps values into request models for the payment code.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.json.PaymentTypesJson
import com.elsanor.mobifitnessdemo.api.network.json.PurchaseRecipientJson

object DtoMapper {
    fun createPurchaseRecipientJson(customerId: String?): PurchaseRecipientJson = PurchaseRecipientJson(customerId)

    /**
     * A type without methods gives an empty list.
     */
    fun createPaymentMethods(type: PaymentTypesJson.TypeJson): List<String> = type.methods.orEmpty()
}
