/*
 * Deserialises an AviaPaymentAsset with Gson: reads the integer "type", maps 1–6 to an asset kind
 * and anything else to NONE, and then builds that kind's concrete class. Each branch reads its own
 * fields and fills in defaults where a key is optional. Nested notice and gift item objects go
 * through the JsonDeserializationContext, so any adapters registered on the same Gson instance
 * apply to them.
 */
package com.ralrano.rn.payment.api.enums

import com.ralrano.rn.payment.api.model.AviaPaymentAmountAsset
import com.ralrano.rn.payment.api.model.AviaPaymentAsset
import com.ralrano.rn.payment.api.model.AviaPaymentAssetItem
import com.ralrano.rn.payment.api.model.AviaPaymentAssetNotice
import com.ralrano.rn.payment.api.model.AviaPaymentAssetType
import com.ralrano.rn.payment.api.model.AviaPaymentBonusAsset
import com.ralrano.rn.payment.api.model.AviaPaymentCurrentBalanceAsset
import com.ralrano.rn.payment.api.model.AviaPaymentGiftAsset
import com.ralrano.rn.payment.api.model.AviaPaymentNewBalanceAsset
import com.ralrano.rn.payment.api.model.AviaPaymentNoneAsset
import com.ralrano.rn.payment.api.model.AviaPaymentTaxAsset
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class AviaPaymentAssetDeserializer : JsonDeserializer<AviaPaymentAsset> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AviaPaymentAsset {
        val jsonObj = json.asJsonObject
        // "type" is read without a presence check, so every asset object has to carry it as a
        // number.
        val type = jsonObj.get("type").asInt

        // For example, type 4 maps to GIFT, while 0, 7 or any other value maps to NONE.
        val assetType = when (type) {
            1 -> AviaPaymentAssetType.AMOUNT
            2 -> AviaPaymentAssetType.TAX
            3 -> AviaPaymentAssetType.BONUS
            4 -> AviaPaymentAssetType.GIFT
            5 -> AviaPaymentAssetType.CURRENT_BALANCE
            6 -> AviaPaymentAssetType.NEW_BALANCE
            else -> AviaPaymentAssetType.NONE
        }

        return when (assetType) {
            AviaPaymentAssetType.AMOUNT -> {
                // In every branch, a missing assetID becomes an empty string.
                val assetID =
                    if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else ""
                val title = if (jsonObj.has("title")) jsonObj.get("title").asString else ""
                // "value" has no default here or in the TAX, BONUS and balance branches, so it
                // must be present.
                val value = jsonObj.get("value").asString
                // The safe call turns a missing iconPath key into null.
                val iconPath: String? = jsonObj.get("iconPath")?.asString
                // Notice is deserialised only when the key exists; otherwise it is null.
                val notice: AviaPaymentAssetNotice? = if (jsonObj.has("notice")) {
                    context.deserialize(
                        jsonObj.get("notice"),
                        AviaPaymentAssetNotice::class.java
                    )
                } else {
                    null
                }
                return AviaPaymentAmountAsset(assetID, title, value, iconPath, notice)
            }

            AviaPaymentAssetType.TAX -> {
                val assetID =
                    if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else ""
                // Unlike AMOUNT, TAX requires "title" and passes "notice" to the context without
                // checking that the key exists.
                val title = jsonObj.get("title").asString
                val value = jsonObj.get("value").asString
                val iconPath = jsonObj.get("iconPath")?.asString
                val notice: AviaPaymentAssetNotice? = context.deserialize(
                    jsonObj.get("notice"),
                    AviaPaymentAssetNotice::class.java
                )
                return AviaPaymentTaxAsset(assetID, title, value, iconPath, notice)
            }

            AviaPaymentAssetType.BONUS -> {
                val assetID =
                    if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else ""
                // A BONUS without a title is shown as "Bonus".
                val title = if (jsonObj.has("title")) jsonObj.get("title").asString else "Bonus"
                val value = jsonObj.get("value").asString
                val iconPath: String? = jsonObj.get("iconPath")?.asString
                val notice: AviaPaymentAssetNotice? = if (jsonObj.has("notice")) {
                    context.deserialize(
                        jsonObj.get("notice"),
                        AviaPaymentAssetNotice::class.java
                    )
                } else {
                    null
                }
                return AviaPaymentBonusAsset(assetID, title, value, iconPath, notice)
            }

            AviaPaymentAssetType.GIFT -> {
                val assetItem = jsonObj.get("items")
                val items = ArrayList<AviaPaymentAssetItem>()

                // Items are read only when "items" is a JSON array; if it is missing or of another
                // type, the list stays empty. A three-element array, for example, yields three
                // AviaPaymentAssetItem objects.
                if (assetItem != null && assetItem.isJsonArray) {
                    for (item in assetItem.asJsonArray) {
                        val model =
                            context.deserialize<AviaPaymentAssetItem>(
                                item,
                                AviaPaymentAssetItem::class.java
                            )
                        items.add(model)
                    }
                }

                val assetID =
                    if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else ""
                val title =
                    if (jsonObj.has("title")) jsonObj.get("title").asString else "Gift"
                val notice: AviaPaymentAssetNotice? = if (jsonObj.has("notice")) {
                    context.deserialize(
                        jsonObj.get("notice"),
                        AviaPaymentAssetNotice::class.java
                    )
                } else {
                    null
                }

                return AviaPaymentGiftAsset(assetID, title, notice, items)
            }

            AviaPaymentAssetType.CURRENT_BALANCE -> {
                val assetID =
                    if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else ""
                // CURRENT_BALANCE reads its fields exactly as TAX does: title is required and
                // notice is not checked for presence.
                val title = jsonObj.get("title").asString
                val value = jsonObj.get("value").asString
                val iconPath = jsonObj.get("iconPath")?.asString
                val notice: AviaPaymentAssetNotice? = context.deserialize(
                    jsonObj.get("notice"),
                    AviaPaymentAssetNotice::class.java
                )
                return AviaPaymentCurrentBalanceAsset(assetID, title, value, iconPath, notice)
            }

            AviaPaymentAssetType.NEW_BALANCE -> {
                val assetID =
                    if (jsonObj.has("assetID")) jsonObj.get("assetID").asString else ""
                // NEW_BALANCE follows the same rules as TAX and CURRENT_BALANCE.
                val title = jsonObj.get("title").asString
                val value = jsonObj.get("value").asString
                val iconPath = jsonObj.get("iconPath")?.asString
                val notice: AviaPaymentAssetNotice? = context.deserialize(
                    jsonObj.get("notice"),
                    AviaPaymentAssetNotice::class.java
                )
                return AviaPaymentNewBalanceAsset(assetID, title, value, iconPath, notice)
            }

            // Any other fields in the JSON are ignored for NONE.
            AviaPaymentAssetType.NONE -> AviaPaymentNoneAsset()
        }
    }
}
