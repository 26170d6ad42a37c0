/*
 * Inflates the login layout with no parent and keeps its user name field, password field and login
 * button. The caller attaches root itself, as NewLoginActivity does with setContentView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.aldatix.customer.AltayBerlin.R

class ActivityLoginBinding private constructor(val root: View) {
    val etUserName: EditText = root.findViewById(R.id.etUserName)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val btnLogin: Button = root.findViewById(R.id.btnLogin)

    companion object {
        // With no parent, the layout's root layout_ attributes are ignored until the view is
        // attached.
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false))
    }
}
