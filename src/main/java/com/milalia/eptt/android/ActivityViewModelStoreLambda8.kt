/*
 * Supplies the given activity's ViewModelStore as a zero-argument function through delegation.
 */
package com.milalia.eptt.android

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreLambda8(private val activity: ComponentActivity) : () -> ViewModelStore by activity::getViewModelStore
