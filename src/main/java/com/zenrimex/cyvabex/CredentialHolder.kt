/*
 * Holds the credential JSON that initCredential sets; earlier reads throw.
 */
package com.zenrimex.cyvabex

import org.json.JSONObject

lateinit var sCredential: JSONObject
