/*
 * Builds AlertDialogs for messages, confirmations, text input and single-choice lists, all through
 * the private show, which wires both buttons after the dialog appears so their handlers replace
 * the default close. Message variants pass autoHide true and close before their listener runs.
 * Input and list dialogs pass false, are kept in dialog, and stay open until their listener or the
 * cancel button closes them.
 */
package dialogs

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.ListData
import selection.ListSelection

/**
 * Shows the app's message, input and list dialogs. One instance keeps the last dialog it shows that
 * its caller closes (not an autoHide message), so dismiss closes that one.
 */
class DialogManager(private val context: Context) {

    /**
     * Callbacks for the message and confirm dialogs; every method has an empty default, so a
     * listener overrides only what it needs.
     */
    interface DialogButtonListener {
        fun onPositiveClick() {}
        fun onNegativeClick() {}

        /**
         * Called after onPositiveClick.
         */
        fun onConfirm() {}
    }

    /**
     * Callbacks for the list dialog; each receives the clicked button view, and the positive one
     * also gets the checked entry or null.
     */
    interface DialogListener {
        fun negativeButtonHandler(view: View) {}
        fun positiveButtonHandler(selection: ListSelection?, view: View) {}
    }

    /**
     * onInput must be implemented; onCancel runs after the negative button has already closed the
     * dialog.
     */
    interface InputDialogListener {
        fun onInput(text: String)
        fun onCancel() {}
    }

    /**
     * Set only for dialogs shown without autoHide; a later such dialog replaces it, and dismiss
     * then reaches only that later one.
     */
    var dialog: AlertDialog? = null
        private set

    fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * With autoHide the dialog closes on either button before the listener runs; without it the
     * listener decides.
     */
    fun showDialog(
        title: String?,
        message: String?,
        buttonText: String,
        isCancellable: Boolean,
        showCancelButton: Boolean,
        listener: DialogButtonListener? = null,
        autoHide: Boolean = true
    ) {
        show(AlertDialog.Builder(context).setTitle(title).setMessage(message), buttonText, isCancellable, showCancelButton, {
            // onConfirm follows onPositiveClick within the same click, after the dialog has closed
            // when autoHide is set.
            listener?.onPositiveClick()
            listener?.onConfirm()
        }, {
            listener?.onNegativeClick()
        }, autoHide)
    }

    /**
     * These three overloads are identical: null title, autoHide on and no listener, so the dialog
     * is not kept for dismiss.
     */
    fun showDialog(message: String?, buttonText: String, isCancellable: Boolean, showCancelButton: Boolean) =
        showDialog(null, message, buttonText, isCancellable, showCancelButton)

    fun showAlert(message: String?, buttonText: String, isCancellable: Boolean, showCancelButton: Boolean) =
        showDialog(null, message, buttonText, isCancellable, showCancelButton)

    fun showMessage(message: String?, buttonText: String, isCancellable: Boolean, showCancelButton: Boolean) =
        showDialog(null, message, buttonText, isCancellable, showCancelButton)

    fun showMessage(message: String?) = showDialog(null, message, LocalizedStrings.getString("OK"), true, false)

    fun showError(message: String?) =
        showDialog(LocalizedStrings.getString("Error"), message, LocalizedStrings.getString("OK"), true, false)

    fun showInfo(message: String?) =
        showDialog(LocalizedStrings.getString("Info"), message, LocalizedStrings.getString("OK"), true, false)

    fun showConfirm(
        title: String?,
        message: String?,
        buttonText: String,
        isCancellable: Boolean,
        showCancelButton: Boolean,
        callback: DialogButtonListener?,
        autoHide: Boolean
    ) = showDialog(title, message, buttonText, isCancellable, showCancelButton, callback, autoHide)

    /**
     * An input field prefilled with text; the button hands the entered text to listener and leaves
     * closing to it.
     */
    fun showInputDialog(
        title: String?,
        message: String?,
        buttonText: String,
        isCancellable: Boolean,
        showCancelButton: Boolean,
        text: String,
        hint: String,
        inputType: Int = InputType.TYPE_CLASS_TEXT,
        cancelListener: DialogButtonListener?,
        listener: InputDialogListener
    ) {
        val editText = EditText(context)
        editText.inputType = inputType
        editText.hint = hint
        editText.setText(text)
        // Puts the cursor after the prefilled text, for example after the fourth character for
        // "abcd".
        editText.setSelection(editText.text.length)
        show(AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(editText), buttonText, isCancellable, showCancelButton, {
            // The dialog stays open; the listener closes it, for example through dismiss, which
            // reaches it because show stored it.
            listener.onInput(editText.text.toString())
        }, {
            // The negative side closes the dialog itself, then notifies cancelListener first and
            // listener second.
            dialog?.dismiss()
            cancelListener?.onNegativeClick()
            listener.onCancel()
        })
    }

    /**
     * A single-choice list; the positive button reports the checked entry (or null) and leaves
     * closing to the listener.
     */
    fun showListDialog(
        title: String?,
        items: List<ListData?>,
        selected: ListSelection?,
        listener: DialogListener,
        isCancellable: Boolean = true,
        showCancelButton: Boolean = true
    ) {
        val entries = items.filterNotNull()
        // indexOfFirst gives -1 when selected is null or its name matches no entry, so nothing
        // starts checked; with duplicate names the first match is checked.
        var checked = entries.indexOfFirst { it.name == selected?.selectionName }
        val builder = AlertDialog.Builder(context).setTitle(title)
            .setSingleChoiceItems(entries.map { it.name }.toTypedArray(), checked) { _, which -> checked = which }
        // checked follows each tap; getOrNull turns an index still at -1 into a null selection
        // instead of an exception.
        show(builder, LocalizedStrings.getString("OK"), isCancellable, showCancelButton, { view ->
            listener.positiveButtonHandler(entries.getOrNull(checked)?.let { ListSelection(it.name) }, view)
        }, { view ->
            listener.negativeButtonHandler(view)
        })
    }

    /**
     * The buttons' handlers replace the default closing; with autoHide the dialog closes itself first.
     */
    private fun show(
        builder: AlertDialog.Builder,
        buttonText: String,
        isCancellable: Boolean,
        showCancelButton: Boolean,
        onPositive: (View) -> Unit,
        onNegative: (View) -> Unit,
        autoHide: Boolean = false
    ) {
        // A null listener here keeps the button, but its click is replaced in the show listener
        // below.
        builder.setCancelable(isCancellable).setPositiveButton(buttonText, null)
        if (showCancelButton) builder.setNegativeButton(LocalizedStrings.getString("Cancel"), null)
        val newDialog = builder.create()
        // Wires the buttons once the dialog is shown; setting their click listeners directly
        // replaces the default behaviour of closing the dialog on any button.
        newDialog.setOnShowListener {
            newDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { if (autoHide) newDialog.dismiss(); onPositive(it) }
            // The negative button exists only when showCancelButton is true, hence the safe call.
            newDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener { if (autoHide) newDialog.dismiss(); onNegative(it) }
        }
        // Stored before show so that an input or list handler running later finds it in dialog.
        if (!autoHide) dialog = newDialog
        newDialog.show()
    }
}
