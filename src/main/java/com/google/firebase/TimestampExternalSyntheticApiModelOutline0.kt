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
object `Timestamp$$ExternalSyntheticApiModelOutline0` {
    /**
     * The string is the keystore alias and the int is the bitmask of key purposes.
     */
    @JvmStatic
    fun m(str: String, i: Int): KeyGenParameterSpec.Builder {
        return KeyGenParameterSpec.Builder(str, i)
    }

    /**
     * Gives null while the layout is not attached to a window.
     */
    @JvmStatic
    fun m(snackbarBaseLayout: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        return snackbarBaseLayout.rootWindowInsets
    }

    @JvmStatic
    fun m(textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.autofillId
    }

    /**
     * A null comparator means natural ordering, so queued elements must then be Comparable or
     * adding them throws ClassCastException.
     */
    @JvmStatic
    fun <T> m(comparator: Comparator<in T>?): PriorityQueue<T> {
        return PriorityQueue(comparator)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m(appBarLayout: AppBarLayout, z: Boolean) {
        appBarLayout.setKeyboardNavigationCluster(z)
    }

    @JvmStatic
    fun m(textInputLayout: TextInputLayout, viewStructure: ViewStructure, i: Int) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i)
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$1`(textInputLayout: TextInputLayout, viewStructure: ViewStructure, i: Int) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i)
    }
}
