// Stand-in for the receipt printer (a device), written for this project: it keeps the documents it
// is handed instead of printing them.
package printer

import org.json.JSONObject

object DocumentPrinter {
    val printed = mutableListOf<JSONObject>()

    fun print(document: JSONObject) {
        printed.add(document)
    }
}
