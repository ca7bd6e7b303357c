package com.ixreria.viewmodel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixreria.R
import com.ixreria.api.ApiHelper
import com.ixreria.database.ManagerDatabase
import com.ixreria.database.repository.ManagerRepository
import com.ixreria.database.repository.ManagerRepositoryImpl
import com.ixreria.utils.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shared by the screens' view models: the API calls, the local device store and the loading
 * flag that BaseActivity turns into the loading dialog.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val apiHelper = ApiHelper(application)

    /**
     * Opened on first use, so view models that never touch the device store open no database.
     */
    val database: ManagerRepository by lazy {
        ManagerRepositoryImpl(ManagerDatabase.getInstance(application))
    }

    private val loading = MutableLiveData<Boolean>()

    fun isLoading(): MutableLiveData<Boolean> = loading

    /**
     * Ends the loading state and shows the default error toast. Safe to call from any thread.
     */
    fun showErrorDefault() {
        loading.postValue(false)
        viewModelScope.launch(Dispatchers.Main) {
            Toast.showToastShort(
                getApplication(), getApplication<Application>().getString(R.string.ca_error_fail_default)
            )
        }
    }
}
