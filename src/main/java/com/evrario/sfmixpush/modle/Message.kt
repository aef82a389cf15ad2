package com.evrario.sfmixpush.modle

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.evrario.network2.convert.gsonadapter.GsonProvider
import java.io.Serializable

class Message : Serializable {

  class ExtModel : Serializable {
    var type: Int? = null
  }

  var title: String? = null
  var message: String? = null
  var sound: String? = null
  var ext: ExtModel? = null
  var mid: String? = null

  /**
   * toString gives the Gson JSON form, using the same Gson as fromJson.
   */
  override fun toString(): String {
    return gson.toJson(this)
  }

  companion object {

    private val gson: Gson by lazy { GsonProvider.createGson() }

    /**
     * A null or unreadable json string gives null, and a missing field stays null rather than getting
     * a default.
     */
    fun fromJson(json: String?): Message? {
      return try {
        gson.fromJson(json, Message::class.java)
      } catch (e: JsonParseException) {
        null
      }
    }
  }
}
