package com.ixreria.activity

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts

/**
 * An activity-result launcher that takes its result callback at launch time instead of at
 * registration. Must be created before the caller is started, as any registerForActivityResult.
 */
class BetterActivityResult<Input, Result> private constructor(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<Input, Result>
) {
    private var onActivityResult: ((Result) -> Unit)? = null

    private val launcher: ActivityResultLauncher<Input> =
        caller.registerForActivityResult(contract) { result ->
            // Each callback serves one launch.
            onActivityResult?.invoke(result)
            onActivityResult = null
        }

    fun launch(input: Input, onActivityResult: (Result) -> Unit) {
        this.onActivityResult = onActivityResult
        launcher.launch(input)
    }

    companion object {
        fun registerActivityForResult(caller: ActivityResultCaller): BetterActivityResult<Intent, ActivityResult> =
            BetterActivityResult(caller, ActivityResultContracts.StartActivityForResult())
    }
}
