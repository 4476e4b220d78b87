// Stand-in for the Kotlin Android Extensions' generated accessors of layout dialog_verification_native
// (kotlinx.android.synthetic.main.dialog_verification_native.*): the views of that layout as properties
// of the Dialog showing it, found by their ids in the SDK's R.
package kotlinx.android.synthetic.main.dialog_verification_native

import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.vellelia.truelifelogin.R

val Dialog.btnLogin: Button get() = findViewById<Button>(R.id.btnLogin)
val Dialog.btnClose: Button get() = findViewById<Button>(R.id.btnClose)
val Dialog.editUser: EditText get() = findViewById<EditText>(R.id.editUser)
val Dialog.editPass: EditText get() = findViewById<EditText>(R.id.editPass)
val Dialog.txtErrorUser: TextView get() = findViewById<TextView>(R.id.txtErrorUser)
val Dialog.txtErrorPass: TextView get() = findViewById<TextView>(R.id.txtErrorPass)
val Dialog.txtErrorCenter: TextView get() = findViewById<TextView>(R.id.txtErrorCenter)
