/*
 * Wraps single platform and Material component calls in static methods that take the receiver as
 * their first argument and return the call's result unchanged, keeping no state and requiring no
 * call order. Callers reach these APIs only through the wrappers, so any version check must happen
 * before the call. The suppressions let the file compile against types or members whose visibility
 * Kotlin would otherwise reject, such as the SnackbarBaseLayout parameter.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_PARAMETER_TYPE")
package com.google.firebase

import android.security.keystore.KeyGenParameterSpec
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import java.util.Comparator
import java.util.PriorityQueue

// Outlined calls to platform APIs that only exist on newer API levels.
object ApiModelOutline {
    @JvmStatic
    fun keyGenParameterSpecBuilder(alias: String, purposes: Int): KeyGenParameterSpec.Builder {
        return KeyGenParameterSpec.Builder(alias, purposes)
    }

    @JvmStatic
    fun rootWindowInsets(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        // Null when the layout is not attached to a window.
        return snackbarBaseLayout.rootWindowInsets
    }

    @JvmStatic
    fun autofillId(textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.autofillId
    }

    @JvmStatic
    fun <T> priorityQueue(comparator: Comparator<in T>?): PriorityQueue<T> {
        return PriorityQueue(comparator)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun setKeyboardNavigationCluster(appBarLayout: AppBarLayout, isCluster: Boolean) {
        // Passing true groups the app bar's children so that keyboard focus can move into and out
        // of them as a unit.
        appBarLayout.setKeyboardNavigationCluster(isCluster)
    }

    @JvmStatic
    fun onProvideAutofillStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags)
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun onProvideAutofillVirtualStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)
    }
}
